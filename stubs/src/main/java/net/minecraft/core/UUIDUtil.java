// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

public final class UUIDUtil {
    /** A UUID saved as its string form. */
    public static final Codec<UUID> CODEC = Codec.of(UUID::toString, data -> UUID.fromString((String) data));

    private UUIDUtil() {
    }
}
