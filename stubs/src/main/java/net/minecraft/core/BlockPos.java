// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.List;

/** A block position; saved as a list of three ints. */
public record BlockPos(int x, int y, int z) {
    public static final Codec<BlockPos> CODEC = Codec.of(
            pos -> List.of(pos.x, pos.y, pos.z),
            data -> {
                List<?> xyz = (List<?>) data;
                return new BlockPos(((Number) xyz.get(0)).intValue(), ((Number) xyz.get(1)).intValue(), ((Number) xyz.get(2)).intValue());
            });
}
