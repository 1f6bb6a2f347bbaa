/*
 * Replaces the item conduit type's ticker, so item conduit graphs are ticked by
 * OptimizedItemConduitTicker instead of the ticker the type would otherwise supply.
 */
package com.cysaza.enderio_conduit_opt.mixin;

import com.enderio.api.conduit.ticker.ConduitTicker;
import com.enderio.conduits.common.conduit.type.item.ItemConduitData;
import com.enderio.conduits.common.conduit.type.item.ItemConduitType;
import com.cysaza.enderio_conduit_opt.conduit.OptimizedItemConduitTicker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

@Mixin(value = ItemConduitType.class, remap = false)
public class ItemConduitTypeMixin {
    @Overwrite
    public ConduitTicker<ItemConduitData> getTicker() {
        // Every call returns the same shared INSTANCE rather than a new ticker.
        return OptimizedItemConduitTicker.INSTANCE;
    }
}
