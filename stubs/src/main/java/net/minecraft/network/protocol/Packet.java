// Stand-in for Minecraft's Packet: something sent to the other side, applied there by its listener.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
