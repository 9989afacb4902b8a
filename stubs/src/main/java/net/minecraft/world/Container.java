// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Slots of item stacks. */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    /** Splits up to {@code amount} items off the slot; the slot is emptied when nothing is left. */
    default ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(amount);
        setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
        return taken;
    }

    default int getMaxStackSize() {
        return 99;
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }
}
