/*
 * An ultimate skill with ten modes that predates, stores items, cleanses effects, binds and
 * recalls family members, grants skills, and stores "essence" that is later paid out to family.
 * Key presses, holds and scrolls go through onPressed, onHeld and onScroll, which dispatch on the
 * mode index to private handlers. Per-skill state lives in the instance tag: predation range and
 * block mode, grant index, stored essence, kin cooldowns and the stomach inventory. Per-target
 * state lives in entity persistent data: the hunger mark and the flag set while Carnation is being
 * consumed. The public static hooks for ticking, incoming damage and death take a player or event
 * argument and act only when the owner's Hariti is slotted and toggled on.
 */
package com.github.syrabex.trcustom.abilities.skills.ultimate;

import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress;
import com.github.syrabex.trcustom.compat.tensura.menu.container.HaritiSpatialStorageContainer;
import com.github.syrabex.trcustom.config.SkillDefaults;
import com.github.syrabex.trcustom.registry.TrCustomOverhaulSkills;
import com.github.syrabex.trcustom.registry.TrCustomSkills;
import com.github.syrabex.troverhaul.abilities.skillhelpers.family.FamilyData;
import com.github.syrabex.troverhaul.abilities.skillhelpers.support.TroverhaulUniqueSkillSupport;
import com.github.syrabex.troverhaul.abilities.skills.extra.FamilySkill;
import com.github.syrabex.troverhaul.abilities.skills.unique.CarnationSkill;
import com.github.syrabex.troverhaul.compat.tensura.capability.ep.TensuraEPCapability;
import com.github.syrabex.troverhaul.compat.tensura.capability.race.TensuraPlayerCapability;
import com.github.syrabex.troverhaul.compat.tensura.registry.effects.TensuraMobEffects;
import com.github.syrabex.troverhaul.network.ModNetwork;
import com.github.syrabex.troverhaul.network.OpenFamilyTeleportScreenPacket;
import com.github.syrabex.troverhaul.registry.SkillRegistry;
import com.github.syrabex.troverhaul.util.TroverhaulSkillMath;
import com.mojang.datafixers.util.Pair;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.intrinsic.AbsorbDissolveSkill;
import io.github.manasmods.tensura.ability.skill.resist.NullificationSkill;
import io.github.manasmods.tensura.ability.subclass.ISpatialStorage;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.data.disolving.ItemDissolving;
import io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.data.TensuraCustomData;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jetbrains.annotations.NotNull;

/**
 * The skill learns itself from Carnation: once Carnation's requirements are met, it copies
 * Carnation's tag and family data and then removes Carnation. It also implements ISpatialStorage
 * so the stomach mode can open a container backed by this instance's tag.
 */
public class HaritiSkill extends Skill implements ISpatialStorage {

    /**
     * Mode indices used by every switch below; getModes reports 10, so these ten values 0 to 9 are
     * the modes the cycle can reach, and a new mode needs a new index and a higher count.
     */
    private static final int MODE_ROYAL_PREDATION = 0;
    private static final int MODE_ROYAL_STOMACH = 1;
    private static final int MODE_ABSOLUTE_ISOLATION = 2;
    private static final int MODE_ROYAL_FAMILY_SHARE = 3;
    private static final int MODE_BIND_BLOODLINE = 4;
    private static final int MODE_ROYAL_RECALL = 5;
    private static final int MODE_GRANT_SKILL = 6;
    private static final int MODE_ROYAL_FAMILY_MANAGEMENT = 7;
    private static final int MODE_DEVOURING_INHERITANCE = 8;
    private static final int MODE_KINGS_MAW = 9;

    /**
     * Instance-tag key for stored essence, a double that storeEssence caps at 2,000,000, King's
     * Maw and kills add to, and Devouring Inheritance draws down.
     */
    private static final String TAG_ESSENCE = "TensuraCustom.Hariti.StoredEssence";
    /**
     * Instance-tag key for the position in the sorted grant candidate list; it is read through
     * floorMod, so a stale value larger than the list still picks a valid entry.
     */
    private static final String TAG_GRANT_INDEX = "TensuraCustom.Hariti.GrantIndex";
    /**
     * The two hunger keys are written on the target's persistent data, not on the skill instance:
     * the owner UUID and the game time until which the mark holds.
     */
    private static final String TAG_HUNGER_OWNER = "TensuraCustom.Hariti.HungerOwner";
    private static final String TAG_HUNGER_UNTIL = "TensuraCustom.Hariti.HungerUntil";
    /**
     * Instance-tag compound that maps a member's UUID string to the game time at which that member
     * can be preserved from a lethal hit again.
     */
    private static final String TAG_KIN_COOLDOWNS = "TensuraCustom.Hariti.KinCooldowns";

    /**
     * Set on the player's persistent data only for the duration of the Carnation forget call in
     * onLearnSkill, so isConsumingCarnation can tell that removal apart from any other.
     */
    public static final String TAG_CONSUMING_CARNATION = "TensuraCustom.Hariti.ConsumingCarnation";

    /**
     * Each constructed object registers its own unlock and mastery listeners, so prerequisites are
     * re-checked whenever Carnation is unlocked or gains mastery.
     */
    public HaritiSkill() {
        super(SkillType.ULTIMATE);
        SkillEvents.UNLOCK_SKILL.register(this::onSkillUnlocked);
        SkillEvents.SKILL_MASTERY.register(this::onSkillMastery);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("trcustom", "textures/skill/ultimate/hariti.png");
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Must stay equal to the number of mode constants; nextMode and the mode switches rely on
        // indices 0 to 9.
        return 10;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean scrollUp) {
        // Cycling is delegated with the current count, so up and down scrolling wraps over the ten
        // modes.
        return TroverhaulSkillMath.cycleMode(currentMode, getModes(instance), scrollUp);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any index outside 0 to 9 falls back to the parent's id rather than throwing.
        return switch (mode) {
            case MODE_ROYAL_PREDATION -> "hariti.royal_predation";
            case MODE_ROYAL_STOMACH -> "hariti.royal_stomach";
            case MODE_ABSOLUTE_ISOLATION -> "hariti.absolute_isolation";
            case MODE_ROYAL_FAMILY_SHARE -> "hariti.royal_family_share";
            case MODE_BIND_BLOODLINE -> "hariti.bind_bloodline";
            case MODE_ROYAL_RECALL -> "hariti.royal_recall";
            case MODE_GRANT_SKILL -> "hariti.grant_skill";
            case MODE_ROYAL_FAMILY_MANAGEMENT -> "hariti.royal_family_management";
            case MODE_DEVOURING_INHERITANCE -> "hariti.devouring_inheritance";
            case MODE_KINGS_MAW -> "hariti.kings_maw";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int curMode) {
        // Same mapping as getModeId but to translatable display names; unknown indices defer to
        // the parent.
        return switch (curMode) {
            case MODE_ROYAL_PREDATION -> Component.translatable("trcustom.skill.hariti.mode.royal_predation");
            case MODE_ROYAL_STOMACH -> Component.translatable("trcustom.skill.hariti.mode.royal_stomach");
            case MODE_ABSOLUTE_ISOLATION -> Component.translatable("trcustom.skill.hariti.mode.absolute_isolation");
            case MODE_ROYAL_FAMILY_SHARE -> Component.translatable("trcustom.skill.hariti.mode.royal_family_share");
            case MODE_BIND_BLOODLINE -> Component.translatable("trcustom.skill.hariti.mode.bind_bloodline");
            case MODE_ROYAL_RECALL -> Component.translatable("trcustom.skill.hariti.mode.royal_recall");
            case MODE_GRANT_SKILL -> Component.translatable("trcustom.skill.hariti.mode.grant_skill");
            case MODE_ROYAL_FAMILY_MANAGEMENT -> Component.translatable("trcustom.skill.hariti.mode.royal_family_management");
            case MODE_DEVOURING_INHERITANCE -> Component.translatable("trcustom.skill.hariti.mode.devouring_inheritance");
            case MODE_KINGS_MAW -> Component.translatable("trcustom.skill.hariti.mode.kings_maw");
            default -> super.getModeName(instance, curMode);
        };
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("trcustom.skill.hariti");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("trcustom.skill.hariti.description");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return SkillDefaults.HARITI_LEARN_COST;
    }

    @Override
    public double getObtainingEpCost() {
        return SkillDefaults.HARITI_OBTAINING_EP_COST;
    }

    /**
     * Uses the larger of the incoming EP and the current max EP, so the EP part passes if either
     * reaches the cost; a null skill storage fails the check outright.
     */
    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        return storage != null && hasHaritiRequirements(entity, storage, Math.max(newEP, EnergyHelper.getMaxEP(entity)));
    }

    @Override
    public int getMaxMastery() {
        return SkillDefaults.HARITI_MAX_MASTERY;
    }

    /**
     * Toggling matters beyond activation: getActiveHariti filters on isToggled, so the family bond
     * tick, damage and death hooks only act while the skill is toggled on.
     */
    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Sneaking in predation mode only cycles the block mode in royalPredation, so that press skips
     * the cooldown.
     */
    @Override
    public boolean canIgnoreCoolDown(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return mode == MODE_ROYAL_PREDATION && entity.isShiftKeyDown();
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // The stomach and management modes cost nothing here. The other handlers pass the same
        // SkillDefaults constants to spend directly.
        return switch (mode) {
            case MODE_ROYAL_PREDATION -> SkillDefaults.HARITI_PREDATION_COST;
            case MODE_ABSOLUTE_ISOLATION -> SkillDefaults.HARITI_ISOLATION_COST;
            case MODE_ROYAL_FAMILY_SHARE -> SkillDefaults.HARITI_FAMILY_SHARE_COST;
            case MODE_BIND_BLOODLINE -> SkillDefaults.HARITI_FAMILY_BIND_COST;
            case MODE_ROYAL_RECALL -> SkillDefaults.HARITI_FAMILY_RECALL_COST;
            case MODE_GRANT_SKILL -> SkillDefaults.HARITI_GRANT_SKILL_COST;
            case MODE_DEVOURING_INHERITANCE -> SkillDefaults.HARITI_DEVOURING_INHERITANCE_COST;
            case MODE_KINGS_MAW -> SkillDefaults.HARITI_KINGS_MAW_COST;
            // Stomach and management modes fall to this default along with any unknown index.
            default -> 0.0D;
        };
    }

    @Override
    public boolean canScroll(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Only these two modes react to scrolling; onScroll assumes this filter and ignores the
        // rest.
        return mode == MODE_ROYAL_PREDATION || mode == MODE_GRANT_SKILL;
    }

    @Override
    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
        if (mode == MODE_ROYAL_PREDATION) {
            scrollRoyalPredationRange(instance, entity, delta);
        } else if (mode == MODE_GRANT_SKILL && entity instanceof ServerPlayer player) {
            scrollGrantSkill(instance, player, delta);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int wholeHoldTick, int mode) {
        if (mode != MODE_ROYAL_PREDATION || entity.isShiftKeyDown()) {
            return false;
        }
        CompoundTag tag = instance.getOrCreateTag();
        // An absent range reads as 0.0, which is below the minimum, so a fresh instance starts at
        // the full predation range.
        if (tag.getDouble("range") < SkillDefaults.HARITI_PREDATION_MIN_RANGE) {
            tag.putDouble("range", SkillDefaults.HARITI_PREDATION_RANGE);
        }
        // Awards one mastery point every masteryHoldTick ticks of continuous holding; the > 0 test
        // skips tick 0, where the modulo is also 0.
        if (wholeHoldTick % BASE_CONFIG.Mastery.masteryHoldTick == 0 && wholeHoldTick > 0) {
            instance.addMasteryPoint(entity);
        }
        // Aura cost first, magicule cost second; the magicule cost here is HARITI_PREDATION_COST
        // from getMagiculeCost.
        Pair<Double, Double> cost = Pair.of(this.getAuraCost(entity, instance, mode), this.getMagiculeCost(entity, instance, mode));
        // A mist projectile is spawned on every held tick, using the range and block mode stored
        // in the tag so scroll and sneak-press choices take effect immediately.
        PredatorMistProjectile.spawnPredationMist(MiscEntityTypes.GLUTTONY_MIST.get(), entity, instance, mode, 10.0F, cost, (float) tag.getDouble("range"), tag.getInt("blockMode"), true);
        // Sound plays only on every third tick, with pitch randomised between 0.8 and 1.2.
        if (wholeHoldTick % 3 == 0) {
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.PREDATION.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.8F + entity.getRandom().nextFloat() * 0.4F);
        }
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Every handler below expects a Player, so presses from other living entities do nothing.
        if (!(entity instanceof Player player)) {
            return;
        }
        switch (mode) {
            case MODE_ROYAL_PREDATION -> royalPredation(instance, player);
            case MODE_ROYAL_STOMACH -> openSpatialStorage(player, instance);
            case MODE_ABSOLUTE_ISOLATION -> absoluteIsolation(instance, player, mode);
            case MODE_ROYAL_FAMILY_SHARE -> royalFamilyShare(instance, player, mode);
            case MODE_BIND_BLOODLINE -> bindBloodline(instance, player, mode);
            case MODE_ROYAL_RECALL -> royalRecall(instance, player, mode);
            case MODE_GRANT_SKILL -> grantSkill(instance, player, mode);
            case MODE_ROYAL_FAMILY_MANAGEMENT -> {
                // Family management is opened only on the server side, where the player is a
                // ServerPlayer.
                if (player instanceof ServerPlayer serverPlayer) {
                    CarnationSkill.openFamilyManagement(serverPlayer, instance);
                }
            }
            case MODE_DEVOURING_INHERITANCE -> devouringInheritance(instance, player, mode);
            case MODE_KINGS_MAW -> kingsMaw(instance, player, mode);
            default -> {
            }
        }
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        if (instance.getMastery() < 0 || !(entity instanceof Player player)) {
            return;
        }
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage != null) {
            Optional<ManasSkillInstance> carnation = storage.getSkill(SkillRegistry.CARNATION.get());
            // The copy must happen before forgetting, otherwise Carnation's tag and family data
            // would be gone when Hariti tries to inherit them.
            carnation.ifPresent(source -> copySkillRoot(source, instance));
            if (carnation.isPresent()) {
                // The flag brackets the forget call and is removed in finally, so it cannot stay
                // set on the player even if forgetSkill throws.
                player.getPersistentData().putBoolean(TAG_CONSUMING_CARNATION, true);
                try {
                    storage.forgetSkill(carnation.get(), Component.empty());
                } finally {
                    player.getPersistentData().remove(TAG_CONSUMING_CARNATION);
                }
            }
        }
        // Adds water and lava capacity; onForgetSkill subtracts the same amounts under the same
        // mastery guard, keeping the two symmetric.
        addFluidCapacity(entity);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        if (instance.getMastery() < 0) {
            return;
        }
        removeFluidCapacity(entity);
    }

    private EventResult onSkillUnlocked(ManasSkillInstance unlocked, LivingEntity living, Changeable<MutableComponent> message) {
        // Carnation unlocking may complete the requirements, so learning is attempted; the event
        // is always passed and never cancelled.
        if (isHaritiPrerequisite(unlocked)) {
            tryLearnFromRequirements(living);
        }
        return EventResult.pass();
    }

    private EventResult onSkillMastery(ManasSkillInstance mastered, LivingEntity living, Changeable<Double> mastery) {
        // Mastery gains on Carnation can satisfy the mastered requirement, so the learn attempt is
        // repeated here too.
        if (isHaritiPrerequisite(mastered)) {
            tryLearnFromRequirements(living);
        }
        return EventResult.pass();
    }

    private static boolean isHaritiPrerequisite(ManasSkillInstance instance) {
        // Carnation is the only skill whose unlock or mastery triggers a learn attempt; a null
        // instance is not a prerequisite.
        return instance != null && instance.getSkill() == SkillRegistry.CARNATION.get();
    }

    /**
     * Returns false for non-players, a null storage, a player who already has Hariti, unmet
     * requirements, or no Carnation; otherwise creates an instance, seeds it with Carnation's tag
     * and family, and returns whether learning succeeded.
     */
    public static boolean tryLearnFromRequirements(LivingEntity living) {
        if (!(living instanceof Player player)) {
            return false;
        }
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null || storage.getSkill(TrCustomOverhaulSkills.HARITI.get()).isPresent()) {
            return false;
        }
        if (!hasHaritiRequirements(player, storage, EnergyHelper.getMaxEP(player))) {
            return false;
        }
        Optional<ManasSkillInstance> carnation = storage.getSkill(SkillRegistry.CARNATION.get());
        if (carnation.isEmpty()) {
            return false;
        }
        HaritiSkill hariti = TrCustomOverhaulSkills.HARITI.get();
        ManasSkillInstance instance = hariti.createLearningInstance(player);
        copySkillRoot(carnation.get(), instance);
        return SkillHelper.learnSkill(player, instance);
    }

    /**
     * Lets other code recognise the removal of Carnation that happens inside onLearnSkill; it
     * checks both the removed skill and the temporary flag.
     */
    public static boolean isConsumingCarnation(LivingEntity entity, ManasSkillInstance removed) {
        return entity instanceof Player
                && removed != null
                && removed.getSkill() == SkillRegistry.CARNATION.get()
                && entity.getPersistentData().getBoolean(TAG_CONSUMING_CARNATION);
    }

    /**
     * Every condition must hold: EP at least the obtaining cost, Carnation mastered, enough family
     * members, enough recorded shared victories, and the player being a true demon lord or true
     * hero. Without Carnation each map falls back to a failing value (true, 0, 0L).
     */
    private static boolean hasHaritiRequirements(Player player, SkillStorage storage, double newEP) {
        Optional<ManasSkillInstance> carnation = storage.getSkill(SkillRegistry.CARNATION.get());
        if (newEP < SkillDefaults.HARITI_OBTAINING_EP_COST
                || carnation.map(instance -> !instance.isMastered(player)).orElse(true)
                || carnation.map(instance -> FamilyData.members(instance).size()).orElse(0) < SkillDefaults.HARITI_REQUIRED_FAMILY_MEMBERS
                || carnation.map(instance -> TrCustomUltimateEvolutionProgress.count(instance, TrCustomUltimateEvolutionProgress.HARITI_SHARED_VICTORIES)).orElse(0L) < SkillDefaults.HARITI_REQUIRED_SHARED_VICTORIES) {
            return false;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        return existence.isTrueDemonLord() || existence.isTrueHero();
    }

    /**
     * Each source key is deep-copied into the target, overwriting same-named target keys while
     * keeping target keys the source lacks; family data is copied separately and the target is
     * marked dirty so the change is saved.
     */
    private static void copySkillRoot(ManasSkillInstance source, ManasSkillInstance target) {
        CompoundTag sourceTag = source.getOrCreateTag();
        CompoundTag targetTag = target.getOrCreateTag();
        for (String key : sourceTag.getAllKeys()) {
            Tag value = sourceTag.get(key);
            if (value != null) {
                targetTag.put(key, value.copy());
            }
        }
        FamilyData.copyTo(source, target);
        target.markDirty();
    }

    /**
     * Clamps the range between the minimum and the full predation range; an unset range counts as
     * the maximum, so scrolling down from it lowers the value by delta, for example full range 10
     * with delta -1 gives 9.
     */
    private void scrollRoyalPredationRange(ManasSkillInstance instance, LivingEntity entity, double delta) {
        CompoundTag tag = instance.getOrCreateTag();
        double current = tag.getDouble("range");
        if (current < SkillDefaults.HARITI_PREDATION_MIN_RANGE) {
            current = SkillDefaults.HARITI_PREDATION_RANGE;
        }
        double next = Math.max(SkillDefaults.HARITI_PREDATION_MIN_RANGE, Math.min(SkillDefaults.HARITI_PREDATION_RANGE, current + delta));
        // Writes, messages and marks dirty only on a real change, so scrolling past either bound
        // stays silent.
        if (current != next) {
            tag.putDouble("range", next);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("tensura.skill.range", next).setStyle(Style.EMPTY.withColor(ChatFormatting.DARK_AQUA)), true);
            }
            instance.markDirty();
        }
    }

    /**
     * Only the sign of delta matters: each scroll moves one step, wrapping with floorMod, so index
     * 0 with a negative delta and five candidates gives floorMod(-1, 5) = 4.
     */
    private void scrollGrantSkill(ManasSkillInstance instance, ServerPlayer player, double delta) {
        // The list is rebuilt and re-sorted on every scroll, so the stored index points at a
        // position, and learning or losing skills can shift which skill it names.
        List<ManasSkillInstance> candidates = grantCandidates(player);
        if (candidates.isEmpty()) {
            player.displayClientMessage(Component.translatable("trcustom.skill.hariti.no_grant_skill").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        int direction = delta < 0 ? -1 : 1;
        int next = Math.floorMod(instance.getOrCreateTag().getInt(TAG_GRANT_INDEX) + direction, candidates.size());
        instance.getOrCreateTag().putInt(TAG_GRANT_INDEX, next);
        instance.markDirty();
        player.displayClientMessage(Component.translatable("trcustom.skill.hariti.selected_grant", candidates.get(next).getChatDisplayName(true)).withStyle(ChatFormatting.DARK_AQUA), true);
    }

    /**
     * Pressing resets the mist counter in the tag; the actual predation happens in onHeld while
     * the key is held.
     */
    private void royalPredation(ManasSkillInstance instance, Player player) {
        CompoundTag tag = instance.getOrCreateTag();
        tag.putInt("Mist", 0);
        if (player.isShiftKeyDown()) {
            cycleBlockMode(tag, player);
        }
        instance.markDirty();
    }

    /**
     * Steps the block mode 1, 2, 3, 4 and back to 1; an unset value 0 or any unknown value goes to
     * 1. Each message names the mode just switched to, for example from 1 the mode becomes 2 and
     * the "blocks" message is shown.
     */
    private void cycleBlockMode(CompoundTag tag, Player player) {
        int nextMode;
        Component message;
        switch (tag.getInt("blockMode")) {
            case 1 -> {
                nextMode = 2;
                message = Component.translatable("tensura.skill.predator.block_mode.blocks", this.getName());
            }
            case 2 -> {
                nextMode = 3;
                message = Component.translatable("tensura.skill.predator.block_mode.fluid", this.getName());
            }
            case 3 -> {
                nextMode = 4;
                message = Component.translatable("tensura.skill.predator.block_mode.all", this.getName());
            }
            default -> {
                nextMode = 1;
                message = Component.translatable("tensura.skill.predator.block_mode.none", this.getName());
            }
        }
        tag.putInt("blockMode", nextMode);
        player.displayClientMessage(message.copy().setStyle(Style.EMPTY.withColor(ChatFormatting.DARK_AQUA)), true);
    }

    /**
     * With an item in the main hand the press dissolves one of it into magicule and health; with
     * an empty hand it removes harmful effects from the looked-at entity within 8 blocks, or from
     * the player if none.
     */
    private void absoluteIsolation(ManasSkillInstance instance, Player player, int mode) {
        ItemStack stack = player.getMainHandItem();
        if (!stack.isEmpty()) {
            // Items without an item-dissolving entry are rejected before any magicule is spent.
            Optional<ItemDissolving> data = dissolvingData(player, stack);
            if (data.isEmpty()) {
                player.sendSystemMessage(Component.translatable("tensura.ability.activation_failed.item").withStyle(ChatFormatting.RED));
                return;
            }
            // Every handler treats a true result from spend as a refusal and stops before any
            // effect is applied.
            if (TroverhaulUniqueSkillSupport.spend(player, SkillDefaults.HARITI_ISOLATION_COST)) {
                return;
            }
            dissolveItem(instance, player, stack, data.get());
            // Item dissolving gives a 20-tick cooldown once mastered and 45 otherwise.
            instance.setCoolDown(instance.isMastered(player) ? 20 : 45, mode);
            return;
        }

        LivingEntity target = TroverhaulUniqueSkillSupport.target(player, 8.0D, false);
        LivingEntity affected = target != null ? target : player;
        // Checked before spending, so a press with nothing to cleanse costs nothing.
        if (!hasHarmfulEffects(affected)) {
            player.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_isolation_target").withStyle(ChatFormatting.GRAY));
            return;
        }
        if (TroverhaulUniqueSkillSupport.spend(player, SkillDefaults.HARITI_ISOLATION_COST)) {
            return;
        }
        // Cooldown, mastery and feedback follow only when removeHarmfulEffects reports a change.
        if (removeHarmfulEffects(affected)) {
            emitIsolationParticles(affected);
            player.swing(InteractionHand.MAIN_HAND, true);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), TensuraSoundEvents.GENERIC_HEAL.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
            instance.setCoolDown(instance.isMastered(player) ? 20 : 40, mode);
            TroverhaulUniqueSkillSupport.mastery(instance, player, 10);
        }
    }

    /**
     * Linear scan of the item-dissolving data registry for the first entry whose item id matches
     * the held item.
     */
    private Optional<ItemDissolving> dissolvingData(Player player, ItemStack stack) {
        Registry<ItemDissolving> registry = player.level().registryAccess().registryOrThrow(TensuraCustomData.ITEM_DISSOLVING);
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return registry.stream().filter(dissolving -> dissolving.item().equals(itemId)).findFirst();
    }

    /**
     * Grants the entry's magicule and, if positive, its health, applies slime-core handling,
     * records the item as used for stats and advancements on the server, then consumes exactly one
     * item from the stack.
     */
    private void dissolveItem(ManasSkillInstance instance, Player player, ItemStack stack, ItemDissolving data) {
        EnergyHelper.gainMagicule(player, data.magicule(), EnergyHelper.GainType.NORMAL);
        if (data.health() > 0.0D) {
            player.heal((float) data.health());
        }
        AbsorbDissolveSkill.applySlimeCore(player, stack);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.awardStat(Stats.ITEM_USED.get(stack.getItem()));
            CriteriaTriggers.CONSUME_ITEM.trigger(serverPlayer, stack);
        }
        stack.shrink(1);
        player.swing(InteractionHand.MAIN_HAND, true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), TensuraSoundEvents.EATER.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
        TroverhaulUniqueSkillSupport.mastery(instance, player, 5);
    }

    /**
     * Counts a nonzero severance amount from the effect storage as harmful, in addition to any
     * active vanilla effect in the harmful category.
     */
    private static boolean hasHarmfulEffects(LivingEntity entity) {
        if (TensuraStorages.getEffectFrom(entity).getSeveranceAmount() > 0.0F) {
            return true;
        }
        return entity.getActiveEffects().stream().anyMatch(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL);
    }

    /**
     * Returns true if severance was nonzero or any harmful effect was actually removed; severance
     * is reset and marked dirty on every call.
     */
    private static boolean removeHarmfulEffects(LivingEntity entity) {
        IEffect effect = TensuraStorages.getEffectFrom(entity);
        boolean changed = effect.getSeveranceAmount() > 0.0F;
        effect.setSeveranceAmount(0.0F);
        effect.markDirty();

        // Harmful effects are collected into a list first so that removeEffect does not change the
        // active-effect collection while it is being streamed.
        List<Holder<MobEffect>> harmful = entity.getActiveEffects().stream()
                .filter(active -> active.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                .map(MobEffectInstance::getEffect)
                .toList();
        for (Holder<MobEffect> holder : harmful) {
            changed |= entity.removeEffect(holder);
        }
        return changed;
    }

    private void emitIsolationParticles(LivingEntity affected) {
        // Particles are sent only from the server level; on the client nothing is emitted.
        if (affected.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SOUL, affected.getX(), affected.getY() + affected.getBbHeight() * 0.6D, affected.getZ(), 24, 0.35D, 0.35D, 0.35D, 0.02D);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, affected.getX(), affected.getY() + affected.getBbHeight() * 0.5D, affected.getZ(), 20, 0.5D, 0.5D, 0.5D, 0.03D);
        }
    }

    /**
     * Heals, restores spiritual health and magicule, and buffs every living family member within
     * 96 blocks plus the owner; mastered values are 12 health, 800 spiritual, 700 magicule and
     * amplifier 1, against 8, 400, 450 and 0.
     */
    private void royalFamilyShare(ManasSkillInstance instance, Player player, int mode) {
        if (!(player instanceof ServerPlayer owner)) {
            return;
        }
        // The owner is included while alive, so this list is empty only when the owner is dead.
        List<LivingEntity> members = nearbyFamily(owner, instance, 96.0D, true);
        if (members.isEmpty()) {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_family_target").withStyle(ChatFormatting.GRAY));
            return;
        }
        if (TroverhaulUniqueSkillSupport.spend(owner, SkillDefaults.HARITI_FAMILY_SHARE_COST)) {
            return;
        }
        int affected = 0;
        for (LivingEntity member : members) {
            member.heal(instance.isMastered(owner) ? 12.0F : 8.0F);
            healSpiritualHealth(member, instance.isMastered(owner) ? 800.0D : 400.0D);
            EnergyHelper.gainMagicule(member, instance.isMastered(owner) ? 700.0D : 450.0D, EnergyHelper.GainType.NORMAL);
            member.addEffect(new MobEffectInstance(TensuraMobEffects.INSTANT_REGENERATION.get(), 500, instance.isMastered(owner) ? 1 : 0, false, true, true));
            member.addEffect(new MobEffectInstance(TensuraMobEffects.ALLY_BOOST.get(), 500, instance.isMastered(owner) ? 1 : 0, false, true, true));
            // Haki coat is fixed at amplifier 0 for 240 ticks regardless of mastery, unlike the
            // two 500-tick effects above.
            member.addEffect(new MobEffectInstance(TensuraMobEffects.HAKI_COAT.get(), 240, 0, false, true, true));
            affected++;
        }
        owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.shared", affected).withStyle(ChatFormatting.LIGHT_PURPLE));
        instance.setCoolDown(instance.isMastered(owner) ? 45 : 90, mode);
        TroverhaulUniqueSkillSupport.mastery(instance, owner, 20);
    }

    /**
     * Binds the looked-at entity within 16 blocks into the family, but only if it is a permanent
     * subordinate of this player; cooldown is 10 ticks mastered and 15 otherwise.
     */
    private void bindBloodline(ManasSkillInstance instance, Player player, int mode) {
        LivingEntity target = TroverhaulUniqueSkillSupport.target(player, 16.0D, true);
        if (target == null || target == player || !isPermanentSubordinate(player, target)) {
            player.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_permanent_subordinate").withStyle(ChatFormatting.GRAY));
            return;
        }
        // Magicule is spent before bindFamilyMember runs, so its refusal is reported after
        // payment.
        if (TroverhaulUniqueSkillSupport.spend(player, SkillDefaults.HARITI_FAMILY_BIND_COST)) {
            return;
        }
        if (!CarnationSkill.bindFamilyMember(instance, player, target)) {
            player.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_permanent_subordinate").withStyle(ChatFormatting.GRAY));
            return;
        }
        player.sendSystemMessage(Component.translatable("trcustom.skill.hariti.bound", target.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE));
        instance.setCoolDown(instance.isMastered(player) ? 10 : 15, mode);
        TroverhaulUniqueSkillSupport.mastery(instance, player, 8);
    }

    /**
     * True only when the target is a subordinate, its permanent owner is this player, and it has
     * neither a temporary owner nor a summoner, which rules out summoned or temporarily controlled
     * entities.
     */
    private boolean isPermanentSubordinate(Player owner, LivingEntity target) {
        if (!SubordinateHelper.isSubordinate(owner, target)) {
            return false;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        UUID permanentOwner = existence.getPermanentOwner();
        return owner.getUUID().equals(permanentOwner)
                && existence.getTemporaryOwner() == null
                && existence.getSummoner() == null;
    }

    /**
     * Sneaking opens a teleport screen listing online family players, with no cost or cooldown;
     * otherwise mob family members are teleported to the owner.
     */
    private void royalRecall(ManasSkillInstance instance, Player player, int mode) {
        if (!(player instanceof ServerPlayer owner)) {
            return;
        }
        if (owner.isShiftKeyDown()) {
            List<OpenFamilyTeleportScreenPacket.FamilyPlayer> players = CarnationSkill.onlineFamilyPlayers(owner, instance);
            if (players.isEmpty()) {
                owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_online_family_players").withStyle(ChatFormatting.GRAY));
                return;
            }
            ModNetwork.sendTo(new OpenFamilyTeleportScreenPacket(players), owner);
            return;
        }

        // Counting first avoids spending magicule when there is nothing to teleport.
        if (CarnationSkill.countTeleportableMobFamily(owner, instance) <= 0) {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_mob_family").withStyle(ChatFormatting.GRAY));
            return;
        }
        if (TroverhaulUniqueSkillSupport.spend(owner, SkillDefaults.HARITI_FAMILY_RECALL_COST)) {
            return;
        }
        int count = CarnationSkill.teleportMobFamilyToOwner(owner, instance);
        if (count <= 0) {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_mob_family").withStyle(ChatFormatting.GRAY));
            return;
        }
        owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.teleported_mobs", count).withStyle(ChatFormatting.LIGHT_PURPLE));
        instance.setCoolDown(instance.isMastered(owner) ? 35 : 75, mode);
        // Mastery scales with the number teleported, at least 1, so recalling five mobs awards 5.
        TroverhaulUniqueSkillSupport.mastery(instance, owner, Math.max(1, count));
    }

    /**
     * Teaches the selected candidate skill to a family player, requiring Hariti mastery, a known
     * target and that the target lacks the skill; both sides must afford their share before
     * anything is spent.
     */
    private void grantSkill(ManasSkillInstance instance, Player player, int mode) {
        if (!(player instanceof ServerPlayer owner)) {
            return;
        }
        if (!instance.isMastered(owner)) {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.mastery_required").withStyle(ChatFormatting.RED));
            return;
        }
        List<ManasSkillInstance> candidates = grantCandidates(owner);
        if (candidates.isEmpty()) {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_grant_skill").withStyle(ChatFormatting.GRAY));
            return;
        }

        ServerPlayer target = grantTarget(owner, instance);
        if (target == null) {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_online_family_players").withStyle(ChatFormatting.GRAY));
            return;
        }

        // floorMod keeps a stored index valid after the candidate list shrank, for example index 7
        // with 5 candidates selects entry 2.
        ManasSkillInstance selected = candidates.get(Math.floorMod(instance.getOrCreateTag().getInt(TAG_GRANT_INDEX), candidates.size()));
        SkillStorage targetStorage = SkillAPI.getSkillsFrom(target);
        if (targetStorage == null || targetStorage.getSkill(selected.getSkill()).isPresent()) {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.grant_failed", selected.getChatDisplayName(true), target.getDisplayName()).withStyle(ChatFormatting.GRAY));
            return;
        }

        // The owner pays two thirds of the acquiring cost, the receiver one third.
        double baseCost = grantBaseCost(selected);
        // For a base cost of 30,000 the owner pays 20,000 and the target 10,000.
        double ownerCost = baseCost * (2.0D / 3.0D);
        double targetCost = baseCost * (1.0D / 3.0D);
        if (!hasMagicule(owner, ownerCost)) {
            owner.displayClientMessage(Component.translatable("tensura.skill.lack_magicule").withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!hasMagicule(target, targetCost)) {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.grant_target_cost", target.getDisplayName()).withStyle(ChatFormatting.GRAY));
            return;
        }

        // Magicule is deducted from both only after learning succeeds, so a failed learn costs
        // nothing; the cooldown is a fixed 45 ticks regardless of mastery.
        if (SkillHelper.learnSkill(target, selected.getSkill())) {
            spendMagicule(owner, ownerCost);
            spendMagicule(target, targetCost);
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.granted", selected.getChatDisplayName(true), target.getDisplayName()).withStyle(ChatFormatting.GOLD));
            target.sendSystemMessage(Component.translatable("trcustom.skill.hariti.granted_received", selected.getChatDisplayName(true), owner.getDisplayName()).withStyle(ChatFormatting.GOLD));
            instance.setCoolDown(45, mode);
        } else {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.grant_failed", selected.getChatDisplayName(true), target.getDisplayName()).withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Returns the owner's grantable learned skills sorted by id string, giving scroll and grant
     * the same stable order; a null id sorts as an empty string, ahead of every other.
     */
    private List<ManasSkillInstance> grantCandidates(ServerPlayer owner) {
        SkillStorage storage = SkillAPI.getSkillsFrom(owner);
        if (storage == null) {
            return List.of();
        }
        return storage.getLearnedSkills().stream()
                .filter(this::isGrantableSkill)
                .sorted(Comparator.comparing(instance -> {
                    ResourceLocation id = instance.getSkillId();
                    return id == null ? "" : id.toString();
                }))
                .toList();
    }

    /**
     * Rejects null, temporary and removal-scheduled skills (removeTime other than -1), this skill,
     * Heracles, Carnation, Family, any ultimate-type skill and any NullificationSkill.
     */
    private boolean isGrantableSkill(ManasSkillInstance instance) {
        if (instance == null || instance.getSkill() == null || instance.isTemporarySkill() || instance.getRemoveTime() != -1) {
            return false;
        }
        ManasSkill skill = instance.getSkill();
        if (skill == TrCustomOverhaulSkills.HARITI.get()
                || skill == TrCustomSkills.HERACLES.get()
                || skill == SkillRegistry.CARNATION.get()
                || skill == SkillRegistry.FAMILY.get()
                || (skill instanceof Skill tensuraSkill && tensuraSkill.getType() == SkillType.ULTIMATE)
                || skill instanceof NullificationSkill) {
            return false;
        }
        ResourceLocation id = instance.getSkillId();
        // Also rejects any skill whose id contains "nullification", ignoring case, even if it is
        // not a NullificationSkill subclass.
        String idText = id == null ? "" : id.toString().toLowerCase(Locale.ROOT);
        return !idText.contains("nullification");
    }

    /**
     * Prefers the family player the owner looks at within 16 blocks; otherwise picks the single
     * online family player other than the owner, and returns null when there are none or more than
     * one.
     */
    private ServerPlayer grantTarget(ServerPlayer owner, ManasSkillInstance instance) {
        LivingEntity looked = TroverhaulUniqueSkillSupport.target(owner, 16.0D, true);
        if (looked instanceof ServerPlayer player
                && player != owner
                && FamilyData.isMember(instance, player.getUUID())) {
            return player;
        }

        MinecraftServer server = owner.getServer();
        if (server == null) {
            return null;
        }

        ServerPlayer only = null;
        for (ServerPlayer candidate : server.getPlayerList().getPlayers()) {
            if (candidate == owner || !FamilyData.isMember(instance, candidate.getUUID())) {
                continue;
            }
            // A second matching player makes the choice ambiguous, so the method gives up instead
            // of picking one.
            if (only != null) {
                return null;
            }
            only = candidate;
        }
        return only;
    }

    /**
     * Uses the skill's own acquiring magicule cost when it is a TensuraSkill, otherwise the
     * default grant cost; both are floored at zero so the split cost is never negative.
     */
    private double grantBaseCost(ManasSkillInstance instance) {
        if (instance.getSkill() instanceof TensuraSkill tensuraSkill) {
            return Math.max(0.0D, tensuraSkill.getAcquiringMagiculeCost(instance));
        }
        return Math.max(0.0D, SkillDefaults.HARITI_GRANT_SKILL_COST);
    }

    private boolean hasMagicule(ServerPlayer player, double cost) {
        // Zero cost or infinite materials always passes, matching spendMagicule, which then
        // deducts nothing.
        if (cost <= 0.0D || player.hasInfiniteMaterials()) {
            return true;
        }
        return TensuraPlayerCapability.getMagicule(player) >= cost;
    }

    private void spendMagicule(ServerPlayer player, double cost) {
        if (cost <= 0.0D || player.hasInfiniteMaterials()) {
            return;
        }
        // Deduction is floored at zero so magicule never goes negative.
        TensuraPlayerCapability.setMagicule(player, Math.max(0.0D, TensuraPlayerCapability.getMagicule(player) - cost));
    }

    /**
     * Spends stored essence on nearby family including the owner; it requires mastery, positive
     * essence and a successful magicule spend.
     */
    private void devouringInheritance(ManasSkillInstance instance, Player player, int mode) {
        if (!(player instanceof ServerPlayer owner)) {
            return;
        }
        if (!instance.isMastered(owner)) {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.mastery_required").withStyle(ChatFormatting.RED));
            return;
        }
        double essence = instance.getOrCreateTag().getDouble(TAG_ESSENCE);
        if (essence <= 0.0D) {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_essence").withStyle(ChatFormatting.GRAY));
            return;
        }
        List<LivingEntity> members = nearbyFamily(owner, instance, 96.0D, true);
        if (members.isEmpty()) {
            owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_family_target").withStyle(ChatFormatting.GRAY));
            return;
        }
        if (TroverhaulUniqueSkillSupport.spend(owner, SkillDefaults.HARITI_DEVOURING_INHERITANCE_COST)) {
            return;
        }

        // At most 100,000 essence is used per press, and recovery per member is a quarter of the
        // per-member share but at least 500: 40,000 essence over 4 members gives 2,500 each, while
        // 1,000 over 2 members gives 125, raised to 500.
        double consumed = Math.min(essence, 100_000.0D);
        double recovery = Math.max(500.0D, (consumed / Math.max(1, members.size())) * 0.25D);
        int affected = 0;
        for (LivingEntity member : members) {
            EnergyHelper.gainMagicule(member, recovery, EnergyHelper.GainType.NORMAL);
            healSpiritualHealth(member, recovery);
            // Heals half of max health but at most 16, so a 20-health member heals 10 and a
            // 100-health member heals 16.
            member.heal(Math.min(member.getMaxHealth() * 0.5F, 16.0F));
            member.addEffect(new MobEffectInstance(TensuraMobEffects.MAGICULE_REGENERATION.get(), 600, 2, false, true, true));
            member.addEffect(new MobEffectInstance(TensuraMobEffects.INSTANT_REGENERATION.get(), 400, 1, false, true, true));
            affected++;
        }
        // Only the consumed part is removed, so essence above 100,000 remains for later uses.
        instance.getOrCreateTag().putDouble(TAG_ESSENCE, Math.max(0.0D, essence - consumed));
        instance.markDirty();
        owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.devouring_inheritance", affected).withStyle(ChatFormatting.LIGHT_PURPLE));
        instance.setCoolDown(120, mode);
        // Mastery needs at least three members affected, and the owner counts toward that total.
        if (affected >= 3) {
            TroverhaulUniqueSkillSupport.mastery(instance, owner, 25);
        }
    }

    /**
     * Devours part of a target's health and spiritual health, turning the actual loss into stored
     * essence and marking the target with the owner's hunger; allies, subordinates and family are
     * refused before any cost.
     */
    private void kingsMaw(ManasSkillInstance instance, Player player, int mode) {
        LivingEntity target = TroverhaulUniqueSkillSupport.target(player, SkillDefaults.HARITI_KINGS_MAW_RANGE, false);
        if (target == null || target == player || !target.isAlive() || target.isRemoved()) {
            player.sendSystemMessage(Component.translatable("trcustom.skill.hariti.no_maw_target").withStyle(ChatFormatting.GRAY));
            return;
        }
        if (target.isAlliedTo(player) || SubordinateHelper.isSubordinate(player, target) || FamilyData.isMember(instance, target.getUUID())) {
            player.sendSystemMessage(Component.translatable("trcustom.skill.hariti.maw_protected_family", target.getDisplayName()).withStyle(ChatFormatting.RED));
            return;
        }
        if (TroverhaulUniqueSkillSupport.spend(player, SkillDefaults.HARITI_KINGS_MAW_COST)) {
            return;
        }

        DamageSource source = createSource(instance, player, TensuraDamageTypes.DEVOURED, mode);
        applySkillBypass(source);
        float healthBefore = target.getHealth();
        double spiritualBefore = TensuraStorages.getExistenceFrom(target).getSpiritualHealth();
        // Health damage is 30% of max health, 45% once mastered, but at least 12: a 100-health
        // target takes 30 unmastered, a 20-health target takes 12 instead of 6.
        float healthDamage = Math.max(12.0F, target.getMaxHealth() * (instance.isMastered(player) ? 0.45F : 0.30F));
        // Spiritual damage is 20% of max spiritual health, 35% mastered, with a floor of 500.
        float spiritualDamage = Math.max(500.0F, (float) target.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH) * (instance.isMastered(player) ? 0.35F : 0.20F));
        target.hurt(source, healthDamage);
        TensuraDamageHelper.directSpiritualHurt(target, player, source, spiritualDamage, 0.0F);

        // Essence comes from the measured drop, not the requested damage; current health is
        // clamped at zero so overkill does not count beyond what the target had.
        double healthTaken = Math.max(0.0D, healthBefore - Math.max(0.0F, target.getHealth()));
        double spiritTaken = Math.max(0.0D, spiritualBefore - TensuraStorages.getExistenceFrom(target).getSpiritualHealth());
        // Health lost weighs 100 per point and spiritual health 0.1: 30 health and 2,000 spirit
        // gives 3,000 + 200 = 3,200, and even a fully resisted hit stores 100.
        double essence = Math.max(100.0D, healthTaken * 100.0D + spiritTaken * 0.1D);
        storeEssence(instance, essence);
        markHunger(target, player.getUUID());

        TensuraParticleHelper.addServerParticlesAroundSelf(target, ParticleTypes.SOUL);
        TensuraParticleHelper.addServerParticlesAroundSelf(player, ParticleTypes.PORTAL);
        player.swing(InteractionHand.MAIN_HAND, true);
        player.sendSystemMessage(Component.translatable("trcustom.skill.hariti.maw_hit", target.getDisplayName(), Math.round(essence)).withStyle(ChatFormatting.DARK_PURPLE));
        TroverhaulUniqueSkillSupport.mastery(instance, player, 15);
        instance.setCoolDown(instance.isMastered(player) ? 25 : 45, mode);
    }

    /**
     * Marks the source as spiritual and raises its resistance bypass level to at least 2, keeping
     * any higher level already set; sources that are not Tensura sources are left unchanged.
     */
    private static void applySkillBypass(DamageSource source) {
        if (source instanceof TensuraDamageSource tensuraSource) {
            tensuraSource.tensura$setSpiritual();
            tensuraSource.tensura$setResistanceBypassLevel(Math.max(tensuraSource.tensura$getResistanceBypassLevel(), 2.0F));
        }
    }

    /**
     * Gives the owner and every living family member within 96 blocks short buffs plus small
     * spiritual health and magicule gains; the effects last 80 ticks, so they lapse unless this
     * runs again within that time.
     */
    public static void tickFamilyBond(ServerPlayer owner) {
        Optional<ManasSkillInstance> hariti = getActiveHariti(owner);
        if (hariti.isEmpty()) {
            return;
        }
        ManasSkillInstance instance = hariti.get();
        List<LivingEntity> members = nearbyFamily(owner, instance, 96.0D, true);
        for (LivingEntity member : members) {
            member.addEffect(new MobEffectInstance(TensuraMobEffects.ALLY_BOOST.get(), 80, instance.isMastered(owner) ? 1 : 0, false, false, true));
            member.addEffect(new MobEffectInstance(TensuraMobEffects.MAGICULE_REGENERATION.get(), 80, instance.isMastered(owner) ? 1 : 0, false, false, true));
            healSpiritualHealth(member, instance.isMastered(owner) ? 35.0D : 20.0D);
            EnergyHelper.gainMagicule(member, instance.isMastered(owner) ? 40.0D : 20.0D, EnergyHelper.GainType.NORMAL);
        }
    }

    /**
     * Runs two independent adjustments: a damage increase when the source entity belongs to a
     * Hariti owner, and a reduction plus lethal-hit preservation when the hurt entity does.
     */
    public static void handleIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        LivingEntity target = event.getEntity();

        // The source side resolves either an owner with Hariti active or a member linked to one;
        // the hurt entity receives that owner's hunger mark, refreshed for 600 ticks on every such
        // hit.
        if (event.getSource().getEntity() instanceof LivingEntity attacker && attacker != target) {
            Optional<OwnerLink> attackerOwner = resolveHaritiOwner(attacker);
            if (attackerOwner.isPresent()) {
                markHunger(target, attackerOwner.get().owner().getUUID());
                if (isHungerMarked(target, attackerOwner.get().owner().getUUID())) {
                    // The mark was just written for this owner, so the check passes and the hit is
                    // raised by 15%.
                    event.setAmount(event.getAmount() * 1.15F);
                }
            }
        }

        Optional<OwnerLink> targetOwner = resolveHaritiOwner(target);
        if (targetOwner.isEmpty()) {
            return;
        }
        OwnerLink link = targetOwner.get();
        // The owner is always at distance zero from itself, so owners and members near the owner
        // or another member take 15% less.
        if (isBloodlineRange(link.owner(), link.instance(), target, 96.0D)) {
            event.setAmount(event.getAmount() * 0.85F);
        }
        // Runs after the reduction, so the lethal check sees the reduced amount: 20 incoming
        // against 18 health becomes 17 and the member is not preserved.
        preserveKin(event, link.owner(), link.instance(), target);
    }

    /**
     * When a Hariti owner or a linked member kills something that is not the owner or a family
     * member, essence is stored and family near the body are rewarded.
     */
    public static void handleLivingDeath(LivingDeathEvent event) {
        LivingEntity defeated = event.getEntity();
        if (defeated.level().isClientSide || !(event.getSource().getEntity() instanceof LivingEntity killer)) {
            return;
        }
        Optional<OwnerLink> ownerLink = resolveHaritiOwner(killer);
        if (ownerLink.isEmpty()) {
            return;
        }
        ServerPlayer owner = ownerLink.get().owner();
        ManasSkillInstance instance = ownerLink.get().instance();
        // The kill counts only if the owner or the killer was within 128 blocks of the defeated
        // entity in the same level.
        if (defeated == owner || FamilyData.isMember(instance, defeated.getUUID()) || !nearKillRange(owner, killer, defeated, 128.0D)) {
            return;
        }

        // The reward is 3% of the defeated entity's EP with a floor of 100, so 50,000 EP gives
        // 1,500, which is also the spiritual heal and, for players, the EP gained.
        double reward = Math.max(100.0D, TroverhaulUniqueSkillSupport.ep(defeated) * 0.03D);
        storeEssence(instance, reward);
        int affected = 0;
        for (LivingEntity member : familyAround(owner, instance, defeated, 128.0D, true)) {
            member.addEffect(new MobEffectInstance(TensuraMobEffects.ALLY_BOOST.get(), 400, instance.isMastered(owner) ? 1 : 0, false, true, true));
            member.addEffect(new MobEffectInstance(TensuraMobEffects.INSTANT_REGENERATION.get(), 160, 0, false, true, true));
            healSpiritualHealth(member, reward);
            // Magicule gain is a quarter of the reward but at least 200, so a 1,500 reward gives
            // 375.
            EnergyHelper.gainMagicule(member, Math.max(200.0D, reward * 0.25D), EnergyHelper.GainType.NORMAL);
            if (member instanceof Player familyPlayer) {
                // Player members gain the reward on both total and current living EP.
                TensuraEPCapability.setLivingEP(familyPlayer, TensuraEPCapability.getEP(familyPlayer) + reward);
                TensuraEPCapability.setCurrentLivingEP(familyPlayer, TensuraEPCapability.getCurrentEP(familyPlayer) + reward);
            }
            affected++;
        }
        if (affected > 0) {
            TroverhaulUniqueSkillSupport.mastery(instance, owner, 10);
        }
    }

    // Keeps a family member at 1 health when a hit would kill it, once per cooldown per member.
    private static void preserveKin(LivingIncomingDamageEvent event, ServerPlayer owner, ManasSkillInstance instance, LivingEntity target) {
        // Acts only on a hit that would reach zero, that is amount at least current health, and
        // never on the owner, only on listed family members.
        if (event.getAmount() < target.getHealth() || target.getUUID().equals(owner.getUUID()) || !FamilyData.isMember(instance, target.getUUID())) {
            return;
        }
        if (!isBloodlineRange(owner, instance, target, 96.0D)) {
            return;
        }
        // Cooldowns are stored per member UUID as the game time when preservation is next allowed.
        long now = target.level().getGameTime();
        CompoundTag cooldowns = instance.getOrCreateTag().getCompound(TAG_KIN_COOLDOWNS);
        String key = target.getUUID().toString();
        if (cooldowns.getLong(key) > now) {
            return;
        }
        // The preservation cost is paid by the owner, not by the member being saved.
        if (TroverhaulUniqueSkillSupport.spend(owner, SkillDefaults.HARITI_KIN_PRESERVATION_COST)) {
            return;
        }

        // The amount becomes health minus 1, so a member at 10 health takes 9 and ends at 1.
        event.setAmount(Math.max(0.0F, target.getHealth() - 1.0F));
        target.setHealth(Math.max(1.0F, target.getHealth()));
        removeHarmfulEffects(target);
        target.addEffect(new MobEffectInstance(TensuraMobEffects.INSTANT_REGENERATION.get(), 300, 2, false, true, true));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.HAKI_COAT.get(), 300, 2, false, true, true));
        healSpiritualHealth(target, 1200.0D);
        // The member cannot be preserved again for 1,800 ticks.
        cooldowns.putLong(key, now + 1800L);
        // The compound is put back explicitly because reading an absent key returns a fresh tag
        // that is not attached to the instance.
        instance.getOrCreateTag().put(TAG_KIN_COOLDOWNS, cooldowns);
        instance.markDirty();
        owner.sendSystemMessage(Component.translatable("trcustom.skill.hariti.kin_preserved", target.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE));
        TroverhaulUniqueSkillSupport.mastery(instance, owner, 12);
    }

    /**
     * Squared distances avoid square roots; either the owner or the killer being close enough is
     * sufficient, each only within its own level.
     */
    private static boolean nearKillRange(ServerPlayer owner, LivingEntity killer, LivingEntity defeated, double range) {
        double rangeSqr = range * range;
        return (owner.level() == defeated.level() && owner.distanceToSqr(defeated) <= rangeSqr)
                || (killer.level() == defeated.level() && killer.distanceToSqr(defeated) <= rangeSqr);
    }

    /**
     * Overwrites any earlier owner's mark, so a target carries the hunger of one owner at a time,
     * lasting 600 ticks from now.
     */
    private static void markHunger(LivingEntity target, UUID ownerId) {
        CompoundTag tag = target.getPersistentData();
        tag.putUUID(TAG_HUNGER_OWNER, ownerId);
        tag.putLong(TAG_HUNGER_UNTIL, target.level().getGameTime() + 600L);
    }

    private static boolean isHungerMarked(LivingEntity target, UUID ownerId) {
        CompoundTag tag = target.getPersistentData();
        // The mark holds only for the same owner and up to and including the stored expiry tick.
        return tag.hasUUID(TAG_HUNGER_OWNER)
                && tag.getUUID(TAG_HUNGER_OWNER).equals(ownerId)
                && tag.getLong(TAG_HUNGER_UNTIL) >= target.level().getGameTime();
    }

    private static void storeEssence(ManasSkillInstance instance, double amount) {
        CompoundTag tag = instance.getOrCreateTag();
        // Essence is capped at 2,000,000: 1,999,900 stored plus 500 gives 2,000,000.
        tag.putDouble(TAG_ESSENCE, Math.min(2_000_000.0D, tag.getDouble(TAG_ESSENCE) + amount));
        instance.markDirty();
    }

    /**
     * Tries three sources in order: the entity itself as a server player with Hariti active, the
     * owner named by its Family skill, and finally its permanent owner if that player is online.
     * Each candidate owner must pass linkForOwner before it is returned.
     */
    private static Optional<OwnerLink> resolveHaritiOwner(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            Optional<ManasSkillInstance> self = getActiveHariti(player);
            if (self.isPresent()) {
                return Optional.of(new OwnerLink(player, self.get()));
            }
        }

        // A player whose own Hariti is not active falls through to here and can still be linked as
        // a member of another owner.
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        if (storage != null) {
            Optional<ManasSkillInstance> family = storage.getSkill(SkillRegistry.FAMILY.get());
            if (family.isPresent()) {
                ServerPlayer owner = FamilySkill.resolveOwner(entity, family.get());
                Optional<OwnerLink> link = linkForOwner(owner, entity.getUUID());
                if (link.isPresent()) {
                    return link;
                }
            }
        }

        MinecraftServer server = entity.getServer();
        if (server == null) {
            return Optional.empty();
        }
        UUID permanentOwner = TensuraStorages.getExistenceFrom(entity).getPermanentOwner();
        if (permanentOwner == null) {
            return Optional.empty();
        }
        return linkForOwner(server.getPlayerList().getPlayer(permanentOwner), entity.getUUID());
    }

    /**
     * Succeeds only when the owner is online, has Hariti active, and the member is either the
     * owner or listed in that Hariti's family data.
     */
    private static Optional<OwnerLink> linkForOwner(ServerPlayer owner, UUID memberId) {
        if (owner == null) {
            return Optional.empty();
        }
        Optional<ManasSkillInstance> hariti = getActiveHariti(owner);
        if (hariti.isEmpty()) {
            return Optional.empty();
        }
        if (!owner.getUUID().equals(memberId) && !FamilyData.isMember(hariti.get(), memberId)) {
            return Optional.empty();
        }
        return Optional.of(new OwnerLink(owner, hariti.get()));
    }

    /**
     * True when the owner is within range in the same level; otherwise true when the owner or any
     * other living family member is inside a box around the target inflated by at most 32 blocks,
     * so members away from the owner still qualify when grouped together.
     */
    private static boolean isBloodlineRange(ServerPlayer owner, ManasSkillInstance instance, LivingEntity target, double range) {
        if (owner.level() == target.level() && owner.distanceToSqr(target) <= range * range) {
            return true;
        }
        if (target.level() instanceof ServerLevel level) {
            AABB area = target.getBoundingBox().inflate(Math.min(32.0D, range));
            return !level.getEntitiesOfClass(LivingEntity.class, area, member ->
                    member != target
                            && member.isAlive()
                            && (member.getUUID().equals(owner.getUUID()) || FamilyData.isMember(instance, member.getUUID()))).isEmpty();
        }
        return false;
    }

    /**
     * The search box is a cube inflated by range, so members up to 96 blocks along each axis
     * count, further than a 96-block sphere; the owner, when alive and included, is always first.
     */
    private static List<LivingEntity> nearbyFamily(ServerPlayer owner, ManasSkillInstance instance, double range, boolean includeOwner) {
        List<LivingEntity> result = new ArrayList<>();
        if (includeOwner && owner.isAlive()) {
            result.add(owner);
        }
        result.addAll(owner.level().getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(range), entity ->
                entity != owner && entity.isAlive() && FamilyData.isMember(instance, entity.getUUID())));
        return result;
    }

    /**
     * Like nearbyFamily but centred on another entity: the owner is tested by true distance in the
     * same level, members by the cube around the center.
     */
    private static List<LivingEntity> familyAround(ServerPlayer owner, ManasSkillInstance instance, LivingEntity center, double range, boolean includeOwner) {
        List<LivingEntity> result = new ArrayList<>();
        if (includeOwner && owner.level() == center.level() && owner.distanceToSqr(center) <= range * range) {
            result.add(owner);
        }
        result.addAll(center.level().getEntitiesOfClass(LivingEntity.class, center.getBoundingBox().inflate(range), entity ->
                entity != owner && entity.isAlive() && FamilyData.isMember(instance, entity.getUUID())));
        return result;
    }

    /**
     * Adds to current spiritual health capped at the max-spiritual-health attribute; non-positive
     * amounts and entities with no positive maximum are left untouched.
     */
    private static void healSpiritualHealth(LivingEntity entity, double amount) {
        if (amount <= 0.0D) {
            return;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        double max = entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        if (max <= 0.0D) {
            return;
        }
        existence.setSpiritualHealth(Math.min(max, existence.getSpiritualHealth() + amount));
        existence.markDirty();
    }

    /**
     * Raises base water and lava capacity by the configured amounts, skipping any attribute the
     * entity does not have.
     */
    private static void addFluidCapacity(LivingEntity entity) {
        AttributeInstance water = entity.getAttribute(TensuraAttributes.WATER_CAPACITY);
        if (water != null) {
            water.setBaseValue(water.getBaseValue() + SkillDefaults.HARITI_WATER_CAPACITY);
        }
        AttributeInstance lava = entity.getAttribute(TensuraAttributes.LAVA_CAPACITY);
        if (lava != null) {
            lava.setBaseValue(lava.getBaseValue() + SkillDefaults.HARITI_LAVA_CAPACITY);
        }
    }

    /**
     * Lowers the same base values, floored at zero, then clamps stored water and lava points down
     * to the new capacity so they never exceed it.
     */
    private static void removeFluidCapacity(LivingEntity entity) {
        IAbility ability = TensuraStorages.getAbilityFrom(entity);
        AttributeInstance water = entity.getAttribute(TensuraAttributes.WATER_CAPACITY);
        if (water != null) {
            water.setBaseValue(Math.max(0.0D, water.getBaseValue() - SkillDefaults.HARITI_WATER_CAPACITY));
            ability.setWaterPoint(Math.min(water.getValue(), ability.getWaterPoint()));
            ability.markDirty();
        }
        AttributeInstance lava = entity.getAttribute(TensuraAttributes.LAVA_CAPACITY);
        if (lava != null) {
            lava.setBaseValue(Math.max(0.0D, lava.getBaseValue() - SkillDefaults.HARITI_LAVA_CAPACITY));
            ability.setLavaPoint(Math.min(lava.getValue(), ability.getLavaPoint()));
            ability.markDirty();
        }
    }

    /**
     * Returns the stored instance whether or not it is slotted, usable or toggled.
     */
    public static Optional<ManasSkillInstance> getStoredHariti(Player player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            return Optional.empty();
        }
        return storage.getSkill(TrCustomOverhaulSkills.HARITI.get());
    }

    /**
     * Narrows the stored instance to one the player can currently use and that sits in a skill
     * slot.
     */
    public static Optional<ManasSkillInstance> getHariti(Player player) {
        return getStoredHariti(player).filter(instance -> instance.getSkill() instanceof HaritiSkill skill
                && instance.canInteractSkill(player)
                && skill.isInSlot(player, instance));
    }

    /**
     * Adds the toggle requirement on top of getHariti; every passive hook resolves owners through
     * this.
     */
    private static Optional<ManasSkillInstance> getActiveHariti(ServerPlayer player) {
        return getHariti(player).filter(ManasSkillInstance::isToggled);
    }

    /**
     * Null-tolerant identity check: a null instance or skill compares against the registered
     * Hariti and yields false.
     */
    public static boolean isHaritiInstance(ManasSkillInstance instance) {
        ManasSkill skill = instance == null ? null : instance.getSkill();
        return skill == TrCustomOverhaulSkills.HARITI.get();
    }

    @Override
    public @NotNull SpatialStorageContainer getSpatialStorage(ManasSkillInstance instance, HolderLookup.Provider provider) {
        // Slot count and per-slot stack limit come from SkillDefaults, and contents are read from
        // the "SpatialStorage" list of compound tags.
        SpatialStorageContainer container = new HaritiSpatialStorageContainer(SkillDefaults.HARITI_ROYAL_STOMACH_SLOTS, SkillDefaults.HARITI_ROYAL_STOMACH_MAX_STACK);
        // A new container is built from the tag on every call.
        container.fromTag(instance.getOrCreateTag().getList("SpatialStorage", Tag.TAG_COMPOUND), provider);
        return container;
    }

    /**
     * Pairs an online owner with that owner's active Hariti instance so hooks can use both without
     * resolving again.
     */
    private record OwnerLink(ServerPlayer owner, ManasSkillInstance instance) {
    }
}
