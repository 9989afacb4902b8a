// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** A block as it stands at a position. */
public record BlockState(Block block) {
    public Block getBlock() {
        return block;
    }
}
