// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.inventory;

/** The screen a menu shows on the client. */
public record MenuType(String name) {
    public static final MenuType GENERIC_9x6 = new MenuType("generic_9x6");
    public static final MenuType ANVIL = new MenuType("anvil");
}
