// Stand-in for Minecraft's Level: the blocks, block entities, loaded chunks, redstone and game time of one world.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class Level {
    private final boolean clientSide;
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<ChunkPos> loadedChunks = new HashSet<>();
    /** Every position whose capabilities were invalidated, in order; cached lookups there must be redone. */
    public final List<BlockPos> invalidatedCapabilities = new ArrayList<>();

    public Level(boolean clientSide) { this.clientSide = clientSide; }

    public boolean isClientSide() { return clientSide; }

    public long getGameTime() { return gameTime; }

    /**
     * In this stub, only chunks that received a block or block entity count as loaded.
     */
    public boolean isLoaded(BlockPos pos) { return loadedChunks.contains(new ChunkPos(pos)); }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Places a block with the block entity its block makes, then tells the neighbours. */
    public void setBlock(BlockPos pos, BlockState state) {
        loadedChunks.add(new ChunkPos(pos));
        blocks.put(pos, state);
        blockEntities.remove(pos);
        BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
        if (blockEntity != null) setBlockEntity(blockEntity);
        if (!clientSide) NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(pos));
        for (Direction dir : Direction.values()) {
            BlockPos neighbor = pos.relative(dir);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, state.getBlock(), pos);
        }
    }

    public void removeBlock(BlockPos pos) { setBlock(pos, Blocks.AIR.defaultBlockState()); }

    /** Adds a block entity, as a chunk does when it loads one, and calls its onLoad. */
    public void setBlockEntity(BlockEntity blockEntity) {
        loadedChunks.add(new ChunkPos(blockEntity.getBlockPos()));
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        blockEntity.setLevel(this);
        blockEntity.onLoad();
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction dir : Direction.values()) {
            // Any adjacent signal source counts here, whatever its strength or facing; Minecraft
            // asks each neighbour for the signal it sends.
            if (getBlockState(pos.relative(dir)).getBlock().isSignalSource()) return true;
        }
        return false;
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /**
     * Only records the position in this stub; Minecraft also notifies cached capability lookups
     * there.
     */
    public void invalidateCapabilities(BlockPos pos) { invalidatedCapabilities.add(pos); }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity blockEntity = getBlockEntity(pos);
        return blockEntity == null ? null : blockEntity.getCapability(capability, context);
    }
}
