// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

public final class Blocks {
    private static final Map<String, Block> BY_ID = new HashMap<>();

    /**
     * This stub has only five blocks, unlike Minecraft's Blocks, which declares every vanilla
     * block.
     */
    public static final Block AIR = register("air", false);
    public static final Block STONE = register("stone", false);
    public static final Block CHEST = register("chest", true);
    public static final Block BARREL = register("barrel", true);
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", false);

    private Blocks() {
    }

    private static Block register(String id, boolean container) {
        Block block = new Block(container);
        BY_ID.put(id, block);
        return block;
    }

    public static Block byId(String id) {
        Block block = BY_ID.get(id);
        if (block == null) {
            throw new IllegalArgumentException("Unknown block: " + id);
        }
        return block;
    }
}
