// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** The server: levels overworld and the_nether, players, ticks, queued tasks and commands. */
public class MinecraftServer {
    private final PrintStream out;
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private int tickCount;

    /** Opens the world folder's levels and builds the command dispatcher. */
    public MinecraftServer(Path world, PrintStream out) {
        this.out = out;
        // Only these two levels exist here; the game's server also has the_end.
        for (String name : new String[] {"overworld", "the_nether"}) {
            Identifier id = Identifier.fromNamespaceAndPath("minecraft", name);
            levels.put(name, new ServerLevel(this, ResourceKey.create(Registries.DIMENSION, id), world.resolve(name)));
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
        }, Commands.CommandSelection.DEDICATED);
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues the task; queued tasks run after the action in hand and on each tick. */
    public void schedule(TickTask task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    /** Closes each open menu that is no longer valid, updates the others, then runs the tasks. */
    public void tick() {
        tickCount++;
        for (ServerPlayer player : players.values()) {
            if (player.containerMenu != null && !player.containerMenu.stillValid(player)) {
                player.closeContainer();
            } else if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
        }
        runTasks();
    }

    public ServerLevel getLevel(String name) {
        ServerLevel level = levels.get(name);
        // Unknown names throw here, unlike the game's getLevel, which returns null.
        if (level == null) {
            throw new IllegalArgumentException("Unknown dimension: " + name);
        }
        return level;
    }

    /** The online player of that name, or null. */
    public ServerPlayer getPlayer(String name) {
        return players.get(name);
    }

    /** The player joins the overworld at 0 64 0. */
    public ServerPlayer join(String name, boolean op, boolean creative) {
        ServerPlayer player = new ServerPlayer(this, name, op, creative, getLevel("overworld"), new Vec3(0, 64, 0));
        players.put(name, player);
        return player;
    }

    /** Runs a command as the player, or at the console when the player is null. */
    public void runCommand(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(this, player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }

    /** Writes each dirty saved data of every level. */
    public void saveAll() {
        levels.values().forEach(level -> level.getDataStorage().save());
    }

    /** Prints what reaches someone as "[WHO] text". */
    public void print(String who, String text) {
        out.println("[" + who + "] " + text);
    }
}
