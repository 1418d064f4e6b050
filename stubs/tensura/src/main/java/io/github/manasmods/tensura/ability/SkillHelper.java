// Stand-in for Tensura's SkillHelper: learning a skill into an entity's storage.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class SkillHelper {
    private SkillHelper() {
    }

    public static boolean learnSkill(LivingEntity entity, ManasSkill skill) {
        return learnSkill(entity, skill.createDefaultInstance());
    }

    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance) {
        return learnSkill(entity, instance, instance.getRemoveTime(),
                Component.translatable("tensura.skill.acquire", instance.getChatDisplayName(true)));
    }

    /**
     * Refused when the entity holds the skill permanently; a temporary copy is replaced. The
     * instance is stored with the remove time, UNLOCK_SKILL fires, then onLearnSkill runs and a
     * player is told the (possibly changed) message unless it is empty.
     */
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance, int removeTime, Component message) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        Optional<ManasSkillInstance> existing = storage.getSkill(instance.getSkill());
        if (existing.isPresent() && !existing.get().isTemporarySkill()) {
            return false;
        }
        instance.setRemoveTime(removeTime);
        storage.updateSkill(instance, true);
        Changeable<MutableComponent> text = Changeable.of(message.copy());
        SkillEvents.UNLOCK_SKILL.invoker().unlockSkill(instance, entity, text);
        instance.getSkill().onLearnSkill(instance, entity);
        if (entity instanceof Player player && text.get() != null && !text.get().getString().isEmpty()) {
            player.sendSystemMessage(text.get());
        }
        return true;
    }
}
