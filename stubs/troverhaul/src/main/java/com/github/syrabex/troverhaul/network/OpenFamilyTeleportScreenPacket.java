// Stand-in for troverhaul's OpenFamilyTeleportScreenPacket: tells a client to open the family teleport screen listing these players.
package com.github.syrabex.troverhaul.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record OpenFamilyTeleportScreenPacket(List<FamilyPlayer> players) implements Packet<Void> {
    public OpenFamilyTeleportScreenPacket {
        players = List.copyOf(players);
    }

    /**
     * One online family player the owner can teleport to.
     */
    public record FamilyPlayer(UUID id, String name) {
    }
}
