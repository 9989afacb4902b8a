// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class Registries {
    /** The key of the dimension registry; {@link ResourceKey#create} keys a dimension in it. */
    public static final ResourceKey<Level> DIMENSION = new ResourceKey<>(
            Identifier.fromNamespaceAndPath("minecraft", "root"), Identifier.fromNamespaceAndPath("minecraft", "dimension"));

    private Registries() {
    }
}
