// Stand-in for Minecraft's ServerPlayer: a player on the server, with its (packet-dropping) connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public @Nullable ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;

    /**
     * clientInformation is ignored here, while Minecraft applies its settings, such as the
     * language, to the player.
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        super(level, gameProfile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) {
            displayClientMessage(message, true);
        } else {
            sendSystemMessage(message);
        }
    }
}
