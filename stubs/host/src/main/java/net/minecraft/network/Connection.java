// Stand-in for Minecraft's Connection: a network connection (there is no network here).
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    public Connection(PacketFlow receiving) {
    }
}
