// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** The block that a use aims at. */
public record BlockHitResult(BlockPos pos) {
    public BlockPos getBlockPos() {
        return pos;
    }
}
