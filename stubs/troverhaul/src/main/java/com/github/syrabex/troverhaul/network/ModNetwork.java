// Stand-in for troverhaul's ModNetwork: sends its packets to a player's connection (which the stand-in host drops).
package com.github.syrabex.troverhaul.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public final class ModNetwork {
    private ModNetwork() {
    }

    /**
     * Hands the packet to the player's connection; a player without one receives nothing.
     */
    public static void sendTo(Packet<?> packet, ServerPlayer player) {
        if (player.connection != null) {
            player.connection.send(packet);
        }
    }
}
