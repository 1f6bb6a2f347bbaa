// Stand-in for Minecraft's ClientGamePacketListener: what a client does with the packets the server sends it.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.attachment.AttachmentType;

public interface ClientGamePacketListener {
    void handleBlockEntityData(BlockPos pos, CompoundTag tag);

    void handleSystemChat(Component message, boolean overlay);

    void handleSyncAttachment(AttachmentType<?> type, RegistryFriendlyByteBuf buf);
}
