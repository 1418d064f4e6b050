// Stand-in for Tensura's KunaiItem: a throwing knife item, thrown as a KunaiProjectile.
package io.github.manasmods.tensura.item.weapon.ranged;

import net.minecraft.world.item.Item;

public class KunaiItem extends Item {
    public KunaiItem(Item.Properties properties) {
        super(properties);
    }
}
