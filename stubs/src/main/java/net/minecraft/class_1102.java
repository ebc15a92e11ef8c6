// Stand-in for Minecraft 1.21.8's AbstractSoundInstance (net.minecraft.client.sound.AbstractSoundInstance).
package net.minecraft;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public abstract class class_1102 implements class_1113 {
    private final class_2960 id;
    protected float field_5442 = 1.0f;
    protected float field_5441 = 1.0f;
    protected boolean field_5446;
    protected int field_5451;
    protected boolean field_18936;
    protected class_1113.class_1114 field_5440;

    /**
     * Category and random are ignored here, unlike Minecraft, which keeps both.
     */
    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this.id = sound.method_14833();
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }

    @Override
    public float method_4781() {
        return field_5442;
    }
}
