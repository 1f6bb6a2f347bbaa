/*
 * Draws a small clickable widget from filled rectangles alone: a grey frame, a dark body that
 * lightens under the mouse, and a cyan bar that a second bar crosses when it is a plus. A click
 * plays the standard button sound and then passes the widget itself to the stored action, so one
 * handler can serve both buttons.
 */
package com.cysaza.enderio_conduit_opt.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * 10 x 9 pixel button drawing a plus or a minus, stacked in pairs beside the frequency box; each
 * click runs its action.
 */
public class TinyOperationButton extends AbstractWidget {
    private final boolean plus;
    private final Consumer<TinyOperationButton> onPress;

    public TinyOperationButton(int x, int y, boolean plus, Consumer<TinyOperationButton> onPress) {
        // The message is "+" or "-", and the default button narration reads it out.
        super(x, y, 10, 9, Component.literal(plus ? "+" : "-"));
        this.plus = plus;
        this.onPress = onPress;
    }

    @Override
    public void onClick(double pMouseX, double pMouseY) {
        this.playDownSound(Minecraft.getInstance().getSoundManager());
        this.onPress.accept(this);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        int x = getX();
        int y = getY();
        int bgColor = isHovered() ? 0xFF444444 : 0xFF222222;

        guiGraphics.fill(x, y, x + this.width, y + this.height, 0xFF555555);
        // Inset by one pixel on each side, so a 1-pixel frame of the outer colour stays around the
        // 8 x 7 body.
        guiGraphics.fill(x + 1, y + 1, x + this.width - 1, y + this.height - 1, bgColor);

        // The bar of the minus, crossed by a vertical one for the plus
        guiGraphics.fill(x + 3, y + 4, x + 7, y + 5, 0xFF55FFFF);
        if (this.plus) {
            // Two pixels wide and five tall, from row 2 to row 6, so it crosses the horizontal bar
            // on row 4.
            guiGraphics.fill(x + 4, y + 2, x + 6, y + 7, 0xFF55FFFF);
        }

        // Leaves the shader colour at plain white and blending on once drawing is done.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput pNarrationElementOutput) {
        this.defaultButtonNarrationText(pNarrationElementOutput);
    }
}
