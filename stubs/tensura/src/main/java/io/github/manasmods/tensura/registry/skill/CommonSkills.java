// Stand-in for Tensura's common and extra skill registers: plain skills of those two types.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.Skill.SkillType;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CommonSkills {
    private static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), "tensura");

    public static final DeferredHolder<ManasSkill, Skill> FARSIGHT = SKILLS.register("farsight", () -> new Skill(SkillType.COMMON));
    public static final DeferredHolder<ManasSkill, Skill> QUICK_STEP = SKILLS.register("quick_step", () -> new Skill(SkillType.COMMON));
    public static final DeferredHolder<ManasSkill, Skill> IRON_BODY = SKILLS.register("iron_body", () -> new Skill(SkillType.EXTRA));
    public static final DeferredHolder<ManasSkill, Skill> MANA_SENSE = SKILLS.register("mana_sense", () -> new Skill(SkillType.EXTRA));

    private CommonSkills() {
    }

    public static void register(IEventBus modBus) {
        SKILLS.register(modBus);
    }
}
