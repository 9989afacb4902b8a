// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.SimpleContainer;

/** The 27 slots of a chest or a barrel. */
public class ContainerBlockEntity extends SimpleContainer implements BlockEntity {
    public ContainerBlockEntity() {
        super(27);
    }
}
