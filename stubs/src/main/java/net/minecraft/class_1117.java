// Stand-in for Minecraft 1.21.8's TickableSoundInstance (net.minecraft.client.sound.TickableSoundInstance).
package net.minecraft;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface class_1117 extends class_1113 {
    boolean method_4793();

    void method_16896();
}
