// Stand-in for Tensura's mod class: loads Tensura's registries and registers its skills on the mod bus.
package io.github.manasmods.tensura;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.data.TensuraCustomData;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import java.util.stream.Stream;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(Tensura.MOD_ID)
public final class Tensura {
    public static final String MOD_ID = "tensura";

    public Tensura(IEventBus modBus, ModContainer container) {
        // Loading these classes puts Tensura's entries and data registries in place before the
        // registry event goes through the registries.
        Stream.of(TensuraAttributes.class, TensuraCustomData.class, TensuraMobEffects.class, MiscEntityTypes.class,
                TensuraSoundEvents.class).forEach(Tensura::initialize);
        UniqueSkills.register(modBus);
        IntrinsicSkills.register(modBus);
        ResistanceSkills.register(modBus);
        CommonSkills.register(modBus);
    }

    private static void initialize(Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
