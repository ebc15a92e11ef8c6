/*
 * Wraps a looping sound whose volume is not fixed but comes from a supplier, read once at
 * construction and again in method_16896 on each update. method_4793 reports whether the sound is
 * finished, and stop() sets that flag and silences the sound; AudioModule uses the flag to decide
 * when to replace a loop.
 */
package it.ixmetro.exoduscompanion.modules.audio;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1102;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/** Looping sound whose volume is polled from a supplier every tick. */
@Environment(EnvType.CLIENT)
public class LoopingAudio extends class_1102 implements class_1117 {
    private final Supplier<Float> volumeSupplier;
    private boolean done;

    public LoopingAudio(class_3414 sound, class_3419 category, Supplier<Float> volumeSupplier) {
        super(sound, category, class_1113.method_43221());
        this.volumeSupplier = volumeSupplier;
        // Repeats without delay, relative to the listener and without distance attenuation.
        this.field_5446 = true;
        this.field_5451 = 0;
        this.field_5441 = 1.0f;
        // Negative supplier results are clamped to zero here and on every update.
        this.field_5442 = Math.max(0f, volumeSupplier.get());
        this.field_18936 = true;
        this.field_5440 = class_1113.class_1114.field_5478;
    }

    @Override public void method_16896() { this.field_5442 = Math.max(0f, volumeSupplier.get()); }
    @Override public boolean method_4793() { return done; }

    /**
     * Zeroing the volume silences the sound at once, even before the done flag is acted on.
     */
    public void stop() { done = true; this.field_5442 = 0f; }
}
