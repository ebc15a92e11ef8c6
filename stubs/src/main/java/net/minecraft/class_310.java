// Stand-in for Minecraft 1.21.8's MinecraftClient (net.minecraft.client.MinecraftClient): one client on one thread,
// with a window scaled to 480x270.
package net.minecraft;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041(480, 270);
    private final class_1144 soundManager = new class_1144();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    /** On the client's own thread, as everything is here, a task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }
}
