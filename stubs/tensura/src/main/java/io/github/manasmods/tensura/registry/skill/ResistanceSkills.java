// Stand-in for Tensura's resistance skill register.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.resist.NullificationSkill;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ResistanceSkills {
    private static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), "tensura");

    public static final DeferredHolder<ManasSkill, NullificationSkill> SPIRITUAL_ATTACK_NULLIFICATION =
            SKILLS.register("spiritual_attack_nullification", NullificationSkill::new);

    private ResistanceSkills() {
    }

    public static void register(IEventBus modBus) {
        SKILLS.register(modBus);
    }
}
