// Stand-in for Minecraft's CompoundTag: named values (numbers, strings, arrays, nested tags) kept in order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) { values.put(key, value); }

    public Object get(String key) { return values.get(key); }

    public boolean contains(String key) { return values.containsKey(key); }

    public Set<String> getAllKeys() { return values.keySet(); }

    /**
     * Copies on put and get; the game's tag keeps and returns the same array.
     */
    public void putIntArray(String key, int[] value) { values.put(key, value.clone()); }

    public int[] getIntArray(String key) { return values.get(key) instanceof int[] a ? a.clone() : new int[0]; }

    public void putByteArray(String key, byte[] value) { values.put(key, value.clone()); }

    public byte[] getByteArray(String key) { return values.get(key) instanceof byte[] a ? a.clone() : new byte[0]; }

    public void putBoolean(String key, boolean value) { values.put(key, value); }

    public boolean getBoolean(String key) { return Boolean.TRUE.equals(values.get(key)); }

    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }
}
