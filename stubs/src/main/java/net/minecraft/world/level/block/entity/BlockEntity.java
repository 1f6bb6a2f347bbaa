// Stand-in for Minecraft's BlockEntity: a block's stored data, its capabilities, saving and client sync.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class BlockEntity extends AttachmentHolder {
    protected final BlockPos worldPosition;
    private final BlockState blockState;
    protected Level level;
    private boolean changed;
    private final Map<BlockCapability<?, ?>, Object> capabilities = new HashMap<>();

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    public Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    /**
     * Only sets a flag in this stub; in Minecraft it also marks the chunk unsaved and updates
     * comparators through the level.
     */
    public void setChanged() { changed = true; }

    /** True once setChanged was called: the chunk holding this block entity must be saved. */
    public boolean isChanged() { return changed; }

    public void onLoad() {}

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        CompoundTag attachments = serializeAttachments();
        if (!attachments.getAllKeys().isEmpty()) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        return tag;
    }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
        deserializeAttachments(tag.getCompound(ATTACHMENTS_NBT_KEY));
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadWithComponents(tag, registries);
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    /** Makes a handler reachable through a capability, as a capability provider registration does. */
    public <T> void expose(BlockCapability<T, ?> capability, T handler) { capabilities.put(capability, handler); }

    @SuppressWarnings("unchecked")
    public <T, C> T getCapability(BlockCapability<T, C> capability, C context) { return (T) capabilities.get(capability); }
}
