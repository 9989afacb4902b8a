/*
 * Exercises each job of the mod end to end: every test builds a Host over a JUnit temporary world,
 * plays typed lines through it, and checks the printed text together with inventories, open menus,
 * container contents and the overworld's NetworkPersistentState. Most tests first play
 * Host.NETWORK, which leaves alice with the Core in slot 0, the bound Link Tool in slot 1 and an
 * empty hand in slot 2, plus a Terminal at TERMINAL and a linked chest at STORAGE holding 100
 * diamonds. Host.play resets its buffer, so each returned string holds only what that one call
 * printed.
 */
package dev.valrovel.unifiedstorage;

import static dev.valrovel.unifiedstorage.Host.NETWORK;
import static dev.valrovel.unifiedstorage.Host.STORAGE;
import static dev.valrovel.unifiedstorage.Host.TERMINAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valrovel.unifiedstorage.item.UnifiedStorageItems;
import dev.valrovel.unifiedstorage.menu.SearchMenu;
import dev.valrovel.unifiedstorage.menu.TerminalMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of the mod, played through the stand-in server as the start plays it. */
class JobsTest {
    /**
     * JUnit supplies a new empty directory for each test, so no saved networks carry over between
     * tests.
     */
    @TempDir
    Path world;

    /**
     * Each call starts a new server on the same world directory, so a second call in one test
     * loads whatever the first one saved.
     */
    private Host host() {
        return new Host(world);
    }

    /**
     * Sums every slot whose item is the given one, ignoring components, so named and plain stacks
     * both count; a chest holding 64 and 36 diamonds gives 100. It works on a player inventory as
     * well as a block container.
     */
    private static int count(Container container, Item item) {
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            total += container.getItem(i).getItem() == item ? container.getItem(i).getCount() : 0;
        }
        return total;
    }

    @Test
    void loadRegistersHandlersAndCommand() {
        Host host = host();
        // LOAD_LOG is captured once, when Host is first initialised, so this check holds whichever
        // test runs first.
        assertTrue(Host.LOAD_LOG.contains("Unified Storage initializing"));
        String out = host.play("join alice op", "/unifiedstorage give core alice", "alice place chest 0 64 2", "alice use 0 64 2");
        assertTrue(out.contains("Gave Storage Terminal Core to alice") && out.contains("Terminal created."), out);
        var alice = host.player("alice");
        // Calling the static event's invoker directly, outside any played line, reaches the
        // handler the mod registered while loading; the test expects FAIL for alice's main hand.
        assertEquals(InteractionResult.FAIL, UseItemCallback.EVENT.invoker().interact(alice, host.level(), InteractionHand.MAIN_HAND));
        host.play("alice break 0 64 2");
        assertFalse(host.state().isTerminal(TERMINAL));
    }

    @Test
    void giveCommand() {
        Host host = host();
        String out = host.play("join alice op", "alice /unifiedstorage give link", "/unifiedstorage give core alice");
        assertTrue(out.contains("[alice] Gave Storage Link Tool to alice") && out.contains("[Server] Gave Storage Terminal Core to alice"), out);
        assertTrue(UnifiedStorageItems.isLinkTool(host.player("alice").getInventory().getItem(0)));
        assertTrue(UnifiedStorageItems.isCore(host.player("alice").getInventory().getItem(1)));
        // A full inventory: the Core is dropped at the player's feet.
        out = host.play("join dan", "dan give cobblestone 2304", "/unifiedstorage give core dan");
        assertTrue(out.contains("[dan] dropped 1 Storage Terminal Core") && out.contains("Gave Storage Terminal Core to dan"), out);
        // bob joined without op, so the command is refused for him; run from the server, give core
        // without a name has no player to target, and give link names a player who never joined.
        out = host.play("join bob", "bob /unifiedstorage give core", "/unifiedstorage give core", "/unifiedstorage give link nobody");
        assertTrue(out.contains("[bob] Unknown or incomplete command"), out);
        assertTrue(out.contains("[Server] A player is required") && out.contains("[Server] No player was found"), out);
        assertTrue(host.player("bob").getInventory().getItem(0).isEmpty());
    }

    @Test
    void createNetwork() {
        Host host = host();
        String out = host.play(NETWORK);
        assertTrue(out.contains("Terminal created."), out);
        assertTrue(host.state().isTerminal(TERMINAL) && host.state().isStorageLinked(STORAGE));
        // Slot 0 holds the Core; it is used on the Terminal, on the linked chest and on a portal
        // frame, and each use is refused with its own message.
        out = host.play("alice hold 0", "alice place end_portal_frame 5 64 5", "alice use 0 64 2", "alice use 1 64 2", "alice use 5 64 5");
        assertTrue(out.contains("This container is already a Terminal.")
                && out.contains("This container is already linked to a network as storage.")
                && out.contains("The Core can't be used on portal frames."), out);
        assertFalse(out.contains("Terminal created."), out);
    }

    @Test
    void attuneCoreAndAddTerminals() {
        Host host = host();
        host.play(NETWORK);
        // The first sneaking use hits a chest that is no Terminal and only prints a hint; the
        // second attunes the Core to the network at 0 64 2; the plain use then turns 3 64 3 into
        // that network's second Terminal.
        String out = host.play("alice hold 0", "alice place chest 3 64 3", "alice sneak on", "alice use 3 64 3", "alice use 0 64 2",
                "alice sneak off", "alice use 3 64 3");
        assertTrue(out.contains("Sneak-use an existing Terminal to attune this Core.") && out.contains("Core attuned."), out);
        assertTrue(out.contains("Terminal added \u2014 this network now has 2 Terminals."), out);
        assertEquals(host.state().getNetworkByTerminal(TERMINAL), host.state().getNetworkByTerminal(new BlockPos(3, 64, 3)));
        // The Core stays attuned to the overworld network, so using it on a chest in the Nether is
        // refused.
        out = host.play("alice tp the_nether 0 64 0", "alice place chest 4 64 4", "alice use 4 64 4");
        assertTrue(out.contains("This Core is attuned to a network in another dimension."), out);
        // Breaking both Terminals and the storage drops the network, so the still-attuned Core
        // finds nothing.
        out = host.play("alice tp overworld 0 64 0", "alice break 0 64 2", "alice break 3 64 3", "alice break 1 64 2",
                "alice place chest 4 64 4", "alice use 4 64 4");
        assertTrue(out.contains("The attuned network no longer exists."), out);
    }

    @Test
    void clearCoreInTheAir() {
        Host host = host();
        host.play(NETWORK);
        // Keeps the Core's stack object so its binding can be read after the played lines change
        // it.
        ItemStack core = host.player("alice").getInventory().getItem(0);
        // The sneaking use on the Terminal is followed by its own air use, which must not clear it.
        String out = host.play("alice hold 0", "alice sneak on", "alice use 0 64 2", "tick 4", "alice air");
        assertFalse(out.contains("cleared"), out);
        // An air use without sneaking keeps the binding and prints nothing.
        out = host.play("alice sneak off", "tick", "alice air");
        assertTrue(UnifiedStorageItems.getBinding(core).isPresent() && out.isEmpty(), out);
        // Five ticks after the Terminal use, a sneaking air use is no longer tied to it and clears
        // the binding.
        out = host.play("alice sneak on", "alice air");
        assertTrue(out.contains("Core attunement cleared."), out);
        assertTrue(UnifiedStorageItems.getBinding(core).isEmpty());
    }

    @Test
    void bindLinkTool() {
        Host host = host();
        String out = host.play(NETWORK);
        // Inside NETWORK the tool is bound before the chest is linked, so it reports no storages
        // and 0/0 slots.
        assertTrue(out.contains("Link Tool bound \u2014 1 Terminals, 0 storages, 0/0 slots free."), out);
        // Rebinding after the link counts the chest: 27 slots, two of them filled by the 100
        // diamonds (64 and 36), leaving 25 free. The sneaking use on the chest itself is refused.
        out = host.play("alice hold 1", "alice sneak on", "alice use 0 64 2", "alice use 1 64 2");
        assertTrue(out.contains("Link Tool bound \u2014 1 Terminals, 1 storages, 25/27 slots free."), out);
        assertTrue(out.contains("That's not a Terminal."), out);
    }

    @Test
    void linkAndUnlinkStorage() {
        Host host = host();
        String out = host.play(NETWORK);
        assertTrue(out.contains("Storage linked (1 total)."), out);
        out = host.play("alice hold 1", "alice use 1 64 2", "alice use 0 64 2");
        assertTrue(out.contains("Storage unlinked (0 remain).") && out.contains("Can't link a Terminal as storage."), out);
        assertFalse(host.state().isStorageLinked(STORAGE));
        // The new Link Tool lands unbound in the empty slot 2; then the tool in slot 1, bound in
        // the overworld, is used on a chest in the Nether.
        out = host.play("alice /unifiedstorage give link", "alice hold 2", "alice use 1 64 2",
                "alice tp the_nether 0 64 0", "alice hold 1", "alice place chest 1 64 2", "alice use 1 64 2");
        assertTrue(out.contains("Bind this tool to a Terminal first") && out.contains("This tool is bound to a network in another dimension."), out);

        // A tool bound by position in an older version still finds the network, and is migrated.
        ItemStack legacy = UnifiedStorageItems.createLinkTool();
        CustomData.update(DataComponents.CUSTOM_DATA, legacy, tag -> {
            tag.putString("bound_dimension", "minecraft:overworld");
            tag.putIntArray("bound_pos", new int[] {0, 64, 2});
        });
        host.player("alice").getInventory().setItem(3, legacy);
        // The storage was unlinked above, so this use links it again through the position-only
        // binding.
        out = host.play("alice tp overworld 0 64 0", "alice hold 3", "alice use 1 64 2");
        assertTrue(out.contains("Storage linked (1 total)."), out);
        assertEquals(host.state().getNetworkByTerminal(TERMINAL).get().id(), UnifiedStorageItems.getBinding(legacy).get().networkId());

        // Breaking the Terminal and the storage drops the network; a new chest at the same spot
        // lets the migrated tool be tried once more.
        out = host.play("alice break 0 64 2", "alice break 1 64 2", "alice place chest 1 64 2", "alice use 1 64 2");
        assertTrue(out.contains("The bound network no longer exists. Rebind this tool."), out);
    }

    @Test
    void openTerminal() {
        Host host = host();
        host.play(NETWORK);
        String out = host.play("alice use 0 64 2");
        // With the empty slot 2 in hand, a plain use on the Terminal opens its menu.
        assertTrue(out.contains("[alice] opened Storage Terminal"), out);
        assertInstanceOf(TerminalMenu.class, host.player("alice").containerMenu);
    }

    @Test
    void browseMergedItems() {
        Host host = host();
        host.play(NETWORK);
        // The barrel is linked with the tool in slot 1 before the Terminal is opened with an empty
        // hand, so the network spans 54 slots.
        host.play("alice place barrel 2 64 2", "alice put 2 64 2 diamond 20", "alice put 2 64 2 cobblestone 120",
                "alice hold 1", "alice use 2 64 2", "alice hold 2", "alice use 0 64 2");
        AbstractContainerMenu menu = host.player("alice").containerMenu;
        // 120 cobblestone and 120 diamonds tie, so the name decides.
        assertEquals("Cobblestone", Host.name(menu, 0));
        assertEquals("Diamond", Host.name(menu, 1));
        // The display stack carries the true total in its lore, while its count is capped at 64.
        assertEquals("Qty: 120", menu.slots.get(1).getItem().get(DataComponents.LORE).lines().get(0).getString());
        assertEquals(64, menu.slots.get(1).getItem().getCount());
        // 54 slots less the two diamond stacks in the chest, the barrel's one diamond stack and
        // its two cobblestone stacks leaves 49.
        assertEquals("Slots Free: 49/54", Host.name(menu, 48));
        assertEquals("Total Items: 240", Host.name(menu, 49));
        assertEquals("Page 1 / 1", Host.name(menu, 50));
        // The open menu does not refresh at once: after 19 ticks the 200 ender pearls are still
        // missing, and the next tick shows them first because the largest total sorts ahead.
        host.play("alice put 2 64 2 ender_pearl 200", "tick 19");
        assertTrue(menu.slots.get(2).getItem().isEmpty());
        host.play("tick");
        assertEquals("Ender Pearl", Host.name(menu, 0));
    }

    @Test
    void takeItemsOut() {
        Host host = host();
        host.play(NETWORK);
        // cleo is in creative, so her middle-click clone gives a full 64; alice's clone is played
        // before she opens any Terminal; her right-click pickup then takes half of the displayed
        // 64.
        String out = host.play("join cleo creative", "cleo use 0 64 2", "cleo click 0 2 clone", "alice click 0 2 clone",
                "alice use 0 64 2", "alice click 0 1 pickup");
        assertEquals(64, host.player("cleo").containerMenu.getCarried().getCount());
        Container chest = host.container(STORAGE);
        assertEquals(32, host.player("alice").containerMenu.getCarried().getCount());
        // 100 less alice's 32 leaves 68, so cleo's clone drew nothing from storage.
        assertEquals(68, count(chest, Items.DIAMOND));
        // Slot 56 takes the 32 alice carries into her inventory and the shift-click adds 64 for
        // 96; the two throws then drop one diamond and the last three.
        out = host.play("alice click 56 0 pickup", "alice click 0 0 quick_move", "alice click 0 0 throw", "alice click 0 1 throw");
        assertEquals(96, count(host.player("alice").getInventory(), Items.DIAMOND));
        assertTrue(out.contains("[alice] dropped 1 Diamond") && out.contains("[alice] dropped 3 Diamond"), out);
        assertEquals(0, count(chest, Items.DIAMOND));
    }

    @Test
    void putItemsIn() {
        Host host = host();
        host.play(NETWORK);
        Container chest = host.container(STORAGE);
        // Slot 83 holds the 10 given diamonds; a right-click on a grid slot stores one, making
        // 101, and the left-click after it stores the other nine for 110.
        host.play("alice give diamond 10", "alice use 0 64 2", "alice click 83 0 pickup", "alice click 5 1 pickup");
        assertEquals(101, count(chest, Items.DIAMOND));
        host.play("alice click 5 0 pickup");
        assertEquals(110, count(chest, Items.DIAMOND));
        host.play("alice give cobblestone 5", "alice click 83 0 pickup", "alice click 46 0 pickup",
                "alice give ender_pearl 16", "alice click 83 0 quick_move");
        assertEquals(5, count(chest, Items.COBBLESTONE));
        assertEquals(16, count(chest, Items.ENDER_PEARL));
        assertTrue(host.player("alice").containerMenu.slots.get(46).getItem().isEmpty());
        // Deposit All Matching takes the main inventory's diamonds, not the hotbar's nor the paper.
        host.play("alice give diamond 512", "alice give paper 1", "alice click 51 0 pickup");
        var inventory = host.player("alice").getInventory();
        assertEquals(174, count(chest, Items.DIAMOND));
        assertEquals(448, count(inventory, Items.DIAMOND));
        assertEquals(1, count(inventory, Items.PAPER));
    }

    @Test
    void searchFiltersTheTerminal() {
        Host host = host();
        host.play(NETWORK);
        host.play("alice put 1 64 2 cobblestone 10", "alice use 0 64 2", "alice click 47 0 pickup");
        assertInstanceOf(SearchMenu.class, host.player("alice").containerMenu);
        // Renaming to DIA and closing returns to the Terminal, where only Diamond is left, so the
        // match ignores case.
        String out = host.play("alice rename DIA", "alice close");
        AbstractContainerMenu menu = host.player("alice").containerMenu;
        assertTrue(out.contains("opened Storage Terminal"), out);
        assertEquals("Diamond", Host.name(menu, 0));
        assertTrue(menu.slots.get(1).getItem().isEmpty());
        assertEquals("Search: DIA", Host.name(menu, 47));
        host.play("alice click 47 0 pickup");
        assertEquals("DIA", Host.name(host.player("alice").containerMenu, 0));
        // An empty rename clears the filter, so the 10 cobblestone sort back in behind the 100
        // diamonds.
        host.play("alice rename", "alice close");
        assertEquals("Cobblestone", Host.name(host.player("alice").containerMenu, 1));
        assertEquals(0, count(host.player("alice").getInventory(), Items.PAPER));
    }

    @Test
    void pruneOnBreak() {
        Host host = host();
        host.play(NETWORK);
        // The id is kept because the lookup by Terminal stops working once the Terminal is broken.
        UUID id = host.state().getNetworkByTerminal(TERMINAL).get().id();
        host.play("alice break 1 64 2");
        assertTrue(host.state().getNetwork(id).get().storages().isEmpty());
        host.play("alice break 0 64 2");
        assertTrue(host.state().getNetwork(id).isEmpty());
        assertFalse(host.state().isTerminal(TERMINAL));
    }

    @Test
    void menusStayValid() {
        Host host = host();
        host.play(NETWORK);
        // The Terminal's centre is 0.5 64.5 2.5, so these spots are 7 and then 8 blocks away: the
        // menu survives the first and closes at the second on the next tick.
        host.play("alice use 0 64 2", "alice tp overworld 7.5 64.5 2.5", "tick");
        assertInstanceOf(TerminalMenu.class, host.player("alice").containerMenu);
        String out = host.play("alice tp overworld 8.5 64.5 2.5", "tick");
        assertNull(host.player("alice").containerMenu, out);
        host.play("alice tp overworld 0 64 0", "alice use 0 64 2", "alice click 47 0 pickup", "tick");
        assertInstanceOf(SearchMenu.class, host.player("alice").containerMenu);
        // Breaking the Terminal closes the search menu within two ticks without reopening the
        // Terminal menu.
        out = host.play("alice break 0 64 2", "tick", "tick");
        assertTrue(out.contains("closed Search") && !out.contains("opened"), out);
        assertNull(host.player("alice").containerMenu);
    }

    @Test
    void persistNetworks() throws Exception {
        Host first = host();
        first.play(NETWORK);
        first.server.saveAll();
        Host second = host();
        assertEquals(first.state().getNetworkByTerminal(TERMINAL), second.state().getNetworkByTerminal(TERMINAL));
        assertTrue(second.state().isStorageLinked(STORAGE));

        // This networks.json lists a terminal and its storages by coordinates with no id; loading
        // it must still give the network one.
        Path legacy = Files.createDirectories(world.resolve("old/overworld/data/unified_storage"));
        Files.writeString(legacy.resolve("networks.json"), "[{\"terminal\":[5,64,5],\"storages\":[[6,64,5]]}]");
        Host old = new Host(world.resolve("old"));
        var network = old.state().getNetworkByTerminal(new BlockPos(5, 64, 5)).get();
        assertTrue(network.id() != null && network.storages().contains(new BlockPos(6, 64, 5)));
    }
}
