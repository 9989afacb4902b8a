/*
 * Registers an operator-only /unifiedstorage give command that hands a newly built Core or Link
 * Tool stack to the caller or to a named player. Both item branches come from one builder that
 * differs only in its stack factory, and every execution ends in giveItem.
 */
package dev.valrovel.unifiedstorage.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.valrovel.unifiedstorage.item.UnifiedStorageItems;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.ItemStack;

/**
 * {@code /unifiedstorage give core [player]} and {@code /unifiedstorage give link [player]}.
 */
public final class UnifiedStorageCommand {

    private UnifiedStorageCommand() {
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) ->
                dispatcher.register(Commands.literal("unifiedstorage")
                        .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .then(Commands.literal("give")
                                .then(giveBranch("core", UnifiedStorageItems::createCore))
                                .then(giveBranch("link", UnifiedStorageItems::createLinkTool)))));
    }

    /**
     * Without an argument, the target is the executing player, and getPlayerOrException fails the
     * command when the source is not a player, such as the console. With an argument, the selector
     * must resolve to one player. factory.get() runs on each execution, so each give gets a fresh
     * stack.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> giveBranch(String name, Supplier<ItemStack> factory) {
        return Commands.literal(name)
                .executes(ctx -> giveItem(
                        ctx.getSource(),
                        ctx.getSource().getPlayerOrException(),
                        factory.get()))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> giveItem(ctx.getSource(), getTarget(ctx), factory.get())));
    }

    private static ServerPlayer getTarget(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return EntityArgument.getPlayer(ctx, "player");
    }

    private static int giveItem(CommandSourceStack source, ServerPlayer target, ItemStack stack) {
        // Inventory.add shrinks the stack by the amount it stores and can leave it empty, so the
        // display name is read first.
        String name = stack.getHoverName().getString();
        target.getInventory().add(stack);
        // Whatever did not fit is dropped into the world from the player rather than lost.
        if (!stack.isEmpty()) {
            target.drop(stack, false);
        }
        source.sendSuccess(() -> Component.literal("Gave " + name + " to " + target.getName().getString()), false);
        // Reports success even when part or all of the stack was dropped instead of stored.
        return 1;
    }
}
