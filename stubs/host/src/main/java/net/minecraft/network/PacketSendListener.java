// Stand-in for Minecraft's PacketSendListener: told when a packet was sent.
package net.minecraft.network;

public interface PacketSendListener {
    void onSuccess();
}
