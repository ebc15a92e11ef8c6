/*
 * Keeps the latest party snapshot received in party_sync messages and draws it as a scaled HUD
 * panel: a header with tier, heat, elapsed time and an optional boss name, then one row per member
 * with a leader marker, state-coloured name, health bar and either a status badge or a distance.
 * Each sync builds a new PartyState and replaces the old one whole, stamping the time it arrived.
 * On every HUD draw, render checks visible(), so the panel hides when the overlay is disabled, the
 * party is empty, or syncs have stopped for more than 3.5 seconds. A raid_end event or a sync
 * received while disabled drops the snapshot.
 */
package it.ixmetro.exoduscompanion.modules.party;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.ixmetro.exoduscompanion.CompanionConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class PartyOverlayModule {
    /**
     * Null until the first accepted sync; render only reads it after visible() has confirmed it is
     * non-null.
     */
    private PartyState state;
    /**
     * Wall-clock time of the last accepted sync, compared against STALE_AFTER_MS in visible().
     */
    private long lastSyncMillis;
    private static final long STALE_AFTER_MS = 3500L;

    public void registerHud() {
        HudRenderCallback.EVENT.register((context, tickCounter) -> render(context));
    }

    public void handle(JsonObject json) {
        String event = string(json, "event", "");
        if ("party_sync".equals(event)) {
            handlePartySync(json);
        } else if ("raid_end".equals(event)) {
            clear();
        }
    }

    public void clear() {
        state = null;
        lastSyncMillis = 0L;
    }

    private void handlePartySync(JsonObject json) {
        // While the overlay is disabled, syncs clear the snapshot instead of storing it, so
        // re-enabling shows nothing until the next sync.
        if (!CompanionConfig.enabled() || !CompanionConfig.partyOverlay().enabled) {
            clear();
            return;
        }

        PartyState next = new PartyState();
        next.raidId = string(json, "raidId", "");
        // Each field falls back to the same default PartyState starts with when the key is
        // missing, null or unreadable.
        next.tier = integer(json, "tier", 1);
        next.heat = integer(json, "heat", 0);
        next.elapsed = integer(json, "elapsed", 0);
        next.duration = integer(json, "duration", 0);
        next.bossActive = bool(json, "bossActive", false);
        next.boss = string(json, "boss", "");

        if (json.has("members") && json.get("members").isJsonArray()) {
            JsonArray members = json.getAsJsonArray("members");
            for (JsonElement element : members) {
                // Entries that are not objects are skipped; the rest keep their array order, which
                // sets the row order.
                if (!element.isJsonObject()) continue;
                JsonObject object = element.getAsJsonObject();
                Member member = new Member();
                member.uuid = string(object, "uuid", "");
                member.name = string(object, "name", "Player");
                member.leader = bool(object, "leader", false);
                member.local = bool(object, "local", false);
                member.online = bool(object, "online", false);
                // online is read first so that a member with no state becomes ALIVE if online and
                // OFFLINE otherwise.
                member.state = string(object, "state", member.online ? "ALIVE" : "OFFLINE");
                member.hp = number(object, "hp", 0f);
                // A floor of 1 keeps hp / maxHp in drawHpBar from dividing by zero or a negative
                // number.
                member.maxHp = Math.max(1f, number(object, "maxHp", 20f));
                // -1 marks an unknown distance, which the row shows as "--b".
                member.distance = number(object, "distance", -1f);
                member.extracting = bool(object, "extracting", false);
                next.members.add(member);
            }
        }

        // The snapshot is filled completely before it is assigned, so render never sees a
        // half-built member list.
        state = next;
        lastSyncMillis = System.currentTimeMillis();
    }

    private void render(class_332 context) {
        if (!visible()) return;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1772 == null) return;

        CompanionConfig.PartyOverlay config = CompanionConfig.partyOverlay();
        // Scale is clamped to 0.6..2.0, and the configured position is divided by it so the panel
        // still starts at that screen position after scaling; x = 100 at scale 2 becomes 50, drawn
        // at 100.
        float scale = Math.max(0.6f, Math.min(2.0f, config.scale));
        int x = Math.round(config.x / scale);
        int y = Math.round(config.y / scale);

        // Push and pop keep the scale from affecting other HUD drawing.
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);
        renderScaled(context, client.field_1772, x, y);
        context.method_51448().popMatrix();
    }

    // Hidden once no sync has arrived within STALE_AFTER_MS
    private boolean visible() {
        // Also requires at least one member and a present local player.
        return CompanionConfig.enabled()
            && CompanionConfig.partyOverlay().enabled
            && state != null
            && !state.members.isEmpty()
            && class_310.method_1551().field_1724 != null
            && System.currentTimeMillis() - lastSyncMillis <= STALE_AFTER_MS;
    }

    private void renderScaled(class_332 context, class_327 text, int x, int y) {
        int width = 178;
        int headerHeight = state.bossActive ? 27 : 17;
        int rowHeight = 23;
        // Three members with no boss gives 17 + 4 + 3 * 23 = 90 pixels.
        int height = headerHeight + 4 + state.members.size() * rowHeight;

        fill(context, x, y, x + width, y + height, 0xB0090D12);
        fill(context, x, y, x + width, y + headerHeight, 0xDD101A22);
        stroke(context, x, y, width, height, 0xAA41A6A6);

        // Tier 2, heat 5 and 125 seconds elapsed give "T2  H5  2:05".
        String header = "T" + state.tier + "  H" + state.heat + "  " + formatTime(state.elapsed);
        context.method_25303(text, header, x + 5, y + 4, 0xFFE8FAFA);
        if (state.bossActive) {
            // A missing or blank boss name shows "BOSS"; otherwise the name is trimmed to the
            // panel width minus 10 pixels of padding.
            String boss = state.boss == null || state.boss.isBlank() ? "BOSS" : fit(text, state.boss, width - 10);
            context.method_25303(text, boss, x + 5, y + 15, 0xFFFFB66D);
        }

        int rowY = y + headerHeight + 3;
        for (int i = 0; i < state.members.size(); i++) {
            Member member = state.members.get(i);
            // The local player's row gets its own tint; the other rows alternate between two
            // shades by index.
            int bg = member.local ? 0x443B7F7F : (i % 2 == 0 ? 0x33000000 : 0x22000000);
            fill(context, x + 3, rowY, x + width - 3, rowY + rowHeight - 2, bg);

            String marker = member.leader ? "L" : "";
            context.method_25303(text, marker, x + 7, rowY + 3, 0xFFFFD36A);

            String name = fit(text, member.name, 72);
            // Any state other than these three, including ALIVE and OFFLINE, is drawn white.
            int nameColor = switch (member.state) {
                case "DEAD" -> 0xFF8D8D8D;
                case "DOWNED" -> 0xFFFFC861;
                case "EXTRACTED" -> 0xFF79D6FF;
                default -> 0xFFFFFFFF;
            };
            context.method_25303(text, name, x + 18, rowY + 3, nameColor);
            drawHpBar(context, x + 18, rowY + 14, 62, 5, member);
            context.method_25303(text, hpText(member), x + 84, rowY + 12, 0xFFD5E3E3);

            // A status badge takes the distance's place on the right of the row.
            Badge badge = badge(member);
            if (badge != null) {
                drawBadge(context, text, badge, x + width - 58, rowY + 4);
            } else {
                String distance = member.distance >= 0 ? Math.round(member.distance) + "b" : "--b";
                context.method_25303(text, distance, x + width - 39, rowY + 4, 0xFFB7C9C9);
            }
            rowY += rowHeight;
        }
    }

    private void drawHpBar(class_332 context, int x, int y, int width, int height, Member member) {
        fill(context, x, y, x + width, y + height, 0xAA20262B);
        // The ratio is clamped to 0..1 and picks one of three colours at 0.55 and 0.25; 10 of 20
        // hp gives 0.5, the middle colour, and a bar round(62 * 0.5) = 31 wide.
        float ratio = Math.max(0f, Math.min(1f, member.hp / member.maxHp));
        int hpWidth = Math.round(width * ratio);
        int color = ratio > 0.55f ? 0xFF5DD670 : ratio > 0.25f ? 0xFFE2BC4F : 0xFFD95B5B;
        fill(context, x, y, x + hpWidth, y + height, color);
    }

    private void drawBadge(class_332 context, class_327 text, Badge badge, int x, int y) {
        // Sized to the label's text width plus 4 pixels of padding on each side.
        int width = text.method_1727(badge.label) + 8;
        fill(context, x, y, x + width, y + 10, badge.background);
        context.method_25303(text, badge.label, x + 4, y + 1, badge.foreground);
    }

    private Badge badge(Member member) {
        // Checks run in priority order: the extracting flag beats any state, and DOWNED or DEAD
        // beat being offline. Only an online member in another state gets null, which makes the
        // row show a distance.
        if (member.extracting || "EXTRACTING".equals(member.state)) return new Badge("EXTRACT", 0xAA164B63, 0xFFB9F0FF);
        if ("DOWNED".equals(member.state)) return new Badge("DOWN", 0xAA6C4515, 0xFFFFD38A);
        if ("DEAD".equals(member.state)) return new Badge("DEAD", 0xAA4D1717, 0xFFFFA4A4);
        if ("EXTRACTED".equals(member.state)) return new Badge("EXTRACT", 0xAA164B63, 0xFFB9F0FF);
        if (!member.online || "OFFLINE".equals(member.state)) return new Badge("OFF", 0xAA2A3036, 0xFFC4C4C4);
        return null;
    }

    private void stroke(class_332 context, int x, int y, int width, int height, int color) {
        // Four 1-pixel strips drawn just inside the rectangle's edges.
        fill(context, x, y, x + width, y + 1, color);
        fill(context, x, y + height - 1, x + width, y + height, color);
        fill(context, x, y, x + 1, y + height, color);
        fill(context, x + width - 1, y, x + width, y + height, color);
    }

    private void fill(class_332 context, int x1, int y1, int x2, int y2, int color) {
        context.method_25294(x1, y1, x2, y2, color);
    }

    private String hpText(Member member) {
        return Math.round(member.hp) + "/" + Math.round(member.maxHp);
    }

    private String formatTime(int seconds) {
        // Negative seconds show as 0:00, and seconds are zero-padded, so 59 gives "0:59".
        int safe = Math.max(0, seconds);
        return (safe / 60) + ":" + String.format("%02d", safe % 60);
    }

    private String fit(class_327 text, String value, int maxWidth) {
        String safe = value == null ? "" : value;
        // Text that fits is returned unchanged; otherwise characters are added while the prefix
        // plus "..." still fits, so a very narrow width can give just "...".
        if (text.method_1727(safe) <= maxWidth) return safe;
        String suffix = "...";
        int suffixWidth = text.method_1727(suffix);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < safe.length(); i++) {
            // Each candidate is measured before the character is kept, so the loop stops at the
            // first character that would overflow.
            String next = result + safe.substring(i, i + 1);
            if (text.method_1727(next) + suffixWidth > maxWidth) break;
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

    private float number(JsonObject json, String key, float fallback) {
        // Returns the fallback for missing, null or unreadable values, like integer and bool do.
        try {
            return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsFloat() : fallback;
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
    private static final class PartyState {
        String raidId = "";
        int tier = 1;
        int heat = 0;
        int elapsed = 0;
        int duration = 0;
        boolean bossActive = false;
        String boss = "";
        List<Member> members = new ArrayList<>();
    }

    @Environment(EnvType.CLIENT)
    private static final class Member {
        String uuid = "";
        String name = "Player";
        boolean leader;
        boolean local;
        boolean online;
        String state = "OFFLINE";
        float hp = 0f;
        float maxHp = 20f;
        float distance = -1f;
        boolean extracting;
    }

    @Environment(EnvType.CLIENT)
    private record Badge(String label, int background, int foreground) {
    }
}
