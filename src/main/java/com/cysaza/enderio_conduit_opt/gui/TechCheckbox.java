/*
 * A label-and-box toggle widget: the label text is drawn at the widget's left edge and a 12-pixel
 * square box sits just to its right. A click flips the stored checked state, plays the standard
 * button sound and passes the new state to the caller's callback. Rendering reads only that flag
 * and the hover state. The widget narrates itself the same way a plain button does.
 */
package com.cysaza.enderio_conduit_opt.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class TechCheckbox extends AbstractWidget {
    private boolean checked;
    private final Consumer<Boolean> onToggle;
    private final Font font;

    public TechCheckbox(int x, int y, int width, int height, Component message, boolean initialState, Consumer<Boolean> onToggle) {
        super(x, y, width, height, message);
        this.checked = initialState;
        this.onToggle = onToggle;
        this.font = Minecraft.getInstance().font;
    }

    @Override
    public void onClick(double pMouseX, double pMouseY) {
        // The state is flipped before the callback runs, so the consumer always receives the new
        // value: a box built with initialState false reports true on its first click.
        this.checked = !this.checked;
        this.playDownSound(Minecraft.getInstance().getSoundManager());
        this.onToggle.accept(this.checked);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        // Arctic theme styling
        int textY = getY() + 3;
        int textColor = 0x55FFFF; // Bright aqua
        guiGraphics.drawString(this.font, getMessage(), getX(), textY, textColor, false);

        // Checkbox board
        int boxSize = 12;
        // The box follows the rendered label width plus a 4-pixel gap, so a label 40 pixels wide
        // at x = 10 puts the box at x = 54 to 66.
        int boxX = getX() + this.font.width(getMessage()) + 4;
        int boxY = getY() + 2;
        
        int borderColor = 0xFF555555; // Grey
        // The 1-pixel grey border is the outer fill; the inner fill is inset by 1 pixel on each
        // side and lightens while hovered.
        int bgColor = isHovered() ? 0xFF444444 : 0xFF222222;
        
        guiGraphics.fill(boxX, boxY, boxX + boxSize, boxY + boxSize, borderColor);
        guiGraphics.fill(boxX + 1, boxY + 1, boxX + boxSize - 1, boxY + boxSize - 1, bgColor);
        
        if (this.checked) {
            // Draw inner core
            guiGraphics.fill(boxX + 3, boxY + 3, boxX + boxSize - 3, boxY + boxSize - 3, 0xFF55FF55); 
        }
        
        // Shader colour is left at opaque white and blending is left on once the fills are drawn.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput pNarrationElementOutput) {
        this.defaultButtonNarrationText(pNarrationElementOutput);
    }
}
