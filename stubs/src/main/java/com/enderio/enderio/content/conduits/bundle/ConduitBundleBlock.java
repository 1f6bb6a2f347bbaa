// Stand-in for Ender IO's ConduitBundleBlock: the conduit block, which refreshes its bundle when a neighbour changes.
package com.enderio.enderio.content.conduits.bundle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ConduitBundleBlock extends Block {
    public ConduitBundleBlock() { super(ConduitBundleBlockEntity::new); }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity conduit) {
            conduit.updateNeighborRedstone();
            if (state.getBlock() != neighborBlock) {
                conduit.updateConnections(level, pos, neighborPos, true);
                level.invalidateCapabilities(pos);
            }
        }
    }
}
