// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

/** A dimension of the world. */
public abstract class Level {
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }
}
