// Stand-in for Tensura's SimpleSpearItem: a spear weapon item, thrown as a SpearProjectile.
package io.github.manasmods.tensura.item.weapon;

import net.minecraft.world.item.Item;

public class SimpleSpearItem extends Item {
    public SimpleSpearItem(Item.Properties properties) {
        super(properties);
    }
}
