package dev.valrovel.unifiedstorage.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** Aggregates the items stored across all containers linked to a network. */
public final class NetworkStorageView {

    private NetworkStorageView() {
    }

    /**
     * Lore prefixes of synthetic display lines. They are never treated as real lore
     * when sanitizing stacks.
     */
    private static final List<String> SYNTHETIC_LORE_PREFIXES = List.of("Qty: ", "Total: ");

    /** One unique item type and its total quantity across the network. */
    public record AggregatedStack(ItemStack template, long total) {
        /** Builds the icon shown in the terminal grid — count is clamped; the quantity is shown via lore. */
        public ItemStack toDisplayStack() {
            // The count is capped at the item's max stack size, so a total of 5000 of a 64-stack
            // item shows 64 with the full quantity in lore.
            ItemStack display = this.template.copyWithCount((int) Math.min(this.total, this.template.getMaxStackSize()));
            ItemLore existingLore = display.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
            display.set(DataComponents.LORE, existingLore.withLineAdded(
                    Component.literal("Qty: " + formatCount(this.total)).withStyle(ChatFormatting.GRAY)));
            return display;
        }

        /** Formats large counts compactly: 1200 -> "1.2K", 2500000 -> "2.5M". */
        public static String formatCount(long n) {
            // One decimal, rounded: 1_250_000 gives "1.3M", 1000 gives "1K" after the trailing
            // ".0" is removed. From 999_950 on, "K" would round to "1000K", so "M" starts there.
            if (n >= 999_950L) {
                return trimTrailingZero(n / 1_000_000.0) + "M";
            }
            if (n >= 1_000L) {
                return trimTrailingZero(n / 1_000.0) + "K";
            }
            return Long.toString(n);
        }

        private static String trimTrailingZero(double value) {
            // Locale.ROOT keeps the decimal point a dot whatever the server locale is.
            String formatted = String.format(Locale.ROOT, "%.1f", value);
            return formatted.endsWith(".0") ? formatted.substring(0, formatted.length() - 2) : formatted;
        }
    }

    /** Result of aggregating a network: the merged items plus inventory slot usage. */
    public record AggregateResult(List<AggregatedStack> items, int totalSlots, int usedSlots) {
        /** @return how many free slots the network has left. */
        public int freeSlots() {
            // Counts slots, not item capacity, so partly filled stacks count as used.
            return this.totalSlots - this.usedSlots;
        }

        /** @return the total number of items stored across the network. */
        public long totalItemCount() {
            return this.items.stream().mapToLong(AggregatedStack::total).sum();
        }
    }

    /** Scans every container position linked to the network and aggregates its contents. */
    public static AggregateResult aggregate(ServerLevel level, NetworkPersistentState state, StorageNetwork network) {
        List<AggregatedStack> result = new ArrayList<>();
        int totalSlots = 0;
        int usedSlots = 0;
        // Positions are collected first and pruned after the loop, since pruning while iterating
        // the storage set would modify it mid-iteration.
        Set<BlockPos> invalid = new HashSet<>();

        for (BlockPos pos : network.storages()) {
            Container container = containerAt(level, pos);
            if (container == null) {
                // No container there anymore — forget about it
                invalid.add(pos);
                continue;
            }

            // Empty or not, every slot of every reachable container counts toward the total.
            totalSlots += container.getContainerSize();
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (stack.isEmpty()) {
                    continue;
                }
                usedSlots += 1;

                // Strip synthetic components from the stored stack and write the cleaned
                // stack back to the slot so later scans see the clean stack.
                ItemStack cleaned = sanitize(stack);
                // Reference comparison: sanitize returns the same instance when nothing changed,
                // so only altered stacks are written back.
                if (cleaned != stack) {
                    container.setItem(i, cleaned);
                    container.setChanged();
                    stack = cleaned;
                }

                addToAggregate(result, stack);
            }
        }

        for (BlockPos pos : invalid) {
            // Pruning can also remove the position from other networks and drop networks left
            // empty.
            state.pruneStorage(pos);
        }

        return new AggregateResult(result, totalSlots, usedSlots);
    }

    private static void addToAggregate(List<AggregatedStack> result, ItemStack stack) {
        for (int i = 0; i < result.size(); i++) {
            AggregatedStack existing = result.get(i);
            // Linear search per stack, so aggregation is quadratic in the number of distinct
            // items.
            if (ItemStack.isSameItemSameComponents(existing.template(), stack)) {
                result.set(i, new AggregatedStack(existing.template(), existing.total() + stack.getCount()));
                return;
            }
        }

        // The template is a one-item copy, so later slot changes do not alter it.
        result.add(new AggregatedStack(stack.copyWithCount(1), stack.getCount()));
    }

    /**
     * Removes up to {@code amount} items matching {@code template} from the network containers.
     *
     * @return the number of items actually extracted.
     */
    public static long extract(ServerLevel level, StorageNetwork network, ItemStack template, long amount) {
        long remaining = amount;

        for (BlockPos pos : network.storages()) {
            // Storages are drained in set iteration order until the requested amount is met.
            if (remaining <= 0) {
                break;
            }

            Container container = containerAt(level, pos);
            if (container == null) {
                continue;
            }

            for (int i = 0; i < container.getContainerSize() && remaining > 0; i++) {
                ItemStack stack = container.getItem(i);
                if (stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, template)) {
                    continue;
                }

                // Never more than the slot holds, so the int cast is in range.
                int take = (int) Math.min(remaining, stack.getCount());
                container.removeItem(i, take);
                container.setChanged();
                remaining -= take;
            }
        }

        // Less than amount when the network holds too few matching items; zero or negative amount
        // yields 0.
        return amount - remaining;
    }

    /**
     * Inserts as much of {@code stack} as possible into the network containers.
     *
     * @return the number of items actually inserted.
     */
    public static int insert(ServerLevel level, StorageNetwork network, ItemStack stack) {
        // Strip synthetic components so the stack merges with the stored items — see sanitize().
        ItemStack clean = sanitize(stack.copy());
        // An empty or zero-count stack inserts nothing.
        int remaining = clean.getCount();
        if (remaining <= 0) {
            return 0;
        }

        // First pass: fill already-partially-filled slots holding the same item
        for (BlockPos pos : network.storages()) {
            if (remaining <= 0) {
                break;
            }

            Container container = containerAt(level, pos);
            if (container == null) {
                continue;
            }

            // The smaller of the container and item limits, so a stack never exceeds either.
            int maxStack = Math.min(container.getMaxStackSize(), clean.getMaxStackSize());
            for (int i = 0; i < container.getContainerSize() && remaining > 0; i++) {
                ItemStack existing = container.getItem(i);
                if (existing.isEmpty() || !ItemStack.isSameItemSameComponents(existing, clean)) {
                    continue;
                }
                if (!container.canPlaceItem(i, clean)) {
                    continue;
                }

                int room = maxStack - existing.getCount();
                if (room <= 0) {
                    continue;
                }

                int add = Math.min(room, remaining);
                // The slot's stack is grown in place, then set again so the container sees the
                // change.
                existing.grow(add);
                container.setItem(i, existing);
                container.setChanged();
                remaining -= add;
            }
        }

        // Second pass: place into empty slots
        for (BlockPos pos : network.storages()) {
            if (remaining <= 0) {
                break;
            }

            Container container = containerAt(level, pos);
            if (container == null) {
                continue;
            }

            for (int i = 0; i < container.getContainerSize() && remaining > 0; i++) {
                if (!container.getItem(i).isEmpty()) {
                    continue;
                }
                if (!container.canPlaceItem(i, clean)) {
                    continue;
                }

                // Each empty slot takes at most one full stack, so a large remainder spreads over
                // several slots.
                int maxStack = Math.min(container.getMaxStackSize(), clean.getMaxStackSize());
                int add = Math.min(maxStack, remaining);
                container.setItem(i, clean.copyWithCount(add));
                container.setChanged();
                remaining -= add;
            }
        }

        // The caller's stack is never changed; the caller must reduce it by the returned amount.
        return clean.getCount() - remaining;
    }

    /**
     * Strips synthetic lore lines and redundant MAX_STACK_SIZE entries from a stack's
     * component patch, so the stack aggregates, compares and inserts like a regular item.
     *
     * <p>Returns the same instance when nothing needs to change.</p>
     */
    public static ItemStack sanitize(ItemStack stack) {
        if (stack.isEmpty()) {
            return stack;
        }

        DataComponentPatch patch = stack.getComponentsPatch();
        // A stack with no component changes from its default cannot hold synthetic lore.
        if (patch.isEmpty()) {
            return stack;
        }

        Set<DataComponentType<?>> toForget = new HashSet<>();
        List<Component> loreToRestore = null;

        for (var entry : patch.entrySet()) {
            DataComponentType<?> type = entry.getKey();
            Optional<?> value = entry.getValue();

            if (type == DataComponents.LORE) {
                // A LORE removal entry is dropped from the patch.
                if (value.isEmpty()) {
                    toForget.add(type);
                    continue;
                }
                // Lore with no lines is also dropped, so an empty lore patch does not keep a stack
                // from merging.
                if (value.get() instanceof ItemLore lore) {
                    List<Component> realLines = lore.lines().stream()
                            .filter(line -> SYNTHETIC_LORE_PREFIXES.stream()
                                    .noneMatch(prefix -> line.getString().startsWith(prefix)))
                            .toList();
                    // Non-empty lore without synthetic lines is kept as is.
                    if (lore.lines().isEmpty() || realLines.size() != lore.lines().size()) {
                        // Drop the lore and restore only the real lines, if any.
                        toForget.add(type);
                        if (!realLines.isEmpty()) {
                            loreToRestore = realLines;
                        }
                    }
                }
                continue;
            }
            // Keeps a non-default max stack size, since it changes how the item behaves.
            if (type == DataComponents.MAX_STACK_SIZE) {
                // An explicit value equal to the item's default stack size is dropped; a removal stays.
                if (value.isPresent() && (value.get() instanceof Integer size
                        && size == stack.getItem().getDefaultMaxStackSize())) {
                    toForget.add(type);
                }
            }
        }

        if (toForget.isEmpty()) {
            return stack;
        }

        // The patch without the forgotten entries; real lore lines are set again below.
        DataComponentPatch cleanedPatch = patch.forget(toForget::contains);
        ItemStack cleaned = new ItemStack(stack.typeHolder(), stack.getCount(), cleanedPatch);
        if (loreToRestore != null) {
            cleaned.set(DataComponents.LORE, new ItemLore(loreToRestore));
        }
        return cleaned;
    }

    private static Container containerAt(ServerLevel level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof Container container ? container : null;
    }
}
