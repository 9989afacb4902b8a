// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.resources;

/** An id within a registry; equal when registry and id are equal. */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(ResourceKey<T> registry, Identifier identifier) {
        return new ResourceKey<>(registry.identifier(), identifier);
    }
}
