// Stand-in for NeoForge's KeyModifier: a modifier key that must be held for a mapping, and its name.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public enum KeyModifier {
    SHIFT, NONE;

    public boolean isActive() { return this == NONE || Screen.hasShiftDown(); }

    public Component getCombinedName(InputConstants.Key key) {
        return this == NONE ? key.getDisplayName() : Component.literal("Shift + ").append(key.getDisplayName());
    }
}
