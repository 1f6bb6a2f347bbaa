// Stand-in for Minecraft's GuiGraphics: fills and text painted into an image, so a screen can be saved as a picture.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final Graphics2D graphics;

    public GuiGraphics(BufferedImage image) {
        this.graphics = image.createGraphics();
        this.graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A colour without alpha is drawn opaque, as in the game. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        // No drop shadow is drawn, unlike the game.
        String string = text.getString();
        graphics.setColor(new Color((color & 0xFF000000) == 0 ? color | 0xFF000000 : color, true));
        graphics.drawString(string, x, y + font.lineHeight - 2);
        return x + font.width(string);
    }
}
