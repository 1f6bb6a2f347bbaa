// Stand-in for Minecraft's ChatFormatting: the text colours the mod uses, with their RGB.
package net.minecraft;

public enum ChatFormatting {
    GRAY(0xAAAAAA), AQUA(0x55FFFF), YELLOW(0xFFFF55);

    private final int color;

    ChatFormatting(int color) { this.color = color; }

    public int getColor() { return color; }
}
