// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.inventory;

/** The kinds of click in a menu. */
public enum ContainerInput {
    /**
     * Lacks the game's SWAP and QUICK_CRAFT.
     */
    PICKUP, QUICK_MOVE, THROW, CLONE, PICKUP_ALL
}
