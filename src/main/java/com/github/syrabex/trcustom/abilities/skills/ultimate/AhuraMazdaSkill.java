/*
 * Implements a five-mode ultimate skill. Its modes create skills for the owner (temporary unique
 * skills, or permanent copies of remembered skills), store the skills of a targeted entity as
 * memories, analyze and conjure configured items for energy, and grant a timed skill to another
 * targeted player. Per-skill state lives in the instance's own NBT tag: memories, analyzed
 * materials, the selected material, a queue of created skills, the pending friend target and
 * per-target cooldowns. Per-player counters in persistent data, together with unlock and mastery
 * events for Creator and Anti-Skill, feed tryLearnFromRequirements, which grants this skill once
 * every requirement holds. Menu modes first open a list through openSkillCreationMenu, and
 * handleSkillCreationMenuSelection later checks the pick again and dispatches it by mode.
 * tickOwner and the toggle hooks keep the attribute modifiers in line with whether the skill is
 * owned, toggled and slotted.
 */
package com.github.syrabex.trcustom.abilities.skills.ultimate;

import com.github.syrabex.trcustom.abilities.skillhelpers.TrCustomSkillSupport;
import com.github.syrabex.trcustom.config.AhuraMazdaConfig;
import com.github.syrabex.trcustom.config.SkillDefaults;
import com.github.syrabex.trcustom.registry.TrCustomSkills;
import com.github.syrabex.trcustom.util.TrCustomSkillMath;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.config.ability.skill.UniqueSkillConfig;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class AhuraMazdaSkill extends Skill implements IAbilityCreator {
    /**
     * Written into the "Creator" tag of created skills and of the permanent Anti-Skill;
     * isAhuraCreated and hasCreatedAntiSkill compare against its string form.
     */
    public static final ResourceLocation AHURA_ID = ResourceLocation.fromNamespaceAndPath("trcustom", "ahura_mazda");
    /**
     * Keys for per-player counters in persistent data. recordCreatorCreation increments them and
     * hasEvolutionRequirements compares them against the required counts.
     */
    public static final String TAG_ANTI_CREATIONS = "trcustom_ahura_mazda_anti_creates";
    public static final String TAG_ADDITIONAL_CREATIONS = "trcustom_ahura_mazda_additional_creates";

    /**
     * Mode indices 0 to 4 match getModes returning 5. Every switch here sends any other value to
     * the skill-creation branch.
     */
    private static final int MODE_SKILL_CREATION = 0;
    private static final int MODE_EXTRA_CREATION = 1;
    private static final int MODE_MEMORIES_CREATION = 2;
    private static final int MODE_LORD_CREATION = 3;
    private static final int MODE_FRIEND_CREATION = 4;

    /**
     * Keys inside this skill instance's own tag. The first three and the queue hold lists or
     * strings of registry ids, the friend target holds a UUID, and the cooldowns hold a compound
     * keyed by UUID string.
     */
    private static final String TAG_MEMORY_SKILLS = "TensuraCustom.AhuraMazda.MemorySkills";
    private static final String TAG_MATERIALS = "TensuraCustom.AhuraMazda.Materials";
    private static final String TAG_SELECTED_MATERIAL = "TensuraCustom.AhuraMazda.SelectedMaterial";
    private static final String TAG_CREATED_QUEUE = "TensuraCustom.AhuraMazda.CreatedQueue";
    private static final String TAG_FRIEND_TARGET = "TensuraCustom.AhuraMazda.FriendTarget";
    private static final String TAG_FRIEND_COOLDOWNS = "TensuraCustom.AhuraMazda.FriendCooldowns";
    private static final String TAG_CREATED_BY_AHURA = "TensuraCustom.AhuraMazda.Created";

    /**
     * Fixed modifier ids let applyAttribute replace a modifier in place and removeAttribute remove
     * it, so repeated applications never stack.
     */
    private static final ResourceLocation CAPACITY_SPIRITUAL_HEALTH =
            ResourceLocation.fromNamespaceAndPath("trcustom", "ahura_mazda_spiritual_health_capacity");
    private static final ResourceLocation CAPACITY_MAGICULE =
            ResourceLocation.fromNamespaceAndPath("trcustom", "ahura_mazda_magicule_capacity");
    private static final ResourceLocation CAPACITY_AURA =
            ResourceLocation.fromNamespaceAndPath("trcustom", "ahura_mazda_aura_capacity");
    private static final ResourceLocation LEARNING_BONUS =
            ResourceLocation.fromNamespaceAndPath("trcustom", "ahura_mazda_learning_bonus");
    private static final ResourceLocation MASTERY_BONUS =
            ResourceLocation.fromNamespaceAndPath("trcustom", "ahura_mazda_mastery_bonus");

    /**
     * Static guard, so building more than one instance of this skill still registers the event
     * listeners only once.
     */
    private static boolean eventsRegistered;

    /**
     * Registers the evolution listeners on first construction.
     */
    public AhuraMazdaSkill() {
        super(SkillType.ULTIMATE);
        registerEvents();
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("trcustom",
                "textures/skill/ultimate/ahura_mazda.png");
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 5;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Passes the mode count from getModes, so the cycle covers the five modes declared above.
        return TrCustomSkillMath.cycleMode(mode, getModes(instance), reverse);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // MODE_SKILL_CREATION has no case of its own and is served by the default branch.
        return switch (mode) {
            case MODE_EXTRA_CREATION -> "ahura_mazda.extra_creation";
            case MODE_MEMORIES_CREATION -> "ahura_mazda.memories_creation";
            case MODE_LORD_CREATION -> "ahura_mazda.lord_creation";
            case MODE_FRIEND_CREATION -> "ahura_mazda.friend_creation";
            default -> "ahura_mazda.skill_creation";
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int curMode) {
        return switch (curMode) {
            case MODE_EXTRA_CREATION -> Component.translatable("trcustom.skill.ahura_mazda.mode.extra_creation");
            case MODE_MEMORIES_CREATION -> Component.translatable("trcustom.skill.ahura_mazda.mode.memories_creation");
            case MODE_LORD_CREATION -> Component.translatable("trcustom.skill.ahura_mazda.mode.lord_creation");
            case MODE_FRIEND_CREATION -> Component.translatable("trcustom.skill.ahura_mazda.mode.friend_creation");
            default -> Component.translatable("trcustom.skill.ahura_mazda.mode.skill_creation");
        };
    }

    public MutableComponent getName() {
        return Component.translatable("trcustom.skill.ahura_mazda");
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("trcustom.skill.ahura_mazda.description");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return SkillDefaults.AHURA_MAZDA_LEARN_COST;
    }

    public double getObtainingEpCost() {
        return SkillDefaults.AHURA_MAZDA_OBTAINING_EP_COST;
    }

    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        // A player with no skill storage can never meet the requirement.
        return storage != null && hasEvolutionRequirements(entity, storage, Math.max(newEP, EnergyHelper.getMaxEP(entity)));
    }

    public int getMaxMastery() {
        return SkillDefaults.AHURA_MAZDA_MAX_MASTERY;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        return true;
    }

    /**
     * Only Lord creation has a base magicule cost. The per-item cost is charged separately in
     * createSelectedMaterial.
     */
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return mode == MODE_LORD_CREATION ? 1_000d : 0d;
    }

    public boolean canScroll(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Scrolling is enabled only where onScroll has something to do: cycling the selected
        // material in Lord creation.
        return mode == MODE_LORD_CREATION && entity instanceof ServerPlayer;
    }

    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
        if (mode == MODE_LORD_CREATION && entity instanceof ServerPlayer player) {
            scrollMaterialSelection(instance, player, delta);
        }
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // All modes read or write server-side state, so anything other than a server player does
        // nothing.
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        switch (mode) {
            case MODE_EXTRA_CREATION -> openExtraCreationMenu(instance, player);
            case MODE_MEMORIES_CREATION -> memoriesCreation(instance, player);
            // In Lord creation, sneaking conjures the selected material, and a plain press
            // analyzes the held item instead.
            case MODE_LORD_CREATION -> {
                if (player.isShiftKeyDown()) {
                    createSelectedMaterial(instance, player);
                } else {
                    analyzeHeldMaterial(instance, player);
                }
            }
            case MODE_FRIEND_CREATION -> openFriendCreationMenu(instance, player);
            // Mode 0 and any unknown mode: sneaking opens the same extra-creation menu as mode 1,
            // and a plain press opens the unique-creation menu.
            default -> {
                if (player.isShiftKeyDown()) {
                    openExtraCreationMenu(instance, player);
                } else {
                    openUniqueCreationMenu(instance, player);
                }
            }
        }
    }

    /**
     * Turning the skill on applies both bonus sets and makes Anti-Skill permanent and maxed.
     */
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        applyCapacity(entity);
        applyLearning(entity);
        if (entity instanceof Player player) {
            ensurePermanentAntiSkill(player);
        }
    }

    /**
     * Only the learning bonuses are tied to the toggle. Capacity stays for as long as the skill is
     * owned, and tickOwner reapplies it.
     */
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        removeLearning(entity);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // After the base handling, Anti-Skill is made permanent first and Creator is forgotten
        // afterwards.
        super.onLearnSkill(instance, entity);
        applyCapacity(entity);
        if (entity instanceof Player player) {
            ensurePermanentAntiSkill(player);
            consumeCreator(player);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Both modifier sets are removed before the base class forgets the skill.
        removeCapacity(entity);
        removeLearning(entity);
        super.onForgetSkill(instance, entity);
    }

    public int getCreationCooldown(ManasSkillInstance instance, Player player) {
        // The mastered cooldown is used once this instance is mastered. It is applied per mode
        // through setCoolDown.
        return instance.isMastered(player) ? SkillDefaults.AHURA_MAZDA_CREATION_MASTERED_COOLDOWN : SkillDefaults.AHURA_MAZDA_CREATION_COOLDOWN;
    }

    public int getCreatedSkillTimer(ManasSkillInstance instance, Player player) {
        return SkillDefaults.AHURA_MAZDA_SELF_CREATED_DURATION;
    }

    public void onGainingCreatingMastery(ManasSkillInstance instance, Player player) {
        TrCustomSkillSupport.mastery(instance, player, SkillDefaults.AHURA_MAZDA_CREATION_MASTERY);
    }

    /**
     * createSkill calls this before learnSkill. It tags the new instance as made by this skill,
     * and if the creator is toggled the new skill starts at full mastery instead of 0.
     */
    public void onCreateAbility(ManasSkillInstance creator, Player player, ManasSkillInstance created) {
        markAhuraCreated(created);
        if (creator.isToggled()) {
            created.setMastery(created.getMaxMastery());
        }
    }

    public boolean allowToCreateDuplicateAbility(ManasSkillInstance creator, Player player, ManasSkill created) {
        // Duplicates are allowed here because createSkill handles an existing instance itself, by
        // refreshing or converting it.
        return true;
    }

    /**
     * Called with the skill chosen in a creation menu. A null pick or an active cooldown for that
     * mode rejects it. Extra and friend modes have their own paths, and every other mode creates a
     * temporary skill for the owner.
     */
    public boolean handleSkillCreationMenuSelection(ServerPlayer player, ManasSkillInstance creator, int mode, ManasSkill selected) {
        if (selected == null || creator.onCoolDown(mode)) {
            return false;
        }

        return switch (mode) {
            case MODE_EXTRA_CREATION -> createPermanentMemorySkill(player, creator, selected, mode);
            case MODE_FRIEND_CREATION -> createFriendSkill(player, creator, selected, mode);
            default -> createTemporarySelfSkill(player, creator, selected, mode);
        };
    }

    /**
     * Brings the attribute modifiers in line with ownership. Without the skill, both sets are
     * removed. With it, capacity is always applied, and learning bonuses plus the permanent
     * Anti-Skill are applied only while the skill is toggled and in one of the player's slots.
     */
    public static void tickOwner(ServerPlayer player) {
        Optional<ManasSkillInstance> instance = getStoredAhura(player);
        if (instance.isEmpty()) {
            removeCapacity(player);
            removeLearning(player);
            return;
        }

        ManasSkillInstance ahura = instance.get();
        applyCapacity(player);
        if (ahura.isToggled() && ahura.getSkill() instanceof AhuraMazdaSkill skill && skill.isInSlot(player, ahura)) {
            applyLearning(player);
            ensurePermanentAntiSkill(player);
        } else {
            removeLearning(player);
        }
    }

    /**
     * Grants this skill at most once. It returns false for non-players, missing storage, an owner
     * who already has it, or unmet requirements. The new instance starts at mastery 0 and takes
     * Creator's last CreatedSkill entry.
     */
    public static boolean tryLearnFromRequirements(LivingEntity living) {
        if (!(living instanceof Player player)) {
            return false;
        }

        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null || storage.getSkill(TrCustomSkills.AHURA_MAZDA.get()).isPresent()
                || !hasEvolutionRequirements(player, storage, EnergyHelper.getMaxEP(player))) {
            return false;
        }

        AhuraMazdaSkill ahura = TrCustomSkills.AHURA_MAZDA.get();
        ManasSkillInstance instance = ahura.createDefaultInstance();
        instance.setMastery(0d);
        copyCreatorMemory(storage, instance);
        // Learning triggers onLearnSkill, which in turn forgets Creator.
        return SkillHelper.learnSkill(player, instance);
    }

    /**
     * Counts one creation made through Creator: Anti-Skill raises the anti counter and any other
     * skill raises the additional counter. Null arguments are ignored. Each recorded creation then
     * retries evolution.
     */
    public static void recordCreatorCreation(Player player, ManasSkillInstance creator, ManasSkillInstance created) {
        if (player == null || creator == null || created == null) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        if (created.getSkill() == UniqueSkills.ANTI_SKILL.get()) {
            data.putInt(TAG_ANTI_CREATIONS, data.getInt(TAG_ANTI_CREATIONS) + 1);
        } else {
            data.putInt(TAG_ADDITIONAL_CREATIONS, data.getInt(TAG_ADDITIONAL_CREATIONS) + 1);
        }
        tryLearnFromRequirements(player);
    }

    /**
     * The list may be empty, for example when every configured unique skill is already owned
     * permanently; the player then sees a notice instead of a menu.
     */
    private void openUniqueCreationMenu(ManasSkillInstance instance, ServerPlayer player) {
        List<ResourceLocation> skills = uniqueCreationMenu(instance, player);
        if (skills.isEmpty()) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.no_creations")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        openSkillCreationMenu(instance, player, MODE_SKILL_CREATION, skills);
    }

    private void openExtraCreationMenu(ManasSkillInstance instance, ServerPlayer player) {
        List<ResourceLocation> skills = extraCreationMenu(instance, player);
        if (skills.isEmpty()) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.no_creations")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        openSkillCreationMenu(instance, player, MODE_EXTRA_CREATION, skills);
    }

    private void openFriendCreationMenu(ManasSkillInstance instance, ServerPlayer player) {
        // Only another server player in range can be a friend target. Targeting yourself counts as
        // having no target.
        ServerPlayer target = ObjectSelectionHelper.getTargetingEntity(ServerPlayer.class, player, SkillDefaults.AHURA_MAZDA_TARGET_RANGE, 2d, false, true, true);
        if (target == null || target == player) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.no_target")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Cooldowns are stored in game ticks and shown in seconds: 600 ticks remaining displays as
        // 30.
        long remaining = friendCooldownRemaining(instance, player, target.getUUID());
        if (remaining > 0) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.friend_cooldown", target.getDisplayName(), remaining / 20L)
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        List<ResourceLocation> skills = friendCreationMenu(instance, player);
        if (skills.isEmpty()) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.no_creations")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // The chosen target is stored before the menu opens because the pick arrives later;
        // createFriendSkill reads this UUID back.
        instance.getOrCreateTag().putUUID(TAG_FRIEND_TARGET, target.getUUID());
        instance.markDirty();
        openSkillCreationMenu(instance, player, MODE_FRIEND_CREATION, skills);
    }

    /**
     * Stores, as memories, the ids of the targeted entity's non-temporary skills that canRemember
     * accepts and the blacklist does not block. Mastery grows with the number of new ids: three
     * new skills give three times the per-memory amount.
     */
    private void memoriesCreation(ManasSkillInstance instance, ServerPlayer player) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(LivingEntity.class, player, SkillDefaults.AHURA_MAZDA_TARGET_RANGE, 2.5d, false, true, true);
        if (target == null || target == player) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.no_target")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        SkillStorage targetStorage = SkillAPI.getSkillsFrom(target);
        if (targetStorage == null) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.memory_none")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // The seen set starts with the stored ids; add returns false for an id already stored or
        // met earlier in this scan, so each id is stored once.
        Set<String> seen = memorySet(instance);
        ListTag memories = stringList(instance, TAG_MEMORY_SKILLS);
        int added = 0;
        for (ManasSkillInstance targetSkill : targetStorage.getLearnedSkills()) {
            if (targetSkill == null || targetSkill.getSkill() == null || targetSkill.isTemporarySkill()
                    || !canRemember(targetSkill.getSkill())) {
                continue;
            }
            ResourceLocation id = targetSkill.getSkillId();
            if (id == null || AhuraMazdaConfig.isMemoryBlacklisted(id) || !seen.add(id.toString())) {
                continue;
            }
            memories.add(StringTag.valueOf(id.toString()));
            added++;
        }

        // The list is written back even when nothing was added. Messages, sound and mastery depend
        // only on the count.
        instance.getOrCreateTag().put(TAG_MEMORY_SKILLS, memories);
        instance.markDirty();
        if (added > 0) {
            TrCustomSkillSupport.mastery(instance, player, SkillDefaults.AHURA_MAZDA_MEMORY_MASTERY * added);
            player.swing(InteractionHand.MAIN_HAND, true);
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.memory_added", added)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            playCast(player);
        } else {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.memory_none")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Records the held item (main hand first, then off hand) as an analyzed material and makes it
     * the selected one. Items with no configured cost are refused. Mastery is granted on every
     * successful analysis, even of an item already recorded.
     */
    private void analyzeHeldMaterial(ManasSkillInstance instance, ServerPlayer player) {
        ItemStack stack = heldMaterialCandidate(player);
        if (stack.isEmpty()) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.no_material")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !AhuraMazdaConfig.hasMaterialCost(id)) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.material_unconfigured", stack.getHoverName())
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        ListTag materials = stringList(instance, TAG_MATERIALS);
        // The materials list keeps each id once, so scrolling never shows duplicates.
        if (!containsString(materials, id.toString())) {
            materials.add(StringTag.valueOf(id.toString()));
            instance.getOrCreateTag().put(TAG_MATERIALS, materials);
        }
        instance.getOrCreateTag().putString(TAG_SELECTED_MATERIAL, id.toString());
        instance.markDirty();
        TrCustomSkillSupport.mastery(instance, player, SkillDefaults.AHURA_MAZDA_MATERIAL_MASTERY);
        player.swing(InteractionHand.MAIN_HAND, true);
        player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.material_analyzed", stack.getHoverName())
                .withStyle(ChatFormatting.GOLD), true);
    }

    /**
     * Conjures one item of the selected material per press. A held analyzed item takes precedence
     * over the stored selection. The id must still exist in the item registry and in the analyzed
     * list.
     */
    private void createSelectedMaterial(ManasSkillInstance instance, ServerPlayer player) {
        ResourceLocation id = selectedMaterial(instance, player);
        if (id == null) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.no_material")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        if (!BuiltInRegistries.ITEM.containsKey(id) || !isAnalyzedMaterial(instance, id)) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.no_material")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        Item item = BuiltInRegistries.ITEM.get(id);
        double cost = AhuraMazdaConfig.materialCost(id);
        // A negative configured cost means the material has no cost set, so it cannot be created.
        if (cost < 0d) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.material_unconfigured", Component.literal(id.toString()))
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // When EnergyHelper reports the player out of energy for this cost, nothing is created and
        // no message is shown.
        if (EnergyHelper.isOutOfEnergy(player, 0d, cost)) {
            return;
        }

        ItemStack created = new ItemStack(item);
        // The name is read before adding because a successful add can empty the stack.
        Component createdName = created.getHoverName();
        if (!player.getInventory().add(created)) {
            player.drop(created, false);
        }
        player.swing(InteractionHand.MAIN_HAND, true);
        TrCustomSkillSupport.mastery(instance, player, SkillDefaults.AHURA_MAZDA_MATERIAL_MASTERY);
        // The cost is truncated for display, so 12.7 is shown as 12.
        player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.material_created", createdName, (int) cost)
                .withStyle(ChatFormatting.GOLD), true);
        playCast(player);
    }

    private boolean createTemporarySelfSkill(ServerPlayer player, ManasSkillInstance creator, ManasSkill selected, int mode) {
        // The skill must still be on the menu's list, since the selection arrives separately from
        // the menu.
        if (!uniqueCreationMenu(creator, player).contains(selected.getRegistryName())) {
            return false;
        }

        // Self-created skills are timed, and the created-queue afterwards limits how many stay
        // active.
        boolean success = createSkill(player, player, creator, selected, SkillDefaults.AHURA_MAZDA_SELF_CREATED_DURATION, true);
        if (!success) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.creation_failed", selected.getChatDisplayName(true))
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // Recording happens only after success, so the eviction count includes the new skill and
        // never evicts it.
        recordCreatedQueue(player, creator, selected.getRegistryName());
        creator.setCoolDown(getCreationCooldown(creator, player), mode);
        TrCustomSkillSupport.mastery(creator, player, SkillDefaults.AHURA_MAZDA_CREATION_MASTERY);
        player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.created", selected.getChatDisplayName(true))
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    private boolean createPermanentMemorySkill(ServerPlayer player, ManasSkillInstance creator, ManasSkill selected, int mode) {
        // Only remembered, unblacklisted skills of extra-creation types can be made permanent.
        if (!isExtraCreation(selected) || !memorySet(creator).contains(idString(selected))
                || AhuraMazdaConfig.isMemoryBlacklisted(selected.getRegistryName())) {
            return false;
        }

        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            return false;
        }
        Optional<ManasSkillInstance> existing = storage.getSkill(selected);
        if (existing.isPresent() && !existing.get().isTemporarySkill()) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.permanent_exists", selected.getChatDisplayName(true))
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }

        // A removeTime of -1 makes the created skill permanent.
        boolean success = createSkill(player, player, creator, selected, -1, false);
        if (!success) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.creation_failed", selected.getChatDisplayName(true))
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // Cooldown and mastery are applied only after a successful creation, so a failed attempt
        // costs nothing.
        creator.setCoolDown(getCreationCooldown(creator, player), mode);
        TrCustomSkillSupport.mastery(creator, player, SkillDefaults.AHURA_MAZDA_CREATION_MASTERY);
        player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.created", selected.getChatDisplayName(true))
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    private boolean createFriendSkill(ServerPlayer player, ManasSkillInstance creator, ManasSkill selected, int mode) {
        // Needs the target stored by openFriendCreationMenu, and a skill still on the friend menu's
        // list.
        if (!creator.getOrCreateTag().hasUUID(TAG_FRIEND_TARGET)
                || !friendCreationMenu(creator, player).contains(selected.getRegistryName())) {
            return false;
        }

        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }

        UUID targetId = creator.getOrCreateTag().getUUID(TAG_FRIEND_TARGET);
        // The target must be online now. The stored UUID may refer to a player who has since
        // logged out.
        ServerPlayer target = server.getPlayerList().getPlayer(targetId);
        if (target == null) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.no_target")
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }

        // The per-target cooldown is checked again because time may have passed, or another grant
        // may have landed, since the menu opened.
        long remaining = friendCooldownRemaining(creator, player, targetId);
        if (remaining > 0) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.friend_cooldown", target.getDisplayName(), remaining / 20L)
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }

        // The skill goes into the target's storage, while the owner is passed for onCreateAbility.
        boolean success = createSkill(player, target, creator, selected, SkillDefaults.AHURA_MAZDA_FRIEND_CREATED_DURATION, false);
        if (!success) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.creation_failed", selected.getChatDisplayName(true))
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The per-target cooldown starts only after a successful grant. It is separate from the
        // mode cooldown that handleSkillCreationMenuSelection checks.
        setFriendCooldown(creator, player, targetId);
        TrCustomSkillSupport.mastery(creator, player, SkillDefaults.AHURA_MAZDA_FRIEND_MASTERY);
        player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.friend_created", selected.getChatDisplayName(true), target.getDisplayName())
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    // A removeTime of -1 marks a permanent skill; other values are timed or temporary.
    private boolean createSkill(ServerPlayer owner, ServerPlayer target, ManasSkillInstance creator,
                                ManasSkill selected, int removeTime, boolean queueLimited) {
        // Returns true after creating, refreshing or converting the skill in the target's storage,
        // and false when nothing changed.
        SkillStorage targetStorage = SkillAPI.getSkillsFrom(target);
        if (targetStorage == null) {
            return false;
        }

        Optional<ManasSkillInstance> existing = targetStorage.getSkill(selected);
        // For an existing instance: a permanent one blocks any timed creation, and a timed
        // creation may only refresh a temporary instance this skill made. A permanent request (-1)
        // accepts any existing instance; for example, a temporary skill from another source
        // becomes permanent.
        if (existing.isPresent()) {
            ManasSkillInstance existingInstance = existing.get();
            if (!existingInstance.isTemporarySkill() && removeTime != -1) {
                return false;
            }
            if (removeTime != -1 && !isAhuraCreated(existingInstance)) {
                return false;
            }
            existingInstance.setRemoveTime(removeTime);
            if (creator.isToggled()) {
                existingInstance.setMastery(existingInstance.getMaxMastery());
            }
            // A refreshed or converted instance is tagged as made by this skill, so later timed
            // refreshes and queue counting treat it as such.
            markAhuraCreated(existingInstance);
            existingInstance.markDirty();
            targetStorage.markDirty();
            // Slots the skill only if one of the first three ability slots is free.
            slotIfEmpty(target, selected);
            return true;
        }

        ManasSkillInstance created = selected.createDefaultInstance();
        // New instances start at mastery 0; onCreateAbility may then raise them to maximum.
        created.setMastery(0d);
        created.setRemoveTime(removeTime);
        onCreateAbility(creator, owner, created);
        // The creator's tag records the last attempted skill id, written before learning succeeds
        // or fails.
        creator.getOrCreateTag().putString("CreatedSkill", selected.getRegistryName().toString());
        if (!SkillHelper.learnSkill(target, created, removeTime, Component.empty())) {
            return false;
        }
        slotIfEmpty(target, selected);
        return true;
    }

    /**
     * Builds the owner's unique-creation list from the configured unique skills plus memories. The
     * LinkedHashSet drops duplicates. Ids that are blacklisted, unregistered, of the wrong type or
     * not offerable to the owner are filtered out, and the rest are sorted by path alone.
     */
    private static List<ResourceLocation> uniqueCreationMenu(ManasSkillInstance instance, ServerPlayer player) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        UniqueSkillConfig.Creator creatorConfig = ConfigRegistry.getConfig(UniqueSkillConfig.class).Creator;
        for (String id : creatorConfig.uniqueSkills) {
            ResourceLocation parsed = ResourceLocation.tryParse(id);
            if (parsed != null) {
                ids.add(parsed);
            }
        }
        for (String id : memorySet(instance)) {
            ResourceLocation parsed = ResourceLocation.tryParse(id);
            if (parsed != null) {
                ids.add(parsed);
            }
        }

        return ids.stream()
                .filter(id -> !AhuraMazdaConfig.isMemoryBlacklisted(id))
                .map(id -> SkillAPI.getSkillRegistry().get(id))
                .filter(skill -> skill != null && isSelfCreationSkill(skill) && canOfferSelfCreation(skill, player, instance))
                .map(ManasSkill::getRegistryName)
                .sorted(Comparator.comparing(ResourceLocation::getPath))
                .toList();
    }

    /**
     * Same sources and filters as the unique list, but without the owner-storage check, because
     * the recipient's storage is not known at this point.
     */
    private static List<ResourceLocation> friendCreationMenu(ManasSkillInstance instance, ServerPlayer player) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        UniqueSkillConfig.Creator creatorConfig = ConfigRegistry.getConfig(UniqueSkillConfig.class).Creator;
        for (String id : creatorConfig.uniqueSkills) {
            ResourceLocation parsed = ResourceLocation.tryParse(id);
            if (parsed != null) {
                ids.add(parsed);
            }
        }
        for (String id : memorySet(instance)) {
            ResourceLocation parsed = ResourceLocation.tryParse(id);
            if (parsed != null) {
                ids.add(parsed);
            }
        }

        return ids.stream()
                .filter(id -> !AhuraMazdaConfig.isMemoryBlacklisted(id))
                .map(id -> SkillAPI.getSkillRegistry().get(id))
                .filter(skill -> skill != null && isFriendCreationSkill(skill))
                .map(ManasSkill::getRegistryName)
                .sorted(Comparator.comparing(ResourceLocation::getPath))
                .toList();
    }

    /**
     * Lists only remembered ids of extra-creation types that the owner lacks or holds only as a
     * temporary skill. A missing storage yields an empty list.
     */
    private static List<ResourceLocation> extraCreationMenu(ManasSkillInstance instance, ServerPlayer player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            return List.of();
        }

        List<ResourceLocation> ids = new ArrayList<>();
        for (String idText : memorySet(instance)) {
            ResourceLocation id = ResourceLocation.tryParse(idText);
            if (id == null || AhuraMazdaConfig.isMemoryBlacklisted(id)) {
                continue;
            }
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (skill == null || !isExtraCreation(skill)) {
                continue;
            }
            Optional<ManasSkillInstance> existing = storage.getSkill(skill);
            if (existing.isEmpty() || existing.get().isTemporarySkill()) {
                ids.add(id);
            }
        }
        ids.sort(Comparator.comparing(ResourceLocation::getPath));
        return ids;
    }

    /**
     * Offers a skill only when it is absent, or temporary and made by this skill; a temporary
     * skill from another source is hidden.
     */
    private static boolean canOfferSelfCreation(ManasSkill skill, ServerPlayer player, ManasSkillInstance creator) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null || skill.getRegistryName() == null) {
            return false;
        }
        Optional<ManasSkillInstance> existing = storage.getSkill(skill);
        return existing.isEmpty() || (existing.get().isTemporarySkill() && isAhuraCreated(existing.get()));
    }

    /**
     * Unique skills always qualify. Ultimate skills qualify only if the config allows recreating
     * them. Every other type and every non-Skill is excluded.
     */
    private static boolean isSelfCreationSkill(ManasSkill skill) {
        if (!(skill instanceof Skill tensuraSkill)) {
            return false;
        }
        if (tensuraSkill.getType() == SkillType.ULTIMATE) {
            return AhuraMazdaConfig.recreateUltimateSkills();
        }
        return tensuraSkill.getType() == SkillType.UNIQUE;
    }

    /**
     * Same as isSelfCreationSkill, except ultimate skills depend on the grant setting.
     */
    private static boolean isFriendCreationSkill(ManasSkill skill) {
        if (!(skill instanceof Skill tensuraSkill)) {
            return false;
        }
        if (tensuraSkill.getType() == SkillType.ULTIMATE) {
            return AhuraMazdaConfig.grantUltimateSkills();
        }
        return tensuraSkill.getType() == SkillType.UNIQUE;
    }

    /**
     * Magic always counts. Skill types count for common and extra, and for intrinsic and
     * resistance only when that config flag is on. Unique and ultimate memories never qualify here
     * and reach the owner through the unique-creation list instead.
     */
    private static boolean isExtraCreation(ManasSkill skill) {
        if (skill instanceof Magic) {
            return true;
        }
        if (!(skill instanceof Skill tensuraSkill)) {
            return false;
        }
        SkillType type = tensuraSkill.getType();
        return type == SkillType.COMMON
                || type == SkillType.EXTRA
                || (AhuraMazdaConfig.recordIntrinsicOrRacialSkills()
                && (type == SkillType.INTRINSIC || type == SkillType.RESISTANCE));
    }

    /**
     * Broader than isExtraCreation: unique and ultimate skills can also be remembered when their
     * config flags allow it. Other types are rejected.
     */
    private static boolean canRemember(ManasSkill skill) {
        if (skill instanceof Magic) {
            return true;
        }
        if (!(skill instanceof Skill tensuraSkill)) {
            return false;
        }
        return switch (tensuraSkill.getType()) {
            case COMMON, EXTRA -> true;
            case UNIQUE -> AhuraMazdaConfig.recordUniqueSkills();
            case ULTIMATE -> AhuraMazdaConfig.recordUltimateSkills();
            case INTRINSIC, RESISTANCE -> AhuraMazdaConfig.recordIntrinsicOrRacialSkills();
            default -> false;
        };
    }

    /**
     * Checks in order: the EP threshold, a mastered Creator, both creation counters at their
     * required minimums, and finally proof of an Anti-Skill creation. The first failure returns
     * false.
     */
    private static boolean hasEvolutionRequirements(Player player, SkillStorage storage, double ep) {
        if (ep < SkillDefaults.AHURA_MAZDA_OBTAINING_EP_COST) {
            return false;
        }

        // A player without Creator reads as not mastered.
        boolean creatorMastered = storage.getSkill(UniqueSkills.CREATOR.get())
                .map(instance -> instance.isMastered(player))
                .orElse(false);
        if (!creatorMastered) {
            return false;
        }

        CompoundTag data = player.getPersistentData();
        if (data.getInt(TAG_ANTI_CREATIONS) < SkillDefaults.AHURA_MAZDA_REQUIRED_ANTI_CREATIONS) {
            return false;
        }
        if (data.getInt(TAG_ADDITIONAL_CREATIONS) < SkillDefaults.AHURA_MAZDA_REQUIRED_ADDITIONAL_CREATIONS) {
            return false;
        }

        return hasCreatedAntiSkill(player, storage);
    }

    /**
     * A temporary Anti-Skill tagged with Creator's id or this skill's id counts. Otherwise,
     * including when Anti-Skill is permanent, it falls back to Creator's last CreatedSkill being
     * Anti-Skill.
     */
    private static boolean hasCreatedAntiSkill(Player player, SkillStorage storage) {
        Optional<ManasSkillInstance> anti = storage.getSkill(UniqueSkills.ANTI_SKILL.get());
        if (anti.isPresent() && anti.get().isTemporarySkill()) {
            String creator = anti.get().getOrCreateTag().getString("Creator");
            return creator.equals("tensura:creator") || creator.equals(AHURA_ID.toString());
        }

        Optional<ManasSkillInstance> creator = storage.getSkill(UniqueSkills.CREATOR.get());
        return creator.map(instance -> instance.getOrCreateTag().getString("CreatedSkill").equals("tensura:anti_skill"))
                .orElse(false);
    }

    /**
     * Called on learning, so Creator is removed once this skill takes over.
     */
    private static void consumeCreator(Player player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            return;
        }
        storage.getSkill(UniqueSkills.CREATOR.get())
                .ifPresent(instance -> storage.forgetSkill(instance, Component.empty()));
    }

    /**
     * Creates Anti-Skill or updates the existing one: permanent (removeTime -1), full mastery,
     * toggled and tagged with this skill's id. Being permanent, it is not counted by
     * activeAhuraCreatedCount even though isAhuraCreated accepts its tag.
     */
    private static void ensurePermanentAntiSkill(Player player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            return;
        }

        ManasSkill antiSkill = UniqueSkills.ANTI_SKILL.get();
        Optional<ManasSkillInstance> existing = storage.getSkill(antiSkill);
        ManasSkillInstance anti = existing.orElseGet(antiSkill::createDefaultInstance);
        anti.setRemoveTime(-1);
        anti.setMastery(anti.getMaxMastery());
        anti.setToggled(true);
        anti.getOrCreateTag().putString("Creator", AHURA_ID.toString());
        // A new instance must be learned into storage, while an existing one only needs marking
        // dirty so the changes are saved and synced.
        if (existing.isEmpty()) {
            SkillHelper.learnSkill(player, anti, -1, Component.empty());
        } else {
            anti.markDirty();
            storage.markDirty();
        }
    }

    /**
     * Carries over only Creator's CreatedSkill entry. Nothing is copied when Creator is absent,
     * has no tag, or has no such string.
     */
    private static void copyCreatorMemory(SkillStorage storage, ManasSkillInstance ahura) {
        Optional<ManasSkillInstance> creator = storage.getSkill(UniqueSkills.CREATOR.get());
        if (creator.isEmpty()) {
            return;
        }

        ManasSkillInstance source = creator.get();
        CompoundTag sourceTag = source.getTag();
        if (sourceTag == null) {
            return;
        }
        CompoundTag target = ahura.getOrCreateTag();
        if (sourceTag.contains("CreatedSkill", Tag.TAG_STRING)) {
            target.putString("CreatedSkill", sourceTag.getString("CreatedSkill"));
        }
    }

    private static Optional<ManasSkillInstance> getStoredAhura(Player player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        return storage == null ? Optional.empty() : storage.getSkill(TrCustomSkills.AHURA_MAZDA.get());
    }

    private static Optional<ManasSkillInstance> getAhura(Player player) {
        // Unlike getStoredAhura, this also requires the instance to sit in one of the player's
        // slots.
        return getStoredAhura(player)
                .filter(instance -> instance.getSkill() instanceof AhuraMazdaSkill skill
                        && skill.isInSlot(player, instance));
    }

    /**
     * ADD_MULTIPLIED_BASE adds base times amount: with a multiplier of 1.0, a base of 1000 gains
     * 1000.
     */
    private static void applyCapacity(LivingEntity entity) {
        applyAttribute(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, CAPACITY_SPIRITUAL_HEALTH, SkillDefaults.AHURA_MAZDA_CAPACITY_MULTIPLIER,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        applyAttribute(entity, TensuraAttributes.MAX_MAGICULE, CAPACITY_MAGICULE, SkillDefaults.AHURA_MAZDA_CAPACITY_MULTIPLIER,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        applyAttribute(entity, TensuraAttributes.MAX_AURA, CAPACITY_AURA, SkillDefaults.AHURA_MAZDA_CAPACITY_MULTIPLIER,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    private static void removeCapacity(LivingEntity entity) {
        removeAttribute(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, CAPACITY_SPIRITUAL_HEALTH);
        removeAttribute(entity, TensuraAttributes.MAX_MAGICULE, CAPACITY_MAGICULE);
        removeAttribute(entity, TensuraAttributes.MAX_AURA, CAPACITY_AURA);
    }

    /**
     * ADD_VALUE adds the configured bonus as a flat amount to each gain attribute.
     */
    private static void applyLearning(LivingEntity entity) {
        applyAttribute(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_BONUS, SkillDefaults.AHURA_MAZDA_LEARNING_BONUS,
                AttributeModifier.Operation.ADD_VALUE);
        applyAttribute(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY_BONUS, SkillDefaults.AHURA_MAZDA_MASTERY_BONUS,
                AttributeModifier.Operation.ADD_VALUE);
    }

    private static void removeLearning(LivingEntity entity) {
        removeAttribute(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_BONUS);
        removeAttribute(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY_BONUS);
    }

    /**
     * Skips entities without the attribute. The old modifier is removed first so a changed amount
     * replaces it. Transient modifiers are not saved with the entity, which is why tickOwner and
     * the toggle hooks reapply them.
     */
    private static void applyAttribute(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id,
                                       double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        instance.removeModifier(id);
        instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, operation));
    }

    private static void removeAttribute(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(id);
        }
    }

    /**
     * Moves the id to the back of the queue, removing any earlier copy first so a re-created skill
     * counts as newest, then evicts older entries and writes the queue back.
     */
    private static void recordCreatedQueue(ServerPlayer player, ManasSkillInstance creator, @Nullable ResourceLocation createdId) {
        if (createdId == null) {
            return;
        }

        ListTag queue = stringList(creator, TAG_CREATED_QUEUE);
        removeString(queue, createdId.toString());
        queue.add(StringTag.valueOf(createdId.toString()));
        evictOldestCreated(player, creator, queue, createdId);
        creator.getOrCreateTag().put(TAG_CREATED_QUEUE, queue);
        creator.markDirty();
    }

    // Keeps at most three temporary Ahura-created skills, forgetting the oldest first.
    private static void evictOldestCreated(ServerPlayer player, ManasSkillInstance creator, ListTag queue, ResourceLocation keepId) {
        // Example with a limit of 3: four active skills and a queue of a, b, c, d with d kept.
        // Polling a forgets it, the count drops to 3 and the loop ends, leaving b, c, d.
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            return;
        }

        while (activeAhuraCreatedCount(storage) > SkillDefaults.AHURA_MAZDA_ACTIVE_CREATED_SKILLS) {
            ResourceLocation evict = pollOldest(queue, keepId);
            // Stops when no candidate is left, even if the count is still above the limit.
            if (evict == null) {
                return;
            }
            ManasSkill skill = SkillAPI.getSkillRegistry().get(evict);
            if (skill == null) {
                continue;
            }
            // Only a temporary, Ahura-made instance is forgotten. The id is cleared from presets
            // either way.
            storage.getSkill(skill)
                    .filter(instance -> instance.isTemporarySkill() && isAhuraCreated(instance))
                    .ifPresent(instance -> storage.forgetSkill(instance, Component.empty()));
            TensuraStorages.getAbilityFrom(player).removeSkillFromPresets(skill);
        }
    }

    /**
     * Counts only temporary instances made by this skill; permanent ones never take up the limit.
     */
    private static int activeAhuraCreatedCount(SkillStorage storage) {
        int count = 0;
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            if (instance != null && instance.isTemporarySkill() && isAhuraCreated(instance)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads from the front. Each entry is removed as it is read, whether returned or skipped, and
     * unparsable ids and keepId are skipped.
     */
    private static @Nullable ResourceLocation pollOldest(ListTag queue, ResourceLocation keepId) {
        while (!queue.isEmpty()) {
            ResourceLocation id = ResourceLocation.tryParse(queue.getString(0));
            queue.remove(0);
            if (id == null || id.equals(keepId)) {
                continue;
            }
            return id;
        }
        return null;
    }

    /**
     * Sets both markers; isAhuraCreated accepts either one.
     */
    private static void markAhuraCreated(ManasSkillInstance created) {
        CompoundTag tag = created.getOrCreateTag();
        tag.putString("Creator", AHURA_ID.toString());
        tag.putBoolean(TAG_CREATED_BY_AHURA, true);
    }

    /**
     * Either marker counts. An instance with no tag is never treated as made by this skill.
     */
    private static boolean isAhuraCreated(ManasSkillInstance instance) {
        CompoundTag tag = instance.getTag();
        if (tag == null) {
            return false;
        }
        return tag.getBoolean(TAG_CREATED_BY_AHURA) || AHURA_ID.toString().equals(tag.getString("Creator"));
    }

    /**
     * Fills the first empty slot among the first three, in mode 0. If all three are taken, nothing
     * changes.
     */
    private static void slotIfEmpty(ServerPlayer player, ManasSkill skill) {
        IAbility ability = TensuraStorages.getAbilityFrom(player);
        for (int slot = 0; slot < 3; slot++) {
            if (ability.getAbilitySlot(slot).getSkill() == null) {
                ability.setAbilitySlot(slot, skill, 0);
                ability.markDirty();
                return;
            }
        }
    }

    private static ItemStack heldMaterialCandidate(ServerPlayer player) {
        ItemStack main = player.getMainHandItem();
        // An empty main hand falls back to the off hand, which may itself be empty.
        return main.isEmpty() ? player.getOffhandItem() : main;
    }

    /**
     * A held item that has been analyzed wins over the stored selection. A blank stored string
     * yields null, and tryParse also yields null for a malformed one.
     */
    private static @Nullable ResourceLocation selectedMaterial(ManasSkillInstance instance, ServerPlayer player) {
        ItemStack held = heldMaterialCandidate(player);
        if (!held.isEmpty()) {
            ResourceLocation heldId = BuiltInRegistries.ITEM.getKey(held.getItem());
            if (heldId != null && isAnalyzedMaterial(instance, heldId)) {
                return heldId;
            }
        }

        String stored = instance.getOrCreateTag().getString(TAG_SELECTED_MATERIAL);
        return stored.isBlank() ? null : ResourceLocation.tryParse(stored);
    }

    private static boolean isAnalyzedMaterial(ManasSkillInstance instance, ResourceLocation id) {
        return containsString(stringList(instance, TAG_MATERIALS), id.toString());
    }

    private static void scrollMaterialSelection(ManasSkillInstance instance, ServerPlayer player, double delta) {
        ListTag materials = stringList(instance, TAG_MATERIALS);
        if (materials.isEmpty()) {
            player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.no_material")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // A selection not found in the list leaves index at 0, so one scroll lands on index 1 or
        // on the last entry.
        String selected = instance.getOrCreateTag().getString(TAG_SELECTED_MATERIAL);
        int index = 0;
        for (int i = 0; i < materials.size(); i++) {
            if (materials.getString(i).equals(selected)) {
                index = i;
                break;
            }
        }
        // Only the sign of delta matters, and zero counts as forward. floorMod wraps around: with
        // three materials, index 0 and a negative delta give floorMod(-1, 3) = 2.
        int direction = delta < 0 ? -1 : 1;
        int next = Math.floorMod(index + direction, materials.size());
        String nextId = materials.getString(next);
        instance.getOrCreateTag().putString(TAG_SELECTED_MATERIAL, nextId);
        instance.markDirty();
        player.displayClientMessage(Component.translatable("trcustom.skill.ahura_mazda.material_selected", Component.literal(nextId))
                .withStyle(ChatFormatting.DARK_AQUA), true);
    }

    /**
     * Keeps the stored order and drops repeated ids.
     */
    private static Set<String> memorySet(ManasSkillInstance instance) {
        Set<String> result = new LinkedHashSet<>();
        ListTag memories = stringList(instance, TAG_MEMORY_SKILLS);
        for (int i = 0; i < memories.size(); i++) {
            result.add(memories.getString(i));
        }
        return result;
    }

    private static ListTag stringList(ManasSkillInstance instance, String key) {
        CompoundTag tag = instance.getOrCreateTag();
        // A missing key yields a new empty list, so callers that change the result must put it
        // back into the tag for it to be kept.
        return tag.contains(key, Tag.TAG_LIST) ? tag.getList(key, Tag.TAG_STRING) : new ListTag();
    }

    private static boolean containsString(ListTag list, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (value.equals(list.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private static void removeString(ListTag list, String value) {
        // Walks backwards so removing an element does not shift entries still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (value.equals(list.getString(i))) {
                list.remove(i);
            }
        }
    }

    /**
     * Stores the absolute game time at which the cooldown expires. A missing key reads as 0, so
     * the result is 0. Expiry 12000 at time 11400 leaves 600 ticks.
     */
    private static long friendCooldownRemaining(ManasSkillInstance instance, ServerPlayer player, UUID targetId) {
        CompoundTag cooldowns = instance.getOrCreateTag().getCompound(TAG_FRIEND_COOLDOWNS);
        return Math.max(0L, cooldowns.getLong(targetId.toString()) - player.level().getGameTime());
    }

    private static void setFriendCooldown(ManasSkillInstance instance, ServerPlayer player, UUID targetId) {
        CompoundTag cooldowns = instance.getOrCreateTag().getCompound(TAG_FRIEND_COOLDOWNS);
        // Cooldown seconds become ticks at 20 per second; 20L keeps the multiplication in long, so
        // 300 seconds gives 6000 ticks.
        int seconds = instance.isMastered(player) ? SkillDefaults.AHURA_MAZDA_FRIEND_MASTERED_COOLDOWN : SkillDefaults.AHURA_MAZDA_FRIEND_COOLDOWN;
        cooldowns.putLong(targetId.toString(), player.level().getGameTime() + seconds * 20L);
        // getCompound may hand back a new compound when the key is missing, so it is put back into
        // the tag explicitly.
        instance.getOrCreateTag().put(TAG_FRIEND_COOLDOWNS, cooldowns);
        instance.markDirty();
    }

    private static String idString(ManasSkill skill) {
        ResourceLocation id = skill.getRegistryName();
        // Returns an empty string instead of null when the skill has no registry name.
        return id == null ? "" : id.toString();
    }

    private static void playCast(ServerPlayer player) {
        // With a null player, the world sound goes to everyone nearby. The notify sound then plays
        // to this player.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                TensuraSoundEvents.GENERIC_CAST.get(), TensuraSkill.ABILITY_SOUND,
                1.0F, 1.0F);
        player.playNotifySound(TensuraSoundEvents.GENERIC_CAST.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Listener for skill unlocks. It never changes or cancels the event and only retries
     * evolution.
     */
    private static EventResult onSkillUnlocked(ManasSkillInstance unlocked, LivingEntity living,
                                               Changeable<MutableComponent> message) {
        if (isEvolutionSignal(unlocked)) {
            tryLearnFromRequirements(living);
        }
        return EventResult.pass();
    }

    /**
     * Listener for mastery changes. It always passes and only retries evolution.
     */
    private static EventResult onSkillMastery(ManasSkillInstance mastered, LivingEntity living,
                                              Changeable<Double> mastery) {
        if (isEvolutionSignal(mastered)) {
            tryLearnFromRequirements(living);
        }
        return EventResult.pass();
    }

    private static boolean isEvolutionSignal(ManasSkillInstance instance) {
        // Only Creator and Anti-Skill events can change the outcome of the requirement check.
        return instance != null && (instance.getSkill() == UniqueSkills.CREATOR.get()
                || instance.getSkill() == UniqueSkills.ANTI_SKILL.get());
    }

    /**
     * The flag is set before registering, so a later constructor call returns at once.
     */
    private static void registerEvents() {
        if (eventsRegistered) {
            return;
        }
        eventsRegistered = true;
        SkillEvents.UNLOCK_SKILL.register(AhuraMazdaSkill::onSkillUnlocked);
        SkillEvents.SKILL_MASTERY.register(AhuraMazdaSkill::onSkillMastery);
    }
}
