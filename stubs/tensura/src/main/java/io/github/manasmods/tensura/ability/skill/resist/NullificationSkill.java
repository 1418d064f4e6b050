// Stand-in for Tensura's nullification skills: resistance skills that nullify while toggled.
package io.github.manasmods.tensura.ability.skill.resist;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

public class NullificationSkill extends Skill {
    public NullificationSkill() {
        super(SkillType.RESISTANCE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }
}
