// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

/** An item, a count and a patch of components over the item's defaults. */
public final class ItemStack {
    /**
     * Unlike Minecraft, where a stack's components merge the item's defaults with the patch, this
     * stub keeps only the patch; get returns null for a component set only on the item, and
     * getMaxStackSize and getHoverName fall back to the item explicitly.
     */
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0, new DataComponentPatch(Map.of()));

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public ItemStack(Item item) {
        this(item, 1, new DataComponentPatch(Map.of()));
    }

    public ItemStack(Item item, int count, DataComponentPatch patch) {
        this.item = item;
        this.count = count;
        this.patch = new HashMap<>(patch.changes());
    }

    public Item getItem() {
        return item;
    }

    /**
     * Returns the item itself, where Minecraft returns a holder of the item.
     */
    public Item typeHolder() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    /** Takes up to {@code amount} items off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, count);
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        // An empty stack becomes EMPTY only when the new count is also zero or less, so a drained
        // diamond stack copied with count 5 gives five diamonds here, where Minecraft gives EMPTY.
        return isEmpty() && count <= 0 ? EMPTY : new ItemStack(item, count, getComponentsPatch());
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, item.getDefaultMaxStackSize());
    }

    public Component getHoverName() {
        return getOrDefault(DataComponents.CUSTOM_NAME, item.getName());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        Optional<?> value = patch.get(type);
        return value == null ? null : (T) value.orElse(null);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        patch.put(type, Optional.ofNullable(value));
    }

    public DataComponentPatch getComponentsPatch() {
        return new DataComponentPatch(patch);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.item == b.item;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && Objects.equals(a.patch, b.patch);
    }
}
