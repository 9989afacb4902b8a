// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * What a stack changes over its item's defaults: a value per type set, or an empty Optional for a
 * type removed. Compared by value.
 */
public record DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
    public DataComponentPatch {
        changes = Map.copyOf(changes);
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return changes.entrySet();
    }

    /** The patch without the entries of the matching types. */
    public DataComponentPatch forget(Predicate<DataComponentType<?>> types) {
        Map<DataComponentType<?>, Optional<?>> kept = new HashMap<>(changes);
        kept.keySet().removeIf(types);
        return new DataComponentPatch(kept);
    }
}
