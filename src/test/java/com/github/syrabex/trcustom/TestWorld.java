package com.github.syrabex.trcustom;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.ModLoader;

/**
 * The stand-in host as the tests use it: the mods loaded once, a fresh level and player per test.
 */
public final class TestWorld {
    static {
        ModLoader.load();
    }

    private TestWorld() {}

    public static ServerLevel level() {
        return new MinecraftServer().overworld();
    }

    public static ServerPlayer player(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "tester"), ClientInformation.createDefault());
        level.getServer().getPlayerList().add(player);
        return player;
    }

    public static ServerPlayer player() {
        return player(level());
    }
}
