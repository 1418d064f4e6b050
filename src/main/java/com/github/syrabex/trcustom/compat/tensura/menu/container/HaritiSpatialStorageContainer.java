/*
 * Spatial storage container that lets stackable items stack up to twenty times their normal size,
 * capped by the container's own limit. It uses that per-item limit both when checking for room and
 * when merging stacks.
 */
package com.github.syrabex.trcustom.compat.tensura.menu.container;

import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;

import net.minecraft.world.item.ItemStack;

public class HaritiSpatialStorageContainer extends SpatialStorageContainer {
    private static final int STACK_MULTIPLIER = 20;

    public HaritiSpatialStorageContainer(int size, int maxStackSize) {
        super(size, maxStackSize);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        if (stack.isEmpty()) return this.getMaxStackSize();
        int itemMaxStackSize = stack.getMaxStackSize();
        // Unstackable items stay at 1. Otherwise a 16-stack item gets 320 and a 64-stack item gets
        // 1280, each cut down to the container limit.
        if (itemMaxStackSize <= 1) return 1;
        return Math.min(this.getMaxStackSize(), itemMaxStackSize * STACK_MULTIPLIER);
    }

    @Override
    public boolean canAddItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int index = 0; index < this.getContainerSize(); index++) {
            ItemStack existing = this.getItem(index);
            if (existing.isEmpty()) return true;
            // There is room if any slot is empty or holds the same item and components below its
            // per-item limit.
            if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < this.getMaxStackSize(existing)) {
                return true;
            }
        }
        return false;
    }

    public void moveItemsBetweenStacks(ItemStack stack, ItemStack other) {
        // When the target is empty, the limit comes from the moving stack. The move is the smaller
        // of the held count and the target's free space, so 500 moving onto 1000 of 1280 moves
        // 280.
        int maxSize = this.getMaxStackSize(other.isEmpty() ? stack : other);
        int moveSize = Math.min(stack.getCount(), maxSize - other.getCount());
        if (moveSize > 0) {
            other.grow(moveSize);
            stack.shrink(moveSize);
            this.setChanged();
        }
    }
}
