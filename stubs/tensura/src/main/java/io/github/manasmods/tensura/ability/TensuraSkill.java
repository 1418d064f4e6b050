// Stand-in for Tensura's TensuraSkill: energy costs, the learning stage, ability slots and skill
// damage sources of a Tensura ability.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.config.ability.AbilityConfig;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

public class TensuraSkill extends ManasSkill {
    public static final SoundSource ABILITY_SOUND = SoundSource.PLAYERS;
    public static final AbilityConfig BASE_CONFIG = ConfigRegistry.getConfig(AbilityConfig.class);
    /** Mastery a learning instance starts at; learning points raise it to 0. */
    public static final double LEARNING_MASTERY = -100.0D;

    public MutableComponent getSkillDescription() {
        return Component.translatable(translationPrefix() + ".description");
    }

    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        return id == null ? null : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + id.getPath() + ".png");
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getAcquiringMagiculeCost(ManasSkillInstance instance) {
        return getDefaultAcquiringMagiculeCost();
    }

    public double getObtainingEpCost() {
        return 0.0D;
    }

    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return newEP >= getObtainingEpCost();
    }

    /** Mastery points grow with the owner's ABILITY_MASTERY_GAIN, in percent. */
    @Override
    public double getMasteryPointGain(ManasSkillInstance instance, LivingEntity entity) {
        return Math.max(0.0D, 1.0D + entity.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN) / 100.0D);
    }

    public ManasSkillInstance createLearningInstance(LivingEntity entity) {
        ManasSkillInstance instance = createDefaultInstance();
        instance.setMastery(LEARNING_MASTERY);
        return instance;
    }

    /**
     * Raises a learning instance by the points, grown with ABILITY_LEARNING_GAIN. Reaching 0 learns
     * it: the acquiring cost comes off the MAX_MAGICULE base once and onLearnSkill runs again.
     * Returns true when this call completed the learning.
     */
    public boolean addLearnPoint(ManasSkillInstance instance, LivingEntity entity, int basePoints, double bonusPoints) {
        if (instance.getMastery() >= 0.0D) {
            return false;
        }
        double gain = 1.0D + entity.getAttributeValue(TensuraAttributes.ABILITY_LEARNING_GAIN) / 100.0D;
        instance.setMastery(Math.min(0.0D, instance.getMastery() + (basePoints + bonusPoints) * Math.max(0.0D, gain)));
        if (instance.getMastery() < 0.0D) {
            return false;
        }
        AttributeInstance maxMagicule = entity.getAttribute(TensuraAttributes.MAX_MAGICULE);
        if (maxMagicule != null) {
            maxMagicule.setBaseValue(Math.max(0.0D, maxMagicule.getBaseValue() - getAcquiringMagiculeCost(instance)));
        }
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMagicule(Math.min(existence.getMagicule(), EnergyHelper.getMaxMagicule(entity)));
        SkillAPI.getSkillsFrom(entity).checkAndMarkDirty(instance);
        onLearnSkill(instance, entity);
        return true;
    }

    public boolean isInSlot(LivingEntity entity) {
        IAbility ability = TensuraStorages.getAbilityFrom(entity);
        for (int slot = 0; slot < IAbility.SLOTS; slot++) {
            if (ability.getAbilitySlot(slot).getSkill() == this) {
                return true;
            }
        }
        return false;
    }

    public boolean isInSlot(LivingEntity entity, ManasSkillInstance instance) {
        return instance.getSkill() == this && isInSlot(entity);
    }

    /** A damage source of this skill: it carries the instance and mode, its bypass level starts at 0. */
    public DamageSource createSource(ManasSkillInstance instance, LivingEntity attacker, ResourceKey<DamageType> type, int mode) {
        return new TensuraDamageSource(TensuraDamageTypes.holder(type), attacker, attacker, instance, mode);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        TensuraStorages.getAbilityFrom(entity).removeSkillFromPresets(this);
    }

    private String translationPrefix() {
        ResourceLocation id = getRegistryName();
        return id == null ? "tensura.skill.unknown" : id.getNamespace() + ".skill." + id.getPath();
    }
}
