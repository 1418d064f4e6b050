// Stand-in for Tensura's unique skill register.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.unique.BewilderSkill;
import io.github.manasmods.tensura.ability.skill.unique.ChefSkill;
import io.github.manasmods.tensura.ability.skill.unique.CreatorSkill;
import io.github.manasmods.tensura.ability.skill.unique.ThrowerSkill;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class UniqueSkills {
    private static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), "tensura");

    public static final DeferredHolder<ManasSkill, Skill> ANTI_SKILL = SKILLS.register("anti_skill", () -> new Skill(Skill.SkillType.UNIQUE) {
        @Override
        public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
            return true;
        }
    });
    public static final DeferredHolder<ManasSkill, BewilderSkill> BEWILDER = SKILLS.register("bewilder", BewilderSkill::new);
    public static final DeferredHolder<ManasSkill, ChefSkill> CHEF = SKILLS.register("chef", ChefSkill::new);
    public static final DeferredHolder<ManasSkill, CreatorSkill> CREATOR = SKILLS.register("creator", CreatorSkill::new);
    public static final DeferredHolder<ManasSkill, ThrowerSkill> THROWER = SKILLS.register("thrower", ThrowerSkill::new);

    private UniqueSkills() {
    }

    public static void register(IEventBus modBus) {
        SKILLS.register(modBus);
    }
}
