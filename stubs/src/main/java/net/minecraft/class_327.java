// Stand-in for Minecraft 1.21.8's TextRenderer (net.minecraft.client.font.TextRenderer): a Java2D font, measured as class_332 draws it.
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class class_327 {
    final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontRenderContext context = new FontRenderContext(null, false, false);

    public int method_1727(String text) {
        return (int) Math.ceil(font.getStringBounds(text, context).getWidth());
    }
}
