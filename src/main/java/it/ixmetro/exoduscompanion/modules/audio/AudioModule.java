/*
 * Plays client-side raid audio driven by JSON events: one ambience loop chosen by tier, one-shot
 * stingers for heat, boss and extraction events, and short volume "ducks" of that loop. handle()
 * updates shared flags (extraction, boss, downed) and a State value, and tick() must be called
 * regularly so that timed ducks expire and the ambience loop is restarted while a raid is running.
 * The loop's volume is recomputed by the LoopingAudio instance through ambienceVolume(), so flag
 * changes take effect without restarting the sound. stopAll() resets everything except tier.
 */
package it.ixmetro.exoduscompanion.modules.audio;

import com.google.gson.JsonObject;

import it.ixmetro.exoduscompanion.CompanionConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/** Client audio: raid ambience loop, event stingers and volume ducking. */
@Environment(EnvType.CLIENT)
public class AudioModule {
    private enum State { IDLE, RAID, EXTRACTION, BOSS, DOWNED, ENDED }

    /**
     * Keyed by loop name; loopSounds holds the sound identifier started under the same key, and
     * stopLoop() removes both together so they stay in step.
     */
    private final Map<String, LoopingAudio> loops = new HashMap<>();
    private final Map<String, class_2960> loopSounds = new HashMap<>();
    private State state = State.IDLE;
    private String raidId;
    private int tier = 1;
    private int heat = 0;
    private boolean extractionActive;
    private boolean bossActive;
    private boolean downed;
    private int duckTicks;
    private float timedDuck = 1f;
    private int heartbeatCooldown;
    private int lastExtractionTick = -1;

    /**
     * Does nothing while the companion or its audio section is disabled; an event name that is
     * missing or unknown falls to the empty default branch.
     */
    public void handle(JsonObject json) {
        if (!CompanionConfig.enabled() || !CompanionConfig.audio().enabled) return;
        String event = string(json, "event", "");
        class_310 client = class_310.method_1551();
        switch (event) {
            case "raid_sync" -> { handleRaidSync(client, json); }
            case "raid_end" -> { stopAll(client); }
            case "heat_changed" -> { handleHeatChanged(client, json); }
            case "extraction_start" -> { handleExtractionStart(); }
            case "extraction_tick" -> { handleExtractionTick(json); }
            case "extraction_cancel" -> { handleExtractionCancel(); }
            case "extraction_success" -> { handleExtractionSuccess(); }
            case "boss_enter" -> { handleBossEnter(client); }
            case "boss_phase" -> { play(client, AudioSounds.BOSS_PHASE, 1f, 1f); duck(55f, 70); }
            case "boss_killed" -> { handleBossKilled(client); }
            case "downed_start" -> { handleDownedStart(); }
            case "revived" -> { handleRevived(); }
            case "raid_death" -> { handleRaidDeath(); }
            default -> {}
        }
    }

    public void tick(class_310 client) {
        // Disabling audio in the config stops and clears every loop on each tick until it is
        // enabled again.
        if (!CompanionConfig.enabled() || !CompanionConfig.audio().enabled) { stopAll(client); return; }
        // Counts down an active duck and restores full volume on the tick it reaches zero, e.g.
        // duck(55, 70) keeps the factor at 0.55 for 70 calls.
        if (duckTicks > 0 && --duckTicks == 0) timedDuck = 1f;
        // Re-run every tick so a loop that has finished, or whose tier sound has changed, is
        // replaced; IDLE and ENDED never restart it.
        if (state != State.IDLE && state != State.ENDED) ensureRaidLoops(client);
        handleLowHealthHeartbeat(client);
    }

    public void stopAll(class_310 client) {
        for (LoopingAudio loop : loops.values()) loop.stop();
        loops.clear();
        loopSounds.clear();
        state = State.IDLE;
        raidId = null;
        heat = 0;
        extractionActive = bossActive = downed = false;
        duckTicks = 0;
        timedDuck = 1f;
        heartbeatCooldown = 0;
        lastExtractionTick = -1;
    }

    private void handleRaidSync(class_310 client, JsonObject json) {
        // Each field falls back to its current value, so a partial sync keeps earlier data.
        raidId = string(json, "raidId", raidId);
        tier = integer(json, "tier", tier);
        heat = integer(json, "heat", heat);
        state = State.RAID;
        ensureRaidLoops(client);
    }

    private void handleHeatChanged(class_310 client, JsonObject json) {
        // Prefers "newHeat", then "heat", then the current value.
        heat = integer(json, "newHeat", integer(json, "heat", heat));
        // A heat change can start a raid from IDLE but leaves any other state as it is.
        state = state == State.IDLE ? State.RAID : state;
        play(client, AudioSounds.heatForLevel(heat), 1f, 1f);
        duck(55f, 70);
        ensureRaidLoops(client);
    }

    private void handleExtractionStart() {
        extractionActive = true;
        state = State.EXTRACTION;
        lastExtractionTick = -1;
    }

    private void handleExtractionTick(JsonObject json) {
        int remaining = integer(json, "remaining", -1);
        // Remembers the last countdown value within the final five steps, ignoring repeats.
        if (remaining <= 0 || remaining > 5 || remaining == lastExtractionTick) return;
        lastExtractionTick = remaining;
    }

    private void handleExtractionCancel() {
        extractionActive = false;
        // Falls back to BOSS if a boss fight is still under way, otherwise to RAID.
        state = bossActive ? State.BOSS : State.RAID;
        duck(70f, 35);
    }

    private void handleExtractionSuccess() {
        extractionActive = false;
        bossActive = false;
        downed = false;
        stopRaidLoops();
        // ENDED stops tick() from starting the ambience again until a new raid_sync.
        state = State.ENDED;
    }

    private void handleBossEnter(class_310 client) {
        bossActive = true;
        // An extraction already in progress keeps the EXTRACTION state even while the boss fight
        // starts.
        state = extractionActive ? State.EXTRACTION : State.BOSS;
        play(client, AudioSounds.BOSS_ENCOUNTER, 1f, 1f);
        duck(55f, 55);
    }

    private void handleBossKilled(class_310 client) {
        bossActive = false;
        play(client, AudioSounds.BOSS_KILLED, 1f, 1f);
        state = extractionActive ? State.EXTRACTION : State.RAID;
        duck(70f, 50);
    }

    private void handleDownedStart() {
        downed = true;
        state = State.DOWNED;
        duck(65f, 120);
    }

    private void handleRevived() {
        downed = false;
        state = bossActive ? State.BOSS : State.RAID;
        duck(70f, 45);
    }

    private void handleRaidDeath() { stopRaidLoops(); state = State.ENDED; }

    private void ensureRaidLoops(class_310 client) {
        startLoop(client, "ambience", AudioSounds.ambienceForTier(tier), class_3419.field_15250, this::ambienceVolume);
    }

    private void handleLowHealthHeartbeat(class_310 client) {
        if (!CompanionConfig.audio().heartbeatEnabled || client.field_1724 == null || state == State.IDLE || state == State.ENDED) {
            heartbeatCooldown = 0;
            return;
        }
        heartbeatCooldown = 0;
    }

    private void startLoop(class_310 client, String key, class_3414 sound, class_3419 category, Supplier<Float> volume) {
        if (client == null || client.method_1483() == null) return;
        LoopingAudio existing = loops.get(key);
        class_2960 soundId = class_7923.field_41172.method_10221(sound);
        // Keeps the running loop when it is not finished and plays the same sound, e.g. a tier
        // change from 1 to 2 yields a different identifier and replaces it.
        if (existing != null && !existing.method_4793() && soundId.equals(loopSounds.get(key))) return;
        stopLoop(key);
        LoopingAudio loop = new LoopingAudio(sound, category, volume);
        loops.put(key, loop);
        loopSounds.put(key, soundId);
        // Loops are stored before playback starts, so stopLoop() can find and stop them later.
        client.method_1483().method_4873(loop);
    }

    private void stopLoop(String key) {
        LoopingAudio loop = loops.remove(key);
        loopSounds.remove(key);
        if (loop != null) loop.stop();
    }

    private void stopRaidLoops() { stopLoop("ambience"); }

    private void play(class_310 client, class_3414 sound, float pitch, float volumeMultiplier) {
        if (client == null || client.method_1483() == null) return;
        // For example master 0.8, stinger 0.5 and multiplier 1 give 0.4; a negative multiplier
        // counts as zero.
        float volume = CompanionConfig.audio().masterVolume * CompanionConfig.audio().stingerVolume * Math.max(0f, volumeMultiplier);
        client.method_1483().method_4873(class_1109.method_4757(sound, pitch, volume));
    }

    private void duck(float percent, int ticks) {
        if (!CompanionConfig.audio().duckingEnabled) return;
        // The newest percent always replaces the factor, while the duration only grows: duck(55,
        // 70) followed ten ticks later by duck(70, 35) gives 0.7 for 60 more ticks.
        timedDuck = Math.max(0f, Math.min(1f, percent / 100f));
        duckTicks = Math.max(duckTicks, ticks);
    }

    private float ambienceVolume() {
        float duck = extractionActive ? 0.45f : 1.0f;
        // For example master 1, ambience 0.5, timed duck 0.55 during extraction: min(0.45, 0.45)
        // gives 0.225.
        return CompanionConfig.audio().masterVolume * CompanionConfig.audio().ambienceVolume * Math.min(duck, currentDuck());
    }

    private float currentDuck() {
        float duck = timedDuck;
        // Extraction takes priority, so being downed during an extraction still uses the 0.45 cap.
        if (extractionActive) duck = Math.min(duck, 0.45f);
        else if (downed) duck = Math.min(duck, 0.65f);
        return duck;
    }

    private String string(JsonObject json, String key, String fallback) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : fallback;
    }

    private int integer(JsonObject json, String key, int fallback) {
        // Any value that cannot be read as an int, such as a non-numeric string, also yields the
        // fallback.
        try { return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsInt() : fallback; }
        catch (Exception ignored) { return fallback; }
    }

}
