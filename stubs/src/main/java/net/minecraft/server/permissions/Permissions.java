// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.server.permissions;

public final class Permissions {
    /** Held by the console and by ops. */
    public static final String COMMANDS_GAMEMASTER = "commands.gamemaster";

    private Permissions() {
    }
}
