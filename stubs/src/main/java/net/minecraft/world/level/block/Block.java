// Stand-in for Minecraft's Block: a kind of block, the block entity it makes and whether it powers redstone.
package net.minecraft.world.level.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;
    private final boolean signalSource;
    private final BlockState defaultState = new BlockState(this);

    public Block(BiFunction<BlockPos, BlockState, BlockEntity> blockEntity) { this(blockEntity, false); }

    Block(BiFunction<BlockPos, BlockState, BlockEntity> blockEntity, boolean signalSource) {
        this.blockEntity = blockEntity;
        this.signalSource = signalSource;
    }

    public BlockState defaultBlockState() { return defaultState; }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity == null ? null : blockEntity.apply(pos, state);
    }

    /**
     * Fixed at construction in this stub; in Minecraft a block overrides isSignalSource for its
     * states.
     */
    public boolean isSignalSource() { return signalSource; }
}
