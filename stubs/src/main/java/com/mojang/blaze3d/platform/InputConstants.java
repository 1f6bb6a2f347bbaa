// Stand-in for Blaze3D's InputConstants: GLFW key codes, the keys held down, and keys by type.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_C = 67;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;
    public static final int PRESS = 1;
    public static final int RELEASE = 0;
    private static final Set<Integer> DOWN = new HashSet<>();

    /**
     * The window argument is ignored in this stub; Blaze3D asks GLFW for the key's state in that
     * window.
     */
    public static boolean isKeyDown(long window, int key) { return DOWN.contains(key); }

    /** Called by the keyboard handler as keys go down and up. */
    public static void setKeyDown(int key, boolean down) {
        if (down) DOWN.add(key); else DOWN.remove(key);
    }

    /** A key code of -1 means the key is only known by its scan code. */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {
        /** Letters read as GLFW names them, in lower case; mouse buttons count from 1. */
        public Component getDisplayName() {
            if (type == Type.MOUSE) return Component.literal("Button " + (value + 1));
            if (type == Type.KEYSYM && value >= 65 && value <= 90) return Component.literal(String.valueOf((char) value).toLowerCase(Locale.ROOT));
            return Component.literal(type.name().toLowerCase(Locale.ROOT) + "." + value);
        }
    }
}
