// Stand-in for Ender IO's conduit tickers: the transfer a conduit type does when its network ticks.
package com.enderio.enderio.api.conduits.network;

import com.enderio.enderio.api.conduits.Conduit;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

public abstract class ConduitTicker {
    public void tick(ServerLevel level, ConduitNetwork network, List<Holder<Conduit<?, ?>>> tickableConduits) {
        tickNetwork(level, network, tickableConduits);
    }

    protected abstract void tickNetwork(ServerLevel level, ConduitNetwork network, List<Holder<Conduit<?, ?>>> tickableConduits);
}
