// Stand-in for Tensura's Magic: a TensuraSkill named under "<namespace>.magic.<path>".
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class Magic extends TensuraSkill {
    @Override
    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return id == null ? super.getName() : Component.translatable(id.getNamespace() + ".magic." + id.getPath());
    }
}
