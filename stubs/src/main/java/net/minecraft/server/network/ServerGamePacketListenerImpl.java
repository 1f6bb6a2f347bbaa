// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection, delivering packets to its client.
package net.minecraft.server.network;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

public record ServerGamePacketListenerImpl(ClientPacketListener client) {
    public void send(Packet<ClientGamePacketListener> packet) {
        // Handled at once here; Minecraft delivers it later.
        packet.handle(client);
    }
}
