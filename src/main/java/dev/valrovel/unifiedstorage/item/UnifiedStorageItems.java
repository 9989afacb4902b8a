/*
 * Marks plain vanilla items as a terminal core or a link tool by a role string in their custom
 * data, and stores on them a binding to a storage network as a dimension id plus a network UUID.
 * Reads work on a copy of the custom data tag, so lookups never change the stack. Writes go
 * through CustomData.update, which keeps other keys such as the role. A stack counts as bound only
 * when the dimension key is present; getBinding then needs the network key, while getLegacyBinding
 * reads the older position key.
 */
package dev.valrovel.unifiedstorage.item;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class UnifiedStorageItems {
    private static final String ROLE_KEY = "role";
    private static final String ROLE_CORE = "core";
    private static final String ROLE_LINK_TOOL = "link_tool";

    private static final String DIMENSION_KEY = "bound_dimension";
    private static final String NETWORK_KEY = "bound_network";
    /** Older binding that stored a single block position instead of a network id. */
    private static final String LEGACY_POS_KEY = "bound_pos";

    private UnifiedStorageItems() {
    }

    public static ItemStack createCore() {
        var stack = new ItemStack(Items.ENDER_EYE);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Storage Terminal Core")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        // The role tag is what isCore checks, so an ender eye that only carries this name is not a
        // core.
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tagWithRole(ROLE_CORE));
        return stack;
    }

    public static ItemStack createLinkTool() {
        var stack = new ItemStack(Items.STICK);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Storage Link Tool")
                .withStyle(ChatFormatting.AQUA));
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tagWithRole(ROLE_LINK_TOOL));
        return stack;
    }

    private static CompoundTag tagWithRole(String role) {
        var tag = new CompoundTag();
        tag.putString(ROLE_KEY, role);
        return tag;
    }

    public static boolean isCore(ItemStack stack) {
        return hasRole(stack, ROLE_CORE);
    }

    public static boolean isLinkTool(ItemStack stack) {
        return hasRole(stack, ROLE_LINK_TOOL);
    }

    private static boolean hasRole(ItemStack stack, String role) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data component or no role key gives false.
        return data != null && role.equals(data.copyTag().getStringOr(ROLE_KEY, ""));
    }

    /** Binding to a storage network, identified by dimension and network id. */
    public record Binding(ResourceKey<Level> dimension, UUID networkId) {
    }

    /** Older binding to a single block position in a dimension. */
    public record LegacyBinding(ResourceKey<Level> dimension, BlockPos pos) {
    }

    public static Optional<Binding> getBinding(ItemStack stack) {
        var tag = boundTag(stack);
        // A stack with a dimension but only the legacy position key yields empty here;
        // getLegacyBinding handles that case.
        if (tag == null || !tag.contains(NETWORK_KEY)) {
            return Optional.empty();
        }
        var dimension = readDimension(tag);
        if (dimension == null) {
            return Optional.empty();
        }
        try {
            // UUID.fromString throws IllegalArgumentException on a malformed id, such as text with
            // no hyphens, which is caught and reported as no binding.
            return Optional.of(new Binding(dimension, UUID.fromString(tag.getStringOr(NETWORK_KEY, ""))));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public static Optional<LegacyBinding> getLegacyBinding(ItemStack stack) {
        var tag = boundTag(stack);
        if (tag == null || !tag.contains(LEGACY_POS_KEY)) {
            return Optional.empty();
        }
        var dimension = readDimension(tag);
        var pos = tag.getIntArray(LEGACY_POS_KEY).orElse(null);
        // The position must be exactly three ints in x, y, z order; a shorter array such as [10,
        // 64], or a value that is not an int array, gives empty.
        if (dimension == null || pos == null || pos.length != 3) {
            return Optional.empty();
        }
        return Optional.of(new LegacyBinding(dimension, new BlockPos(pos[0], pos[1], pos[2])));
    }

    public static void setBinding(ItemStack stack, ResourceKey<Level> dimension, UUID networkId) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(DIMENSION_KEY, dimension.identifier().toString());
            tag.putString(NETWORK_KEY, networkId.toString());
            // Dropping the legacy key means a rebound stack no longer also reports a
            // LegacyBinding.
            tag.remove(LEGACY_POS_KEY);
        });
    }

    public static void clearBinding(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // The role key is left in place, so a cleared link tool stays a link tool.
            tag.remove(DIMENSION_KEY);
            tag.remove(NETWORK_KEY);
            tag.remove(LEGACY_POS_KEY);
        });
    }

    private static CompoundTag boundTag(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }
        var tag = data.copyTag();
        // Without a dimension key neither kind of binding can be read, so null is returned even if
        // a network or position key exists.
        return tag.contains(DIMENSION_KEY) ? tag : null;
    }

    private static ResourceKey<Level> readDimension(CompoundTag tag) {
        // Identifier.tryParse returns null for text that is not a valid identifier, which both
        // callers treat as no binding.
        Identifier dimensionId = Identifier.tryParse(tag.getStringOr(DIMENSION_KEY, ""));
        return dimensionId == null ? null : ResourceKey.create(Registries.DIMENSION, dimensionId);
    }
}
