/*
 * Implements an ultimate toggle skill with two pressed modes: a feast that cleanses harmful
 * effects and refills health, spiritual health and magicule on the user or an ally, and a cooking
 * mode that trades a random owned common skill for a random unowned extra skill. While the skill
 * is toggled and slotted, transient attribute modifiers raise the three maxima, and debuffs are
 * cleansed when added, on each tickOwner call and on magicule-poison damage; each such cleanse is
 * followed by a partial restore and a mastery gain. Static handlers, registered once from the
 * constructor, learn the skill when Chef is unlocked or mastered and turn max-magicule drains into
 * plain magicule drains. Toggling off or forgetting removes the modifiers and then clamps current
 * values to the lowered maxima.
 */
package com.github.syrabex.trcustom.abilities.skills.ultimate;

import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomSkillSupport;
import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomUltimateEvolutionProgress;
import com.github.syrabex.trcustom.config.SkillDefaults;
import com.github.syrabex.trcustom.registry.TrCustomSkills;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.data.TensuraTags;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jetbrains.annotations.Nullable;

public class CulinarianSkill extends Skill {
    /**
     * Mode indices passed by the framework. getModeId, getModeName, getMagiculeCost and onPressed
     * all test only for MODE_SKILL_CUISINE, so any other index, not just 0, behaves as the
     * restorative feast.
     */
    private static final int MODE_RESTORATIVE_FEAST = 0;
    private static final int MODE_SKILL_CUISINE = 1;
    /**
     * Fixed modifier ids for the three overcaps. The same id is used to add and to remove, so
     * reapplying replaces the earlier modifier instead of stacking a second one.
     */
    private static final ResourceLocation HEALTH_OVERCAP =
            ResourceLocation.fromNamespaceAndPath("trcustom", "culinarian_health_overcap");
    private static final ResourceLocation SHP_OVERCAP =
            ResourceLocation.fromNamespaceAndPath("trcustom", "culinarian_spiritual_health_overcap");
    private static final ResourceLocation MP_OVERCAP =
            ResourceLocation.fromNamespaceAndPath("trcustom", "culinarian_magicule_overcap");
    /**
     * Skill tag checked by isCookingBlacklisted together with NO_PLUNDERING. A skill carrying
     * either tag can neither be consumed nor produced by cooking.
     */
    private static final TagKey<ManasSkill> COOKING_BLACKLIST = TagKey.create(
            SkillAPI.getSkillRegistryKey(),
            ResourceLocation.fromNamespaceAndPath("trcustom", "culinarian_cooking_blacklist")
    );
    /**
     * Exact registry ids excluded from cooking, both as a consumed common skill and as a produced
     * extra skill.
     */
    private static final Set<ResourceLocation> DEFAULT_PLUNDERING_SKILLS = Set.of(
            ResourceLocation.fromNamespaceAndPath("tensura", "analyst"),
            ResourceLocation.fromNamespaceAndPath("tensura", "chosen_one"),
            ResourceLocation.fromNamespaceAndPath("tensura", "engorger"),
            ResourceLocation.fromNamespaceAndPath("tensura", "gluttony"),
            ResourceLocation.fromNamespaceAndPath("tensura", "gourmand"),
            ResourceLocation.fromNamespaceAndPath("tensura", "gourmet"),
            ResourceLocation.fromNamespaceAndPath("tensura", "predator"),
            ResourceLocation.fromNamespaceAndPath("tensura", "reaper"),
            ResourceLocation.fromNamespaceAndPath("tensura", "starved"),
            ResourceLocation.fromNamespaceAndPath("tensura", "unyielding"),
            ResourceLocation.fromNamespaceAndPath("tensura", "usurper"),
            ResourceLocation.fromNamespaceAndPath("troverhaul", "carnation"),
            ResourceLocation.fromNamespaceAndPath("troverhaul", "imitator"),
            ResourceLocation.fromNamespaceAndPath("troverhaul", "looter"),
            ResourceLocation.fromNamespaceAndPath("troverhaul", "scavenger"),
            ResourceLocation.fromNamespaceAndPath("trcustom", "hariti")
    );
    /**
     * Substrings matched against the lowercased id path. For example, a path such as
     * "great_predator" contains "predat" and is excluded even though it is not listed in
     * DEFAULT_PLUNDERING_SKILLS.
     */
    private static final List<String> PLUNDERING_KEYWORDS = List.of(
            "plunder", "predat", "usurp", "carnation", "looter", "imitator", "scavenger",
            "gluttony", "gourmet", "gourmand", "starved", "devouring"
    );
    /**
     * Static guard so that the event handlers are registered at most once per class load. Without
     * it, every construction would add another copy of each listener, and each event would then
     * run the handlers several times.
     */
    private static boolean eventsRegistered;

    public CulinarianSkill() {
        super(SkillType.ULTIMATE);
        registerEvents();
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("trcustom", "textures/skill/ultimate/culinarian.png");
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == MODE_SKILL_CUISINE ? "culinarian.skill_cuisine" : "culinarian.restorative_feast";
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int curMode) {
        return curMode == MODE_SKILL_CUISINE
                ? Component.translatable("trcustom.skill.culinarian.mode.skill_cuisine")
                : Component.translatable("trcustom.skill.culinarian.mode.restorative_feast");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("trcustom.skill.culinarian");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("trcustom.skill.culinarian.description");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return SkillDefaults.CULINARIAN_LEARN_COST;
    }

    @Override
    public double getObtainingEpCost() {
        return SkillDefaults.CULINARIAN_OBTAINING_EP_COST;
    }

    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        return storage != null && TrCustomUltimateEvolutionProgress.hasCulinarianRequirements(
                entity,
                storage,
                Math.max(newEP, EnergyHelper.getMaxEP(entity))
        );
    }

    @Override
    public int getMaxMastery() {
        return SkillDefaults.CULINARIAN_MAX_MASTERY;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        return true;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return mode == MODE_SKILL_CUISINE ? SkillDefaults.CULINARIAN_SKILL_CUISINE_COST : SkillDefaults.CULINARIAN_RESTORATIVE_FEAST_COST;
    }

    /**
     * Reapplies the overcap at once instead of waiting for the next tickOwner call.
     */
    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        applyOvercap(entity, instance);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Removal must come before clamping, because clamping reads the maxima. In the opposite
        // order the clamp would use the raised caps, and values above the normal maximum would
        // remain.
        removeOvercap(entity);
        clampResourcesToCurrentMax(entity);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);

        // Chef is forgotten only when the learned instance has non-negative mastery, so gaining
        // Culinarian consumes Chef.
        if (instance.getMastery() >= 0.0D && entity instanceof Player player) {
            consumeChef(player);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Same remove-then-clamp order as onToggleOff, done before the superclass handles the
        // forgetting.
        removeOvercap(entity);
        clampResourcesToCurrentMax(entity);
        super.onForgetSkill(instance, entity);
    }

    @Override
    public boolean onEffectAdded(
            ManasSkillInstance instance,
            LivingEntity entity,
            @Nullable Entity source,
            Changeable<MobEffectInstance> effectInstance
    ) {
        // For an inactive skill, a null effect or an effect that isDebuff rejects, this returns
        // true and leaves the effect alone. For an incoming debuff it cleanses, restores, grants
        // mastery and returns false.
        MobEffectInstance effect = effectInstance.get();

        if (!isActive(instance, entity) || effect == null || !isDebuff(effect)) {
            return true;
        }

        // Applied first so that restoreByPassive caps at the raised maxima and uses the current
        // mastered or unmastered amount.
        applyOvercap(entity, instance);

        cleanseDebuffs(entity);
        restoreByPassive(entity, instance);
        TrCustomSkillSupport.mastery(instance, entity, SkillDefaults.CULINARIAN_PASSIVE_CLEANSE_MASTERY);
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Runs only on the server and only for players, so neither mode does anything for other
        // entity types.
        if (!(entity instanceof Player player) || player.level().isClientSide) {
            return;
        }

        if (mode == MODE_SKILL_CUISINE) {
            cookCommonSkill(instance, player, mode);
        } else {
            restorativeFeast(instance, player, mode);
        }
    }

    private void restorativeFeast(ManasSkillInstance instance, Player player, int mode) {
        // The target is resolved before the energy check, so a failed lookup shows the no-ally
        // message and returns without calling isOutOfEnergy.
        LivingEntity target = restorativeTarget(player);
        if (target == null) {
            player.displayClientMessage(
                    Component.translatable("trcustom.skill.culinarian.no_ally").withStyle(ChatFormatting.GRAY),
                    true
            );
            return;
        }

        if (EnergyHelper.isOutOfEnergy(player, instance, mode)) {
            return;
        }

        cleanseDebuffs(target);
        // Fills the target up to its own current maxima, which include the overcap only if that
        // target has it applied.
        restoreToMax(target);
        player.swing(InteractionHand.MAIN_HAND, true);
        // A mastered instance gets the mastered cooldown constant; the cooldown is set per mode,
        // so the cooking mode's cooldown is separate.
        instance.setCoolDown(instance.isMastered(player) ? SkillDefaults.CULINARIAN_RESTORATIVE_FEAST_MASTERED_COOLDOWN : SkillDefaults.CULINARIAN_RESTORATIVE_FEAST_COOLDOWN, mode);
        TrCustomSkillSupport.mastery(instance, player, SkillDefaults.CULINARIAN_RESTORATIVE_FEAST_MASTERY);
        player.sendSystemMessage(Component.translatable("trcustom.skill.culinarian.restored", target.getDisplayName())
                .withStyle(ChatFormatting.GOLD));
    }

    /**
     * Each precondition is checked in turn: storage, at least one cookable common skill, at least
     * one cookable extra skill, then energy. Each failure except storage and energy shows its own
     * message, and all of them return before anything changes.
     */
    private void cookCommonSkill(ManasSkillInstance instance, Player player, int mode) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            return;
        }

        List<ManasSkillInstance> commonSkills = cookableCommonSkills(storage);
        if (commonSkills.isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("trcustom.skill.culinarian.no_common_skill")
                            .withStyle(ChatFormatting.GRAY),
                    true
            );
            return;
        }

        List<ManasSkill> extraSkills = cookableExtraSkills(storage);
        if (extraSkills.isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("trcustom.skill.culinarian.no_extra_skill")
                            .withStyle(ChatFormatting.GRAY),
                    true
            );
            return;
        }

        if (EnergyHelper.isOutOfEnergy(player, instance, mode)) {
            return;
        }

        // Both picks are uniform over lists that were sorted by id, so list order does not depend
        // on storage or registry iteration order.
        ManasSkillInstance source = commonSkills.get(player.getRandom().nextInt(commonSkills.size()));
        ManasSkill result = extraSkills.get(player.getRandom().nextInt(extraSkills.size()));
        ManasSkillInstance resultInstance = result.createDefaultInstance();
        // The produced skill starts at zero mastery whatever its default instance carried.
        resultInstance.setMastery(0.0D);

        // Learning happens before forgetting. If learning fails, the common skill is kept and no
        // cooldown or mastery is applied.
        if (!SkillHelper.learnSkill(player, resultInstance)) {
            player.displayClientMessage(
                    Component.translatable("trcustom.skill.culinarian.cook_failed")
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return;
        }

        // The consumed common skill is forgotten with an empty message, and only the cooked
        // message below is sent.
        storage.forgetSkill(source, Component.empty());
        instance.setCoolDown(instance.isMastered(player) ? SkillDefaults.CULINARIAN_SKILL_CUISINE_MASTERED_COOLDOWN : SkillDefaults.CULINARIAN_SKILL_CUISINE_COOLDOWN, mode);
        TrCustomSkillSupport.mastery(instance, player, SkillDefaults.CULINARIAN_SKILL_CUISINE_MASTERY);
        player.sendSystemMessage(Component.translatable(
                "trcustom.skill.culinarian.cooked",
                source.getChatDisplayName(true),
                result.getChatDisplayName(true)
        ).withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * Picks the feast target. Sneaking always picks the player. Looking at nothing falls back to
     * the player. Looking at an entity that isRestorableAlly rejects returns null, so an aimed-at
     * enemy cancels the feast instead of healing the caster.
     */
    private static LivingEntity restorativeTarget(Player player) {
        if (player.isShiftKeyDown()) {
            return player;
        }

        LivingEntity target = TrCustomSkillSupport.target(player, SkillDefaults.CULINARIAN_RESTORATIVE_FEAST_RANGE, true);
        if (target != null && isRestorableAlly(player, target)) {
            return target;
        }

        return target == null ? player : null;
    }

    /**
     * Any player qualifies, even one not on the owner's team, as well as team allies and
     * subordinates.
     */
    private static boolean isRestorableAlly(LivingEntity owner, LivingEntity target) {
        return target == owner
                || target instanceof Player
                || target.isAlliedTo(owner)
                || SubordinateHelper.isSubordinate(owner, target);
    }

    /**
     * Candidates to consume: non-null, not temporary, non-negative mastery, of type COMMON and not
     * blacklisted. They are sorted by id string so the random index picks from a stable order.
     */
    private static List<ManasSkillInstance> cookableCommonSkills(SkillStorage storage) {
        return storage.getLearnedSkills().stream()
                .filter(instance -> instance != null && !instance.isTemporarySkill())
                .filter(instance -> instance.getMastery() >= 0.0D)
                .filter(instance -> instance.getSkill() instanceof Skill skill && skill.getType() == SkillType.COMMON)
                .filter(instance -> !isCookingBlacklisted(instance.getSkill()))
                .sorted(Comparator.comparing(instance -> instance.getSkillId().toString()))
                .toList();
    }

    /**
     * Scans the whole skill registry for EXTRA skills the player does not already have and that
     * are not blacklisted. The result is sorted by registry id string so that selection is
     * deterministic for a given random value.
     */
    private static List<ManasSkill> cookableExtraSkills(SkillStorage storage) {
        List<ManasSkill> result = new ArrayList<>();
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (!(skill instanceof Skill tensuraSkill)
                    || tensuraSkill.getType() != SkillType.EXTRA
                    || storage.getSkill(skill).isPresent()
                    || isCookingBlacklisted(skill)) {
                continue;
            }
            result.add(skill);
        }

        result.sort(Comparator.comparing(skill -> {
            ResourceLocation id = skill.getRegistryName();
            return id == null ? "" : id.toString();
        }));
        return result;
    }

    /**
     * A skill without a registry id counts as blacklisted. The checks run from cheapest to
     * costliest: exact id set, then the two tags, then the keyword substrings.
     */
    private static boolean isCookingBlacklisted(ManasSkill skill) {
        ResourceLocation id = skill.getRegistryName();
        if (id == null) {
            return true;
        }

        if (DEFAULT_PLUNDERING_SKILLS.contains(id)) {
            return true;
        }

        if (isTagged(skill, COOKING_BLACKLIST) || isTagged(skill, TensuraSkillTags.NO_PLUNDERING)) {
            return true;
        }

        String path = id.getPath().toLowerCase(Locale.ROOT);
        return PLUNDERING_KEYWORDS.stream().anyMatch(path::contains);
    }

    private static boolean isTagged(ManasSkill skill, TagKey<ManasSkill> tag) {
        ResourceLocation id = skill.getRegistryName();
        if (id == null) {
            return false;
        }

        // Resolves the registry holder by id to test tag membership. Any RuntimeException from the
        // lookup is treated as not tagged, so isCookingBlacklisted then falls through to the
        // keyword check.
        try {
            return SkillAPI.getSkillRegistry().delegate(id).is(tag);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Keeps the overcap in step with the skill's state. A missing, unslotted or untoggled
     * Culinarian has its modifiers removed. An active one has them reapplied, which also switches
     * to the mastered amount once mastery is reached.
     */
    public static void tickOwner(LivingEntity entity) {
        Optional<ManasSkillInstance> optional = getCulinarian(entity);
        if (optional.isEmpty()) {
            removeOvercap(entity);
            return;
        }

        ManasSkillInstance instance = optional.get();
        if (!isActive(instance, entity)) {
            removeOvercap(entity);
            return;
        }

        applyOvercap(entity, instance);

        // Restore and mastery happen only when something was actually removed, so an owner without
        // debuffs gains no mastery from this call.
        if (cleanseDebuffs(entity)) {
            restoreByPassive(entity, instance);
            TrCustomSkillSupport.mastery(instance, entity, SkillDefaults.CULINARIAN_PASSIVE_CLEANSE_MASTERY);
        }
    }

    /**
     * Nullifies magicule-poison damage for a server-side entity with an active Culinarian, then
     * cleanses, restores and grants mastery on every such hit. Other damage types return at once.
     */
    public static void handleIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide) {
            return;
        }

        DamageSource source = event.getSource();
        if (!source.is(TensuraDamageTypes.MAGICULE_POISON)) {
            return;
        }

        Optional<ManasSkillInstance> optional = getCulinarian(target)
                .filter(candidate -> isActive(candidate, target));
        if (optional.isEmpty()) {
            return;
        }

        ManasSkillInstance instance = optional.get();
        // The amount is set to zero rather than cancelling the event, and the cleanup below still
        // runs.
        event.setAmount(0.0F);
        cleanseDebuffs(target);
        restoreByPassive(target, instance);
        TrCustomSkillSupport.mastery(instance, target, SkillDefaults.CULINARIAN_PASSIVE_CLEANSE_MASTERY);
    }

    /**
     * Returns true only when the skill was newly learned here. It returns false for non-players,
     * missing storage, an already owned Culinarian, unmet requirements or a failed learn.
     */
    public static boolean tryLearnFromRequirements(LivingEntity living) {
        if (!(living instanceof Player player)) {
            return false;
        }

        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null || storage.getSkill(TrCustomSkills.CULINARIAN.get()).isPresent()) {
            return false;
        }

        // Unlike checkAcquiringRequirement, only the current max EP is used here, because no
        // prospective EP is available.
        if (!TrCustomUltimateEvolutionProgress.hasCulinarianRequirements(player, storage, EnergyHelper.getMaxEP(player))) {
            return false;
        }

        // The CULINARIAN registry entry is typed as this class.
        CulinarianSkill culinarian = TrCustomSkills.CULINARIAN.get();
        ManasSkillInstance instance = culinarian.createLearningInstance(player);
        if (!SkillHelper.learnSkill(player, instance)) {
            return false;
        }

        return true;
    }

    /**
     * Removes Chef from the player if present, with an empty message. A player without Chef is
     * left unchanged.
     */
    private static void consumeChef(Player player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            return;
        }

        storage.getSkill(UniqueSkills.CHEF.get())
                .ifPresent(instance -> storage.forgetSkill(instance, Component.empty()));
    }

    /**
     * Returns the owned Culinarian instance only if it is currently in a slot. Being toggled is
     * not required here; isActive adds that check.
     */
    private static Optional<ManasSkillInstance> getCulinarian(LivingEntity entity) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        if (storage == null) {
            return Optional.empty();
        }

        return storage.getSkill(TrCustomSkills.CULINARIAN.get())
                .filter(instance -> instance.getSkill() instanceof CulinarianSkill skill
                        && skill.isInSlot(entity, instance));
    }

    /**
     * Active means toggled and slotted. Both are required for every passive effect and for the
     * overcap.
     */
    private static boolean isActive(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled()
                && instance.getSkill() instanceof CulinarianSkill skill
                && skill.isInSlot(entity, instance);
    }

    /**
     * Returns true if anything was removed, which gates the restore and mastery in tickOwner.
     */
    private static boolean cleanseDebuffs(LivingEntity target) {
        boolean removed = false;

        IEffect effectStorage = TensuraStorages.getEffectFrom(target);
        // Severance is kept in Tensura's effect storage rather than as a mob effect, so it is
        // reset separately and marked dirty.
        if (effectStorage.getSeveranceAmount() > 0.0F) {
            effectStorage.setSeveranceAmount(0.0F);
            effectStorage.markDirty();
            removed = true;
        }

        // Iterates over a copy because removeEffect changes the live collection, which would fail
        // during iteration. An effect counts as removed only when removeEffect reports success.
        for (MobEffectInstance effect : List.copyOf(target.getActiveEffects())) {
            if (isDebuff(effect) && target.removeEffect(effect.getEffect())) {
                removed = true;
            }
        }

        return removed;
    }

    /**
     * Any HARMFUL-category effect counts. The tag and the three named effects are also treated as
     * debuffs regardless of their category.
     */
    private static boolean isDebuff(MobEffectInstance effect) {
        Holder<MobEffect> holder = effect.getEffect();
        return holder.is(TensuraTags.MobEffects.SKILL_DEBUFF)
                || effect.is(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON))
                || effect.is(TensuraMobEffects.getReference(TensuraMobEffects.LUST_EMBRACEMENT))
                || effect.is(TensuraMobEffects.getReference(TensuraMobEffects.HOLY_DAMAGE))
                || holder.value().getCategory() == MobEffectCategory.HARMFUL;
    }

    /**
     * Restores a percentage of base values, not boosted ones, capped at the current boosted
     * maxima. For example, with base max health 20 and a percent of 0.25, health rises by 5 but
     * never above getMaxHealth.
     */
    private static void restoreByPassive(LivingEntity entity, ManasSkillInstance instance) {
        double percent = instance.isMastered(entity) ? SkillDefaults.CULINARIAN_PASSIVE_MASTERED_RESTORE_PERCENT : SkillDefaults.CULINARIAN_PASSIVE_RESTORE_PERCENT;
        restoreHealth(entity, baseHealth(entity) * percent, overcapHealthCap(entity));
        restoreSpiritualHealth(entity, baseSpiritualHealth(entity) * percent, overcapSpiritualHealthCap(entity));
        restoreMagicule(entity, EnergyHelper.getBaseMaxMagicule(entity) * percent, overcapMagiculeCap(entity));
    }

    /**
     * Amount equals cap, so min(cap, current + cap) yields the cap for any non-negative current
     * value; each resource ends exactly at its current maximum.
     */
    private static void restoreToMax(LivingEntity entity) {
        restoreHealth(entity, entity.getMaxHealth(), entity.getMaxHealth());
        restoreSpiritualHealth(
                entity,
                entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH),
                entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH)
        );
        restoreMagicule(entity, EnergyHelper.getMaxMagicule(entity), EnergyHelper.getMaxMagicule(entity));
    }

    /**
     * A non-positive amount or cap leaves health untouched, so a zero base or zero maximum never
     * lowers health or sets it to zero.
     */
    private static void restoreHealth(LivingEntity entity, double amount, double cap) {
        if (amount <= 0.0D || cap <= 0.0D) {
            return;
        }
        entity.setHealth((float) Math.min(cap, entity.getHealth() + amount));
    }

    /**
     * Same guard as restoreHealth. The existence storage is marked dirty after the write.
     */
    private static void restoreSpiritualHealth(LivingEntity entity, double amount, double cap) {
        if (amount <= 0.0D || cap <= 0.0D) {
            return;
        }

        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setSpiritualHealth(Math.min(cap, existence.getSpiritualHealth() + amount));
        existence.markDirty();
    }

    /**
     * Same pattern for magicule, capped at the current max magicule.
     */
    private static void restoreMagicule(LivingEntity entity, double amount, double cap) {
        if (amount <= 0.0D || cap <= 0.0D) {
            return;
        }

        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMagicule(Math.min(cap, existence.getMagicule() + amount));
        existence.markDirty();
    }

    /**
     * Falls back to the effective max health when the entity has no MAX_HEALTH attribute instance.
     */
    private static double baseHealth(LivingEntity entity) {
        AttributeInstance health = entity.getAttribute(Attributes.MAX_HEALTH);
        return health == null ? entity.getMaxHealth() : health.getBaseValue();
    }

    private static double baseSpiritualHealth(LivingEntity entity) {
        AttributeInstance spiritualHealth = entity.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        return spiritualHealth == null
                ? entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH)
                : spiritualHealth.getBaseValue();
    }

    /**
     * Caps are the current effective maxima, so they include the overcap whenever applyOvercap has
     * run.
     */
    private static double overcapHealthCap(LivingEntity entity) {
        return entity.getMaxHealth();
    }

    private static double overcapSpiritualHealthCap(LivingEntity entity) {
        return entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
    }

    private static double overcapMagiculeCap(LivingEntity entity) {
        return EnergyHelper.getMaxMagicule(entity);
    }

    /**
     * ADD_MULTIPLIED_BASE adds amount × base value. For example, base max health 20 with an amount
     * of 0.5 adds 10, giving 30. The same factor applies to all three attributes.
     */
    private static void applyOvercap(LivingEntity entity, ManasSkillInstance instance) {
        double amount = instance.isMastered(entity) ? SkillDefaults.CULINARIAN_MASTERED_OVERCAP_MODIFIER : SkillDefaults.CULINARIAN_OVERCAP_MODIFIER;
        addOrReplaceTransientModifier(entity, Attributes.MAX_HEALTH, HEALTH_OVERCAP, amount);
        addOrReplaceTransientModifier(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, SHP_OVERCAP, amount);
        addOrReplaceTransientModifier(entity, TensuraAttributes.MAX_MAGICULE, MP_OVERCAP, amount);
    }

    private static void removeOvercap(LivingEntity entity) {
        removeModifier(entity, Attributes.MAX_HEALTH, HEALTH_OVERCAP);
        removeModifier(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, SHP_OVERCAP);
        removeModifier(entity, TensuraAttributes.MAX_MAGICULE, MP_OVERCAP);
    }

    private static void addOrReplaceTransientModifier(
            LivingEntity entity,
            Holder<Attribute> attribute,
            ResourceLocation id,
            double amount
    ) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        // Removing first makes sure the new amount replaces any existing modifier with this id.
        // Entities lacking the attribute are skipped.
        instance.removeModifier(id);
        instance.addOrUpdateTransientModifier(new AttributeModifier(
                id,
                amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        ));
    }

    private static void removeModifier(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(id);
        }
    }

    /**
     * Lowers current health, spiritual health and magicule to their present maxima. Values already
     * below are unchanged, and the existence storage is marked dirty once.
     */
    private static void clampResourcesToCurrentMax(LivingEntity entity) {
        entity.setHealth(Math.min(entity.getHealth(), entity.getMaxHealth()));
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setSpiritualHealth(Math.min(
                existence.getSpiritualHealth(),
                entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH)
        ));
        existence.setMagicule(Math.min(existence.getMagicule(), EnergyHelper.getMaxMagicule(entity)));
        existence.markDirty();
    }

    /**
     * Called from the constructor. The flag is set before registering, so later constructions
     * return here.
     */
    private static void registerEvents() {
        if (eventsRegistered) {
            return;
        }
        eventsRegistered = true;

        SkillEvents.UNLOCK_SKILL.register(CulinarianSkill::onSkillUnlocked);
        SkillEvents.SKILL_MASTERY.register(CulinarianSkill::onSkillMastery);
        TensuraEntityEvents.ENERGY_DRAIN_EVENT.register(CulinarianSkill::onEnergyDrain);
    }

    /**
     * Only an unlocked Chef triggers an attempt to learn Culinarian. The result is always pass,
     * and the message is not altered.
     */
    private static EventResult onSkillUnlocked(
            ManasSkillInstance unlocked,
            LivingEntity living,
            Changeable<MutableComponent> message
    ) {
        if (isChef(unlocked)) {
            tryLearnFromRequirements(living);
        }
        return EventResult.pass();
    }

    /**
     * Same trigger on Chef mastery, so a player who meets the requirements only later still gains
     * the skill.
     */
    private static EventResult onSkillMastery(
            ManasSkillInstance mastered,
            LivingEntity living,
            Changeable<Double> mastery
    ) {
        if (isChef(mastered)) {
            tryLearnFromRequirements(living);
        }
        return EventResult.pass();
    }

    private static EventResult onEnergyDrain(
            LivingEntity target,
            @Nullable Entity attacker,
            Changeable<EnergyHelper.DrainType> drainType,
            Changeable<EnergyHelper.GainType> gainType,
            Changeable<Double> amount,
            Changeable<Boolean> percentage
    ) {
        // Client-side drains and owners without an active Culinarian pass through unchanged.
        if (target.level().isClientSide
                || getCulinarian(target).filter(instance -> isActive(instance, target)).isEmpty()) {
            return EventResult.pass();
        }

        // While Culinarian is active, max magicule drains are turned into plain magicule drains.
        if (drainType.get() == EnergyHelper.DrainType.MAX_MAGICULE) {
            // Read while the overcap is applied, since the skill is active, so a percentage drain
            // is measured against the boosted max magicule.
            double base = EnergyHelper.getMaxMagicule(target);
            redirectMaxMagiculeDrain(drainType, gainType, amount, percentage, base);
        }

        return EventResult.pass();
    }

    private static void redirectMaxMagiculeDrain(
            Changeable<EnergyHelper.DrainType> drainType,
            Changeable<EnergyHelper.GainType> gainType,
            Changeable<Double> amount,
            Changeable<Boolean> percentage,
            double base
    ) {
        // Converts a percentage drain into an absolute amount. For example, a base of 1000 with an
        // amount of 0.1 and percentage true becomes 100 with percentage false. Negative results
        // are raised to 0.
        double requested = percentage.get() ? Math.max(0.0D, base) * amount.get() : amount.get();
        amount.set(Math.max(0.0D, requested));
        percentage.set(false);
        // Switching the drain type leaves max magicule untouched and takes from current magicule
        // instead, and the gain type is set to NORMAL.
        drainType.set(EnergyHelper.DrainType.MAGICULE);
        gainType.set(EnergyHelper.GainType.NORMAL);
    }

    private static boolean isChef(ManasSkillInstance instance) {
        // Identity comparison against the registered Chef skill. A null instance returns false.
        return instance != null && instance.getSkill() == UniqueSkills.CHEF.get();
    }
}
