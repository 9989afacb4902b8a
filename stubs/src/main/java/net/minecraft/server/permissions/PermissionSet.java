// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.server.permissions;

/** The permissions of a command source. */
@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(String permission);
}
