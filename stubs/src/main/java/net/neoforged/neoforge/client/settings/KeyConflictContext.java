// Stand-in for NeoForge's KeyConflictContext: where a key mapping is live.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;

    public boolean isActive() {
        return switch (this) {
            case UNIVERSAL -> true;
            case GUI -> Minecraft.getInstance().screen != null;
            case IN_GAME -> Minecraft.getInstance().screen == null;
        };
    }
}
