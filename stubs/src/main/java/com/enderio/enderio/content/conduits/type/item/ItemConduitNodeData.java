// Stand-in for Ender IO's ItemConduitNodeData: each side's round-robin position.
package com.enderio.enderio.content.conduits.type.item;

import net.minecraft.core.Direction;

public class ItemConduitNodeData {
    private final int[] indexes = new int[6];

    public int getIndex(Direction side) { return indexes[side.ordinal()]; }

    public void setIndex(Direction side, int index) { indexes[side.ordinal()] = index; }
}
