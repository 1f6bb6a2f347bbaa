/*
 * Opens Ender IO's conduit screen for the west side of a bundle, works the extraction panel
 * through the client's mouse and keyboard handlers, and reads the per-side values back from the
 * bundle. The tests rely on the order of the renderables list: the frequency box at 2, plus and
 * minus at 3 and 4, and the split and sleep switches at 5 and 6. Config lines passed to open
 * remove parts of the panel and change its layout.
 */
package com.cysaza.enderio_conduit_opt;

import static com.cysaza.enderio_conduit_opt.TestWorld.B;
import static net.minecraft.core.Direction.WEST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.client.content.conduits.gui.ConduitScreen;
import com.enderio.enderio.content.conduits.menu.ConduitMenu;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduit;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.cysaza.enderio_conduit_opt.conduit.IOptimizedNode;
import com.cysaza.enderio_conduit_opt.gui.TechCheckbox;
import com.cysaza.enderio_conduit_opt.gui.TinyOperationButton;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.Holder;

import org.junit.jupiter.api.Test;

/** The extraction panel on Ender IO's conduit screen, used with the mouse and keyboard. */
class PanelTest {
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Holds the bundle from the last open call, read for the values the panel sent.
     */
    private IOptimizedNode sides;

    private List<AbstractWidget> open(Conduit<?, ?> conduit, String... config) throws IOException {
        TestWorld world = new TestWorld(config);
        world.chest(WEST);
        Holder<Conduit<?, ?>> holder = Holder.direct(conduit);
        sides = (IOptimizedNode) world.bundle(B, holder);
        MC.setScreen(new ConduitScreen(new ConduitMenu(B, WEST, holder)));
        return MC.screen.renderables();
    }

    private static void click(AbstractWidget widget) {
        // Moves one pixel inside the widget's corner, then presses the left button.
        MC.mouseHandler.onMove(widget.getX() + 1, widget.getY() + 1);
        MC.mouseHandler.onPress(0, InputConstants.PRESS, 0);
    }

    private static void type(String text) {
        for (char c : text.toCharArray()) {
            // '\b' stands for Backspace and is sent as a key press, while every other character is
            // typed.
            if (c == '\b') MC.keyboardHandler.keyPress(InputConstants.KEY_BACKSPACE, 22, InputConstants.PRESS, 0);
            else MC.keyboardHandler.charTyped(c, 0);
        }
    }

    @Test
    void typedAndSteppedFrequencyAndSwitchesAreSentToTheBundle() throws IOException {
        List<AbstractWidget> widgets = open(new ItemConduit(4, 20));
        EditBox box = (EditBox) widgets.get(2);
        assertEquals("20", box.getValue());
        click(box);
        // Two backspaces clear "20", and the 999 typed after them is stored clamped to 200.
        type("\b\b999");
        assertEquals(200, sides.getCustomFreq(WEST));
        click(widgets.get(3));
        // Pressing plus at the cap leaves 200, and the box now shows the clamped value.
        assertEquals("200", box.getValue());
        click(widgets.get(4));
        assertEquals(199, sides.getCustomFreq(WEST));
        click(box);
        // "a" is refused, three backspaces clear "199", and "0" stays in the box but is stored as
        // 1.
        type("a\b\b\b0");
        assertEquals("0", box.getValue());
        assertEquals(1, sides.getCustomFreq(WEST));

        click(widgets.get(5));
        assertTrue(sides.isMathSplit(WEST));
        assertFalse(sides.isSleepDisabled(WEST));
        // Each switch sets only its own flag and leaves the frequency alone.
        click(widgets.get(6));
        assertTrue(sides.isSleepDisabled(WEST));
        assertTrue(sides.isMathSplit(WEST));
        assertEquals(1, sides.getCustomFreq(WEST));
    }

    @Test
    void panelLayoutFollowsConduitTypeAndConfig() throws IOException {
        // Two switches: a second row under the frequency part.
        List<AbstractWidget> item = open(new ItemConduit(4, 20));
        assertEquals(7, item.size());
        assertEquals(42, item.get(0).getHeight());
        assertEquals(52 - 45, item.get(0).getY());
        assertTrue(item.get(3) instanceof TinyOperationButton && item.get(6) instanceof TechCheckbox);
        // Both switches share one row at y 31, 54 pixels apart.
        assertEquals(List.of(156, 31, 210, 31), List.of(item.get(5).getX(), item.get(5).getY(), item.get(6).getX(), item.get(6).getY()));

        // One switch: a single row, the switch after the divider gap.
        List<AbstractWidget> noSleep = open(new ItemConduit(4, 20), "[Optimization]", "enableSmartSleepToggle = false");
        assertEquals(6, noSleep.size());
        // Without the sleep switch, the first widget is one 22-high row, 98 + 16 + 46 + 6 = 166
        // wide, and the switch sits at x 266.
        assertEquals(List.of(22, 98 + 16 + 46 + 6), List.of(noSleep.get(0).getHeight(), noSleep.get(0).getWidth()));
        assertEquals(152 + 98 + 16, noSleep.get(5).getX());

        List<AbstractWidget> fluid = open(new FluidConduit(50));
        // In each config a fluid panel has one widget fewer than the item panel.
        assertEquals(6, fluid.size());
        assertEquals("5", ((EditBox) fluid.get(2)).getValue());

        assertEquals(5, open(new FluidConduit(50), "[Optimization]", "enableSmartSleepToggle = false").size());
        List<AbstractWidget> sleepOnly = open(new FluidConduit(50), "[General]", "enableFluidCustomFrequency = false");
        // With only the sleep switch left, the panel holds two widgets and the switch moves to x
        // 156.
        assertEquals(2, sleepOnly.size());
        assertEquals(152 + 4, sleepOnly.get(1).getX());
        // With both parts off, no widget is added.
        assertTrue(open(new FluidConduit(50), "[General]", "enableFluidCustomFrequency = false", "[Optimization]", "enableSmartSleepToggle = false").isEmpty());
    }
}
