// Stand-in for Jade's BlockAccessor: the looked-at block, its block entity and where the crosshair hit.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A concrete class here, while Jade's BlockAccessor is an interface whose instances come from its
 * builder.
 */
public final class BlockAccessor {
    private final Level level;
    private final BlockHitResult hitResult;

    public BlockAccessor(Level level, BlockHitResult hitResult) {
        this.level = level;
        this.hitResult = hitResult;
    }

    public Block getBlock() { return level.getBlockState(hitResult.getBlockPos()).getBlock(); }

    public BlockEntity getBlockEntity() { return level.getBlockEntity(hitResult.getBlockPos()); }

    public BlockPos getPosition() { return hitResult.getBlockPos(); }

    public BlockHitResult getHitResult() { return hitResult; }
}
