// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu: its slots, the stack carried on the cursor, and the game's handling of clicks. */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final MenuType menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Adds the 27 main slots (inventory 9-35), then the 9 hotbar slots (inventory 0-8). */
    protected void addStandardInventorySlots(Inventory inventory, int left, int top) {
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(inventory, i, left + i % 9 * 18, top + (i / 9 - 1) * 18));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i, left + i * 18, top + 58));
        }
    }

    public ItemStack getCarried() {
        return carried.isEmpty() ? ItemStack.EMPTY : carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /** Sends what changed to the client; the stand-in has no client, so there is nothing to send. */
    public void broadcastChanges() {
    }

    /** Sends every slot to the client; the stand-in has no client, so there is nothing to send. */
    public void broadcastFullState() {
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /** The game's handling of a click on a slot; slot -999 is outside the window. */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId == -999) {
            if (input == ContainerInput.PICKUP && !getCarried().isEmpty()) {
                player.drop(carried.split(button == 0 ? carried.getCount() : 1), true);
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack item = slot.getItem();
        switch (input) {
            case PICKUP -> pickup(slot, item, button == 0, player);
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case THROW -> {
                if (getCarried().isEmpty() && slot.hasItem() && slot.mayPickup(player)) {
                    player.drop(slot.remove(button == 0 ? 1 : item.getCount()), true);
                }
            }
            case PICKUP_ALL -> {
                for (Slot other : slots) {
                    ItemStack stack = other.getItem();
                    int room = carried.getMaxStackSize() - carried.getCount();
                    if (!getCarried().isEmpty() && room > 0 && !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, carried)
                            && other.mayPickup(player) && canTakeItemForPickAll(carried, other)) {
                        carried.grow(other.remove(room).getCount());
                    }
                }
            }
            case CLONE -> {
                if (player.hasInfiniteMaterials() && getCarried().isEmpty() && slot.hasItem()) {
                    carried = item.copyWithCount(item.getMaxStackSize());
                }
            }
        }
    }

    /** Left takes, places, merges or swaps; right takes half or places one. */
    private void pickup(Slot slot, ItemStack item, boolean left, Player player) {
        if (item.isEmpty()) {
            if (!getCarried().isEmpty() && slot.mayPlace(carried)) {
                slot.set(carried.split(Math.min(left ? carried.getCount() : 1, slot.getMaxStackSize(carried))));
            }
        } else if (getCarried().isEmpty()) {
            if (slot.mayPickup(player)) {
                carried = slot.remove(left ? item.getCount() : (item.getCount() + 1) / 2);
            }
        } else if (slot.mayPlace(carried) && ItemStack.isSameItemSameComponents(item, carried)) {
            int moved = Math.min(left ? carried.getCount() : 1, slot.getMaxStackSize(carried) - item.getCount());
            if (moved > 0) {
                item.grow(moved);
                carried.shrink(moved);
                slot.setChanged();
            }
        } else if (slot.mayPlace(carried) && slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            slot.set(carried);
            carried = item;
        }
    }

    /** Merges the stack into matching stacks of the slots [start, end), then into empty ones. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack item = slot.getItem();
                if (pass == 0 && !item.isEmpty() && ItemStack.isSameItemSameComponents(item, stack)) {
                    int room = Math.min(stack.getCount(), slot.getMaxStackSize(stack) - item.getCount());
                    if (room > 0) {
                        item.grow(room);
                        stack.shrink(room);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && item.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(slot.getMaxStackSize(stack)));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Gives the container's items to the player, dropping what does not fit. */
    protected void clearContainer(Player player, Container container) {
        // Always returns items to the inventory; the game drops them instead when the player is
        // dead or disconnected.
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItem(i, Integer.MAX_VALUE);
            if (!stack.isEmpty()) {
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }

    /** Called when the menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!getCarried().isEmpty()) {
            // Never dropped here; the game drops it for a dead or disconnected player.
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
