// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/** Named values; int arrays are held as lists so that tags compare by value. */
public final class CompoundTag {
    /**
     * Holds only strings and int arrays (stored as unmodifiable lists), whereas Minecraft's tag
     * also holds numbers, lists and nested tags.
     */
    private final Map<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String value ? value : fallback;
    }

    public void putIntArray(String key, int[] value) {
        values.put(key, Arrays.stream(value).boxed().toList());
    }

    public Optional<int[]> getIntArray(String key) {
        return values.get(key) instanceof List<?> list
                ? Optional.of(list.stream().mapToInt(value -> (Integer) value).toArray())
                : Optional.empty();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(values);
    }
}
