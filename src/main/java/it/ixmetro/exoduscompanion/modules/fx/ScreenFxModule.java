/*
 * Tracks raid state from incoming JSON events and draws full-screen HUD effects: a warm tint at
 * high heat, a dark edge vignette while downed, a red vignette flash on damage, letterbox bars
 * while a boss is active, and a centre hit marker. The handle method sets the flags, tick advances
 * and decays the frame counters, and render reads both on every HUD draw once registerHud has
 * hooked it in. Letterbox growth and the timer fades depend on tick being called once per client
 * tick.
 */
package it.ixmetro.exoduscompanion.modules.fx;

import com.google.gson.JsonObject;

import it.ixmetro.exoduscompanion.CompanionConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class ScreenFxModule {
    /**
     * Only handle sets downed, bossActive and heat, and clear resets them.
     */
    private boolean downed;
    private boolean bossActive;
    private int heat;
    /**
     * Stays between 0 and LETTERBOX_MAX, moving one step per tick toward the max while a boss is
     * active and back toward zero otherwise, so the bars slide in and out rather than snap.
     */
    private int letterboxTicks;
    private int hitMarkerTicks;
    private int damageFlashTicks;
    /**
     * Hurt timer seen on the previous tick, kept so the next tick can tell a rise from a steady or
     * falling value.
     */
    private int prevHurtTime;

    private static final int LETTERBOX_MAX = 10;
    private static final int HIT_MARKER_TICKS = 6;
    private static final int DAMAGE_FLASH_TICKS = 6;

    public void registerHud() {
        HudRenderCallback.EVENT.register((context, tickCounter) -> render(context));
    }

    public void handle(JsonObject json) {
        String event = string(json, "event", "");
        switch (event) {
            case "downed_start" -> downed = true;
            case "revived" -> downed = false;
            // Prefers newHeat, then heat, then keeps the current value; for example
            // {"event":"heat_changed","heat":5} sets heat to 5.
            case "heat_changed" -> heat = integer(json, "newHeat", integer(json, "heat", heat));
            case "raid_sync", "party_sync" -> heat = integer(json, "heat", heat);
            case "boss_enter" -> bossActive = true;
            case "boss_killed" -> bossActive = false;
            case "raid_end", "raid_death" -> clear();
            default -> {}
        }
    }

    /**
     * prevHurtTime is not reset here because tick overwrites it on its next call.
     */
    public void clear() {
        downed = false;
        bossActive = false;
        heat = 0;
        letterboxTicks = 0;
        hitMarkerTicks = 0;
        damageFlashTicks = 0;
    }

    public void onLocalAttack() {
        if (fxEnabled() && CompanionConfig.fx().hitMarkers) {
            hitMarkerTicks = HIT_MARKER_TICKS;
        }
    }

    public void tick(class_310 client) {
        // With LETTERBOX_MAX at 10, the bars reach full height ten ticks after a boss enters.
        if (letterboxTicks < LETTERBOX_MAX && bossActive) letterboxTicks++;
        else if (!bossActive && letterboxTicks > 0) letterboxTicks--;
        if (hitMarkerTicks > 0) hitMarkerTicks--;
        if (damageFlashTicks > 0) damageFlashTicks--;

        if (client != null && client.field_1724 != null) {
            // A rising hurt timer means the local player just took damage
            int hurt = client.field_1724.field_6235;
            if (hurt > prevHurtTime && fxEnabled() && CompanionConfig.fx().vignette) {
                damageFlashTicks = DAMAGE_FLASH_TICKS;
            }
            prevHurtTime = hurt;
        } else {
            // With no player the baseline drops to 0, so a nonzero hurt timer on the first tick a
            // player is present starts a flash.
            prevHurtTime = 0;
        }
    }

    private void render(class_332 context) {
        if (!fxEnabled()) return;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;

        CompanionConfig.Fx cfg = CompanionConfig.fx();
        int w = client.method_22683().method_4486();
        int h = client.method_22683().method_4502();
        // Clamped to 0..1 so every alpha below stays within its stated maximum.
        float intensity = Math.max(0.0f, Math.min(1.0f, cfg.intensity));

        // The heat > 0 check keeps a grading level of 0 from tinting the screen at zero heat.
        if (cfg.grading && heat >= cfg.heatGradingLevel && heat > 0) {
            int alpha = Math.round(34 * intensity);
            context.method_25294(0, 0, w, h, (alpha << 24) | 0xFF7A1A);
        }

        if (cfg.vignette && downed) {
            drawVignette(context, w, h, Math.round(85 * intensity), 0x0A0A0F);
        }

        if (cfg.vignette && damageFlashTicks > 0) {
            // Fades linearly with the remaining ticks; at intensity 1 with 3 of 6 ticks left,
            // alpha is round(102 * 0.5) = 51.
            int alpha = Math.round(102 * intensity * (damageFlashTicks / (float) DAMAGE_FLASH_TICKS));
            drawVignette(context, w, h, alpha, 0xC01818);
        }

        if (cfg.letterbox && letterboxTicks > 0) {
            // Each bar grows to 10% of the screen height; with h = 240 and 5 of 10 ticks, barH =
            // round(240 * 0.1 * 0.5) = 12.
            int barH = Math.round(h * 0.10f * (letterboxTicks / (float) LETTERBOX_MAX));
            context.method_25294(0, 0, w, barH, 0xFF000000);
            context.method_25294(0, h - barH, w, h, 0xFF000000);
        }

        if (cfg.hitMarkers && hitMarkerTicks > 0) {
            int cx = w / 2;
            int cy = h / 2;
            int color = 0xFFFFFFFF;
            // Four 4-by-2 arms around the centre, leaving a 4-pixel gap between opposite arms.
            context.method_25294(cx - 6, cy - 1, cx - 2, cy + 1, color);
            context.method_25294(cx + 2, cy - 1, cx + 6, cy + 1, color);
            context.method_25294(cx - 1, cy - 6, cx + 1, cy - 2, color);
            context.method_25294(cx - 1, cy + 2, cx + 1, cy + 6, color);
        }
    }

    private void drawVignette(class_332 context, int w, int h, int alpha, int rgb) {
        if (alpha <= 0) return;
        // Alpha is capped at 255 before going into the top byte, and the top byte of rgb is masked
        // off.
        int color = (Math.min(255, alpha) << 24) | (rgb & 0x00FFFFFF);
        // The band is one eighth of the shorter side with a floor of 6, so 320x240 gives 30; the
        // four strips overlap, so the corners are filled twice and look darker.
        int band = Math.max(6, Math.min(w, h) / 8);
        context.method_25294(0, 0, w, band, color);
        context.method_25294(0, h - band, w, h, color);
        context.method_25294(0, 0, band, h, color);
        context.method_25294(w - band, 0, w, h, color);
    }

    private boolean fxEnabled() {
        return CompanionConfig.enabled() && CompanionConfig.fx().enabled;
    }

    private String string(JsonObject json, String key, String fallback) {
        // Returns the fallback when the key is absent or holds JSON null.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : fallback;
    }

    private int integer(JsonObject json, String key, int fallback) {
        // Any value that cannot be read as an int also yields the fallback.
        try {
            return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsInt() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
