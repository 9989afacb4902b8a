// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.inventory;

/** Where a menu's block stands; NULL for none. */
public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
    };
}
