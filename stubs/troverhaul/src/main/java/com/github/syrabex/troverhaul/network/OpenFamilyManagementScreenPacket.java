// Stand-in for troverhaul's family management packet: tells a client to open Carnation's family management screen.
package com.github.syrabex.troverhaul.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record OpenFamilyManagementScreenPacket(List<FamilyMember> members) implements Packet<Void> {
    public OpenFamilyManagementScreenPacket {
        members = List.copyOf(members);
    }

    /**
     * One family member; loaded says whether it is alive in a loaded level right now.
     */
    public record FamilyMember(UUID id, String name, boolean loaded) {
    }
}
