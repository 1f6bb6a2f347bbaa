// Stand-in for Minecraft's HolderLookup: the registry access handed to save and load calls.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
