// Stand-in for troverhaul's CarnationSkill: the unique skill that owns a family and its helpers.
package com.github.syrabex.troverhaul.abilities.skills.unique;

import com.github.syrabex.troverhaul.abilities.skillhelpers.family.FamilyData;
import com.github.syrabex.troverhaul.abilities.skills.extra.FamilySkill;
import com.github.syrabex.troverhaul.network.ModNetwork;
import com.github.syrabex.troverhaul.network.OpenFamilyManagementScreenPacket;
import com.github.syrabex.troverhaul.network.OpenFamilyTeleportScreenPacket;
import com.github.syrabex.troverhaul.registry.SkillRegistry;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class CarnationSkill extends Skill {

    public CarnationSkill() {
        super(SkillType.UNIQUE);
        SkillEvents.REMOVE_SKILL.register(this::onSkillRemoved);
    }

    /**
     * The Carnation instance the player holds, usable or not.
     */
    public static Optional<ManasSkillInstance> getStoredFamilyInstance(Player player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            return Optional.empty();
        }
        return storage.getSkill(SkillRegistry.CARNATION.get());
    }

    /**
     * The instance that owns the player's family: a learned Carnation the player can use.
     */
    public static Optional<ManasSkillInstance> getOwnedFamilyInstance(Player player) {
        return getStoredFamilyInstance(player).filter(instance -> isUsable(instance, player));
    }

    public static boolean hasUsableFamilyOwner(Player player) {
        return getOwnedFamilyInstance(player).isPresent();
    }

    /**
     * Carnation itself, learned and usable; unlike hasUsableFamilyOwner no other skill answers.
     */
    public static boolean hasUsableCarnation(Player player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        return storage != null && storage.getSkill(SkillRegistry.CARNATION.get()).filter(instance -> isUsable(instance, player)).isPresent();
    }

    /** Learned (not still learning) and not blocked for the player. */
    private static boolean isUsable(ManasSkillInstance instance, Player player) {
        return instance.getMastery() >= 0.0D && instance.canInteractSkill(player);
    }

    /**
     * Adds the target to the family of the given instance and gives it the Family skill naming the
     * owner. False for the owner itself and for members already bound.
     */
    public static boolean bindFamilyMember(ManasSkillInstance instance, Player owner, LivingEntity target) {
        if (instance == null || target == null || target == owner || !target.isAlive()) {
            return false;
        }
        if (!FamilyData.addMember(instance, target.getUUID())) {
            return false;
        }
        SkillStorage storage = SkillAPI.getSkillsFrom(target);
        if (storage != null) {
            Optional<ManasSkillInstance> family = storage.getSkill(SkillRegistry.FAMILY.get());
            if (family.isPresent()) {
                FamilySkill.setOwner(family.get(), owner.getUUID());
            } else {
                ManasSkillInstance familyInstance = SkillRegistry.FAMILY.get().createDefaultInstance();
                FamilySkill.setOwner(familyInstance, owner.getUUID());
                SkillHelper.learnSkill(target, familyInstance);
            }
        }
        return true;
    }

    /**
     * Binds every loaded permanent subordinate of the player (no temporary owner, no summoner)
     * that is not yet family. Returns how many were bound.
     */
    public static int migrateLoadedSubordinatesToFamily(ServerPlayer player, ManasSkillInstance instance) {
        MinecraftServer server = player.getServer();
        if (server == null || instance == null) {
            return 0;
        }
        int bound = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (LivingEntity living : loadedLiving(level)) {
                if (living == player || living instanceof Player || FamilyData.isMember(instance, living.getUUID())) {
                    continue;
                }
                IExistence existence = TensuraStorages.getExistenceFrom(living);
                if (player.getUUID().equals(existence.getPermanentOwner())
                        && existence.getTemporaryOwner() == null
                        && existence.getSummoner() == null
                        && bindFamilyMember(instance, player, living)) {
                    bound++;
                }
            }
        }
        return bound;
    }

    /**
     * Family members other than the owner who are online, in family order.
     */
    public static List<OpenFamilyTeleportScreenPacket.FamilyPlayer> onlineFamilyPlayers(ServerPlayer owner, ManasSkillInstance instance) {
        List<OpenFamilyTeleportScreenPacket.FamilyPlayer> result = new ArrayList<>();
        MinecraftServer server = owner.getServer();
        if (server == null) {
            return result;
        }
        for (UUID id : FamilyData.members(instance)) {
            ServerPlayer member = server.getPlayerList().getPlayer(id);
            if (member != null && member != owner) {
                result.add(new OpenFamilyTeleportScreenPacket.FamilyPlayer(id, member.getName().getString()));
            }
        }
        return result;
    }

    public static int countTeleportableMobFamily(ServerPlayer owner, ManasSkillInstance instance) {
        return teleportableMobFamily(owner, instance).size();
    }

    /**
     * Moves every teleportable family mob to the owner's position; returns how many moved.
     */
    public static int teleportMobFamilyToOwner(ServerPlayer owner, ManasSkillInstance instance) {
        int moved = 0;
        for (LivingEntity mob : teleportableMobFamily(owner, instance)) {
            mob.setPos(owner.getX(), owner.getY(), owner.getZ());
            mob.setDeltaMovement(Vec3.ZERO);
            mob.fallDistance = 0.0F;
            moved++;
        }
        return moved;
    }

    /**
     * Living, non-player family members loaded in the owner's level.
     */
    private static List<LivingEntity> teleportableMobFamily(ServerPlayer owner, ManasSkillInstance instance) {
        List<LivingEntity> result = new ArrayList<>();
        if (!(owner.level() instanceof ServerLevel level)) {
            return result;
        }
        for (UUID id : FamilyData.members(instance)) {
            Entity entity = level.getEntity(id);
            if (entity instanceof LivingEntity living && !(living instanceof Player) && living.isAlive() && living != owner) {
                result.add(living);
            }
        }
        return result;
    }

    /**
     * Opens the family management screen on the owner's client with every member, loaded or not.
     */
    public static void openFamilyManagement(ServerPlayer owner, ManasSkillInstance instance) {
        List<OpenFamilyManagementScreenPacket.FamilyMember> members = new ArrayList<>();
        MinecraftServer server = owner.getServer();
        for (UUID id : FamilyData.members(instance)) {
            Entity entity = server == null ? null : findLoaded(server, id);
            String name = entity == null ? id.toString() : entity.getName().getString();
            members.add(new OpenFamilyManagementScreenPacket.FamilyMember(id, name, entity != null && entity.isAlive()));
        }
        ModNetwork.sendTo(new OpenFamilyManagementScreenPacket(members), owner);
    }

    /**
     * When Carnation is removed from a player, the family is released: each loaded member loses
     * its Family skill and the list is emptied. Other removals pass untouched.
     */
    public EventResult onSkillRemoved(ManasSkillInstance removedInstance, LivingEntity livingEntity, Changeable<MutableComponent> removeMessage) {
        if (removedInstance == null || removedInstance.getSkill() != this || !(livingEntity instanceof Player owner)) {
            return EventResult.pass();
        }
        MinecraftServer server = owner.getServer();
        for (UUID id : FamilyData.members(removedInstance)) {
            Entity entity = server == null ? null : findLoaded(server, id);
            if (entity instanceof LivingEntity member) {
                SkillStorage storage = SkillAPI.getSkillsFrom(member);
                if (storage != null) {
                    storage.getSkill(SkillRegistry.FAMILY.get())
                            .filter(family -> owner.getUUID().equals(FamilySkill.getOwner(family)))
                            .ifPresent(family -> storage.forgetSkill(family, Component.empty()));
                }
            }
        }
        FamilyData.clear(removedInstance);
        return EventResult.pass();
    }

    private static Entity findLoaded(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    private static List<LivingEntity> loadedLiving(ServerLevel level) {
        List<LivingEntity> result = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof LivingEntity living && living.isAlive()) {
                result.add(living);
            }
        }
        return result;
    }
}
