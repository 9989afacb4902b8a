/*
 * Checks UnifiedStorageItems on bare item stacks: which stacks count as a Core or a Link Tool, and
 * how a network binding is written, read back, cleared and rejected when its tag fields are
 * malformed. Tools are built from a real Link Tool whose custom data tag is then edited directly.
 */
package dev.valrovel.unifiedstorage.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class UnifiedStorageItemsTest {
    private static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", "the_nether"));

    /**
     * Starts from a genuine Link Tool and lets the caller edit its custom data tag, so a test can
     * add, remove or corrupt single fields.
     */
    private static ItemStack tool(Consumer<CompoundTag> tag) {
        ItemStack tool = UnifiedStorageItems.createLinkTool();
        CustomData.update(DataComponents.CUSTOM_DATA, tool, tag);
        return tool;
    }

    @Test
    void rolesComeOnlyFromTheRoleTag() {
        assertTrue(UnifiedStorageItems.isCore(UnifiedStorageItems.createCore()));
        assertFalse(UnifiedStorageItems.isCore(new ItemStack(Items.ENDER_EYE)));
        assertFalse(UnifiedStorageItems.isCore(UnifiedStorageItems.createLinkTool()));
        // Removing only the role entry is enough for a Link Tool to stop being one.
        assertFalse(UnifiedStorageItems.isLinkTool(tool(tag -> tag.remove("role"))));
    }

    @Test
    void bindingIsSetReadAndCleared() {
        UUID id = UUID.randomUUID();
        // The tool starts with an old position field; after setBinding it no longer reads as a
        // legacy binding.
        ItemStack tool = tool(tag -> tag.putIntArray("bound_pos", new int[] {1, 2, 3}));
        UnifiedStorageItems.setBinding(tool, NETHER, id);
        assertEquals(new UnifiedStorageItems.Binding(NETHER, id), UnifiedStorageItems.getBinding(tool).get());
        assertTrue(UnifiedStorageItems.getLegacyBinding(tool).isEmpty());
        UnifiedStorageItems.clearBinding(tool);
        assertTrue(UnifiedStorageItems.getBinding(tool).isEmpty());
        // Clearing the binding leaves the tool's role in place.
        assertTrue(UnifiedStorageItems.isLinkTool(tool));
    }

    @Test
    void malformedBindingsReadAsAbsent() {
        // Each case breaks one part: a network id that is no UUID, a dimension that is no valid
        // identifier, a missing dimension, and a legacy position of two numbers instead of three.
        assertTrue(UnifiedStorageItems.getBinding(tool(tag -> {
            tag.putString("bound_dimension", "minecraft:overworld");
            tag.putString("bound_network", "not-a-uuid");
        })).isEmpty());
        assertTrue(UnifiedStorageItems.getBinding(tool(tag -> {
            tag.putString("bound_dimension", "Not A Dimension");
            tag.putString("bound_network", UUID.randomUUID().toString());
        })).isEmpty());
        assertTrue(UnifiedStorageItems.getBinding(tool(tag -> tag.putString("bound_network", UUID.randomUUID().toString()))).isEmpty());
        assertTrue(UnifiedStorageItems.getLegacyBinding(tool(tag -> {
            tag.putString("bound_dimension", "minecraft:overworld");
            tag.putIntArray("bound_pos", new int[] {1, 2});
        })).isEmpty());
    }
}
