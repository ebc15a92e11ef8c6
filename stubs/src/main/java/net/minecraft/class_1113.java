// Stand-in for Minecraft 1.21.8's SoundInstance (net.minecraft.client.sound.SoundInstance).
package net.minecraft;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface class_1113 {
    class_2960 method_4775();

    float method_4781();

    /**
     * Returns an empty Random, unlike Minecraft's usable generator.
     */
    static class_5819 method_43221() {
        return new class_5819();
    }

    @Environment(EnvType.CLIENT)
    enum class_1114 {
        field_5478
    }
}
