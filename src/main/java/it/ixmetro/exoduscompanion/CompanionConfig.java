/*
 * Holds the client's settings as one static Config tree, stored as pretty-printed JSON in
 * exodus_companion.json in the loader's config directory. load() replaces the tree. It parses the
 * file if one exists, or writes defaults if not, then repair() fills any null sections and clamp()
 * pulls numbers into range. The corrected result is written back, so the file matches what is in
 * memory. Callers read through get() and the per-module accessors, which return the shared objects
 * themselves, and only load() in this class writes to disk.
 */
package it.ixmetro.exoduscompanion;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class CompanionConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("exodus_companion.json");
    /**
     * Starts as defaults so the accessors return usable values even if they are read before load()
     * runs.
     */
    private static Config config = new Config();

    private CompanionConfig() {
    }

    public static Config get() {
        return config;
    }

    public static boolean enabled() {
        return get().enabled;
    }

    public static Audio audio() {
        return get().modules.audio;
    }

    public static PartyOverlay partyOverlay() {
        return get().modules.partyOverlay;
    }

    public static Radar radar() {
        return get().modules.radar;
    }

    public static Fx fx() {
        return get().modules.fx;
    }

    public static Recap recap() {
        return get().modules.recap;
    }

    public static void load() {
        try {
            if (Files.exists(PATH)) {
                // Gson builds Config through its no-arg constructor, so sections missing from the
                // file keep their defaults, while an explicit JSON null leaves a null field for
                // repair() to replace; empty file content gives null, which falls back to
                // defaults.
                Config loaded = GSON.fromJson(Files.readString(PATH), Config.class);
                config = loaded != null ? loaded : new Config();
            } else {
                // On first run the defaults are written at once; repair, clamp and save then run
                // again on the fresh tree and write the same content.
                config = new Config();
                save();
            }
        } catch (Exception ignored) {
            // Any read or parse failure falls back to defaults and returns before saving, so the
            // unreadable file is left untouched on disk.
            config = new Config();
            return;
        }
        config.repair();
        config.clamp();
        save();
    }

    private static void save() {
        try {
            // Creates the config directory first so the first write can succeed; a failed write is
            // dropped and the in-memory config stays in use.
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(config));
        } catch (IOException ignored) {
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Config {
        public boolean enabled = true;
        public Modules modules = new Modules();

        /**
         * Needed because JSON such as "modules": null or "radar": null overwrites the field
         * defaults with null, which accessors and clamp() would then dereference.
         */
        private void repair() {
            if (modules == null) modules = new Modules();
            if (modules.audio == null) modules.audio = new Audio();
            if (modules.partyOverlay == null) modules.partyOverlay = new PartyOverlay();
            if (modules.radar == null) modules.radar = new Radar();
            if (modules.fx == null) modules.fx = new Fx();
            if (modules.recap == null) modules.recap = new Recap();
        }

        /**
         * Must run after repair(), since it calls into every section without null checks.
         */
        private void clamp() {
            modules.audio.clamp();
            modules.partyOverlay.clamp();
            modules.radar.clamp();
            modules.fx.clamp();
            modules.recap.clamp();
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Modules {
        public Audio audio = new Audio();
        public PartyOverlay partyOverlay = new PartyOverlay();
        public Radar radar = new Radar();
        public Fx fx = new Fx();
        public Recap recap = new Recap();
    }

    @Environment(EnvType.CLIENT)
    public static final class Audio {
        public boolean enabled = true;
        public float masterVolume = 1.0f;
        public float musicVolume = 0.75f;
        public float ambienceVolume = 0.8f;
        public float stingerVolume = 1.0f;
        public boolean heartbeatEnabled = false;
        public boolean duckingEnabled = true;

        private void clamp() {
            masterVolume = clamp01(masterVolume);
            musicVolume = clamp01(musicVolume);
            ambienceVolume = clamp01(ambienceVolume);
            stingerVolume = clamp01(stingerVolume);
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class PartyOverlay {
        public boolean enabled = true;
        public int x = 8;
        public int y = 36;
        public float scale = 1.0f;

        private void clamp() {
            // Offsets only get a lower bound of 0; scale is held to 0.6–2.0, so 3.0 becomes 2.0
            // and 0.2 becomes 0.6.
            x = Math.max(0, x);
            y = Math.max(0, y);
            scale = Math.max(0.6f, Math.min(2.0f, scale));
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Radar {
        public boolean enabled = true;
        public float scale = 1.0f;

        private void clamp() {
            // Same pattern with a wider lower bound: 0.3 becomes 0.5, 2.5 becomes 2.0.
            scale = Math.max(0.5f, Math.min(2.0f, scale));
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Fx {
        public boolean enabled = true;
        public boolean vignette = true;
        public boolean letterbox = true;
        public boolean grading = true;
        public boolean hitMarkers = true;
        public float intensity = 1.0f;
        public int heatGradingLevel = 4;

        private void clamp() {
            intensity = clamp01(intensity);
            // Level is held to 0–5: 9 becomes 5 and -1 becomes 0.
            heatGradingLevel = Math.max(0, Math.min(5, heatGradingLevel));
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Recap {
        public boolean enabled = true;
        public int durationSeconds = 8;

        private void clamp() {
            // Duration is held to 2–30 seconds: 0 becomes 2 and 45 becomes 30.
            durationSeconds = Math.max(2, Math.min(30, durationSeconds));
        }
    }

    /**
     * Used for volumes and intensity: 1.4 becomes 1.0 and -0.2 becomes 0.0.
     */
    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
