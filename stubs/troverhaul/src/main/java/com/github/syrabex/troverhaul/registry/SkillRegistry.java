// Stand-in for troverhaul's SkillRegistry: its skills on ManasCore's skill registry.
package com.github.syrabex.troverhaul.registry;

import com.github.syrabex.troverhaul.TensuraOverhaul;
import com.github.syrabex.troverhaul.abilities.skills.extra.FamilySkill;
import com.github.syrabex.troverhaul.abilities.skills.unique.CarnationSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SkillRegistry {
    private static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), TensuraOverhaul.MOD_ID);

    public static final DeferredHolder<ManasSkill, CarnationSkill> CARNATION =
            SKILLS.register("carnation", CarnationSkill::new);

    public static final DeferredHolder<ManasSkill, FamilySkill> FAMILY =
            SKILLS.register("family", FamilySkill::new);

    private SkillRegistry() {
    }

    public static void register(IEventBus eventBus) {
        SKILLS.register(eventBus);
    }
}
