package dev.valrovel.unifiedstorage.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Search prompt built on the anvil screen: the typed name becomes the query for the terminal
 * menu that is reopened when this one closes.
 *
 * <p>Slots 0-2 (input, material, result) are locked; slot 0 holds a paper named after the
 * current query so the text field starts with it.
 */
public class SearchMenu extends AnvilMenu {
    private final ServerLevel level;
    private final BlockPos terminalPos;
    private String query;

    public SearchMenu(int containerId, Inventory playerInventory, ServerLevel level, BlockPos terminalPos, String initialQuery) {
        super(containerId, playerInventory, ContainerLevelAccess.NULL);
        this.level = level;
        this.terminalPos = terminalPos;
        this.query = initialQuery == null ? "" : initialQuery;
        // Naming the paper after the query makes the anvil text field open prefilled with it.
        slots.get(0).set(placeholder(query));
    }

    private static ItemStack placeholder(String currentQuery) {
        var stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(currentQuery));
        return stack;
    }

    public static void open(Player player, ServerLevel level, BlockPos terminalPos, String currentQuery) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new SearchMenu(containerId, inventory, level, terminalPos, currentQuery),
                Component.literal("Search")
        ));
    }

    @Override
    public boolean setItemName(String name) {
        // Each keystroke replaces the query; returning true accepts every name, and a null name
        // becomes the empty query.
        query = name == null ? "" : name;
        return true;
    }

    /** The result slot is never filled. */
    @Override
    public void createResult() {
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        // Blocks any click on the input, material and result slots so the placeholder paper cannot
        // be taken or replaced.
        if (slotId == 0 || slotId == 1 || slotId == 2) {
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing, which also keeps items out of the locked anvil slots.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Double-click gathering skips slots 0 to 2 and leaves the placeholder in place.
        return slot.index > 2;
    }

    @Override
    public boolean stillValid(Player player) {
        return TerminalMenu.canStillUse(player, level, terminalPos);
    }

    @Override
    public void removed(Player player) {
        // The placeholder is ours: clear it before the base close paths get a chance to spill it.
        slots.get(0).set(ItemStack.EMPTY);
        // Runs after the paper is cleared, so the close handling finds slot 0 empty and the player
        // never receives the paper.
        super.removed(player);

        // Reopens the terminal only for a connected player who can still use it, so disconnecting
        // or walking away does not reopen it.
        if (player instanceof ServerPlayer serverPlayer
                && !serverPlayer.hasDisconnected()
                && TerminalMenu.canStillUse(serverPlayer, level, terminalPos)) {
            var finalQuery = query.trim();
            // Deferred to the server task queue so the terminal opens after this menu's close has
            // finished, not inside it.
            level.getServer().schedule(new TickTask(level.getServer().getTickCount(), () -> TerminalMenu.open(serverPlayer, level, terminalPos, finalQuery)));
        }
    }
}
