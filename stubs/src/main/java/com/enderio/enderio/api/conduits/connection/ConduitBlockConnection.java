// Stand-in for Ender IO's ConduitBlockConnection: a conduit node's connection on one side to the block there, with its filter slots.
package com.enderio.enderio.api.conduits.connection;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.network.ConduitNodeImpl;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.items.IItemHandler;

/** The inventory holds the extract filter in slot 0 and the insert filter in slot 1. */
public record ConduitBlockConnection(ConduitNodeImpl node, Direction connectionSide, IItemHandler inventory) {
    public BlockPos connectedBlockPos() { return bundle().getBlockPos().relative(connectionSide); }

    public <T> T getSidedCapability(BlockCapability<T, Direction> capability) {
        return bundle().getLevel().getCapability(capability, connectedBlockPos(), connectionSide.getOpposite());
    }

    /** The side's current config, as set in the bundle. */
    public <T extends ConnectionConfig> T connectionConfig(ConnectionConfigType<T> type) {
        return type.configClass().cast(bundle().getConnectionConfig(connectionSide, node.conduit()));
    }

    private ConduitBundleBlockEntity bundle() { return (ConduitBundleBlockEntity) node.getBundle(); }
}
