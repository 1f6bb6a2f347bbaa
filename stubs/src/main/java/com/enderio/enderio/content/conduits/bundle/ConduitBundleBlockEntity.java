// Stand-in for Ender IO's ConduitBundleBlockEntity: the conduits in one block, a node each, their connections per side,
// redstone, saving and client sync.
package com.enderio.enderio.content.conduits.bundle;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.bundle.AddConduitResult;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.enderio.enderio.content.conduits.network.ConduitNodeImpl;
import com.enderio.enderio.content.conduits.network.IConduitNodeAttachment;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ConduitBundleBlockEntity extends BlockEntity implements IConduitNodeAttachment {
    private final List<Holder<Conduit<?, ?>>> conduits = new ArrayList<>();
    private final Map<Holder<Conduit<?, ?>>, ConduitNodeImpl> nodes = new HashMap<>();
    private final Map<Holder<Conduit<?, ?>>, ConnectionContainer> connections = new HashMap<>();
    private boolean redstone;

    public ConduitBundleBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public List<Holder<Conduit<?, ?>>> getConduits() { return conduits; }

    public ConduitNodeImpl getConduitNode(Holder<Conduit<?, ?>> conduit) { return nodes.get(conduit); }

    public ConnectionConfig getConnectionConfig(Direction side, Holder<Conduit<?, ?>> conduit) { return connections.get(conduit).configs.get(side); }

    /** As Ender IO's conduit screen does when the player changes a side's settings. */
    public void setConnectionConfig(Direction side, Holder<Conduit<?, ?>> conduit, ConnectionConfig config) {
        connections.get(conduit).configs.put(side, config);
    }

    public boolean isConnected(Direction side, Holder<Conduit<?, ?>> conduit) { return connections.get(conduit).status.get(side) == Boolean.TRUE; }

    /** Adds the conduit with a node and a connection container, then connects it to the blocks around. */
    public AddConduitResult addConduit(Holder<Conduit<?, ?>> conduit, Direction primaryConnectionSide, Player player) {
        // Only the identical conduit is refused, and none is ever replaced, in this stub, unlike
        // Ender IO, which can upgrade a conduit of the same type in place or refuse a bundle that
        // is full.
        if (conduits.contains(conduit)) return AddConduitResult.BLOCKED;
        conduits.add(conduit);
        nodes.put(conduit, new ConduitNodeImpl(conduit, this));
        connections.put(conduit, new ConnectionContainer(conduit));
        if (level != null) updateConnections(level, worldPosition, worldPosition.relative(primaryConnectionSide), false);
        setChanged();
        return AddConduitResult.INSERTED;
    }

    /** A side is connected while a block entity stands next to it. */
    public void updateConnections(Level level, BlockPos pos, BlockPos fromPos, boolean isNeighborChanged) {
        for (ConnectionContainer container : connections.values()) {
            for (Direction side : Direction.values()) {
                container.setConnectionStatus(side, level.getBlockEntity(pos.relative(side)) != null);
            }
        }
    }

    public void updateNeighborRedstone() { redstone = level.hasNeighborSignal(worldPosition); }

    /**
     * The colour is ignored in this stub: any neighbour signal counts for every channel, unlike
     * Ender IO, which reads the signal on that colour's redstone conduit channel.
     */
    public boolean hasRedstoneSignal(DyeColor color) { return redstone; }

    public Shape getShape() { return new Shape(); }

    /** The redstone state stays as saved until a neighbour changes. */
    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the redstone flag is saved and synced in this stub; the conduits, their nodes and
        // their side settings are not, unlike Ender IO, which stores a bundle's conduits with the
        // block.
        tag.putBoolean("Redstone", redstone);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        redstone = tag.getBoolean("Redstone");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        CompoundTag tag = getUpdateTag(null);
        return client -> client.handleBlockEntityData(worldPosition, tag);
    }

    public class ConnectionContainer {
        private final Map<Direction, ConnectionConfig> configs = new EnumMap<>(Direction.class);
        /** True while connected; false once a connection was cut; absent if never connected. */
        private final Map<Direction, Boolean> status = new EnumMap<>(Direction.class);

        public ConnectionContainer(Holder<Conduit<?, ?>> conduit) {
            ConnectionConfig config = conduit.value().type().getDefaultConnectionConfig();
            for (Direction side : Direction.values()) configs.put(side, config);
        }

        public void setConnectionStatus(Direction side, boolean connected) {
            if (connected && status.get(side) == Boolean.FALSE) configs.put(side, configs.get(side).reconnected());
            if (connected || status.containsKey(side)) status.put(side, connected);
        }
    }

    public class Shape {
        /** The side is the face of the block nearest the hit; the conduit is the first one connected there. */
        public Pair<Direction, Holder<Conduit<?, ?>>> getConnectionFromHit(BlockPos pos, BlockHitResult hit) {
            double dx = hit.getLocation().x() - pos.x() - 0.5, dy = hit.getLocation().y() - pos.y() - 0.5, dz = hit.getLocation().z() - pos.z() - 0.5;
            Direction side = Direction.UP;
            double best = -1;
            for (Direction dir : Direction.values()) {
                double reach = dx * dir.getStepX() + dy * dir.getStepY() + dz * dir.getStepZ();
                if (reach > best) {
                    best = reach;
                    side = dir;
                }
            }
            for (Holder<Conduit<?, ?>> conduit : conduits) {
                if (isConnected(side, conduit)) return Pair.of(side, conduit);
            }
            return null;
        }
    }
}
