// Stand-in for Minecraft 1.21.8's RegistryByteBuf (net.minecraft.network.RegistryByteBuf), a netty ByteBuf: here a growing heap buffer.
package net.minecraft;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class class_9129 extends UnpooledHeapByteBuf {
    public class_9129() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    public class_9129 method_52983(byte[] src) {
        writeBytes(src);
        return this;
    }

    public class_9129 method_52979(byte[] dst) {
        readBytes(dst);
        return this;
    }

    public class_9129 method_52994(int length) {
        skipBytes(length);
        return this;
    }
}
