/*
 * Implements an ultimate skill with five modes: single-target and area mind control, a charm that
 * rewards the caster for each nearby ally, a kill of entities the caster controls, and a
 * possession that copies a target's skills for a limited time and then destroys the target.
 * onPressed dispatches on the server to one method per mode. Each of those finds targets, checks
 * the magicule cost, applies the effect, then grants mastery, sets any cooldown and plays
 * feedback. Control is recorded on each target as a temporary owner UUID in its existence storage
 * plus the mind-control effect, and kill mode needs both. Static listeners, registered once from
 * the first constructor, try to grant the skill when Bewilder is unlocked or gains mastery, and
 * strip spiritual resistance from skill damage dealt by an entity with the skill in a slot.
 */
package com.github.syrabex.trcustom.abilities.skills.ultimate;

import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomSkillSupport;
import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress;
import com.github.syrabex.trcustom.config.SkillDefaults;
import com.github.syrabex.trcustom.registry.TrCustomSkills;
import com.github.syrabex.trcustom.util.TrCustomSkillMath;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.race.RaceUtils;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Mode numbers index every switch below, and any number outside 1 to 4 behaves as target mode in
 * the mode id, the name, the cost and the dispatch.
 */
public class SirenSkill extends Skill {
    private static final int MODE_TARGET = 0;
    private static final int MODE_AREA = 1;
    private static final int MODE_CHARM = 2;
    private static final int MODE_KILL = 3;
    private static final int MODE_POSSESS = 4;

    /**
     * Shared by all instances, so only the first constructor call registers the listeners and
     * every later call returns at once.
     */
    private static boolean eventsRegistered;

    public SirenSkill() {
        super(SkillType.ULTIMATE);
        // Listeners exist only after a SirenSkill has been constructed, because registration runs
        // from the constructor.
        registerEvents();
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("trcustom", "textures/skill/ultimate/siren.png");
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 5;
    }

    /**
     * Stepping is left to TrCustomSkillMath.cycleMode with the count from getModes, so adding a
     * mode means raising getModes and adding a case to each switch.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return TrCustomSkillMath.cycleMode(mode, this.getModes(instance), reverse);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_AREA -> "siren.area";
            case MODE_CHARM -> "siren.charm";
            case MODE_KILL -> "siren.kill";
            case MODE_POSSESS -> "siren.possess";
            default -> "siren.target";
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int curMode) {
        return switch (curMode) {
            case MODE_AREA -> Component.translatable("trcustom.skill.siren.mode.area");
            case MODE_CHARM -> Component.translatable("trcustom.skill.siren.mode.charm");
            case MODE_KILL -> Component.translatable("trcustom.skill.siren.mode.kill");
            case MODE_POSSESS -> Component.translatable("trcustom.skill.siren.mode.possess");
            default -> Component.translatable("trcustom.skill.siren.mode.target");
        };
    }

    public MutableComponent getName() {
        return Component.translatable("trcustom.skill.siren");
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("trcustom.skill.siren.description");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return SkillDefaults.SIREN_LEARN_COST;
    }

    public double getObtainingEpCost() {
        return SkillDefaults.SIREN_OBTAINING_EP_COST;
    }

    /**
     * Passing the larger of the proposed EP and the current max EP means a proposed value lower
     * than what the player already has cannot fail the check; with newEP 5000 and a current max of
     * 8000, the check sees 8000.
     */
    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        var storage = SkillAPI.getSkillsFrom(entity);
        if(storage == null)
            return false;
        return TrCustomUltimateEvolutionProgress.hasSirenRequirements(entity, storage, Math.max(newEP, EnergyHelper.getMaxEP(entity)));
    }

    public int getMaxMastery() {
        return SkillDefaults.SIREN_MAX_MASTERY;
    }

    /**
     * The kill cost reads the sneak key just as kill does, so a sneaking cast is priced at the
     * mass-kill cost that killArea spends.
     */
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_AREA -> SkillDefaults.SIREN_AREA_COST;
            case MODE_CHARM -> SkillDefaults.SIREN_CHARM_COST;
            case MODE_KILL -> entity.isShiftKeyDown() ? SkillDefaults.SIREN_KILL_MASS_COST : SkillDefaults.SIREN_KILL_COST;
            case MODE_POSSESS -> SkillDefaults.SIREN_POSSESS_COST;
            default -> SkillDefaults.SIREN_TARGET_COST;
        };
    }

    /**
     * Casters that are not players and client-side calls return here, so every mode acts only on
     * the server.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof Player player) || entity.level().isClientSide())
            return;
        switch (mode) {
            case MODE_AREA -> controlArea(instance, player, mode);
            case MODE_CHARM -> charm(instance, player, mode);
            case MODE_KILL -> kill(instance, player, mode);
            case MODE_POSSESS -> possess(instance, player, mode);
            default -> controlTarget(instance, player, mode);
        }
    }

    /**
     * Bewilder is removed from the player only when the learned instance has a mastery of zero or
     * more.
     */
    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        if (instance.getMastery() >= 0 && entity instanceof Player player)
            consumeBewilder(player);
    }

    /**
     * The steps run in a fixed order: pick a target, check eligibility, check the magicule cost,
     * then apply control. isOutOfEnergy is reached only after applyControl succeeds, so a vetoed
     * tame or an effect that did not land ends the cast before it.
     */
    private void controlTarget(ManasSkillInstance instance, Player player, int mode) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(LivingEntity.class, player, SkillDefaults.SIREN_TARGET_RANGE, 2.0, false, true, true);
        if (target == null || target == player) {
            player.displayClientMessage(Component.translatable("trcustom.skill.siren.no_target").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (!canControlTarget(player, target)) {
            player.displayClientMessage(Component.translatable("trcustom.skill.siren.control_failed", target.getDisplayName()).withStyle(ChatFormatting.RED), true);
            return;
        }
        // canAffordMode only compares the cost with the current magicule and prints the shortage
        // message; it is the gate that refuses the cast here.
        if (!this.canAffordMode(player, instance, mode))
            return;
        if (!applyControl(instance, player, target, mode, SkillDefaults.SIREN_CONTROL_DURATION)) {
            player.displayClientMessage(Component.translatable("trcustom.skill.siren.control_failed", target.getDisplayName()).withStyle(ChatFormatting.RED), true);
            return;
        }
        EnergyHelper.isOutOfEnergy(player, instance, mode);
        player.swing(InteractionHand.MAIN_HAND, true);
        TrCustomSkillSupport.mastery(instance, player, SkillDefaults.SIREN_TARGET_MASTERY);
        player.displayClientMessage(Component.translatable("trcustom.skill.siren.controlled", target.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        playControlEffect(player, target);
    }

    /**
     * The radius grows once the skill is mastered. Candidates are filtered by canControlTarget
     * before the single cost check for the whole cast, and applyControl checks each target again.
     */
    private void controlArea(ManasSkillInstance instance, Player player, int mode) {
        double radius = instance.isMastered(player) ? SkillDefaults.SIREN_AREA_MASTERED_RADIUS : SkillDefaults.SIREN_AREA_RADIUS;
        List<LivingEntity> targets = entitiesAround(player, radius).stream()
                .filter(target -> target != player)
                .filter(target -> canControlTarget(player, target))
                .toList();
        if (targets.isEmpty()) {
            player.displayClientMessage(Component.translatable("trcustom.skill.siren.no_targets").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (!this.canAffordMode(player, instance, mode))
            return;
        int controlled = 0;
        for (LivingEntity target : targets) {
            if (applyControl(instance, player, target, mode, SkillDefaults.SIREN_CONTROL_DURATION)) {
                controlled++;
                TensuraParticleHelper.addServerParticlesAroundSelf(target, ParticleTypes.RAID_OMEN);
            }
        }
        // Every candidate can still fail inside applyControl; then no energy call, mastery or
        // sound follows.
        if (controlled <= 0) {
            player.displayClientMessage(Component.translatable("trcustom.skill.siren.no_targets").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        EnergyHelper.isOutOfEnergy(player, instance, mode);
        player.swing(InteractionHand.MAIN_HAND, true);
        TrCustomSkillSupport.mastery(instance, player, SkillDefaults.SIREN_AREA_MASTERY);
        player.displayClientMessage(Component.translatable("trcustom.skill.siren.controlled_many", controlled).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        playCast(player);
    }

    /**
     * Only entities tied to the caster count as allies, either temporarily or permanently owned or
     * a subordinate. Mastery rises with that count: three allies give SIREN_CHARM_MASTERY + 3.
     */
    private void charm(ManasSkillInstance instance, Player player, int mode) {
        int allies = (int) entitiesAround(player, SkillDefaults.SIREN_CHARM_RADIUS).stream()
                .filter(target -> target != player)
                .filter(target -> isTamedOrControlled(player, target))
                .count();
        if (allies <= 0) {
            player.displayClientMessage(Component.translatable("trcustom.skill.siren.no_targets").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // Unlike the control modes, charm uses isOutOfEnergy itself as the gate and returns when
        // it reports true.
        if (EnergyHelper.isOutOfEnergy(player, instance, mode))
            return;
        // The arguments after the amplifier mark the effect as ambient, hide its particles and
        // show its icon.
        player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, SkillDefaults.SIREN_HERO_DURATION, SkillDefaults.SIREN_HERO_AMPLIFIER, true, false, true));
        healByAllies(player, allies);
        player.swing(InteractionHand.MAIN_HAND, true);
        TrCustomSkillSupport.mastery(instance, player, SkillDefaults.SIREN_CHARM_MASTERY + allies);
        player.displayClientMessage(Component.translatable("trcustom.skill.siren.charmed", allies).withStyle(ChatFormatting.GOLD), true);
        playCast(player);
        TensuraParticleHelper.addServerParticlesAroundSelf(player, ParticleTypes.HEART);
    }

    /**
     * Sneaking switches to the area variant. Otherwise one controlled entity is chosen near the
     * cursor. The cooldown and mastery apply whether or not the target nullified the kill.
     */
    private void kill(ManasSkillInstance instance, Player player, int mode) {
        if (player.isShiftKeyDown()) {
            killArea(instance, player, mode);
            return;
        }
        LivingEntity target = findControlledNearCursor(player);
        if (target == null) {
            player.displayClientMessage(Component.translatable("trcustom.skill.siren.kill_none").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(player, instance, mode))
            return;
        // The flag only chooses the message key and colour; the damage itself is already dealt
        // inside damageControlledTarget.
        boolean nullified = damageControlledTarget(instance, player, target, mode);
        player.swing(InteractionHand.MAIN_HAND, true);
        setModeCooldown(instance, player, mode, SkillDefaults.SIREN_KILL_COOLDOWN, SkillDefaults.SIREN_KILL_MASTERED_COOLDOWN);
        TrCustomSkillSupport.mastery(instance, player, SkillDefaults.SIREN_KILL_MASTERY);
        player.displayClientMessage(Component.translatable(
                        nullified ? "trcustom.skill.siren.kill_nullified" : "trcustom.skill.siren.killed",
                        target.getDisplayName())
                .withStyle(nullified ? ChatFormatting.YELLOW : ChatFormatting.RED), true);
    }

    /**
     * Only entities that carry mind control with this caster as temporary owner are hit. The
     * message reports the total hit and how many of them nullified the attack.
     */
    private void killArea(ManasSkillInstance instance, Player player, int mode) {
        double radius = instance.isMastered(player) ? SkillDefaults.SIREN_KILL_MASTERED_RADIUS : SkillDefaults.SIREN_KILL_RADIUS;
        List<LivingEntity> targets = entitiesAround(player, radius).stream()
                .filter(target -> target != player)
                .filter(target -> isControlledBy(player, target))
                .toList();
        if (targets.isEmpty()) {
            player.displayClientMessage(Component.translatable("trcustom.skill.siren.kill_none").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(player, instance, mode))
            return;
        // The filter has a side effect: count() must pass every element through the filter, so
        // each target takes damage, and only those with nullification toggled are counted.
        long nullified = targets.stream().filter(target -> damageControlledTarget(instance, player, target, mode)).count();
        player.swing(InteractionHand.MAIN_HAND, true);
        setModeCooldown(instance, player, mode, SkillDefaults.SIREN_KILL_MASS_COOLDOWN, SkillDefaults.SIREN_KILL_MASS_MASTERED_COOLDOWN);
        TrCustomSkillSupport.mastery(instance, player, SkillDefaults.SIREN_KILL_MASS_MASTERY);
        player.displayClientMessage(Component.translatable("trcustom.skill.siren.killed_many", targets.size(), nullified).withStyle(ChatFormatting.RED), true);
        playCast(player);
    }

    /**
     * Spiritual targets can be taken without any ownership link; others must be tamed, owned or
     * controlled by the caster. Before mastery, a target whose max EP equals or exceeds the
     * caster's is refused, so 10000 against 10000 fails.
     */
    private void possess(ManasSkillInstance instance, Player player, int mode) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(LivingEntity.class, player, SkillDefaults.SIREN_POSSESS_RANGE, 2.5, false, true, true);
        if (target == null || target == player) {
            player.displayClientMessage(Component.translatable("trcustom.skill.siren.possess_none").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        boolean spiritual = RaceUtils.isSpiritual(target);
        if (!spiritual && !isTamedOrControlled(player, target)) {
            player.displayClientMessage(Component.translatable("trcustom.skill.siren.possess_not_tamed", target.getDisplayName()).withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!instance.isMastered(player) && EnergyHelper.getMaxEP(target) >= EnergyHelper.getMaxEP(player)) {
            player.displayClientMessage(Component.translatable("trcustom.skill.siren.possess_ep", target.getDisplayName()).withStyle(ChatFormatting.RED), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(player, instance, mode))
            return;
        // Skills are copied before absorbTarget kills the target, while the target's storage still
        // holds them.
        int learned = copyTemporarySkills(player, target);
        absorbTarget(instance, player, target, mode, spiritual);
        player.swing(InteractionHand.MAIN_HAND, true);
        setModeCooldown(instance, player, mode, SkillDefaults.SIREN_POSSESS_COOLDOWN, SkillDefaults.SIREN_POSSESS_MASTERED_COOLDOWN);
        // Each temporary skill that was learned adds one to the mastery gain.
        TrCustomSkillSupport.mastery(instance, player, SkillDefaults.SIREN_POSSESS_MASTERY + learned);
        player.displayClientMessage(Component.translatable(
                spiritual ? "trcustom.skill.siren.absorbed" : "trcustom.skill.siren.possessed",
                target.getDisplayName(),
                learned).withStyle(ChatFormatting.DARK_PURPLE), true);
    }

    /**
     * Eligibility is checked again because the area mode calls this in a loop. FORCE_TAME_EVENT
     * lets listeners veto the tame, and a false result aborts before any effect is added. The
     * owner UUID is written only once the mind-control effect is actually present on the target.
     */
    private boolean applyControl(ManasSkillInstance instance, Player player, LivingEntity target, int mode, int duration) {
        if (!canControlTarget(player, target))
            return false;
        UUID owner = player.getUUID();
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        EventResult tame = TensuraEntityEvents.FORCE_TAME_EVENT.invoker().tame(target, player, true);
        if (tame.isFalse())
            return false;
        // Amplifier 0, and the effect is neither ambient nor shown as particles or an icon; the
        // duration comes from the caller.
        MobEffectInstance mindControl = new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL), duration, 0, false, false, false);
        TensuraMobEffect.addEffect(target, mindControl, player, instance.getSkill(), mode);
        if (!target.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL)))
            return false;
        existence.setTemporaryOwner(owner);
        // Clearing the mob's current target stops it attacking the caster at once instead of
        // waiting for its AI to reconsider.
        if (target instanceof Mob mob) {
            SubordinateHelper.removeTarget(mob);
            mob.setTarget(null);
        }
        if (target instanceof ISubordinate subordinate)
            subordinate.tame(player);
        // The existence data was changed through setTemporaryOwner, so it is flagged dirty last,
        // after every change.
        existence.markDirty();
        return true;
    }

    /**
     * Rejects null, the caster, dead or removed entities, entities in rampage, and those
     * CharmSkill refuses. It also rejects entities this caster already owns permanently or
     * temporarily, so recasting on a controlled entity fails rather than refreshing the control.
     */
    private static boolean canControlTarget(Player player, LivingEntity target) {
        if (target == null || target == player || !target.isAlive() || target.isRemoved())
            return false;
        if (target.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.RAMPAGE)))
            return false;
        if (!CharmSkill.canMindControl(target, target.level(), true, false))
            return false;
        UUID owner = player.getUUID();
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        return !Objects.equals(existence.getPermanentOwner(), owner)
                && !Objects.equals(existence.getTemporaryOwner(), owner);
    }

    /**
     * Mastery selects which cooldown applies; a value of zero or less leaves the current cooldown
     * untouched.
     */
    private static void setModeCooldown(ManasSkillInstance instance, LivingEntity entity, int mode, int cooldown, int masteredCooldown) {
        int value = instance.isMastered(entity) ? masteredCooldown : cooldown;
        if (value > 0)
            instance.setCoolDown(value, mode);
    }

    /**
     * With spiritual attack nullification toggled, the target loses half its health plus
     * absorption, at least 1; with health 40 and absorption 10 that is 25. Otherwise it takes
     * health + absorption + 100, at least 100, which is 150 for the same numbers, followed by a
     * forced death if it survives.
     */
    private boolean damageControlledTarget(ManasSkillInstance instance, Player player, LivingEntity target, int mode) {
        boolean nullified = SkillUtils.isSkillToggled(target, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get());
        DamageSource source = createBypassingSource(instance, player, TensuraDamageTypes.SUICIDE, mode);
        float healthDamage = nullified
                ? Math.max(1.0F, (target.getHealth() + target.getAbsorptionAmount()) * 0.5F)
                : Math.max(100.0F, target.getHealth() + target.getAbsorptionAmount() + 100.0F);
        target.hurt(source, healthDamage);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        // Spiritual health is read after the physical hit. Without nullification the spiritual
        // damage is the larger of the health damage and max spiritual health + 1000; a max of 200
        // gives 1200.
        float spiritualDamage = nullified
                ? Math.max(1.0F, (float) existence.getSpiritualHealth() * 0.5F)
                : Math.max(healthDamage, (float) target.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH) + 1000.0F);
        TensuraDamageHelper.directSpiritualHurt(target, player, source, spiritualDamage, 0.0F);
        // A nullifying target is never forced to die; any other target still alive after both hits
        // has its health set to 0 and dies from the same source.
        if (!nullified && target.isAlive()) {
            target.setHealth(0.0F);
            target.die(source);
        }
        TensuraParticleHelper.addServerParticlesAroundSelf(target, ParticleTypes.ENCHANTED_HIT);
        TensuraParticleHelper.addServerParticlesAroundSelf(target, ParticleTypes.ANGRY_VILLAGER);
        return nullified;
    }

    /**
     * Uses the same overkill sums as a non-nullified kill, with no nullification check. The damage
     * type records whether the soul was consumed or the body devoured, and a forced death follows
     * if the target survives.
     */
    private void absorbTarget(ManasSkillInstance instance, Player player, LivingEntity target, int mode, boolean spiritual) {
        DamageSource source = createBypassingSource(instance, player,
                spiritual ? TensuraDamageTypes.SOUL_CONSUMED : TensuraDamageTypes.DEVOURED, mode);
        target.hurt(source, Math.max(100.0F, target.getHealth() + target.getAbsorptionAmount() + 100.0F));
        TensuraDamageHelper.directSpiritualHurt(target, player, source,
                Math.max(1000.0F, (float) target.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH) + 1000.0F), 0.0F);
        if (target.isAlive()) {
            target.setHealth(0.0F);
            target.die(source);
        }
        TensuraParticleHelper.addServerParticlesAroundSelf(target, spiritual ? ParticleTypes.SOUL : ParticleTypes.ENCHANTED_HIT);
        TensuraParticleHelper.addServerParticlesAroundSelf(player, ParticleTypes.PORTAL);
    }

    /**
     * Skips empty entries, skills with negative mastery and Siren itself. It also skips any skill
     * the caster holds permanently, but a skill the caster holds only temporarily is learned
     * again. The result counts only the calls where learnSkill reported success.
     */
    private int copyTemporarySkills(Player player, LivingEntity target) {
        SkillStorage playerStorage = SkillAPI.getSkillsFrom(player);
        SkillStorage targetStorage = SkillAPI.getSkillsFrom(target);
        if (playerStorage == null || targetStorage == null)
            return 0;
        int learned = 0;
        for (ManasSkillInstance targetInstance : targetStorage.getLearnedSkills()) {
            if (targetInstance == null || targetInstance.getSkill() == null || targetInstance.getMastery() < 0)
                continue;
            if (targetInstance.getSkill() == TrCustomSkills.SIREN.get())
                continue;
            Optional<ManasSkillInstance> existing = playerStorage.getSkill(targetInstance.getSkill());
            if (existing.isPresent() && !existing.get().isTemporarySkill())
                continue;
            ManasSkillInstance copy = targetInstance.copy();
            if (SkillHelper.learnSkill(player, copy, SkillDefaults.SIREN_TEMP_SKILL_DURATION, Component.empty()))
                learned++;
        }
        return learned;
    }

    /**
     * Each ally adds a fixed amount of health, spiritual health and magicule; with three allies,
     * spiritual health and magicule each rise by three times the per-ally resource, capped at
     * their maximums.
     */
    private static void healByAllies(Player player, int allies) {
        double resource = allies * SkillDefaults.SIREN_CHARM_RESOURCE_PER_ALLY;
        player.heal(allies * SkillDefaults.SIREN_CHARM_HP_PER_ALLY);
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setSpiritualHealth(Math.min(player.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH), existence.getSpiritualHealth() + resource));
        existence.setMagicule(Math.min(EnergyHelper.getMaxMagicule(player), existence.getMagicule() + resource));
        existence.markDirty();
    }

    /**
     * Inflating the bounding box by the radius on every axis gives a box, not a sphere, so an
     * entity near a corner can be about 1.7 times the radius away; only living, non-removed
     * entities pass.
     */
    private static List<LivingEntity> entitiesAround(Player player, double radius) {
        AABB area = player.getBoundingBox().inflate(radius);
        return player.level().getEntitiesOfClass(LivingEntity.class, area, target -> target.isAlive() && !target.isRemoved());
    }

    /**
     * An entity directly under the crosshair wins when it is controlled by the caster. Otherwise
     * the controlled entity with the lowest cursorScore inside the kill range box is chosen, and
     * entities behind the caster are dropped first.
     */
    private static LivingEntity findControlledNearCursor(Player player) {
        LivingEntity direct = ObjectSelectionHelper.getTargetingEntity(LivingEntity.class, player, SkillDefaults.SIREN_KILL_RANGE, 3.0, false, true, true);
        if (direct != null && direct != player && isControlledBy(player, direct))
            return direct;
        return entitiesAround(player, SkillDefaults.SIREN_KILL_RANGE).stream()
                .filter(target -> target != player)
                .filter(target -> isControlledBy(player, target))
                .filter(target -> cursorScore(player, target) < Double.MAX_VALUE)
                .min(Comparator.comparingDouble(target -> cursorScore(player, target)))
                .orElse(null);
    }

    // Lower scores lie closer to the look direction; targets behind the player score Double.MAX_VALUE.
    private static double cursorScore(Player player, LivingEntity target) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 toTarget = target.getBoundingBox().getCenter().subtract(eye);
        double forward = toTarget.dot(look);
        if (forward <= 0.0)
            return Double.MAX_VALUE;
        // The squared distance from the look ray follows from Pythagoras as the squared length
        // minus the squared forward part; the max with 0 absorbs tiny negative results from
        // rounding.
        double perpendicularSqr = Math.max(0.0, toTarget.lengthSqr() - forward * forward);
        // The small forward term only breaks ties. On-axis targets at 5 and 10 blocks score 0.005
        // and 0.01, so the nearer wins, while a target 1 block off-axis at 5 blocks scores 1.005
        // and loses to an on-axis target at 20 blocks, which scores 0.02.
        return perpendicularSqr + forward * 0.001;
    }

    /**
     * The source from createSource is then marked spiritual and given a resistance bypass level of
     * at least 3.
     */
    private DamageSource createBypassingSource(ManasSkillInstance instance, LivingEntity attacker, ResourceKey<DamageType> type, int mode) {
        DamageSource source = createSource(instance, attacker, type, mode);
        applySkillBypass(source);
        return source;
    }

    /**
     * Only checks the cost and deducts nothing. Infinite materials skip the check, and a negative
     * cost is treated as 0, so it always passes.
     */
    private boolean canAffordMode(Player player, ManasSkillInstance instance, int mode) {
        if (player.hasInfiniteMaterials())
            return true;
        double cost = Math.max(0.0, this.getMagiculeCost(player, instance, mode));
        if (TensuraStorages.getExistenceFrom(player).getMagicule() >= cost)
            return true;
        player.displayClientMessage(Component.translatable("tensura.skill.lack_magicule").withStyle(ChatFormatting.RED), true);
        return false;
    }

    /**
     * Any one of temporary ownership, permanent ownership or subordinate status counts.
     */
    private static boolean isTamedOrControlled(Player player, LivingEntity target) {
        UUID owner = player.getUUID();
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        return Objects.equals(existence.getTemporaryOwner(), owner)
                || Objects.equals(existence.getPermanentOwner(), owner)
                || SubordinateHelper.isSubordinate(player, target);
    }

    /**
     * Both conditions are needed, so an entity whose effect has ended no longer counts even if its
     * temporary owner UUID is still the caster's.
     */
    private static boolean isControlledBy(Player player, LivingEntity target) {
        return target.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL))
                && Objects.equals(TensuraStorages.getExistenceFrom(target).getTemporaryOwner(), player.getUUID());
    }

    /**
     * The skill counts only while it is in one of the entity's slots; merely having learned it is
     * not enough for the passive bypass.
     */
    private static Optional<ManasSkillInstance> getSiren(LivingEntity entity) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        if (storage == null)
            return Optional.empty();
        return storage.getSkill(TrCustomSkills.SIREN.get())
                .filter(instance -> instance.getSkill() instanceof SirenSkill skill && skill.isInSlot(entity, instance));
    }

    private static boolean hasSiren(LivingEntity entity) {
        return getSiren(entity).isPresent();
    }

    /**
     * Returns false for non-players, a missing storage, a player who already has Siren, unmet
     * requirements, or a learnSkill call that fails; true only when the skill was learned.
     */
    public static boolean tryLearnFromRequirements(LivingEntity living) {
        if (!(living instanceof Player player))
            return false;
        var storage = SkillAPI.getSkillsFrom(player);
        if (storage == null || storage.getSkill(TrCustomSkills.SIREN.get()).isPresent())
            return false;
        if (!TrCustomUltimateEvolutionProgress.hasSirenRequirements(player, storage, EnergyHelper.getMaxEP(player)))
            return false;
        SirenSkill siren = TrCustomSkills.SIREN.get();
        ManasSkillInstance instance = siren.createLearningInstance(player);
        if (!SkillHelper.learnSkill(player, instance))
            return false;
        return true;
    }

    /**
     * Runs only on the server. Each qualifying hit upgrades the source and grants passive mastery
     * to the attacker's slotted Siren.
     */
    public static void handleIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide())
            return;
        DamageSource source = event.getSource();
        Entity attacker = source.getEntity();
        if (!(attacker instanceof LivingEntity living) || !shouldBypassSpiritualResistance(attacker, source))
            return;
        applySkillBypass(source);
        getSiren(living).ifPresent(instance -> TrCustomSkillSupport.mastery(instance, living, SkillDefaults.SIREN_PASSIVE_BYPASS_MASTERY));
    }

    /**
     * The attacker must be living with Siren in a slot, and the source must carry an ability
     * instance.
     */
    public static boolean shouldBypassSpiritualResistance(@Nullable Entity attacker, @Nullable DamageSource source) {
        return attacker instanceof LivingEntity living && hasSiren(living) && isSkillSource(source);
    }

    /**
     * Any unlock of Bewilder triggers a learn attempt; the result is always pass, so the unlock
     * itself is never changed or cancelled.
     */
    private static EventResult onSkillUnlocked(ManasSkillInstance unlocked, LivingEntity living, Changeable<MutableComponent> message) {
        if (isBewilder(unlocked))
            tryLearnFromRequirements(living);
        return EventResult.pass();
    }

    /**
     * Each mastery gain on Bewilder retries learning, so a player who meets the other requirements
     * later gets the skill on the next gain.
     */
    private static EventResult onSkillMastery(ManasSkillInstance mastered, LivingEntity living, Changeable<Double> mastery) {
        if (isBewilder(mastered))
            tryLearnFromRequirements(living);
        return EventResult.pass();
    }

    /**
     * For skill damage from an entity with Siren in a slot, resistance is set to 0 and the damage
     * is set back to the raw amount, replacing any reduced value in the Changeable; mastery is
     * granted on every such hit.
     */
    private static EventResult onSpiritualHurt(LivingEntity target, @Nullable Entity attacker, float amount, Changeable<Float> resistPercentage, Changeable<Float> damage, Changeable<DamageSource> source) {
        if (attacker instanceof LivingEntity living && hasSiren(living) && isSkillSource(source.get())) {
            applySkillBypass(source.get());
            resistPercentage.set(0.0F);
            damage.set(amount);
            getSiren(living).ifPresent(instance -> TrCustomSkillSupport.mastery(instance, living, SkillDefaults.SIREN_PASSIVE_BYPASS_MASTERY));
        }
        return EventResult.pass();
    }

    /**
     * The flag is set before the listeners are registered, so a later call returns early.
     */
    private static void registerEvents() {
        if (eventsRegistered)
            return;
        eventsRegistered = true;
        SkillEvents.UNLOCK_SKILL.register(SirenSkill::onSkillUnlocked);
        SkillEvents.SKILL_MASTERY.register(SirenSkill::onSkillMastery);
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register(SirenSkill::onSpiritualHurt);
    }

    /**
     * Bewilder is forgotten with an empty message; nothing happens when the storage is missing or
     * the player lacks it.
     */
    private static void consumeBewilder(Player player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null)
            return;
        storage.getSkill(UniqueSkills.BEWILDER.get())
                .ifPresent(instance -> storage.forgetSkill(instance, Component.empty()));
    }

    private static boolean isBewilder(ManasSkillInstance instance) {
        return instance != null && instance.getSkill() == UniqueSkills.BEWILDER.get();
    }

    /**
     * Plain vanilla sources and Tensura sources without an attached ability instance do not count
     * as skill damage.
     */
    private static boolean isSkillSource(@Nullable DamageSource source) {
        return source instanceof TensuraDamageSource tensuraSource && tensuraSource.tensura$getAbilityInstance() != null;
    }

    /**
     * The bypass level is raised to at least 3 and never lowered: an existing 5 stays 5 and an
     * existing 1 becomes 3. Sources of other types are left unchanged.
     */
    private static void applySkillBypass(DamageSource source) {
        if (source instanceof TensuraDamageSource tensuraSource) {
            tensuraSource.tensura$setSpiritual();
            tensuraSource.tensura$setResistanceBypassLevel(Math.max(tensuraSource.tensura$getResistanceBypassLevel(), 3.0F));
        }
    }

    private static void playControlEffect(Player player, LivingEntity target) {
        playCast(player);
        TensuraParticleHelper.addServerParticlesAroundSelf(target, ParticleTypes.RAID_OMEN);
        TensuraParticleHelper.addServerParticlesAroundSelf(target, ParticleTypes.RAID_OMEN, 2.0);
    }

    /**
     * Passing null as the player sends both sounds to every nearby listener, the caster included;
     * the second sound plays at half volume.
     */
    private static void playCast(Player player) {
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), TensuraSoundEvents.GENERIC_CAST.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BAT_HURT, TensuraSkill.ABILITY_SOUND, 0.5F, 1.0F);
    }
}
