// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** A free-form tag on a stack; it holds its own copy, and hands out copies. */
public record CustomData(CompoundTag tag) {
    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        // Stores even an empty tag; Minecraft removes the component then.
        stack.set(type, new CustomData(tag.copy()));
    }

    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CustomData data = stack.get(type);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        updater.accept(tag);
        set(type, stack, tag);
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }
}
