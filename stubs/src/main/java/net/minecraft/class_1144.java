// Stand-in for Minecraft 1.21.8's SoundManager (net.minecraft.client.sound.SoundManager): keeps what plays and prints
// each sound that starts.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();
    private final Map<String, JsonObject> soundsJson = new HashMap<>();

    public void method_4873(class_1113 sound) {
        class_2960 id = sound.method_4775();
        if (!soundsJson.computeIfAbsent(id.namespace(), class_1144::load).has(id.path())) {
            System.out.println("Unable to play unknown soundEvent: " + id);
            return;
        }
        playing.add(sound);
        System.out.printf(Locale.ROOT, "play %s volume %.2f%n", id, sound.method_4781());
    }

    /** The host's side: ticks each tickable sound, then drops those done and the one-shots, which last a tick. */
    public void tick() {
        for (class_1113 sound : playing) {
            if (sound instanceof class_1117 tickable) tickable.method_16896();
        }
        playing.removeIf(sound -> !(sound instanceof class_1117 tickable) || tickable.method_4793());
    }

    /** The host's side: the sounds playing now. */
    public List<class_1113> playing() {
        return playing;
    }

    // As in Minecraft, an event plays only what assets/<namespace>/sounds.json maps it to, read once per namespace.
    private static JsonObject load(String namespace) {
        try (InputStream in = class_1144.class.getResourceAsStream("/assets/" + namespace + "/sounds.json")) {
            return in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return new JsonObject();
        }
    }
}
