package com.github.syrabex.trcustom;

import com.mojang.authlib.GameProfile;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.ConfigTracker;
import net.neoforged.fml.loading.ModLoader;

/**
 * The stand-in host as the tests use it: the mods loaded once, a fresh level and player per test.
 */
public final class TestWorld {
    private static final EntityType<Mob> MOB = new EntityType<>(null, 0.6F, 1.8F);

    static {
        ModLoader.load();
    }

    /** The mod's config, and its file in the tests' config folder. */
    public static final ModConfig CONFIG = ModLoader.load().stream()
            .filter(mod -> mod.getModId().equals("trcustom")).findFirst().orElseThrow().getConfigs().get(0);
    public static final Path CONFIG_FILE = ConfigTracker.configDir().resolve(CONFIG.fileName());

    private TestWorld() {}

    /** Replaces text in the config file and reads the file back. */
    public static void editConfig(String from, String to) throws IOException {
        Files.writeString(CONFIG_FILE, Files.readString(CONFIG_FILE).replace(from, to));
        ConfigTracker.load(CONFIG);
    }

    /** Deletes the config file and reads it back, so it is written again with the defaults. */
    public static void resetConfig() throws IOException {
        Files.deleteIfExists(CONFIG_FILE);
        ConfigTracker.load(CONFIG);
    }

    public static ServerLevel level() {
        return new MinecraftServer().overworld();
    }

    public static ServerPlayer player(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "tester"), ClientInformation.createDefault());
        level.getServer().getPlayerList().add(player);
        return player;
    }

    public static ServerPlayer player(ServerLevel level, List<String> messages) {
        return player(level, "tester", messages);
    }

    /** A named player on the level whose messages, chat and action bar alike, are kept in the list. */
    public static ServerPlayer player(ServerLevel level, String name, List<String> messages) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), name), ClientInformation.createDefault()) {
            @Override
            public void displayClientMessage(Component message, boolean actionBar) {
                messages.add(message.getString());
            }

            @Override
            public void sendSystemMessage(Component message) {
                messages.add(message.getString());
            }
        };
        level.getServer().getPlayerList().add(player);
        return player;
    }

    public static ServerPlayer player() {
        return player(level());
    }

    /** A plain mob added to the level at the position. */
    public static Mob mob(ServerLevel level, double x, double y, double z) {
        Mob mob = new Mob(MOB, level) {};
        mob.setPos(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }

    /** Sets the maximum magicule base and fills the magicule to it. */
    public static void magicule(LivingEntity entity, double amount) {
        entity.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(amount);
        TensuraStorages.getExistenceFrom(entity).setMagicule(amount);
    }
}
