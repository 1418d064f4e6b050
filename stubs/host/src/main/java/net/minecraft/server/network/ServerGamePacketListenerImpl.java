// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's game connection; with no network, packets go nowhere.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public class ServerGamePacketListenerImpl {
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        player.connection = this;
    }

    public void send(Packet<?> packet) {
        send(packet, null);
    }

    /**
     * Empty in this stub; Minecraft's sends the packet over the connection.
     */
    public void send(Packet<?> packet, @Nullable PacketSendListener listener) {
    }
}
