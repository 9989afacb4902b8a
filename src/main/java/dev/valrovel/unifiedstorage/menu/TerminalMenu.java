/*
 * A server-side chest-style menu that shows a storage network's contents, found through a terminal
 * block position, as a paged and searchable 9x6 grid. The constructor lays out 45 display slots, a
 * nine-slot control row and the player inventory, then refresh() aggregates the network, filters
 * by the search text, sorts the results and fills the current page. Clicks on display slots insert
 * into or extract from the network through NetworkStorageView. Control-row clicks change page,
 * open the search menu or deposit all matching items. Items placed in the deposit slot are pushed
 * into the network after each vanilla click, and broadcastChanges re-aggregates on every twentieth
 * call so outside changes show up.
 */
package dev.valrovel.unifiedstorage.menu;

import dev.valrovel.unifiedstorage.network.NetworkPersistentState;
import dev.valrovel.unifiedstorage.network.NetworkStorageView;
import dev.valrovel.unifiedstorage.network.StorageNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.phys.Vec3;

/**
 * Slot ids follow the order of addSlot calls: 0-44 display, 45-53 control row, then the player
 * inventory from 54, whose first 27 slots are the main inventory and whose last nine are the
 * hotbar.
 */
public class TerminalMenu extends AbstractContainerMenu {
    private static final int DISPLAY_ROWS = 5;
    /**
     * 45 display slots, so the first control-row slot id is also 45.
     */
    private static final int DISPLAY_SLOTS = DISPLAY_ROWS * 9;

    // Bottom row (slots 45-53)
    private static final int PREV_PAGE_SLOT = 45;
    /**
     * The only control-row slot that is passed to vanilla click handling, which lets real items be
     * placed here.
     */
    private static final int DEPOSIT_SLOT = 46;
    private static final int SEARCH_SLOT = 47;
    private static final int SLOTS_INFO_SLOT = 48;
    private static final int ITEMS_INFO_SLOT = 49;
    private static final int PAGE_INFO_SLOT = 50;
    private static final int DUMP_SLOT = 51;
    private static final int FILLER_SLOT = 52;
    private static final int NEXT_PAGE_SLOT = 53;

    /**
     * dumpMatching walks slot ids 54 to 80 only, so the hotbar is left alone.
     */
    private static final int MAIN_INVENTORY_SIZE = 27;
    /**
     * Slot ids at or above this value belong to the player; code uses it to keep moves and
     * pick-all away from menu slots.
     */
    private static final int CONTAINER_SLOT_COUNT = 54;
    /**
     * Compared against the block's center with a strict less-than, in blocks.
     */
    private static final double MAX_INTERACT_DISTANCE = 8.0;

    private final ServerLevel level;
    private final BlockPos terminalPos;

    /**
     * Holds display copies rebuilt on every refresh, never real stored items.
     */
    private final SimpleContainer display = new SimpleContainer(DISPLAY_SLOTS);
    /**
     * The one menu container that holds real items; whatever is left here is handed back in
     * removed().
     */
    private final SimpleContainer deposit = new SimpleContainer(1);
    private final SimpleContainer searchButton = new SimpleContainer(1);
    private final SimpleContainer slotsInfo = new SimpleContainer(1);
    private final SimpleContainer itemsInfo = new SimpleContainer(1);
    private final SimpleContainer pageInfo = new SimpleContainer(1);

    /**
     * Never null after the constructor, so isEmpty() checks are enough.
     */
    private String searchQuery;
    /**
     * The full filtered and sorted list; display slot s on page p shows entry p * 45 + s.
     */
    private List<NetworkStorageView.AggregatedStack> items = List.of();
    /**
     * May go out of range in changePage; refreshContents clamps it before use.
     */
    private int page;
    private static final int REFRESH_INTERVAL_TICKS = 20;
    private int ticksUntilRefresh = REFRESH_INTERVAL_TICKS;

    public TerminalMenu(int containerId, Inventory playerInventory, ServerLevel level, BlockPos terminalPos, String searchQuery) {
        super(MenuType.GENERIC_9x6, containerId);
        this.level = level;
        this.terminalPos = terminalPos;
        this.searchQuery = searchQuery == null ? "" : searchQuery;

        // Display area — rows 1-5 (y=18, 36, 54, 72, 90)
        for (int row = 0; row < DISPLAY_ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                // The container index equals the menu slot id because display slots are added
                // first; for example row 2, column 3 gives index 21 at x=62, y=54.
                addSlot(new DisplaySlot(display, row * 9 + col, 8 + col * 18, 18 + row * 18));
            }
        }

        // Bottom control row — row 6, evenly spaced across 9 slots
        // x = 8 + col * 18  (same as display grid columns)
        final int controlY = 108; // 18 + 5*18 = row 6
        SimpleContainer prevButton = new SimpleContainer(1);
        prevButton.setItem(0, new ItemStack(Items.ARROW));
        addSlot(new ControlSlot(prevButton, 0, 8, controlY));                   // col 0
        addSlot(new DepositSlot(deposit, 0, 26, controlY));                     // col 1
        addSlot(new ControlSlot(searchButton, 0, 44, controlY));                // col 2
        addSlot(new ControlSlot(slotsInfo, 0, 62, controlY));                   // col 3
        addSlot(new ControlSlot(itemsInfo, 0, 80, controlY));                   // col 4
        addSlot(new ControlSlot(pageInfo, 0, 98, controlY));                    // col 5
        SimpleContainer dumpButton = new SimpleContainer(1);
        ItemStack dumpStack = new ItemStack(Items.HOPPER);
        dumpStack.set(DataComponents.CUSTOM_NAME,
                Component.literal("Deposit All Matching")
                        .withStyle(ChatFormatting.YELLOW));
        dumpStack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("Deposits inventory items that already").withStyle(ChatFormatting.GRAY),
                Component.literal("exist in this network (hotbar excluded)").withStyle(ChatFormatting.GRAY))));
        dumpButton.setItem(0, dumpStack);
        addSlot(new ControlSlot(dumpButton, 0, 116, controlY));                 // col 6
        // Column 7 gets an empty container, so that control slot shows nothing.
        addSlot(new ControlSlot(new SimpleContainer(1), 0, 134, controlY));     // col 7
        SimpleContainer nextButton = new SimpleContainer(1);
        nextButton.setItem(0, new ItemStack(Items.ARROW));
        addSlot(new ControlSlot(nextButton, 0, 152, controlY));                 // col 8

        // Player inventory + hotbar
        addStandardInventorySlots(playerInventory, 8, controlY + 18 + 13);

        // Fills the display and info items before the menu is first sent to the client.
        refresh();
    }

    /**
     * Opens the terminal with no search filter.
     */
    public static void open(Player player, ServerLevel level, BlockPos terminalPos) {
        // An empty query disables filtering in refreshContents.
        open(player, level, terminalPos, "");
    }

    public static void open(Player player, ServerLevel level, BlockPos terminalPos, String searchQuery) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new TerminalMenu(containerId, inventory, level, terminalPos, searchQuery),
                Component.literal("Storage Terminal")
        ));
    }

    /**
     * Checked in order: the position must still be registered as a terminal, must still have a
     * Container block entity, and the player must be within range of its center.
     */
    static boolean canStillUse(Player player, ServerLevel level, BlockPos terminalPos) {
        if (!NetworkPersistentState.get(level).isTerminal(terminalPos)) {
            return false;
        }

        if (!(level.getBlockEntity(terminalPos) instanceof Container)) {
            return false;
        }

        return player.position().closerThan(Vec3.atCenterOf(terminalPos), MAX_INTERACT_DISTANCE);
    }

    private StorageNetwork network() {
        // Null when no network owns this terminal; every caller returns early or shows an empty
        // result in that case.
        return NetworkPersistentState.get(level).getNetworkByTerminal(terminalPos).orElse(null);
    }

    /**
     * Unlike the timed refresh in broadcastChanges, this also pushes the whole menu state at once
     * so a click's result shows right away.
     */
    private void refresh() {
        refreshContents();
        broadcastFullState();
    }

    private void refreshContents() {
        NetworkPersistentState state = NetworkPersistentState.get(level);
        StorageNetwork network = network();
        // Without a network, an empty result gives zero stats and "Page 1 / 1".
        NetworkStorageView.AggregateResult result = network == null
                ? new NetworkStorageView.AggregateResult(List.of(), 0, 0)
                : NetworkStorageView.aggregate(level, state, network);
        // Copied because the empty-result list is List.of(), which would throw on removeIf or
        // sort.
        List<NetworkStorageView.AggregatedStack> aggregated = new ArrayList<>(result.items());

        if (!searchQuery.isEmpty()) {
            String needle = searchQuery.toLowerCase(Locale.ROOT);
            // Case-insensitive substring match on the displayed name; for example "iron" keeps
            // "Iron Ingot" and "Raw Iron".
            aggregated.removeIf(agg -> !agg.template().getHoverName().getString().toLowerCase(Locale.ROOT).contains(needle));
        }

        // Largest total first; equal totals fall back to name order that ignores case.
        aggregated.sort(Comparator.comparingLong(NetworkStorageView.AggregatedStack::total).reversed()
                .thenComparing(agg -> agg.template().getHoverName().getString(), String.CASE_INSENSITIVE_ORDER));
        this.items = aggregated;

        // Ceiling division with a minimum of one page: 0 types gives 1, 45 gives 1, 46 gives (46 +
        // 44) / 45 = 2.
        int totalPages = Math.max(1, (items.size() + DISPLAY_SLOTS - 1) / DISPLAY_SLOTS);
        // Clamps after paging or after the list shrinks; PREV on page 0 makes -1, which becomes 0.
        page = Math.max(0, Math.min(page, totalPages - 1));

        // Slots past the end of the list are cleared to EMPTY so stale entries from a longer page
        // don't remain.
        int start = page * DISPLAY_SLOTS;
        for (int i = 0; i < DISPLAY_SLOTS; i++) {
            int itemIndex = start + i;
            display.setItem(i, itemIndex < items.size() ? items.get(itemIndex).toDisplayStack() : ItemStack.EMPTY);
        }

        updateSearchButtonItem();
        updateStatsSlots(result);
        updatePageInfo(totalPages);
    }

    private void updatePageInfo(int totalPages) {
        ItemStack indicator = new ItemStack(Items.PAPER);
        indicator.set(DataComponents.CUSTOM_NAME,
                Component.literal("Page " + (page + 1) + " / " + totalPages)
                        .withStyle(ChatFormatting.YELLOW));
        indicator.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(items.size() + " item types").withStyle(ChatFormatting.GRAY))));
        pageInfo.setItem(0, indicator);
    }

    @Override
    public void broadcastChanges() {
        // Pre-decrement, so the first timed refresh happens on the twentieth call after
        // construction or the last timed refresh.
        if (--ticksUntilRefresh <= 0) {
            ticksUntilRefresh = REFRESH_INTERVAL_TICKS;
            // Only the contents are rebuilt here; super.broadcastChanges then sends the slots that
            // changed.
            refreshContents();
        }
        super.broadcastChanges();
    }

    private void updateStatsSlots(NetworkStorageView.AggregateResult result) {
        ItemStack slotsStack = new ItemStack(Items.CHEST);
        slotsStack.set(DataComponents.CUSTOM_NAME,
                Component.literal("Slots Free: " + result.freeSlots() + "/" + result.totalSlots())
                        .withStyle(ChatFormatting.AQUA));
        slotsInfo.setItem(0, slotsStack);

        // The name shows the count through formatCount, and the lore shows the raw number.
        long totalItemCount = result.totalItemCount();
        ItemStack itemsStack = new ItemStack(Items.BARREL);
        itemsStack.set(DataComponents.CUSTOM_NAME,
                Component.literal("Total Items: " + NetworkStorageView.AggregatedStack.formatCount(totalItemCount))
                        .withStyle(ChatFormatting.AQUA));
        itemsStack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal(totalItemCount + " items total").withStyle(ChatFormatting.GRAY))));
        itemsInfo.setItem(0, itemsStack);
    }

    private void updateSearchButtonItem() {
        ItemStack button = new ItemStack(Items.COMPASS);
        if (searchQuery.isEmpty()) {
            button.set(DataComponents.CUSTOM_NAME,
                    Component.literal("Search").withStyle(ChatFormatting.YELLOW));
        } else {
            button.set(DataComponents.CUSTOM_NAME,
                    Component.literal("Search: " + searchQuery).withStyle(ChatFormatting.YELLOW));
            button.set(DataComponents.LORE, new ItemLore(List.of(
                    Component.literal("Click to change or clear").withStyle(ChatFormatting.GRAY))));
        }
        searchButton.setItem(0, button);
    }

    /**
     * No bounds check here; refresh() clamps the page, so NEXT on the last page stays put.
     */
    private void changePage(int delta) {
        page += delta;
        refresh();
    }

    /**
     * Called after every vanilla click, so a stack dropped into the deposit slot goes straight
     * into the network.
     */
    private void drainDeposit() {
        ItemStack stack = deposit.getItem(0);
        if (stack.isEmpty()) {
            return;
        }

        StorageNetwork network = network();
        if (network == null) {
            return;
        }

        // insert reports how many items the network accepted; nothing is changed when none fit.
        int inserted = NetworkStorageView.insert(level, network, stack);
        if (inserted <= 0) {
            return;
        }

        int remaining = stack.getCount() - inserted;
        // For example, 64 placed and 40 accepted leaves a sanitized copy of 24 in the slot.
        deposit.setItem(0, remaining <= 0 ? ItemStack.EMPTY : NetworkStorageView.sanitize(stack.copyWithCount(remaining)));
        refresh();
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        // Control row button handling
        if (slotId >= DISPLAY_SLOTS && slotId < CONTAINER_SLOT_COUNT && slotId != DEPOSIT_SLOT) {
            if (clickType == ContainerInput.PICKUP) {
                if (slotId == PREV_PAGE_SLOT) {
                    changePage(-1);
                } else if (slotId == NEXT_PAGE_SLOT) {
                    changePage(1);
                } else if (slotId == DUMP_SLOT) {
                    dumpMatching();
                } else if (slotId == SEARCH_SLOT) {
                    // Opening the search menu is scheduled as a server task instead of running
                    // inside this click, and the current query is passed along.
                    level.getServer().schedule(new TickTask(level.getServer().getTickCount(), () -> SearchMenu.open(player, level, terminalPos, searchQuery)));
                }
            }
            return;
        }

        if (slotId >= 0 && slotId < DISPLAY_SLOTS) {
            handleDisplayClick(slotId, button, clickType, player);
            return;
        }

        // Deposit slot (46), player inventory (54+) and clicks outside fall through to vanilla handling
        super.clicked(slotId, button, clickType, player);
        // Runs after vanilla handling so items just placed into the deposit slot are inserted in
        // the same click.
        drainDeposit();
    }

    /**
     * Handles display slot clicks by inserting into or extracting from the network.
     */
    private void handleDisplayClick(int slotId, int button, ContainerInput clickType, Player player) {
        StorageNetwork network = network();
        if (network == null) {
            return;
        }

        // Uses the list from the last refresh, which can be up to twenty calls old; extract
        // decides what is really available.
        int itemIndex = page * DISPLAY_SLOTS + slotId;
        NetworkStorageView.AggregatedStack agg = itemIndex < items.size() ? items.get(itemIndex) : null;

        if (clickType == ContainerInput.PICKUP) {
            ItemStack carried = getCarried();
            if (!carried.isEmpty()) {
                // Insert carried items into network
                ItemStack toInsert = button == 0 ? carried : carried.copyWithCount(1);
                int inserted = NetworkStorageView.insert(level, network, toInsert);
                if (inserted > 0) {
                    // The remainder is worked out from the full carried count; carrying 10 and
                    // right-clicking inserts 1 and leaves 9.
                    int remaining = carried.getCount() - inserted;
                    setCarried(remaining <= 0 ? ItemStack.EMPTY
                            : NetworkStorageView.sanitize(carried.copyWithCount(remaining)));
                }
            } else if (agg != null) {
                // Extract from network
                ItemStack template = agg.template();
                // Capped to one stack of this item; the cast is fine because the value is at most
                // the max stack size.
                int available = (int) Math.min(agg.total(), template.getMaxStackSize());
                // A right click takes half, rounded up: 64 gives 32, 7 gives 4, 1 gives 1.
                int want = button == 0 ? available : (available + 1) / 2;
                // May return fewer than requested, and only the amount returned is put on the
                // cursor.
                long extracted = NetworkStorageView.extract(level, network, template, want);
                if (extracted > 0) {
                    setCarried(template.copyWithCount((int) extracted));
                }
            }
            // Refreshes even when nothing moved, so a stale entry is replaced by current data.
            refresh();
            return;
        }

        if (clickType == ContainerInput.QUICK_MOVE) {
            if (agg != null) {
                ItemStack template = agg.template();
                // A shift-click takes up to one full stack of the item.
                long extracted = NetworkStorageView.extract(level, network, template,
                        Math.min(agg.total(), template.getMaxStackSize()));
                if (extracted > 0) {
                    ItemStack moving = template.copyWithCount((int) extracted);
                    // Move into player inventory — only slot 54+ should be touched
                    moveItemStackTo(moving, CONTAINER_SLOT_COUNT, slots.size(), true);
                    if (!moving.isEmpty()) {
                        // Items that did not fit in the inventory go back into the network instead
                        // of being lost.
                        NetworkStorageView.insert(level, network, moving);
                    }
                }
            }
            refresh();
            return;
        }

        // Only acts when the cursor is empty; button 0 drops one item, and any other button drops
        // up to a full stack.
        if (clickType == ContainerInput.THROW && getCarried().isEmpty()) {
            if (agg != null) {
                ItemStack template = agg.template();
                int want = button == 0 ? 1 : (int) Math.min(agg.total(), template.getMaxStackSize());
                long extracted = NetworkStorageView.extract(level, network, template, want);
                if (extracted > 0) {
                    player.drop(template.copyWithCount((int) extracted), true);
                }
            }
            refresh();
            return;
        }

        if (clickType == ContainerInput.CLONE) {
            // Only for players with infinite materials; gives a full stack without taking anything
            // from the network.
            if (player.hasInfiniteMaterials() && getCarried().isEmpty() && agg != null) {
                setCarried(agg.template().copyWithCount(agg.template().getMaxStackSize()));
                broadcastFullState();
            }
        }
    }

    private void dumpMatching() {
        StorageNetwork network = network();
        if (network == null) {
            return;
        }

        // Get set of items currently in the network
        NetworkStorageView.AggregateResult current = NetworkStorageView.aggregate(level,
                NetworkPersistentState.get(level), network);
        for (int i = CONTAINER_SLOT_COUNT; i < CONTAINER_SLOT_COUNT + MAIN_INVENTORY_SIZE; i++) {
            Slot slot = slots.get(i);
            if (!slot.hasItem()) {
                continue;
            }
            ItemStack stack = slot.getItem();
            ItemStack probe = NetworkStorageView.sanitize(stack);
            // The network snapshot is taken once before the loop, so only types already stored
            // count as matches, compared by item and components using the sanitized form.
            boolean exists = current.items().stream()
                    .anyMatch(agg -> ItemStack.isSameItemSameComponents(agg.template(), probe));
            if (exists) {
                int inserted = NetworkStorageView.insert(level, network, stack);
                if (inserted > 0) {
                    int remaining = stack.getCount() - inserted;
                    slot.set(remaining <= 0 ? ItemStack.EMPTY
                            : NetworkStorageView.sanitize(stack.copyWithCount(remaining)));
                }
            }
        }
        refresh();
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Only player inventory slots take part in pick-all
        return slot.index >= CONTAINER_SLOT_COUNT;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks on menu slots move nothing here; display slots are handled in
        // handleDisplayClick before this can run.
        if (index >= CONTAINER_SLOT_COUNT) {
            return quickMoveFromPlayerInventory(index);
        }
        return ItemStack.EMPTY;
    }

    private ItemStack quickMoveFromPlayerInventory(int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack originalCopy = original.copy();

        StorageNetwork network = network();
        if (network == null) {
            return ItemStack.EMPTY;
        }

        // The whole slot stack is offered, and any part that did not fit stays in the slot.
        int inserted = NetworkStorageView.insert(level, network, original);
        if (inserted <= 0) {
            return ItemStack.EMPTY;
        }

        int remaining = original.getCount() - inserted;
        slot.set(remaining <= 0 ? ItemStack.EMPTY : NetworkStorageView.sanitize(original.copyWithCount(remaining)));
        refresh();
        // Returning a non-empty copy lets vanilla repeat the move while items remain; once a call
        // inserts nothing it returns EMPTY and the loop ends.
        return originalCopy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Delegates to canStillUse, so a removed or unregistered terminal or a player who walked
        // away closes the menu.
        return canStillUse(player, level, terminalPos);
    }

    @Override
    public void removed(Player player) {
        // The deposit slot can still hold items the network refused; clearContainer returns them
        // to the player.
        super.removed(player);
        // Return anything left in the deposit slot to the player
        clearContainer(player, deposit);
    }

    /**
     * Display slots are read-only — items cannot be placed or picked up from them.
     */
    private static class DisplaySlot extends Slot {
        DisplaySlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }

    /**
     * Control row slots (arrows, info, search, etc.) are read-only.
     * Players cannot place or take items from them.
     */
    private static class ControlSlot extends Slot {
        ControlSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }

    /**
     * Accepts any stack and keeps the default pickup rule, so players can take back items the
     * network would not accept.
     */
    private static class DepositSlot extends Slot {
        DepositSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return true;
        }
    }
}
