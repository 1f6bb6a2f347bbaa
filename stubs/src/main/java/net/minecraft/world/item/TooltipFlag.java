// Stand-in for Minecraft's TooltipFlag (with NeoForge's hasShiftDown): how a tooltip is being shown.
package net.minecraft.world.item;

import net.minecraft.client.gui.screens.Screen;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();

    default boolean hasShiftDown() { return Screen.hasShiftDown(); }
}
