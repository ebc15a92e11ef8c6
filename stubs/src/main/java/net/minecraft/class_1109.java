// Stand-in for Minecraft 1.21.8's PositionedSoundInstance (net.minecraft.client.sound.PositionedSoundInstance).
package net.minecraft;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class class_1109 extends class_1102 {
    private class_1109(class_3414 sound, float pitch, float volume) {
        super(sound, class_3419.field_15250, class_1113.method_43221());
        this.field_5441 = pitch;
        this.field_5442 = volume;
    }

    /** A sound on the master category, heard alike wherever the listener is. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, pitch, volume);
    }
}
