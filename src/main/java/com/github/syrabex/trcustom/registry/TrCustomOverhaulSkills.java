/*
 * Registers the Hariti skill in the ManasCore skill registry under the trcustom namespace, through
 * its own deferred register separate from TrCustomSkills.
 */
package com.github.syrabex.trcustom.registry;

import com.github.syrabex.trcustom.abilities.skills.ultimate.HaritiSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrCustomOverhaulSkills {
    /**
     * The entry is only created when this deferred register fires on the event bus given to
     * register.
     */
    private static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), "trcustom");

    public static final DeferredHolder<ManasSkill, HaritiSkill> HARITI =
            SKILLS.register("hariti", HaritiSkill::new);

    private TrCustomOverhaulSkills() {
    }

    /**
     * Must be called with the mod event bus before registries freeze; until then HARITI cannot be
     * resolved.
     */
    public static void register(IEventBus eventBus) {
        SKILLS.register(eventBus);
    }
}
