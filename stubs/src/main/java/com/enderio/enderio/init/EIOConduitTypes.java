// Stand-in for Ender IO's EIOConduitTypes: the item, fluid and energy conduit types, registered when this class loads.
package com.enderio.enderio.init;

import com.enderio.enderio.api.EnderIOAPI;
import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;
import com.enderio.enderio.api.conduits.network.ConduitTicker;
import com.enderio.enderio.api.conduits.network.NodeDataType;
import com.enderio.enderio.content.conduits.type.energy.EnergyConduit;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduit;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduitConnectionConfig;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduitTicker;
import com.enderio.enderio.content.conduits.type.item.ItemConduit;
import com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig;
import com.enderio.enderio.content.conduits.type.item.ItemConduitNodeData;
import com.enderio.enderio.content.conduits.type.item.ItemConduitTicker;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

public final class EIOConduitTypes {
    /** New connections neither insert nor extract until configured; self feed is on. */
    public static final Supplier<ConduitType<ItemConduit, ItemConduitConnectionConfig>> ITEM = register("item",
            new ConduitType<>(ItemConduit::networkTickRate, new ItemConduitTicker(), new ItemConduitConnectionConfig(false, false, false, true)));
    public static final Supplier<ConduitType<FluidConduit, FluidConduitConnectionConfig>> FLUID = register("fluid",
            new ConduitType<>(conduit -> 5, new FluidConduitTicker(), new FluidConduitConnectionConfig(false, false)));
    /** Energy transfer itself is not rebuilt: the ticker does nothing. */
    public static final Supplier<ConduitType<EnergyConduit, ConnectionConfig>> ENERGY = register("energy",
            new ConduitType<>(conduit -> 5, new ConduitTicker() {
                @Override
                protected void tickNetwork(ServerLevel level, ConduitNetwork network, List<Holder<Conduit<?, ?>>> tickableConduits) {}
            }, new ConnectionConfig() {}));

    private static <T extends ConduitType<?, ?>> Supplier<T> register(String name, T type) {
        EnderIORegistries.CONDUIT_TYPE.register(EnderIOAPI.rl(name), type);
        return () -> type;
    }

    public static final class NodeData {
        private static final NodeDataType<ItemConduitNodeData> ITEM_DATA = new NodeDataType<>(ItemConduitNodeData::new);
        public static final Supplier<NodeDataType<ItemConduitNodeData>> ITEM = () -> ITEM_DATA;
    }

    public static final class ConnectionTypes {
        private static final ConnectionConfigType<ItemConduitConnectionConfig> ITEM_TYPE = new ConnectionConfigType<>(ItemConduitConnectionConfig.class);
        public static final Supplier<ConnectionConfigType<ItemConduitConnectionConfig>> ITEM = () -> ITEM_TYPE;
    }
}
