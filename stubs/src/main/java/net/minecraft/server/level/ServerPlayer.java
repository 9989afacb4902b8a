// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** A player connected to the server; an op has the gamemaster permission. */
public class ServerPlayer extends Player {
    private final boolean op;

    public ServerPlayer(MinecraftServer server, String name, boolean op, boolean creative, ServerLevel level, Vec3 position) {
        super(server, name, creative, level, position);
        this.op = op;
    }

    public boolean isOp() {
        return op;
    }

    /** Players stay connected until the server stops. */
    public boolean hasDisconnected() {
        // Always false here; the game's turns true after a disconnect.
        return false;
    }
}
