// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The lines shown under an item's name; compared by value. */
public record ItemLore(List<Component> lines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore {
        lines = List.copyOf(lines);
    }

    public ItemLore withLineAdded(Component line) {
        List<Component> added = new ArrayList<>(lines);
        added.add(line);
        return new ItemLore(added);
    }
}
