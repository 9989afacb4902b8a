// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** A kind of block; a container block gets a block entity of 27 slots when placed. */
public class Block {
    private final boolean container;

    public Block(boolean container) {
        this.container = container;
    }

    public boolean isContainer() {
        return container;
    }

    public BlockState defaultBlockState() {
        return new BlockState(this);
    }
}
