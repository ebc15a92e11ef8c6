// Stand-in for Minecraft 1.21.8's Window (net.minecraft.client.util.Window).
package net.minecraft;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class class_1041 {
    private final int scaledWidth;
    private final int scaledHeight;

    /**
     * Sizes are fixed here; Minecraft's follow the window and the GUI scale.
     */
    public class_1041(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }
}
