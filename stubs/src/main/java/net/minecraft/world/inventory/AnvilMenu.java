// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** An anvil: slots 0 (input), 1 (material) and 2 (result), then the player's inventory. */
public class AnvilMenu extends AbstractContainerMenu {
    private final SimpleContainer inputSlots = new SimpleContainer(2);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private String itemName = "";

    public AnvilMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId);
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47));
        addStandardInventorySlots(playerInventory, 8, 84);
    }

    /** The text typed in the name field. */
    public boolean setItemName(String name) {
        itemName = name;
        createResult();
        return true;
    }

    /** The result is the input renamed to the typed text. */
    public void createResult() {
        // Only renames; the material slot and level cost are ignored, unlike the game's anvil.
        ItemStack result = inputSlots.getItem(0).copy();
        if (!result.isEmpty()) {
            result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
        }
        resultSlots.setItem(0, result);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks move nothing here.
        return ItemStack.EMPTY;
    }

    /** The input slots go back to the player. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, inputSlots);
    }
}
