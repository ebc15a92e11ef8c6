/*
 * Turns "rogue_ping" JSON messages into direction-and-distance markers drawn around the screen
 * centre on the HUD. handle updates a shared list of blips, and render reads that list on every
 * HUD frame. Before drawing, render drops blips older than 35 seconds. registerHud must be called
 * once, or nothing is ever drawn. Both the config check and the stale purge run on each frame, so
 * turning the radar off or simply waiting empties the display.
 */
package it.ixmetro.exoduscompanion.modules.radar;

import com.google.gson.JsonObject;

import it.ixmetro.exoduscompanion.CompanionConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class RadarModule {
    /**
     * Blips older than this many milliseconds are dropped by purgeStale; the comparison is strict,
     * so a blip exactly 35 000 ms old is still drawn.
     */
    private static final long STALE_AFTER_MS = 35_000L;

    /**
     * Holds at most two entries, because handlePing first removes any blip with the same nemesis
     * flag.
     */
    private final List<Blip> blips = new ArrayList<>();

    public void registerHud() {
        HudRenderCallback.EVENT.register((gui, tickCounter) -> render(gui));
    }

    /**
     * Dispatches on the "event" field: rogue_ping adds a blip, raid_end or raid_death empty the
     * list, and any other or missing event is ignored.
     */
    public void handle(JsonObject msg) {
        String event = string(msg, "event", "");
        if ("rogue_ping".equals(event)) handlePing(msg);
        else if ("raid_end".equals(event) || "raid_death".equals(event)) clear();
    }

    public void clear() {
        blips.clear();
    }

    private void handlePing(JsonObject msg) {
        // Clearing here, rather than only returning, keeps old blips from reappearing once the
        // radar is switched back on.
        if (!CompanionConfig.enabled() || !CompanionConfig.radar().enabled) {
            clear();
            return;
        }

        boolean nemesis = bool(msg, "nemesis", false);
        Blip blip = new Blip();
        blip.nemesis = nemesis;
        blip.directionKey = string(msg, "direction", "unknown");
        blip.distance = integer(msg, "distance", 0);
        blip.tier = integer(msg, "rogueTier", 1);
        blip.receivedMs = System.currentTimeMillis();

        // Keep at most one blip per kind (nemesis or regular rogue)
        blips.removeIf(existing -> existing.nemesis == nemesis);
        blips.add(blip);
    }

    private void render(class_332 gui) {
        if (!CompanionConfig.enabled() || !CompanionConfig.radar().enabled) return;

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1772 == null) return;

        purgeStale();
        if (blips.isEmpty()) return;

        // Scale is clamped to 0.5–2.0 and only stretches how far the blip sits from the centre,
        // not the text size.
        float scale = Math.max(0.5f, Math.min(2.0f, CompanionConfig.radar().scale));
        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();
        float cx = screenW / 2.0f;
        float cy = screenH / 2.0f;
        // For example, a 400×300 screen gives centre (200,150) and radius 300 × 0.28 = 84.
        float radius = Math.min(screenW, screenH) * 0.28f;

        gui.method_51448().pushMatrix();

        for (Blip blip : blips) {
            drawBlip(gui, client.field_1772, cx, cy, radius, scale, blip);
        }

        gui.method_51448().popMatrix();
    }

    private void drawBlip(class_332 gui, class_327 text, float cx, float cy, float radius, float scale, Blip blip) {
        double angle = Math.toRadians(angleFor(blip.directionKey));
        // Angle 0 points up and grows clockwise. For "east", angle 90° gives sin 1 and cos 0, so
        // with radius 84 and scale 1 the blip lands at (284,150). Screen y grows downward, hence
        // the subtraction.
        float bx = cx + (float) (Math.sin(angle) * radius) * scale;
        float by = cy - (float) (Math.cos(angle) * radius) * scale;
        // Nemesis overrides tier; tiers 3 and 2 get their own colours, and every other tier value
        // shares the default.
        int color = blip.nemesis ? 0xFFE060FF : switch (blip.tier) {
            case 3 -> 0xFFFF4D4D;
            case 2 -> 0xFFFFA23D;
            default -> 0xFFFFE05A;
        };
        String arrow = arrowFor(blip.directionKey);
        String label = (blip.nemesis ? "☠ " : "") + arrow + " " + blip.distance + "m";
        int labelWidth = text.method_1727(label);
        // Centres the label horizontally on the blip point and lifts it 5 px. The backing box pads
        // it 3 px on each side and spans from 2 px above to 11 px below the text top.
        int ix = Math.round(bx - labelWidth / 2.0f);
        int iy = Math.round(by - 5.0f);
        gui.method_25294(ix - 3, iy - 2, ix + labelWidth + 3, iy + 11, 0xAA0A0F14);
        gui.method_25303(text, label, ix, iy, color);
    }

    private void purgeStale() {
        long now = System.currentTimeMillis();
        Iterator<Blip> iterator = blips.iterator();
        while (iterator.hasNext()) {
            if (now - iterator.next().receivedMs > STALE_AFTER_MS) iterator.remove();
        }
    }

    /**
     * Unrecognised keys, including the "unknown" fallback, map to 0°, so they are placed like
     * north but labelled "•" by arrowFor.
     */
    private double angleFor(String key) {
        return switch (key) {
            case "north" -> 0;
            case "north-east" -> 45;
            case "east" -> 90;
            case "south-east" -> 135;
            case "south" -> 180;
            case "south-west" -> 225;
            case "west" -> 270;
            case "north-west" -> 315;
            default -> 0;
        };
    }

    private String arrowFor(String key) {
        return switch (key) {
            case "north" -> "↑";
            case "north-east" -> "↗";
            case "east" -> "→";
            case "south-east" -> "↘";
            case "south" -> "↓";
            case "south-west" -> "↙";
            case "west" -> "←";
            case "north-west" -> "↖";
            default -> "•";
        };
    }

    private String string(JsonObject json, String key, String fallback) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : fallback;
    }

    /**
     * A value that getAsInt cannot read, such as "abc", returns the fallback instead of throwing.
     */
    private int integer(JsonObject json, String key, int fallback) {
        try {
            return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsInt() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private boolean bool(JsonObject json, String key, boolean fallback) {
        try {
            return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsBoolean() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Blip {
        boolean nemesis;
        String directionKey = "unknown";
        int distance;
        int tier = 1;
        long receivedMs;
    }
}
