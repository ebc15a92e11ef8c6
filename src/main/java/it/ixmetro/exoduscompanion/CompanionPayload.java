/*
 * Carries raw bytes as a client-side payload whose ID is built from "exodus" and "companion". The
 * codec writes the byte array when encoding and copies up to 16000 bytes when decoding, while json
 * and text convert between a string and its UTF-8 bytes.
 */
package it.ixmetro.exoduscompanion;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

@Environment(EnvType.CLIENT)
public record CompanionPayload(byte[] data) implements class_8710 {
    public static final class_8710.class_9154<CompanionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("exodus", "companion"));
    private static final int MAX_BYTES = 16000;

    // Reads at most MAX_BYTES and discards anything beyond that.
    public static final class_9139<class_9129, CompanionPayload> CODEC = class_9139.method_56438(
        (CompanionPayload payload, class_9129 buf) -> buf.method_52983(payload.data()),
        (class_9129 buf) -> {
            // With 20000 readable bytes, length is 16000; with none, the payload holds an empty
            // array.
            int length = Math.min(buf.readableBytes(), MAX_BYTES);
            byte[] data = new byte[length];
            buf.method_52979(data);
            // In that case 4000 bytes remain and their count is passed below.
            if (buf.readableBytes() > 0) {
                buf.method_52994(buf.readableBytes());
            }
            return new CompanionPayload(data);
        }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public String text() {
        // A cut at the limit can split a multi-byte character, which decodes as a replacement
        // character rather than failing.
        return new String(data, StandardCharsets.UTF_8);
    }

    public static CompanionPayload json(String json) {
        return new CompanionPayload(json.getBytes(StandardCharsets.UTF_8));
    }
}
