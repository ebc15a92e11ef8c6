/*
 * Registers thirteen client-side sound events when the class loads and maps numeric tiers and heat
 * levels onto them. Each static field is filled by register in declaration order on first class
 * load, which calling initialize triggers; the two lookup methods clamp their input to the range 1
 * to 5 before picking a field.
 */
package it.ixmetro.exoduscompanion.modules.audio;

import it.ixmetro.exoduscompanion.ExodusCompanionClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/** Encapsulates the runtime sound events used by the audio modules. */
@Environment(EnvType.CLIENT)
public final class AudioSounds {
    /**
     * The class loads only once, so each id is registered once however often initialize is called.
     */
    public static final class_3414 AMBIENCE_T1 = register("ambience_t1");
    public static final class_3414 AMBIENCE_T2 = register("ambience_t2");
    public static final class_3414 AMBIENCE_T3 = register("ambience_t3");
    public static final class_3414 AMBIENCE_T4 = register("ambience_t4");
    public static final class_3414 AMBIENCE_T5 = register("ambience_t5");
    public static final class_3414 HEAT_1 = register("heat1");
    public static final class_3414 HEAT_2 = register("heat2");
    public static final class_3414 HEAT_3 = register("heat3");
    public static final class_3414 HEAT_4 = register("heat4");
    public static final class_3414 HEAT_5 = register("heat5");
    public static final class_3414 BOSS_ENCOUNTER = register("boss_encounter");
    public static final class_3414 BOSS_PHASE = register("boss_changephase");
    public static final class_3414 BOSS_KILLED = register("boss_killed");
    private AudioSounds() {}

    /** Calling this loads the class, which registers the sound events above. */
    public static void initialize() {
    }

    /**
     * Out-of-range tiers are clamped rather than rejected, so tier 0 becomes 1 and gives
     * AMBIENCE_T1, and tier 9 becomes 5 and gives AMBIENCE_T5.
     */
    public static class_3414 ambienceForTier(int tier) {
        return switch (Math.max(1, Math.min(5, tier))) {
            case 2 -> AMBIENCE_T2;
            case 3 -> AMBIENCE_T3;
            case 4 -> AMBIENCE_T4;
            case 5 -> AMBIENCE_T5;
            default -> AMBIENCE_T1;
        };
    }

    /**
     * Clamps like ambienceForTier, so level -3 gives HEAT_1 and level 7 gives HEAT_5.
     */
    public static class_3414 heatForLevel(int level) {
        return switch (Math.max(1, Math.min(5, level))) {
            case 2 -> HEAT_2;
            case 3 -> HEAT_3;
            case 4 -> HEAT_4;
            case 5 -> HEAT_5;
            default -> HEAT_1;
        };
    }

    /**
     * Builds the id from the mod id and path, then adds the sound event to the registry in
     * field_41172 and returns it.
     */
    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60655(ExodusCompanionClient.MOD_ID, path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
