// Stand-in for Minecraft's ClientPacketListener: a client's end of the connection, applying what the server sends.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.attachment.AttachmentType;

public class ClientPacketListener implements ClientGamePacketListener {
    public final Level level;
    public final Player player;
    /** The player this client plays as on the integrated server. */
    public final ServerPlayer serverPlayer;
    /** What the action bar shows now. */
    public Component overlayMessage;

    public ClientPacketListener(Level level, Player player, ServerPlayer serverPlayer) {
        this.level = level;
        this.player = player;
        this.serverPlayer = serverPlayer;
    }

    @Override
    public void handleBlockEntityData(BlockPos pos, CompoundTag tag) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // The registry lookup is null here, while the game passes the level's registry access.
        if (blockEntity != null) blockEntity.handleUpdateTag(tag, null);
    }

    @Override
    public void handleSystemChat(Component message, boolean overlay) {
        if (overlay) overlayMessage = message;
    }

    @Override
    public void handleSyncAttachment(AttachmentType<?> type, RegistryFriendlyByteBuf buf) {
        type.readSynced(player, buf);
    }
}
