// Stand-in for troverhaul's FamilyData: a family kept as the "Family" list of UUID strings in a skill instance's tag.
package com.github.syrabex.troverhaul.abilities.skillhelpers.family;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class FamilyData {
    private static final String TAG_FAMILY = "Family";

    private FamilyData() {
    }

    /**
     * The members in list order; entries that are not UUIDs and repeats are left out.
     */
    public static List<UUID> members(ManasSkillInstance instance) {
        List<UUID> result = new ArrayList<>();
        if (instance == null) {
            return result;
        }
        ListTag list = familyList(instance.getOrCreateTag());
        for (int index = 0; index < list.size(); index++) {
            UUID id = parse(list.getString(index));
            if (id != null && !result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    public static boolean isMember(ManasSkillInstance instance, UUID id) {
        return id != null && members(instance).contains(id);
    }

    /**
     * Adds the member; false when it is already one.
     */
    public static boolean addMember(ManasSkillInstance instance, UUID id) {
        if (instance == null || id == null || isMember(instance, id)) {
            return false;
        }
        CompoundTag tag = instance.getOrCreateTag();
        ListTag list = familyList(tag);
        list.add(StringTag.valueOf(id.toString()));
        tag.put(TAG_FAMILY, list);
        instance.markDirty();
        return true;
    }

    /**
     * Gives the target a copy of the source's family list, replacing its own.
     */
    public static void copyTo(ManasSkillInstance source, ManasSkillInstance target) {
        if (source == null || target == null || source == target) {
            return;
        }
        target.getOrCreateTag().put(TAG_FAMILY, familyList(source.getOrCreateTag()).copy());
        target.markDirty();
    }

    /**
     * Empties the family list.
     */
    public static void clear(ManasSkillInstance instance) {
        if (instance == null) {
            return;
        }
        instance.getOrCreateTag().put(TAG_FAMILY, new ListTag());
        instance.markDirty();
    }

    private static ListTag familyList(CompoundTag tag) {
        return tag.getList(TAG_FAMILY, Tag.TAG_STRING);
    }

    private static UUID parse(String text) {
        try {
            return text == null || text.isEmpty() ? null : UUID.fromString(text);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
