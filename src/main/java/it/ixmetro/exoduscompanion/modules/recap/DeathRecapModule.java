/*
 * Shows a fixed-size death summary panel near the top of the HUD after a "raid_death" message.
 * show parses the message into one Recap and stamps the time. render draws the panel only while
 * visible() finds the feature enabled, the configured duration not yet elapsed and field_1724 set.
 * A "raid_end" or "raid_sync" message, or a disabled config when the death arrives, clears the
 * recap. registerHud must be called once, or nothing is ever drawn.
 */
package it.ixmetro.exoduscompanion.modules.recap;

import com.google.gson.JsonObject;

import it.ixmetro.exoduscompanion.CompanionConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class DeathRecapModule {
    /**
     * Null means there is nothing to show; show sets it together with shownAtMs, and clear resets
     * both.
     */
    private Recap recap;
    private long shownAtMs;

    public void registerHud() {
        HudRenderCallback.EVENT.register((gui, tickCounter) -> render(gui));
    }

    /**
     * Each raid_death replaces any earlier recap and restarts the timer; other events are ignored.
     */
    public void handle(JsonObject msg) {
        String event = string(msg, "event", "");
        if ("raid_death".equals(event)) show(msg);
        else if ("raid_end".equals(event) || "raid_sync".equals(event)) clear();
    }

    public void clear() {
        recap = null;
        shownAtMs = 0;
    }

    private void show(JsonObject msg) {
        // Clearing instead of only returning means a recap from an earlier death cannot linger
        // while the feature is off.
        if (!CompanionConfig.enabled() || !CompanionConfig.recap().enabled) {
            clear();
            return;
        }

        Recap r = new Recap();
        r.cause = string(msg, "cause", "UNKNOWN");
        r.killer = string(msg, "killer", null);
        r.lootLost = integer(msg, "lootLost", 0);
        r.coinsLost = integer(msg, "coinsLost", 0);
        r.mobsKilled = integer(msg, "mobsKilled", 0);
        r.bossesKilled = integer(msg, "bossesKilled", 0);
        r.depth = integer(msg, "depth", 0);
        r.rating = stripCodes(string(msg, "rating", ""));
        // Stripping runs after reading, so a missing killer stays null and later makes render show
        // the cause line instead.
        r.killer = stripCodes(r.killer);
        recap = r;
        shownAtMs = System.currentTimeMillis();
    }

    private void render(class_332 gui) {
        if (!visible()) return;

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1772 == null) return;
        class_327 text = client.field_1772;

        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();
        int width = 188;
        int height = 92;
        int x = (screenW - width) / 2;
        // For a 320×240 screen, x = (320−188)/2 = 66 and y = max(8, 48) = 48; the floor of 8 keeps
        // the panel off the top edge on very short screens.
        int y = Math.max(8, screenH / 5);

        gui.method_25294(x, y, x + width, y + height, 0xCC0A0F14);
        stroke(gui, x, y, width, height, 0xAA8A1F1F);
        // The header band is painted after the border, so it covers the border's top line across
        // the 18 px header.
        gui.method_25294(x, y, x + width, y + 18, 0xDD2A0E0E);

        center(gui, text, "☠ SEI MORTO", x + width / 2, y + 5, 0xFFFF6A6A);

        // Rows start 6 px below the header and step 12 px; the fifth row (rating) starts at y+72,
        // inside the 92 px panel.
        int line = y + 24;
        String killedBy = recap.killer != null && !recap.killer.isBlank()
            ? "Ucciso da: " + recap.killer
            : "Causa: " + pretty(recap.cause);

        // width − 14 leaves the 8 px left margin plus 6 px on the right before truncation kicks
        // in.
        gui.method_25303(text, fit(text, killedBy, width - 14), x + 8, line, 0xFFD7BDBD);
        line += 12;
        gui.method_25303(text, "Bottino perso: " + recap.lootLost, x + 8, line, 0xFFE0C56A);
        line += 12;
        gui.method_25303(text, "Coin persi: " + recap.coinsLost, x + 8, line, 0xFFE0DA8A);
        line += 12;
        gui.method_25303(text, "Mob " + recap.mobsKilled + "   Boss " + recap.bossesKilled + "   Prof " + recap.depth, x + 8, line, 0xFFBFD3D3);
        line += 12;

        if (recap.rating != null && !recap.rating.isBlank()) {
            gui.method_25303(text, "Valutazione: " + recap.rating, x + 8, line, 0xFF9FD6FF);
        }
    }

    private boolean visible() {
        if (recap == null || !CompanionConfig.enabled() || !CompanionConfig.recap().enabled) return false;
        // Multiplying by 1000L makes the product a long, so large durations do not overflow an
        // int. Elapsed time equal to the duration still counts as visible.
        long durationMs = CompanionConfig.recap().durationSeconds * 1000L;
        if (System.currentTimeMillis() - shownAtMs > durationMs) return false;
        return class_310.method_1551().field_1724 != null;
    }

    private void center(class_332 gui, class_327 text, String value, int cx, int y, int color) {
        int w = text.method_1727(value);
        // Integer halving can shift odd-width text left by one pixel.
        gui.method_25303(text, value, cx - w / 2, y, color);
    }

    /**
     * Four 1 px rectangles trace the inside edge of the box, so the outline does not grow it.
     */
    private void stroke(class_332 gui, int x, int y, int width, int height, int color) {
        gui.method_25294(x, y, x + width, y + 1, color);
        gui.method_25294(x, y + height - 1, x + width, y + height, color);
        gui.method_25294(x, y, x + 1, y + height, color);
        gui.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    private String stripCodes(String value) {
        if (value == null || value.isEmpty()) return value;
        // Removes each "§" together with the character after it; for example, "§cRaider" becomes
        // "Raider".
        return value.replaceAll("§.", "");
    }

    private String pretty(String cause) {
        if (cause == null || cause.isBlank()) return "Sconosciuta";
        // For example, "FALL_DAMAGE" becomes "F" + "all damage" = "Fall damage". The first
        // character is kept exactly as received.
        return cause.charAt(0) + cause.substring(1).toLowerCase().replace('_', ' ');
    }

    private String fit(class_327 text, String value, int maxWidth) {
        String safe = value == null ? "" : value;
        if (text.method_1727(safe) <= maxWidth) return safe;

        String suffix = "...";
        int suffixWidth = text.method_1727(suffix);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < safe.length(); i++) {
            // Each step measures the prefix plus the next character, plus the "..." width, and
            // stops at the first character that would overflow. The result is always the longest
            // prefix that fits, followed by "...".
            if (text.method_1727(result + safe.substring(i, i + 1)) + suffixWidth > maxWidth) break;
            result.append(safe.charAt(i));
        }
        return result + suffix;
    }

    private String string(JsonObject json, String key, String fallback) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : fallback;
    }

    private int integer(JsonObject json, String key, int fallback) {
        try {
            return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsInt() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Recap {
        String cause = "UNKNOWN";
        String killer;
        int lootLost;
        int coinsLost;
        int mobsKilled;
        int bossesKilled;
        int depth;
        String rating = "";
    }
}
