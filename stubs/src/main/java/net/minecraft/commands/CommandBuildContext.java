// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.commands;

/** What command arguments may look up while the command tree is built. */
public interface CommandBuildContext {
}
