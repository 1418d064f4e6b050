// Stand-in for Tensura's spatial storage container: item slots with a raised stack limit that merge
// what is added into matching stacks before filling empty slots.
package io.github.manasmods.tensura.menu.container;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class SpatialStorageContainer extends SimpleContainer {
    private final int maxStackSize;

    public SpatialStorageContainer(int size, int maxStackSize) {
        super(size);
        this.maxStackSize = maxStackSize;
    }

    @Override
    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Returns what did not fit. */
    @Override
    public ItemStack addItem(ItemStack stack) {
        if (!canAddItem(stack)) {
            return stack;
        }
        ItemStack rest = stack.copy();
        for (int slot = 0; slot < getContainerSize() && !rest.isEmpty(); slot++) {
            ItemStack existing = getItem(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, rest)) {
                moveItemsBetweenStacks(rest, existing);
            }
        }
        for (int slot = 0; slot < getContainerSize() && !rest.isEmpty(); slot++) {
            if (getItem(slot).isEmpty()) {
                setItem(slot, rest.split(getMaxStackSize(rest)));
            }
        }
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    /** Moves as much of stack onto other as other's limit allows. */
    public void moveItemsBetweenStacks(ItemStack stack, ItemStack other) {
        int moved = Math.min(stack.getCount(), getMaxStackSize(other) - other.getCount());
        if (moved > 0) {
            other.grow(moved);
            stack.shrink(moved);
            setChanged();
        }
    }
}
