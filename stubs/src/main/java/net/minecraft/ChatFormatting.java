// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft;

/** Text colours of chat messages and item names. */
public enum ChatFormatting {
    RED, GREEN, YELLOW, AQUA, GRAY, LIGHT_PURPLE
}
