// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.level.block.entity;

/** The extra state of a block at one position. */
public interface BlockEntity {
}
