// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** A point in a level. */
public record Vec3(double x, double y, double z) {
    public static Vec3 atCenterOf(BlockPos pos) {
        return new Vec3(pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5);
    }

    public boolean closerThan(Vec3 other, double distance) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }
}
