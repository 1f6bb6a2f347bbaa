// Stand-in for Minecraft's ChatFormatting: the text colours the mod and Ender IO's tooltips use.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only three of Minecraft's formatting codes.
     */
    GRAY, AQUA, YELLOW
}
