/*
 * Checks paging and shift-clicking in the Terminal menu through a Host, on the network from
 * Host.NETWORK with a barrel linked as a second storage. Items are placed straight into the
 * containers before the menu is opened.
 */
package dev.valrovel.unifiedstorage.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valrovel.unifiedstorage.Host;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TerminalMenuTest {
    @TempDir
    Path world;

    @Test
    void pagesHold45AndClampAtBothEnds() {
        Host host = new Host(world);
        host.play(Host.NETWORK);
        host.play("alice place barrel 2 64 2", "alice hold 1", "alice use 2 64 2", "alice hold 2");
        Container barrel = host.container(new BlockPos(2, 64, 2));
        // 100 diamonds come first, then 45 papers of one each, ordered by name.
        for (int i = 0; i < 45; i++) {
            ItemStack paper = new ItemStack(Items.PAPER);
            paper.set(DataComponents.CUSTOM_NAME, Component.literal(String.format("Note %02d", i)));
            (i < 27 ? barrel : host.container(Host.STORAGE)).setItem(i < 27 ? i : i - 25, paper);
        }
        host.play("alice use 0 64 2");
        AbstractContainerMenu menu = host.player("alice").containerMenu;
        // One diamond entry and 45 notes make 46 entries, one more than a page holds.
        assertEquals("Page 1 / 2", Host.name(menu, 50));
        // Slot 45 pages back and slot 53 forward: the back click stays on page 1, and the second
        // forward click stays on page 2.
        host.play("alice click 45 0 pickup", "alice click 53 0 pickup", "alice click 53 0 pickup");
        assertEquals("Page 2 / 2", Host.name(menu, 50));
        assertEquals("Note 44", Host.name(menu, 0));
        assertTrue(menu.slots.get(1).getItem().isEmpty());
        // A click on page 2 takes page 2's item; the list shrinks to one page, and the page with it.
        host.play("alice click 0 0 pickup");
        assertEquals("Note 44", menu.getCarried().getHoverName().getString());
        assertEquals("Page 1 / 1", Host.name(menu, 50));
    }

    @Test
    void shiftClickPutsBackWhatTheInventoryCannotHold() {
        Host host = new Host(world);
        host.play(Host.NETWORK);
        // The Core and Link Tool fill two slots and 2176 cobblestone, 34 stacks of 64, fill the
        // other 34, so none of the 100 diamonds fit and all go back into the chest.
        host.play("alice give cobblestone 2176", "alice use 0 64 2", "alice click 0 0 quick_move");
        assertEquals(100, host.container(Host.STORAGE).getItem(0).getCount() + host.container(Host.STORAGE).getItem(1).getCount());
    }
}
