// Stand-in for Tensura's TensuraMobEffects: Tensura's mob effects, registered in the mob effect registry under "tensura".
package io.github.manasmods.tensura.registry.effect;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class TensuraMobEffects {
    private static final Map<ResourceKey<MobEffect>, Holder<MobEffect>> REFERENCES = new HashMap<>();

    public static final ResourceKey<MobEffect> MAGICULE_POISON = register("magicule_poison", MobEffectCategory.HARMFUL, 0x6A1B9A);
    public static final ResourceKey<MobEffect> HOLY_DAMAGE = register("holy_damage", MobEffectCategory.HARMFUL, 0xFFF59D);
    // Neither is HARMFUL: a charm and a control. Code that treats them as debuffs names them or
    // checks the SKILL_DEBUFF tag.
    public static final ResourceKey<MobEffect> LUST_EMBRACEMENT = register("lust_embracement", MobEffectCategory.NEUTRAL, 0xF06292);
    public static final ResourceKey<MobEffect> MIND_CONTROL = register("mind_control", MobEffectCategory.NEUTRAL, 0x7E57C2);
    public static final ResourceKey<MobEffect> RAMPAGE = register("rampage", MobEffectCategory.NEUTRAL, 0xB71C1C);
    public static final ResourceKey<MobEffect> ALLY_BOOST = register("ally_boost", MobEffectCategory.BENEFICIAL, 0xFFB300);
    public static final ResourceKey<MobEffect> INSTANT_REGENERATION = register("instant_regeneration", MobEffectCategory.BENEFICIAL, 0xE91E63);
    public static final ResourceKey<MobEffect> HAKI_COAT = register("haki_coat", MobEffectCategory.BENEFICIAL, 0x263238);
    public static final ResourceKey<MobEffect> MAGICULE_REGENERATION = register("magicule_regeneration", MobEffectCategory.BENEFICIAL, 0x29B6F6);

    private TensuraMobEffects() {
    }

    /**
     * The registered holder of a Tensura effect, the one effect instances are made with.
     */
    public static Holder<MobEffect> getReference(ResourceKey<MobEffect> key) {
        Holder<MobEffect> holder = REFERENCES.get(key);
        if (holder == null) {
            throw new IllegalArgumentException("Unknown Tensura effect " + key.location());
        }
        return holder;
    }

    private static ResourceKey<MobEffect> register(String name, MobEffectCategory category, int color) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        Holder.Reference<MobEffect> holder = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, id, new TensuraMobEffect(category, color));
        REFERENCES.put(holder.key(), holder);
        return holder.key();
    }
}
