// Stand-in for Minecraft's KeyMapping (with NeoForge's conflict context and modifier): a bound key that counts its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    /** The mappings registered through RegisterKeyMappingsEvent, as in the controls list. */
    public static final List<KeyMapping> REGISTERED = new ArrayList<>();
    private final KeyConflictContext conflictContext;
    private final KeyModifier modifier;
    private InputConstants.Key key;
    private int clickCount;

    /**
     * The name and category are dropped here, while the game keeps them for the controls list.
     */
    public KeyMapping(String name, KeyConflictContext conflictContext, KeyModifier modifier, InputConstants.Type type, int keyCode, String category) {
        this.conflictContext = conflictContext;
        this.modifier = modifier;
        this.key = type.getOrCreate(keyCode);
    }

    /** A press queues a click on each registered mapping that it matches. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.isActiveAndMatches(key)) mapping.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isActiveAndMatches(InputConstants.Key key) {
        return this.key.equals(key) && conflictContext.isActive() && modifier.isActive();
    }

    /** Rebinds the mapping, as the controls screen does. */
    public void setKey(InputConstants.Key key) { this.key = key; }

    public Component getTranslatedKeyMessage() { return modifier.getCombinedName(key); }
}
