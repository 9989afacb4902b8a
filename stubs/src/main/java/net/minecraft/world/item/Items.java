// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** The items that the mod names, and a few plain ones to store. */
public final class Items {
    private static final Map<String, Item> BY_ID = new HashMap<>();

    /**
     * This stub declares only these twelve items, unlike Minecraft's Items, which declares every
     * vanilla item.
     */
    public static final Item AIR = register("air", "Air", 64);
    public static final Item ENDER_EYE = register("ender_eye", "Eye of Ender", 64);
    public static final Item STICK = register("stick", "Stick", 64);
    public static final Item PAPER = register("paper", "Paper", 64);
    public static final Item ARROW = register("arrow", "Arrow", 64);
    public static final Item HOPPER = register("hopper", "Hopper", 64);
    public static final Item CHEST = register("chest", "Chest", 64);
    public static final Item BARREL = register("barrel", "Barrel", 64);
    public static final Item COMPASS = register("compass", "Compass", 64);
    public static final Item DIAMOND = register("diamond", "Diamond", 64);
    public static final Item COBBLESTONE = register("cobblestone", "Cobblestone", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", "Ender Pearl", 16);

    private Items() {
    }

    private static Item register(String id, String name, int maxStackSize) {
        Item item = new Item(name, maxStackSize);
        BY_ID.put(id, item);
        return item;
    }

    public static Item byId(String id) {
        Item item = BY_ID.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Unknown item: " + id);
        }
        return item;
    }
}
