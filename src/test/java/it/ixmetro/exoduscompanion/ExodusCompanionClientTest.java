/*
 * JUnit tests that drive the mod end to end through Main: the client starts once, and before each
 * test a disconnect, a join and one tick give a fresh session. Each test then feeds command lines
 * (tick N, attack, hurt) and JSON event messages to Main.run, in the order given. Results are read
 * from three places: the strings and pixels of Main.frame(), the sound manager's list of playing
 * sounds, and the messages collected in Main.serverGot(). Tests change CompanionConfig fields in
 * memory, so the config text written at start is saved and reloaded after every test to keep one
 * test's settings out of the next.
 */
package it.ixmetro.exoduscompanion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod as the stand-in host reaches it: started once, then a fresh join before each test. */
class ExodusCompanionClientTest {
    private static final Path CONFIG = Path.of("config", "exodus_companion.json");
    /**
     * Party sync shared by several tests. Elapsed 65 seconds is expected to show as 1:05. The long
     * second name should be cut to under 20 characters ending in three dots. Missing hp and maxHp
     * show as 0 and 20, and the offline member shows as OFF.
     */
    private static final String PARTY = "{\"event\":\"party_sync\",\"tier\":2,\"heat\":3,\"elapsed\":65,\"members\":["
        + "{\"name\":\"Ada\",\"leader\":true,\"online\":true,\"hp\":15,\"maxHp\":20,\"distance\":12.4},"
        + "{\"name\":\"Bartholomew_the_Unyielding\",\"online\":true,\"state\":\"DOWNED\",\"hp\":3},"
        + "{\"name\":\"Cy\",\"online\":false}]}";
    private static final String AMBIENCE = "exodus_companion:ambience_t3";
    /**
     * Config text as the first start wrote it; restoreConfig writes it back after each test.
     */
    private static String defaults;

    @BeforeAll
    static void start() throws Exception {
        // Removing the file first forces Main.start to write a default config, which defaults then
        // captures and startWritesTheDefaultConfig compares with a fresh Config.
        Files.deleteIfExists(CONFIG);
        Main.start();
        defaults = Files.readString(CONFIG);
    }

    @BeforeEach
    void join() throws IOException {
        run("disconnect", "join", "tick 1");
        // Cleared after the join so that each test's assertions see only the messages that test
        // caused.
        Main.serverGot().clear();
    }

    @AfterEach
    void restoreConfig() throws IOException {
        // Tests assign CompanionConfig fields directly, so writing the saved text back and
        // reloading keeps those edits out of later tests.
        Files.writeString(CONFIG, defaults);
        CompanionConfig.load();
    }

    @Test
    void startWritesTheDefaultConfig() {
        assertEquals(new GsonBuilder().setPrettyPrinting().create().toJson(new CompanionConfig.Config()), defaults);
    }

    @Test
    void configIsRepairedClampedAndWrittenBackOrElseDefaults() throws IOException {
        // Out-of-range values are expected to be clamped: masterVolume 3 to 1.0, x -5 to 0, scale
        // 9 to 2.0, heatGradingLevel 7 to 5. The absent recap module gets its default duration of
        // 8, and the repaired file is written back with every module in it.
        Files.writeString(CONFIG, "{\"modules\":{\"audio\":{\"masterVolume\":3},\"partyOverlay\":{\"x\":-5,\"scale\":9},\"fx\":{\"heatGradingLevel\":7}}}");
        CompanionConfig.load();
        assertEquals(1.0f, CompanionConfig.audio().masterVolume);
        assertEquals(0, CompanionConfig.partyOverlay().x);
        assertEquals(2.0f, CompanionConfig.partyOverlay().scale);
        assertEquals(5, CompanionConfig.fx().heatGradingLevel);
        assertEquals(8, CompanionConfig.recap().durationSeconds);
        String written = Files.readString(CONFIG);
        assertTrue(written.contains("\"radar\": {") && written.contains("\"scale\": 2.0"), written);

        // intensity is a string where a number belongs, so the whole file is expected to fall back
        // to defaults: radar scale is 1.0, not 1.5, and the file is left exactly as written.
        String unreadable = "{\"modules\":{\"radar\":{\"scale\":1.5},\"fx\":{\"intensity\":\"high\"}}}";
        Files.writeString(CONFIG, unreadable);
        CompanionConfig.load();
        assertEquals(1.0f, CompanionConfig.radar().scale);
        assertEquals(unreadable, Files.readString(CONFIG));
    }

    @Test
    void helloGoesOnceTheChannelIsAnnouncedWithTheModuleFlags() throws IOException {
        // Disabling radar before the join should appear as radar:false in the hello, which is sent
        // only after ticks, not at the join itself.
        CompanionConfig.radar().enabled = false;
        run("disconnect", "join");
        assertEquals(List.of(), Main.serverGot());
        run("tick 3");
        assertEquals(List.of("{\"v\":1,\"event\":\"hello\",\"mod\":\"exodus_companion\",\"mc\":\"1.21.8\","
            + "\"modules\":{\"audio\":true,\"partyOverlay\":true,\"radar\":false,\"fx\":true,\"recap\":true}}"), Main.serverGot());

        // With the mod disabled, a rejoin sends no new hello, so the log still holds only the
        // first one.
        CompanionConfig.get().enabled = false;
        run("disconnect", "join", "tick 3");
        assertEquals(1, Main.serverGot().size());
    }

    @Test
    void messagesAreCutAtTheLimitIgnoredWhenNotJsonAndClearAllWhileDisabled() throws IOException {
        // The padding makes the whole line exactly 16001 characters (prefix, then the x's, then
        // the two closing characters), and that message is expected to draw nothing.
        String ping = "{\"event\":\"rogue_ping\",\"direction\":\"east\",\"distance\":40,\"pad\":\"";
        run(ping + "x".repeat(16001 - ping.length() - 2) + "\"}");
        assertEquals(List.of(), texts());
        // The short ping draws, while the unterminated raid_end is not JSON and is ignored, so the
        // radar is not cleared.
        run(ping + "\"}", "{\"event\":\"raid_end\"");
        assertEquals(List.of("→ 40m"), texts());

        everyModuleActive();
        // A message that arrives while the mod is disabled is expected to clear every HUD and
        // sound; this shows after re-enabling and one tick.
        CompanionConfig.get().enabled = false;
        run("{}");
        CompanionConfig.get().enabled = true;
        run("tick 1");
        assertTrue(blank());
        assertEquals(Map.of(), sounds());
    }

    @Test
    void ambienceLoopsDucksUnderStingersAndStops() throws IOException {
        run("{\"event\":\"raid_sync\",\"tier\":3}");
        assertEquals(Map.of(AMBIENCE, 0.8f), sounds());
        run("{\"event\":\"heat_changed\",\"newHeat\":4}");
        assertEquals(1.0f, sounds().get("exodus_companion:heat4"));
        // After 69 ticks the heat stinger still ducks the ambience to 0.44 (55 percent of 0.8);
        // one more tick restores 0.8.
        run("tick 69");
        assertEquals(0.44f, sounds().get(AMBIENCE), 1e-5f);
        run("tick 1");
        assertEquals(0.8f, sounds().get(AMBIENCE), 1e-5f);
        // No tick runs between these messages and the check, so the one-shot boss sounds, which
        // the sound manager drops on its next tick, are all still listed.
        run("{\"event\":\"boss_enter\"}", "{\"event\":\"boss_phase\"}", "{\"event\":\"boss_killed\"}");
        assertEquals(Map.of(AMBIENCE, 0.8f, "exodus_companion:boss_encounter", 1.0f,
            "exodus_companion:boss_changephase", 1.0f, "exodus_companion:boss_killed", 1.0f), sounds());

        for (String stop : List.of("raid_end", "raid_death", "extraction_success")) {
            // The tick after raid_sync drops leftover one-shots, so only the ambience remains
            // before each stop event ends it.
            run("{\"event\":\"raid_sync\",\"tier\":3}", "tick 1");
            assertEquals(List.of(AMBIENCE), List.copyOf(sounds().keySet()));
            run("{\"event\":\"" + stop + "\"}", "tick 1");
            assertEquals(Map.of(), sounds(), stop);
        }
    }

    @Test
    void ambienceIsCappedWhileExtractingOrDowned() throws IOException {
        // Extraction caps the ambience at 0.36 (45 percent of 0.8). After cancel, 35 ticks bring
        // it back to 0.8. Downed caps it at 0.52 (65 percent), still so after 200 ticks.
        run("{\"event\":\"raid_sync\",\"tier\":3}", "{\"event\":\"extraction_start\"}", "tick 1");
        assertEquals(0.36f, sounds().get(AMBIENCE), 1e-5f);
        run("{\"event\":\"extraction_cancel\"}", "tick 35");
        assertEquals(0.8f, sounds().get(AMBIENCE), 1e-5f);
        run("{\"event\":\"downed_start\"}", "tick 200");
        assertEquals(0.52f, sounds().get(AMBIENCE), 1e-5f);
    }

    @Test
    void partyOverlayDrawsEachMemberOnlyWhenThereAreMembersAndItIsEnabled() throws IOException {
        run(PARTY);
        List<String> texts = texts();
        assertEquals(List.of("T2  H3  1:05", "L", "Ada", "15/20", "12b", ""), texts.subList(0, 6));
        assertTrue(texts.get(6).matches("Bart\\w+\\.\\.\\.") && texts.get(6).length() < 20, texts.get(6));
        assertEquals(List.of("3/20", "DOWN", "", "Cy", "0/20", "OFF"), texts.subList(7, 13));

        // An empty member list clears the overlay. A sync received while the overlay is disabled
        // draws nothing, and re-enabling alone does not bring that sync back.
        run("{\"event\":\"party_sync\",\"members\":[]}");
        assertEquals(List.of(), texts());
        CompanionConfig.partyOverlay().enabled = false;
        run(PARTY);
        assertEquals(List.of(), texts());
        CompanionConfig.partyOverlay().enabled = true;
        assertEquals(List.of(), texts());
    }

    @Test
    void radarPointsTowardsTheNewestPingOfEachKind() throws IOException {
        run("{\"event\":\"rogue_ping\",\"direction\":\"east\",\"distance\":40}");
        assertEquals(List.of("→ 40m"), texts());
        // The window is 480 by 270, so (240, 135) is its centre: an east ping must colour x 315,
        // right of centre, and leave x 164, left of centre, untouched.
        BufferedImage image = Main.frame().image();
        assertNotEquals(Main.BACKDROP, image.getRGB(315, 135));
        assertEquals(Main.BACKDROP, image.getRGB(164, 135));

        // The west ping replaces the earlier plain one, while the nemesis ping is kept beside it
        // with the ☠ mark.
        run("{\"event\":\"rogue_ping\",\"direction\":\"west\",\"distance\":90}",
            "{\"event\":\"rogue_ping\",\"nemesis\":true,\"direction\":\"north\",\"distance\":10}");
        assertEquals(List.of("← 90m", "☠ ↑ 10m"), texts());
        run("{\"event\":\"raid_end\"}");
        assertEquals(List.of(), texts());
    }

    @Test
    void letterboxGrowsWhileABossIsInAndShrinksAfter() throws IOException {
        // Bar height is expected to be 3 after one tick and 27 after 21. After the kill it falls
        // to 14 in five ticks and to 0 in five more.
        run("{\"event\":\"boss_enter\"}", "tick 1");
        assertEquals(3, letterbox());
        run("tick 20");
        assertEquals(27, letterbox());
        run("{\"event\":\"boss_killed\"}", "tick 5");
        assertEquals(14, letterbox());
        run("tick 5");
        assertEquals(0, letterbox());
    }

    @Test
    void hitMarkerDamageDownedAndHeatColourTheScreen() throws IOException {
        // The hit marker covers (235, 135), five pixels left of centre, and is gone after six
        // ticks.
        run("attack");
        assertEquals(0xFFFFFFFF, pixel(235, 135));
        run("tick 6");
        assertEquals(Main.BACKDROP, pixel(235, 135));

        // Damage tints the left edge briefly, and downed keeps it tinted until revived. Heat 4,
        // but not heat 3, tints (240, 200).
        run("hurt", "tick 1");
        assertNotEquals(Main.BACKDROP, pixel(2, 135));
        run("tick 6");
        assertEquals(Main.BACKDROP, pixel(2, 135));
        run("{\"event\":\"downed_start\"}");
        assertNotEquals(Main.BACKDROP, pixel(2, 135));
        run("{\"event\":\"revived\"}");
        assertEquals(Main.BACKDROP, pixel(2, 135));

        run("{\"event\":\"heat_changed\",\"newHeat\":3}");
        assertEquals(Main.BACKDROP, pixel(240, 200));
        run("{\"event\":\"heat_changed\",\"newHeat\":4}");
        assertNotEquals(Main.BACKDROP, pixel(240, 200));
    }

    @Test
    void deathRecapNamesTheKillerOrElseTheCause() throws IOException {
        // The § colour codes are expected to be stripped from killer and rating, and counts that
        // are not given show as 0.
        run("{\"event\":\"raid_death\",\"killer\":\"§cGrim\",\"lootLost\":4,\"rating\":\"§aB\"}");
        assertEquals(List.of("☠ SEI MORTO", "Ucciso da: Grim", "Bottino perso: 4", "Coin persi: 0",
            "Mob 0   Boss 0   Prof 0", "Valutazione: B"), texts());
        // With no killer, the cause is shown, with FALL_DAMAGE written as Fall damage; a raid_sync
        // then clears the recap.
        run("{\"event\":\"raid_death\",\"cause\":\"FALL_DAMAGE\"}");
        assertEquals("Causa: Fall damage", texts().get(1));
        run("{\"event\":\"raid_sync\"}");
        assertEquals(List.of(), texts());
    }

    @Test
    void disconnectClearsEveryHudAndStopsTheSounds() throws IOException {
        everyModuleActive();
        run("disconnect", "join", "tick 1");
        assertTrue(blank());
        assertEquals(Map.of(), sounds());
    }

    /**
     * Puts every module into a visible or audible state and checks it, so that a blank screen and
     * silence afterwards prove something cleared them.
     */
    private static void everyModuleActive() throws IOException {
        run("{\"event\":\"raid_death\",\"killer\":\"Grim\"}", "{\"event\":\"heat_changed\",\"newHeat\":4}", PARTY,
            "{\"event\":\"rogue_ping\",\"direction\":\"east\",\"distance\":40}", "{\"event\":\"boss_enter\"}", "attack", "tick 2");
        assertFalse(blank());
        assertFalse(sounds().isEmpty());
    }

    private static void run(String... lines) throws IOException {
        for (String line : lines) Main.run(line);
    }

    private static List<String> texts() {
        return Main.frame().texts();
    }

    private static int pixel(int x, int y) {
        return Main.frame().image().getRGB(x, y);
    }

    private static int letterbox() {
        BufferedImage image = Main.frame().image();
        int height = 0;
        while (image.getRGB(240, height) == 0xFF000000) height++;
        return height;
    }

    private static boolean blank() {
        class_332 frame = Main.frame();
        BufferedImage image = frame.image();
        // Blank means no text drawn and every pixel still the backdrop colour.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return frame.texts().isEmpty() && Arrays.stream(pixels).allMatch(pixel -> pixel == Main.BACKDROP);
    }

    private static Map<String, Float> sounds() {
        Map<String, Float> sounds = new HashMap<>();
        // Keyed by sound id, so two playing sounds with the same id collapse to one entry holding
        // the later volume.
        for (class_1113 sound : class_310.method_1551().method_1483().playing()) sounds.put(sound.method_4775().toString(), sound.method_4781());
        return sounds;
    }
}
