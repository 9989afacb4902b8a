// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world;

/** What a use did: PASS lets the next handler have it. */
public enum InteractionResult {
    PASS, SUCCESS, FAIL
}
