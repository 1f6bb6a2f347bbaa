// Stand-in for Minecraft's ServerPlayer: a player on the server, joined with its client's player through a connection.
package net.minecraft.server.level;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;

    /** Joins the server level; the player's client sees the world through clientLevel. */
    public ServerPlayer(ServerLevel level, BlockPos position, Level clientLevel) {
        super(level, position);
        connection = new ServerGamePacketListenerImpl(new ClientPacketListener(clientLevel, new Player(clientLevel, position), this));
        level.players().add(this);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        connection.send(client -> client.handleSystemChat(message, overlay));
    }

    /** Attachments built with sync(...) are written with their stream codec and sent to the client. */
    @Override
    protected void onDataSet(AttachmentType<?> type, Object value) {
        if (type.syncCodec() != null) {
            var buf = type.writeSynced(value);
            connection.send(client -> client.handleSyncAttachment(type, buf));
        }
    }
}
