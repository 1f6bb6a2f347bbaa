// Stand-in for Ender IO's ConduitNodeImpl: one conduit in one bundle, with its per-node data.
package com.enderio.enderio.content.conduits.network;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.api.conduits.network.NodeDataType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class ConduitNodeImpl {
    private final Holder<Conduit<?, ?>> conduit;
    private IConduitNodeAttachment conduitBundle;
    private final Map<NodeDataType<?>, Object> nodeData = new HashMap<>();

    public ConduitNodeImpl(Holder<Conduit<?, ?>> conduit, IConduitNodeAttachment conduitBundle) {
        this.conduit = conduit;
        this.conduitBundle = conduitBundle;
    }

    public Holder<Conduit<?, ?>> conduit() { return conduit; }

    /** The same conduit, typed by the conduit type the caller expects. */
    @SuppressWarnings("unchecked")
    public <T extends Conduit<T, ?>> Holder<T> conduit(ConduitType<T, ?> type) { return (Holder<T>) (Holder<?>) conduit; }

    @SuppressWarnings("unchecked")
    public <T> T getOrCreateNodeData(NodeDataType<T> type) {
        return (T) nodeData.computeIfAbsent(type, t -> t.factory().get());
    }

    public IConduitNodeAttachment getBundle() { return conduitBundle; }
}
