// Stand-in for Tensura's ItemDissolving data: how much magicule and health dissolving one item gives.
package io.github.manasmods.tensura.data.disolving;

import net.minecraft.resources.ResourceLocation;

/**
 * One entry of the item dissolving data registry: the item's id and what dissolving one of it
 * restores.
 */
public record ItemDissolving(ResourceLocation item, double magicule, double health) {
}
