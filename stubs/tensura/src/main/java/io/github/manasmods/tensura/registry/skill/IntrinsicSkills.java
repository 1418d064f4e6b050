// Stand-in for Tensura's intrinsic skill register.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.intrinsic.AbsorbDissolveSkill;
import io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IntrinsicSkills {
    private static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), "tensura");

    public static final DeferredHolder<ManasSkill, AbsorbDissolveSkill> ABSORB_DISSOLVE = SKILLS.register("absorb_dissolve", AbsorbDissolveSkill::new);
    public static final DeferredHolder<ManasSkill, CharmSkill> CHARM = SKILLS.register("charm", CharmSkill::new);

    private IntrinsicSkills() {
    }

    public static void register(IEventBus modBus) {
        SKILLS.register(modBus);
    }
}
