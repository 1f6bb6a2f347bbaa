// Stand-in for Ender IO's ConduitNetworkImpl: a network of one conduit type, ticked with its level. Ender IO's graph
// building is not rebuilt: whoever builds the world lays out the extracting connections and their paths.
package com.enderio.enderio.content.conduits.network;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;

public class ConduitNetworkImpl implements ConduitNetwork {
    private final ServerLevel level;
    private final List<Holder<Conduit<?, ?>>> conduits;
    private final Map<DyeColor, List<ConduitBlockConnection>> extractConnections = new EnumMap<>(DyeColor.class);
    private final Map<ConduitBlockConnection, List<ConduitConnectionPath>> insertPaths = new HashMap<>();

    public ConduitNetworkImpl(ServerLevel level, List<Holder<Conduit<?, ?>>> conduits) {
        this.level = level;
        this.conduits = conduits;
        level.addTicker(this::tick);
    }

    public void addExtractConnection(DyeColor channel, ConduitBlockConnection connection, List<ConduitConnectionPath> paths) {
        extractConnections.computeIfAbsent(channel, c -> new ArrayList<>()).add(connection);
        insertPaths.put(connection, paths);
    }

    @Override
    public Collection<DyeColor> allChannels() { return extractConnections.keySet(); }

    @Override
    public List<ConduitBlockConnection> extractConnections(DyeColor channel) { return extractConnections.getOrDefault(channel, List.of()); }

    @Override
    public List<ConduitConnectionPath> insertConnectionsFrom(ConduitBlockConnection extractConnection) {
        return insertPaths.getOrDefault(extractConnection, List.of());
    }

    /** A conduit ticks on game ticks that are a multiple of its type's tick rate. */
    public List<Holder<Conduit<?, ?>>> getTickableConduits() {
        List<Holder<Conduit<?, ?>>> tickable = new ArrayList<>();
        for (Holder<Conduit<?, ?>> conduit : conduits) {
            if (level.getGameTime() % conduit.value().type().getTickRate(conduit) == 0) tickable.add(conduit);
        }
        return tickable;
    }

    public void tick() {
        List<Holder<Conduit<?, ?>>> tickable = getTickableConduits();
        if (!tickable.isEmpty()) tickable.get(0).value().type().getTicker().tick(level, this, tickable);
    }
}
