// Stand-in for Ender IO's ConduitType: a kind of conduit, how often its networks tick, its ticker and its default connection config.
package com.enderio.enderio.api.conduits;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.enderio.enderio.api.conduits.network.ConduitTicker;

import java.util.function.ToIntFunction;

import net.minecraft.core.Holder;

public final class ConduitType<T extends Conduit<T, C>, C extends ConnectionConfig> {
    private final ToIntFunction<T> tickRate;
    private final ConduitTicker ticker;
    private final C defaultConnectionConfig;

    public ConduitType(ToIntFunction<T> tickRate, ConduitTicker ticker, C defaultConnectionConfig) {
        this.tickRate = tickRate;
        this.ticker = ticker;
        this.defaultConnectionConfig = defaultConnectionConfig;
    }

    /** Game ticks between two network ticks of this conduit. */
    public int getTickRate(Holder<?> conduit) { return getTickRate((Conduit<?, ?>) conduit.value()); }

    @SuppressWarnings("unchecked")
    public int getTickRate(Conduit<?, ?> conduit) { return tickRate.applyAsInt((T) conduit); }

    public ConduitTicker getTicker() { return ticker; }

    public C getDefaultConnectionConfig() { return defaultConnectionConfig; }
}
