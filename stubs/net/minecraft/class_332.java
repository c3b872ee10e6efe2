package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's draw context (the renderer is not here): it paints onto a headless
 * BufferedImage the size of the window and keeps the texts drawn, so a frame can be saved as PNG
 * and its text read.
 */
public class class_332 {
    /** One text drawn: what, where and in which ARGB colour. */
    public record Text(String text, int x, int y, int color) {}

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<Text> texts = new ArrayList<>();

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
    }

    /** Fills the rectangle between two corners. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws text with its top left corner at x, y. */
    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        texts.add(new Text(text, x, y, color));
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + textRenderer.field_2000 - 1);
    }

    public List<Text> getTexts() {
        return texts;
    }

    public BufferedImage getImage() {
        return image;
    }
}
