/*
 * Tests the static helpers of NetworkStorageView against real chests in a Host level: aggregate
 * merges equal stacks and reports slot and item counts, insert and extract move items through the
 * storages, sanitize strips display-only components, and formatCount shortens totals. Each test
 * gets a fresh world with chests at FIRST and SECOND and a StorageNetwork built directly from
 * those two storages with no Terminals. aggregate is also handed the level's saved state, and that
 * is where it prunes storages whose container has vanished.
 */
package dev.valrovel.unifiedstorage.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.valrovel.unifiedstorage.Host;
import dev.valrovel.unifiedstorage.network.NetworkStorageView.AggregatedStack;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkStorageViewTest {
    private static final BlockPos FIRST = new BlockPos(1, 64, 0);
    private static final BlockPos SECOND = new BlockPos(2, 64, 0);

    private Host host;
    private ServerLevel level;
    private StorageNetwork network;

    @BeforeEach
    void setUp(@TempDir Path world) {
        host = new Host(world);
        level = host.level();
        level.setBlock(FIRST, Blocks.CHEST);
        level.setBlock(SECOND, Blocks.CHEST);
        // A LinkedHashSet keeps FIRST ahead of SECOND, so storages are visited in that order.
        network = new StorageNetwork(UUID.randomUUID(), new HashSet<>(), new LinkedHashSet<>(List.of(FIRST, SECOND)));
    }

    /**
     * A custom name changes the stack's components, so it stays apart from plain diamonds.
     */
    private static ItemStack named(String name) {
        ItemStack stack = new ItemStack(Items.DIAMOND);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    @Test
    void aggregateMergesSameItemsAndPrunesGoneContainers() {
        host.container(FIRST).setItem(0, new ItemStack(Items.DIAMOND).copyWithCount(10));
        host.container(SECOND).setItem(5, new ItemStack(Items.DIAMOND).copyWithCount(7));
        host.container(SECOND).setItem(6, named("Gem").copyWithCount(3));
        var result = NetworkStorageView.aggregate(level, host.state(), network);
        // 10 + 7 plain diamonds merge into 17 and the named Gem stays a separate entry of 3,
        // listed after the larger total; three used slots leave 54 − 3 = 51 free.
        assertEquals(List.of(17L, 3L), result.items().stream().map(AggregatedStack::total).toList());
        assertEquals(51, result.freeSlots());
        assertEquals(20, result.totalItemCount());

        // A storage whose container is gone is pruned from every network.
        host.state().toggleStorage(host.state().createNetwork(new BlockPos(0, 64, 0)).id(), SECOND);
        level.setBlock(SECOND, Blocks.STONE);
        result = NetworkStorageView.aggregate(level, host.state(), network);
        // Only FIRST's 27 slots remain once SECOND is stone.
        assertEquals(27, result.totalSlots());
        assertFalse(host.state().isStorageLinked(SECOND));
    }

    @Test
    void insertFillsPartStacksFirstThenEmptySlotsWithinStackLimits() {
        Container first = host.container(FIRST);
        Container second = host.container(SECOND);
        second.setItem(3, new ItemStack(Items.ENDER_PEARL).copyWithCount(10));
        // Ender pearls stack to 16: the partial stack in SECOND takes 6 first, then the other 34
        // fill FIRST's empty slots as 16, 16 and 2; the return is the 40 inserted.
        assertEquals(40, NetworkStorageView.insert(level, network, new ItemStack(Items.ENDER_PEARL).copyWithCount(40)));
        assertEquals(16, second.getItem(3).getCount());
        assertEquals(List.of(16, 16, 2), List.of(first.getItem(0).getCount(), first.getItem(1).getCount(), first.getItem(2).getCount()));

        for (int i = 0; i < 27; i++) {
            first.setItem(i, new ItemStack(Items.COBBLESTONE).copyWithCount(64));
            second.setItem(i, new ItemStack(Items.COBBLESTONE).copyWithCount(60));
        }
        // FIRST is full and each of SECOND's 27 stacks has room for 4, so only 108 of the 200 go
        // in; an empty stack inserts nothing.
        assertEquals(108, NetworkStorageView.insert(level, network, new ItemStack(Items.COBBLESTONE).copyWithCount(200)));
        assertEquals(0, NetworkStorageView.insert(level, network, ItemStack.EMPTY));
    }

    @Test
    void extractTakesAcrossStoragesUpToWhatIsThere() {
        host.container(FIRST).setItem(0, new ItemStack(Items.DIAMOND).copyWithCount(5));
        host.container(SECOND).setItem(0, new ItemStack(Items.DIAMOND).copyWithCount(64));
        host.container(SECOND).setItem(1, named("Gem").copyWithCount(64));
        // 5 come from FIRST and 15 from SECOND, leaving 49 there; the next call asks for 100 but
        // gets only those 49, and the named Gem is never taken.
        assertEquals(20, NetworkStorageView.extract(level, network, new ItemStack(Items.DIAMOND), 20));
        assertEquals(49, host.container(SECOND).getItem(0).getCount());
        assertEquals(49, NetworkStorageView.extract(level, network, new ItemStack(Items.DIAMOND), 100));
        assertEquals(64, host.container(SECOND).getItem(1).getCount());
    }

    @Test
    void sanitizeStripsSyntheticLoreAndDefaultStackSizes() {
        ItemStack plain = new ItemStack(Items.DIAMOND);
        // A stack with nothing to strip comes back as the same object.
        assertSame(plain, NetworkStorageView.sanitize(plain));

        // The display stack adds lore with the compact total; sanitize removes it, so the
        // components match the plain stack again.
        ItemStack display = new AggregatedStack(plain, 5000).toDisplayStack();
        assertEquals("Qty: 5K", display.get(DataComponents.LORE).lines().get(0).getString());
        assertFalse(display.getComponentsPatch().isEmpty());
        assertEquals(plain.getComponentsPatch(), NetworkStorageView.sanitize(display).getComponentsPatch());

        ItemStack lore = new ItemStack(Items.DIAMOND);
        lore.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Shiny"), Component.literal("Total: 3"))));
        // Only the Total line is removed; an empty lore goes as a whole.
        assertEquals(List.of(Component.literal("Shiny")), NetworkStorageView.sanitize(lore).get(DataComponents.LORE).lines());
        lore.set(DataComponents.LORE, ItemLore.EMPTY);
        assertNull(NetworkStorageView.sanitize(lore).get(DataComponents.LORE));

        ItemStack sized = new ItemStack(Items.DIAMOND);
        sized.set(DataComponents.MAX_STACK_SIZE, 64);
        // A max stack size equal to the diamond's own 64 is dropped, while 16 differs and the
        // stack is returned untouched.
        assertNull(NetworkStorageView.sanitize(sized).get(DataComponents.MAX_STACK_SIZE));
        sized.set(DataComponents.MAX_STACK_SIZE, 16);
        assertSame(sized, NetworkStorageView.sanitize(sized));
    }

    @Test
    void formatCountIsCompact() {
        // Below 1000 the number is shown as is; whole thousands drop the decimal, 1200 gives 1.2K
        // and 1,250,000 gives 1.3M.
        assertEquals(List.of("999", "1K", "1.2K", "1.3M"), List.of(999L, 1000L, 1200L, 1_250_000L).stream()
                .map(AggregatedStack::formatCount).toList());
    }
}
