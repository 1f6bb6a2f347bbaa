/*
 * Exposes the conduit bundle behind a node as a block entity, possibly null.
 */
package com.cysaza.enderio_conduit_opt.conduit;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public interface IConduitNodeAccess {
    @Nullable
    BlockEntity getConduitBundleAsBlockEntity();
}
