// Stand-in for troverhaul's FamilySkill: the extra skill a bound family member holds, naming its owner.
package com.github.syrabex.troverhaul.abilities.skills.extra;

import com.github.syrabex.troverhaul.abilities.skillhelpers.family.FamilyData;
import com.github.syrabex.troverhaul.abilities.skills.unique.CarnationSkill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class FamilySkill extends Skill {
    private static final String TAG_OWNER = "FamilyOwner";

    public FamilySkill() {
        super(SkillType.EXTRA);
    }

    public static void setOwner(ManasSkillInstance instance, UUID owner) {
        instance.getOrCreateTag().putUUID(TAG_OWNER, owner);
        instance.markDirty();
    }

    public static UUID getOwner(ManasSkillInstance instance) {
        CompoundTag tag = instance.getOrCreateTag();
        return tag.hasUUID(TAG_OWNER) ? tag.getUUID(TAG_OWNER) : null;
    }

    /**
     * The online owner named by this Family instance, while it is a usable family owner that still
     * counts the member in its family; otherwise null.
     */
    public static ServerPlayer resolveOwner(LivingEntity member, ManasSkillInstance family) {
        UUID ownerId = family == null ? null : getOwner(family);
        MinecraftServer server = member.getServer();
        if (ownerId == null || server == null) {
            return null;
        }
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);
        if (owner == null || !CarnationSkill.hasUsableFamilyOwner(owner)) {
            return null;
        }
        return CarnationSkill.getOwnedFamilyInstance(owner)
                .filter(instance -> FamilyData.isMember(instance, member.getUUID()))
                .map(instance -> owner)
                .orElse(null);
    }
}
