// Stand-in for the Minecraft client (net.minecraft.client.main.Main) as Fabric Loader launches it: it starts the
// entrypoints named in fabric.mod.json, then plays a session file against a stand-in Exodus server, a line at a time.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class Main {
    /** The colour of the world under the HUD in a frame. */
    public static final int BACKDROP = 0xFF5A7A96;
    /**
     * The one channel this harness uses: server lines are decoded on it, and it is the channel
     * announced after a join.
     */
    private static final class_2960 CHANNEL = class_2960.method_60655("exodus", "companion");
    /**
     * Holds each payload the client sends, decoded as UTF-8, in send order; it is never cleared,
     * so it spans joins and disconnects.
     */
    private static final List<String> SERVER_GOT = new ArrayList<>();
    /**
     * Set by join and consumed by the next tick, so canSend stays false for the whole join and
     * becomes true from the first tick.
     */
    private static boolean announcePending;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        start();
        // args[0] is the session file; its lines run in file order, after every client entrypoint
        // has started.
        for (String line : Files.readAllLines(Path.of(args[0]))) run(line);
    }

    /** Calls onInitializeClient on each class named under entrypoints.client in fabric.mod.json. */
    public static void start() throws IOException, ReflectiveOperationException {
        try (Reader in = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Entrypoints start in the order they are listed, and each named class needs a
            // no-argument constructor.
            for (JsonElement entry : JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
    }

    public static void run(String line) throws IOException {
        class_310 client = class_310.method_1551();
        line = line.trim();
        // The split is at the first space only, so "tick 5" gives words[1] = "5" and "frame
        // out.png" gives the file name.
        String[] words = line.split(" ", 2);
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("{")) {
            // A line opening with a brace stands for a message from the server, decoded through
            // the S2C codec for the channel.
            ClientPlayNetworking.receive(CHANNEL, line.getBytes(StandardCharsets.UTF_8));
        } else if (line.equals("join") && client.field_1724 == null) {
            // The null check means a second join while connected falls through to "not
            // understood".
            join(client);
        } else if (line.matches("tick \\d+")) {
            // "tick 3" runs three ticks and "tick 0" runs none; digits that overflow an int make
            // parseInt throw.
            for (int i = Integer.parseInt(words[1]); i > 0; i--) tick(client);
        } else if (line.equals("hurt") && client.field_1724 != null) {
            // Ten ticks of hurt time, counted down by one in each tick.
            client.field_1724.field_6235 = 10;
        } else if (line.equals("attack") && client.field_1724 != null) {
            // Each attack listener gets the player and a fresh entity; the world, hand and hit
            // result are null.
            AttackEntityCallback.EVENT.forEach(listener -> listener.interact(client.field_1724, null, null, new class_1297(), null));
        } else if (words[0].equals("frame") && words.length == 2) {
            // The frame's texts are printed before the PNG is written to words[1].
            class_332 frame = frame();
            frame.texts().forEach(text -> System.out.println("text: " + text));
            ImageIO.write(frame.image(), "png", new File(words[1]));
        } else if (line.equals("sounds")) {
            for (class_1113 sound : client.method_1483().playing()) {
                System.out.printf(Locale.ROOT, "sound %s volume %.2f%n", sound.method_4775(), sound.method_4781());
            }
        } else if (line.equals("disconnect") && client.field_1724 != null) {
            // Listeners run while the player is still set; only after them does sending stop and
            // the player go.
            ClientPlayConnectionEvents.DISCONNECT.forEach(listener -> listener.onPlayDisconnect(new class_634(), client));
            ClientPlayNetworking.disconnect();
            client.field_1724 = null;
        } else {
            System.out.println("not understood: " + line);
        }
    }

    /** One HUD render over a plain backdrop, in the scaled window's size. */
    public static class_332 frame() {
        class_310 client = class_310.method_1551();
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        class_332 context = new class_332(width, height);
        // The backdrop fills the whole frame first, so HUD listeners draw over it.
        context.method_25294(0, 0, width, height, BACKDROP);
        HudRenderCallback.EVENT.forEach(listener -> listener.onHudRender(context, null));
        return context;
    }

    /** What the stand-in server has received, in order. */
    public static List<String> serverGot() {
        return SERVER_GOT;
    }

    // The server announces its channel only from the first tick after the join, as a real one does.
    private static void join(class_310 client) {
        client.field_1724 = new class_746();
        // The consumer plays the server: it records and prints each payload that send hands it.
        ClientPlayNetworking.connect(bytes -> {
            String text = new String(bytes, StandardCharsets.UTF_8);
            SERVER_GOT.add(text);
            System.out.println("server got: " + text);
        });
        announcePending = true;
        // The channel is not yet announced here, so canSend is false inside every JOIN listener.
        ClientPlayConnectionEvents.JOIN.forEach(listener -> listener.onPlayReady(new class_634(), null, client));
    }

    private static void tick(class_310 client) {
        if (announcePending) ClientPlayNetworking.announce(CHANNEL);
        announcePending = false;
        // Hurt time stops at zero rather than going negative.
        if (client.field_1724 != null && client.field_1724.field_6235 > 0) client.field_1724.field_6235--;
        ClientTickEvents.END_CLIENT_TICK.forEach(listener -> listener.onEndTick(client));
        // The sound tick follows the tick listeners: a one-shot that a listener starts is printed
        // when it starts, then dropped by this same tick, so "sounds" after "tick 1" no longer
        // lists it.
        client.method_1483().tick();
    }
}
