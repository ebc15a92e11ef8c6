/*
 * Wires five feature modules to one text payload channel. Incoming payloads are parsed as JSON and
 * handed to every module in turn, client ticks drive audio, screen effects and the hello retry,
 * and local attacks feed the screen effects. After joining a server, the client announces itself
 * with a "hello" JSON listing which modules are enabled, retrying on ticks until the channel can
 * be sent on. Disconnect stops and clears all module state. helloSent and helloRetries are shared
 * by the join, disconnect and tick handlers and by sendHello.
 */
package it.ixmetro.exoduscompanion;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.ixmetro.exoduscompanion.modules.audio.AudioModule;
import it.ixmetro.exoduscompanion.modules.audio.AudioSounds;
import it.ixmetro.exoduscompanion.modules.fx.ScreenFxModule;
import it.ixmetro.exoduscompanion.modules.party.PartyOverlayModule;
import it.ixmetro.exoduscompanion.modules.radar.RadarModule;
import it.ixmetro.exoduscompanion.modules.recap.DeathRecapModule;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1269;
import net.minecraft.class_310;

/**
 * Entrypoint client-only.
 */
@Environment(EnvType.CLIENT)
public class ExodusCompanionClient implements ClientModInitializer {
    public static final String MOD_ID = "exodus_companion";
    /**
     * Number of ticks after a join during which the hello is retried.
     */
    private static final int HELLO_RETRY_TICKS = 120;

    private static final AudioModule AUDIO = new AudioModule();
    private static final PartyOverlayModule PARTY_OVERLAY = new PartyOverlayModule();
    private static final RadarModule RADAR = new RadarModule();
    private static final ScreenFxModule SCREEN_FX = new ScreenFxModule();
    private static final DeathRecapModule DEATH_RECAP = new DeathRecapModule();

    private static int helloRetries = 0;
    private static boolean helloSent = false;

    @Override
    public void onInitializeClient() {
        AudioSounds.initialize();
        // Loaded before any handler is registered, so enabled flags read in handlers come from the
        // file.
        CompanionConfig.load();

        PayloadTypeRegistry.playS2C().register(CompanionPayload.ID, CompanionPayload.CODEC);
        // Registered in both directions because the hello goes out on the same channel that
        // carries server messages.
        PayloadTypeRegistry.playC2S().register(CompanionPayload.ID, CompanionPayload.CODEC);

        ClientPlayNetworking.registerGlobalReceiver(CompanionPayload.ID, (payload, context) ->
            context.client().execute(() -> handle(payload.text())));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            helloSent = false;
            // Resets per-connection state; the first attempt is immediate, and if the channel is
            // not sendable yet, tickHello retries for up to 120 ticks.
            helloRetries = HELLO_RETRY_TICKS;
            sendHello(client);
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            helloSent = false;
            // Zero retries stops tickHello, and clearing the modules keeps nothing from carrying
            // over to the next connection.
            helloRetries = 0;
            AUDIO.stopAll(client);
            PARTY_OVERLAY.clear();
            RADAR.clear();
            SCREEN_FX.clear();
            DEATH_RECAP.clear();
        });
        
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            AUDIO.tick(client);
            SCREEN_FX.tick(client);
            // Runs every tick, after the module ticks.
            tickHello(client);
        });
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            class_310 mc = class_310.method_1551();
            // Only attacks made by mc.field_1724 trigger effects; every attack returns
            // class_1269.field_5811 whatever the target.
            if (mc != null && player == mc.field_1724) {
                SCREEN_FX.onLocalAttack();
            }
            return class_1269.field_5811;
        });

        PARTY_OVERLAY.registerHud();
        RADAR.registerHud();
        SCREEN_FX.registerHud();
        DEATH_RECAP.registerHud();
    }

    private static void handle(String payload) {
        // While the mod is disabled, each payload acts as a reset: modules are stopped and cleared
        // instead of updated.
        if (!CompanionConfig.enabled()) {
            AUDIO.stopAll(class_310.method_1551());
            PARTY_OVERLAY.clear();
            RADAR.clear();
            SCREEN_FX.clear();
            DEATH_RECAP.clear();
            return;
        }
        JsonObject json;
        try {
            json = JsonParser.parseString(payload).getAsJsonObject();
        } catch (Exception ignored) {
            // Malformed or non-object payloads are dropped silently; valid ones go as one parsed
            // object to all five modules in fixed order.
            return;
        }
        AUDIO.handle(json);
        PARTY_OVERLAY.handle(json);
        RADAR.handle(json);
        SCREEN_FX.handle(json);
        DEATH_RECAP.handle(json);
    }

    private static void sendHello(class_310 client) {
        if (!CompanionConfig.enabled() || helloSent) return;
        client.execute(() -> {
            // Checked again inside the task because tickHello can queue several tasks before the
            // first one sends; this stops duplicates.
            if (helloSent) return;
            // If the server has not opened the channel, this returns with helloSent still false,
            // so the next tick tries again.
            if (!ClientPlayNetworking.canSend(CompanionPayload.ID)) return;
            boolean audio = CompanionConfig.audio().enabled;
            boolean party = CompanionConfig.partyOverlay().enabled;
            boolean radar = CompanionConfig.radar().enabled;
            boolean fx = CompanionConfig.fx().enabled;
            boolean recap = CompanionConfig.recap().enabled;
            // Booleans concatenate as JSON literals, giving for example
            // "modules":{"audio":true,"partyOverlay":false,...}.
            String json = "{\"v\":1"
                + ",\"event\":\"hello\",\"mod\":\"exodus_companion\",\"mc\":\"1.21.8\",\"modules\":{\"audio\":" + audio
                + ",\"partyOverlay\":" + party
                + ",\"radar\":" + radar
                + ",\"fx\":" + fx
                + ",\"recap\":" + recap + "}}";
            ClientPlayNetworking.send(CompanionPayload.json(json));
            helloSent = true;
            // Marking the hello as sent and zeroing the budget ends the tick retries for this
            // connection.
            helloRetries = 0;
        });
    }

    private static void tickHello(class_310 client) {
        // Retries only while unsent, budget remains and client.field_1724 is non-null; each
        // attempt consumes one, including attempts where sendHello returns early because the mod
        // is disabled.
        if (helloSent || helloRetries <= 0 || client.field_1724 == null) return;
        helloRetries--;
        sendHello(client);
    }
}
