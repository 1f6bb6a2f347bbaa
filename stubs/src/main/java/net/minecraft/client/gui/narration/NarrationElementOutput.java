// Stand-in for Minecraft's NarrationElementOutput: what a narrator reads for a widget.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    /**
     * The game keys entries by NarratedElementType, not by string.
     */
    void add(String type, Component text);
}
