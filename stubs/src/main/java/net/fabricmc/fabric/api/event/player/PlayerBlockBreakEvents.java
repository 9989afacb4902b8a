// Plain stand-in for Fabric API, written from the mod's calls.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PlayerBlockBreakEvents {
    /** After a player broke a block; every listener is called. */
    public static final Event<After> AFTER = new Event<>(listeners -> (level, player, pos, state, blockEntity) ->
            listeners.forEach(listener -> listener.afterBlockBreak(level, player, pos, state, blockEntity)));

    private PlayerBlockBreakEvents() {
    }

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
