/*
 * Adds a control strip above Ender IO's conduit screen so a player can set the open side's
 * extraction interval and, where shown, the math-split and smart-sleep switches. After the screen
 * initialises, the handler reads defaults from the conduit type's registered extension data and
 * overlays any per-side values from an IOptimizedNode block entity. It then lays out one or two
 * rows and registers the widgets on the screen. Every widget change sends one
 * ServerboundSetFreqPacket carrying the full state for that position and side, so the three
 * single-element arrays shared by the callbacks must always hold the latest value of each setting.
 */
package com.cysaza.enderio_conduit_opt.event;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.client.content.conduits.gui.ConduitScreen;
import com.enderio.enderio.content.conduits.menu.ConduitMenu;
import com.enderio.enderio.init.EIOConduitTypes;
import com.mojang.blaze3d.systems.RenderSystem;
import com.cysaza.enderio_conduit_opt.api.EIOOptimizerAPI;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;
import com.cysaza.enderio_conduit_opt.config.OptConfig;
import com.cysaza.enderio_conduit_opt.gui.TechCheckbox;
import com.cysaza.enderio_conduit_opt.gui.TinyOperationButton;
import com.cysaza.enderio_conduit_opt.mixin.ConduitMenuAccessor;
import com.cysaza.enderio_conduit_opt.network.ServerboundSetFreqPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "enderio_conduit_opt", value = Dist.CLIENT)
public class ClientScreenHandler {

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {

        if (!(event.getScreen() instanceof ConduitScreen screen)) {
            return;
        }

        ConduitMenu menu = screen.getMenu();
        var conduitHolder = menu.getConduit();
        Conduit<?, ?> conduit = conduitHolder.value();

        EIOOptimizerAPI.ConduitExtData extData = EIOOptimizerAPI.getData(conduit.type());
        // Conduit types without registered extension data get no strip at all.
        if (extData == null) return;

        boolean isCustomFreqEnabled = extData.isCustomFreqEnabled().get();
        boolean isItem = conduit.type() == EIOConduitTypes.ITEM.get();
        // Smart sleep is shown only when the config toggle is on and the type resolves a positive
        // maximum sleep.
        boolean showSmartSleep = OptConfig.smartSleepToggleEnabled && EIOOptimizerAPI.resolveMaxSleep(conduit.type()) > 0;
        int visibleSwitches = (isItem ? 1 : 0) + (showSmartSleep ? 1 : 0);
        // Two rows are used only when both switches are visible: the frequency controls go on the
        // first row and the switches on the second.
        boolean singleRow = visibleSwitches <= 1;

        BlockPos pos = ((ConduitMenuAccessor) menu).getPos();
        Direction dir = ((ConduitMenuAccessor) menu).getSide();
        // The type's default interval for this conduit serves as the starting value and as the
        // frequency sent by the switches when custom frequency is off.
        int nativeFreq = extData.defaultFreq().apply(conduitHolder);

        int currentFreq = nativeFreq;
        boolean currentMathSplit = false;
        boolean currentSleepOff = false;

        // The block entity is read from the client's level; a custom frequency of 0 or less counts
        // as unset and keeps the native one.
        BlockEntity be = Minecraft.getInstance().level.getBlockEntity(pos);
        if (be instanceof IOptimizedNode optNode) {
            int customFreq = optNode.getCustomFreq(dir);
            if (customFreq > 0) currentFreq = customFreq;
            currentMathSplit = optNode.isMathSplit(dir);
            currentSleepOff = optNode.isSleepDisabled(dir);
        }

        // Single-element arrays let the lambdas below, which may only capture effectively final
        // locals, update and share the current settings.
        boolean[] isMathSplitRef = {currentMathSplit};
        boolean[] sleepOffRef = {currentSleepOff};
        int[] currentFreqRef = {currentFreq};

        Font font = Minecraft.getInstance().font;
        Component mathSplitText = Component.translatable("gui.enderio_conduit_opt.math_split");
        Component smartSleepText = Component.translatable("gui.enderio_conduit_opt.smart_sleep");

        int panelX = screen.getGuiLeft();
        // The offset is the panel height (22 or 42) plus 3 pixels, so the strip ends just above
        // the GUI's top edge.
        int panelY = singleRow ? (screen.getGuiTop() - 25) : (screen.getGuiTop() - 45);
        int freqPartWidth = isCustomFreqEnabled ? 98 : 0;
        // A checkbox is as wide as its text plus 4 pixels of padding plus a 12-pixel box, so a
        // 50-pixel label gives 66.
        int mathSplitCheckboxWidth = isItem ? font.width(mathSplitText) + 4 + 12 : 0;
        int smartSleepCheckboxWidth = showSmartSleep ? font.width(smartSleepText) + 4 + 12 : 0;
        // The 16-pixel gap holds the vertical divider and exists only in a single row that has
        // both the frequency part and a switch.
        int dividerGap = (singleRow && visibleSwitches > 0 && freqPartWidth > 0) ? 16 : 0;
        int singleRowSwitchWidth = mathSplitCheckboxWidth + smartSleepCheckboxWidth;
        int panelWidth;

        if (singleRow) {
            // Example: a 98-pixel frequency part, a 16-pixel gap, one 66-pixel switch and a
            // 6-pixel margin give 186.
            panelWidth = freqPartWidth + dividerGap + singleRowSwitchWidth + 6;
        } else {
            int checkboxGap = 8;
            int row2Width = mathSplitCheckboxWidth + smartSleepCheckboxWidth;
            if (isItem && showSmartSleep) row2Width += checkboxGap;
            // Example: switches of 66 and 70 plus the 8-pixel gap make 144, which exceeds 98, so
            // the panel is 154 wide.
            panelWidth = Math.max(freqPartWidth, row2Width) + 10;
        }

        // A single row with neither a frequency part nor a switch comes out 6 wide, and nothing is
        // added.
        if (panelWidth <= 10) return;

        int panelHeight = singleRow ? 22 : 42;

        // Drawn as a grey 1-pixel border around a translucent dark fill, with a vertical divider
        // centred in the gap for one row or a horizontal one 21 pixels down for two rows.
        AbstractWidget backgroundPanel = new AbstractWidget(panelX, panelY, panelWidth, panelHeight, Component.empty()) {
            @Override
            protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xFF555555);
                guiGraphics.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + this.height - 1, 0xDD202020);
                if (singleRow) {
                    if (visibleSwitches > 0 && freqPartWidth > 0) {
                        int dividerX = this.getX() + freqPartWidth + (dividerGap / 2);
                        guiGraphics.fill(dividerX, this.getY() + 3, dividerX + 1, this.getY() + this.height - 3, 0xFF555555);
                    }
                } else {
                    int dividerY = this.getY() + 21;
                    guiGraphics.fill(this.getX() + 4, dividerY, this.getX() + this.width - 4, dividerY + 1, 0xFF555555);
                }
                // Leaves the shader colour at white and blending enabled once the fills are done.
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                RenderSystem.enableBlend();
            }
            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {}
        };
        // Inactive, so the backdrop takes no clicks; it is registered before the other widgets of
        // the strip.
        backgroundPanel.active = false;
        event.addListener(backgroundPanel);

        if (isCustomFreqEnabled) {
            StringWidget label = new StringWidget(panelX + 4, panelY + 6, 50, 10, Component.translatable("gui.enderio_conduit_opt.extract_tick"), font);
            label.setColor(0xFFFF55);
            event.addListener(label);

            EditBox editBox = new EditBox(font, panelX + 54, panelY + 3, 30, 16, Component.literal("Freq"));
            editBox.setValue(String.valueOf(currentFreq));
            // Only digits are accepted, so the text never holds a sign; a digit string too long
            // for an int still becomes 1 through parseFreq.
            editBox.setFilter(s -> s.isEmpty() || s.matches("\\d*"));

            editBox.setResponder(val -> {
                if (!val.isEmpty()) {
                    // The value is clamped to 1..200 before it is stored and sent, so "0" becomes
                    // 1 and "350" becomes 200, while the box keeps the typed text. An emptied box
                    // sends nothing and keeps the last value.
                    int freq = Math.min(200, Math.max(1, parseFreq(val)));
                    currentFreqRef[0] = freq;
                    PacketDistributor.sendToServer(new ServerboundSetFreqPacket(pos, dir, freq, isMathSplitRef[0], sleepOffRef[0]));
                }
            });
            event.addListener(editBox);

            // The buttons sit right of the box, stacked at offsets 3 and 12. Each rewrites the
            // text from the parsed value, capped at 200 going up and 1 going down, so an empty box
            // steps to 2 or stays at 1.
            int btnX = panelX + 86;
            TinyOperationButton plusBtn = new TinyOperationButton(btnX, panelY + 3, true,
                    btn -> editBox.setValue(String.valueOf(Math.min(200, parseFreq(editBox.getValue()) + 1))));
            TinyOperationButton minusBtn = new TinyOperationButton(btnX, panelY + 12, false,
                    btn -> editBox.setValue(String.valueOf(Math.max(1, parseFreq(editBox.getValue()) - 1))));

            event.addListener(plusBtn);
            event.addListener(minusBtn);
        }

        // In one row the switches start after the frequency part and gap, or 4 pixels in when
        // there is no frequency part; in two rows they start 4 pixels in on the second row.
        int firstSwitchX = singleRow ? panelX + freqPartWidth + dividerGap + (freqPartWidth > 0 ? 0 : 4) : panelX + 4;
        int checkboxY = singleRow ? panelY + 3 : panelY + 24;
        int singleRowHeight = 16;
        int row2Height = 14;

        if (isItem) {
            TechCheckbox mathSplitBox = new TechCheckbox(
                    firstSwitchX, checkboxY,
                    mathSplitCheckboxWidth, singleRow ? singleRowHeight : row2Height,
                    mathSplitText, isMathSplitRef[0], checked -> {
                isMathSplitRef[0] = checked;
                // With custom frequency off, the native default is sent rather than any custom
                // value read from the block entity.
                int freqToSend = isCustomFreqEnabled ? currentFreqRef[0] : nativeFreq;
                PacketDistributor.sendToServer(new ServerboundSetFreqPacket(pos, dir, freqToSend, isMathSplitRef[0], sleepOffRef[0]));
            });
            mathSplitBox.setTooltip(Tooltip.create(Component.translatable("tooltip.enderio_conduit_opt.math_split")));
            event.addListener(mathSplitBox);
        }

        if (showSmartSleep) {
            // In two rows smart sleep follows the math-split box after the same 8-pixel gap
            // counted in the width.
            int sleepX = singleRow
                    ? firstSwitchX
                    : (isItem ? panelX + 4 + mathSplitCheckboxWidth + 8 : panelX + 4);
            // The box is checked when sleep is on, the inverse of the sleep-off flag, and the
            // callback inverts it back before sending.
            TechCheckbox smartSleepBox = new TechCheckbox(
                    sleepX, checkboxY,
                    smartSleepCheckboxWidth, singleRow ? singleRowHeight : row2Height,
                    smartSleepText, !currentSleepOff, checked -> {
                sleepOffRef[0] = !checked;
                int freqToSend = isCustomFreqEnabled ? currentFreqRef[0] : nativeFreq;
                PacketDistributor.sendToServer(new ServerboundSetFreqPacket(pos, dir, freqToSend, isMathSplitRef[0], sleepOffRef[0]));
            });
            smartSleepBox.setTooltip(Tooltip.create(Component.translatable("tooltip.enderio_conduit_opt.smart_sleep")));
            event.addListener(smartSleepBox);
        }

    }

    /**
     * Returns 1 for null, empty or unparseable text, such as a digit string beyond the int range.
     */
    private static int parseFreq(String val) {
        if (val == null || val.isEmpty()) return 1;
        try { return Integer.parseInt(val); }
        catch (NumberFormatException e) { return 1; }
    }
}
