// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (hotbar 0-8, main 9-35) and off-hand. */
public class Inventory extends SimpleContainer {
    private final Player player;
    public ItemStack offhand = ItemStack.EMPTY;
    /** The hotbar slot held in the main hand. */
    public int selected;

    public Inventory(Player player) {
        // Only 36 slots; the game's Inventory also counts armour and off-hand, 41 in all.
        super(36);
        this.player = player;
    }

    /**
     * Merges the stack into matching stacks, then into empty slots, shrinking it by what was
     * taken. @return whether all of it fit.
     */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < getContainerSize() && !stack.isEmpty(); i++) {
                ItemStack slot = getItem(i);
                int max = Math.min(getMaxStackSize(), stack.getMaxStackSize());
                if (pass == 0 && !slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                    int moved = Math.max(0, Math.min(stack.getCount(), max - slot.getCount()));
                    slot.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && slot.isEmpty()) {
                    setItem(i, stack.split(max));
                }
            }
        }
        return stack.isEmpty();
    }

    /** Adds the stack and drops at the player's feet what does not fit. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack)) {
            player.drop(stack, false);
        }
    }
}
