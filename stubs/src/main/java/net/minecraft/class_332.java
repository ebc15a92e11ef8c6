// Stand-in for Minecraft 1.21.8's DrawContext (net.minecraft.client.gui.DrawContext): fills and text drawn through Java2D
// into an image, placed by the JOML matrix stack; it keeps the strings it drew.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class class_332 {
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();

    public class_332(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        place(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        texts.add(text);
        Graphics2D g = place(color);
        g.setFont(textRenderer.font);
        g.drawString(text, x, y + g.getFontMetrics().getAscent());
    }

    /** The host's side: what was drawn. */
    public BufferedImage image() {
        return image;
    }

    /** The host's side: the strings drawn, in order. */
    public List<String> texts() {
        return texts;
    }

    private Graphics2D place(int color) {
        Matrix3x2fStack m = matrices;
        graphics.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m20(), m.m21()));
        graphics.setColor(new Color(color, true));
        return graphics;
    }
}
