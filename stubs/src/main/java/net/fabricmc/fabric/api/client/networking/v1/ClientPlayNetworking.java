// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: payloads cross
// the registered codecs to and from the stand-in server that the host connects.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Set<class_2960> CHANNELS = new HashSet<>();
    private static Consumer<byte[]> server;

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return server != null && CHANNELS.contains(type.id());
    }

    @SuppressWarnings("unchecked")
    public static void send(class_8710 payload) {
        class_9129 buf = new class_9129();
        ((class_9139<class_9129, class_8710>) PayloadTypeRegistry.playC2S().codec(payload.method_56479())).encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        server.accept(bytes);
    }

    /** The host's side: joins a server, which has announced no channel yet. */
    public static void connect(Consumer<byte[]> to) {
        server = to;
        CHANNELS.clear();
    }

    /** The host's side: the server announces that it receives on channel. */
    public static void announce(class_2960 channel) {
        CHANNELS.add(channel);
    }

    /** The host's side: bytes that the server sent on channel, decoded and handed to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 channel, byte[] data) {
        class_8710.class_9154<?> type = new class_8710.class_9154<>(channel);
        class_8710 payload = PayloadTypeRegistry.playS2C().codec(type).decode(new class_9129().method_52983(data));
        ((PlayPayloadHandler<class_8710>) RECEIVERS.get(type)).receive(payload, class_310::method_1551);
    }

    public static void disconnect() {
        server = null;
        CHANNELS.clear();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
