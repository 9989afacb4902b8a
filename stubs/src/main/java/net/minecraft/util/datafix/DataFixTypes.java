// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.util.datafix;

/** The kind of data a saved file holds, for upgrades between versions. */
public enum DataFixTypes {
    LEVEL
}
