// Stand-in for Tensura's Absorb and Dissolve intrinsic skill, which absorbing a slime core teaches.
package io.github.manasmods.tensura.ability.skill.intrinsic;

import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AbsorbDissolveSkill extends Skill {
    public AbsorbDissolveSkill() {
        super(SkillType.INTRINSIC);
    }

    /** A dissolved slime core (an item whose id names "slime_core") teaches this skill; returns whether it was learned. */
    public static boolean applySlimeCore(Player player, ItemStack stack) {
        ResourceLocation id = stack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && id.getPath().contains("slime_core") && SkillHelper.learnSkill(player, IntrinsicSkills.ABSORB_DISSOLVE.get());
    }
}
