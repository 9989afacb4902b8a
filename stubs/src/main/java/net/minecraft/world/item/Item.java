// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/** A kind of item: its name and how many make a stack. */
public class Item {
    private final String name;
    private final int maxStackSize;

    public Item(String name, int maxStackSize) {
        this.name = name;
        this.maxStackSize = maxStackSize;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }
}
