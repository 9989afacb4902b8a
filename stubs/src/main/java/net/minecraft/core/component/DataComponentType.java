// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.core.component;

/** The type of a component that an item stack can carry; compared by identity. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
