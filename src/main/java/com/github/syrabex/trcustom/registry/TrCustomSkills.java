/*
 * Declares the ultimate skills Heracles, Culinarian, Siren and AhuraMazda as deferred entries in
 * the ManasCore skill registry under the trcustom namespace, with the ids heracles, culinarian,
 * siren and ahura_mazda. Each entry becomes real only after register has attached the deferred
 * register to an event bus and the registry event has run.
 */
package com.github.syrabex.trcustom.registry;

import com.github.syrabex.trcustom.abilities.skills.ultimate.AhuraMazdaSkill;
import com.github.syrabex.trcustom.abilities.skills.ultimate.CulinarianSkill;
import com.github.syrabex.trcustom.abilities.skills.ultimate.HeraclesSkill;
import com.github.syrabex.trcustom.abilities.skills.ultimate.SirenSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrCustomSkills {
    /**
     * Uses the registry key exposed by SkillAPI, so the entries go into ManasCore's skill registry
     * rather than a vanilla one.
     */
    private static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), "trcustom");

    /**
     * Each holder is a lazy handle; calling get() before the registry event has run fails, so
     * skill code should resolve it only when the skill is used.
     */
    public static final DeferredHolder<ManasSkill, HeraclesSkill> HERACLES =
            SKILLS.register("heracles", HeraclesSkill::new);

    public static final DeferredHolder<ManasSkill, CulinarianSkill> CULINARIAN =
            SKILLS.register("culinarian", CulinarianSkill::new);

    public static final DeferredHolder<ManasSkill, SirenSkill> SIREN =
            SKILLS.register("siren", SirenSkill::new);

    public static final DeferredHolder<ManasSkill, AhuraMazdaSkill> AHURA_MAZDA =
            SKILLS.register("ahura_mazda", AhuraMazdaSkill::new);

    private TrCustomSkills() {
    }

    /**
     * Attaches the deferred register to the given bus; without this call none of the four skills
     * are registered.
     */
    public static void register(IEventBus eventBus) {
        SKILLS.register(eventBus);
    }
}
