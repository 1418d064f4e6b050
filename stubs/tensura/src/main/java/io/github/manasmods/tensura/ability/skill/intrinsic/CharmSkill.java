// Stand-in for Tensura's Charm intrinsic skill and its rule of who can be mind controlled.
package io.github.manasmods.tensura.ability.skill.intrinsic;

import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CharmSkill extends Skill {
    public CharmSkill() {
        super(SkillType.INTRINSIC);
    }

    /**
     * Only on the server and for live targets; players only when allowed, and a toggled Spiritual
     * Attack Nullification protects the mind when that is respected.
     */
    public static boolean canMindControl(LivingEntity target, Level level, boolean respectNullification, boolean allowPlayers) {
        if (level.isClientSide() || !target.isAlive() || (!allowPlayers && target instanceof Player)) {
            return false;
        }
        return !respectNullification || !SkillUtils.isSkillToggled(target, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get());
    }
}
