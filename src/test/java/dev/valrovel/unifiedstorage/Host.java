package dev.valrovel.unifiedstorage;

import dev.valrovel.unifiedstorage.network.NetworkPersistentState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The stand-in server as the start drives it: the mod is loaded once through its entrypoint
 * (its handlers go into static events), then each test plays typed lines on a server of its own.
 */
public final class Host {
    /** What the mod logged while it loaded. */
    public static final String LOAD_LOG = load();

    /** A network of a Terminal at 0 64 2 and a linked chest at 1 64 2 holding 100 diamonds; alice holds an empty slot. */
    public static final String[] NETWORK = {
        "join alice op", "alice /unifiedstorage give core", "alice /unifiedstorage give link",
        "alice place chest 0 64 2", "alice place chest 1 64 2", "alice put 1 64 2 diamond 100",
        "alice use 0 64 2", "alice hold 1", "alice sneak on", "alice use 0 64 2", "alice sneak off",
        "alice use 1 64 2", "alice hold 2",
    };

    public static final BlockPos TERMINAL = new BlockPos(0, 64, 2);
    public static final BlockPos STORAGE = new BlockPos(1, 64, 2);

    /**
     * Everything the server prints lands here; play empties it first, so each call returns only
     * its own lines.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    public final MinecraftServer server;
    private final Main main;

    public Host(Path world) {
        // UTF-8 here matches the decoding in play, so messages with an em dash read back intact.
        server = new MinecraftServer(world, new PrintStream(output, true, StandardCharsets.UTF_8));
        main = new Main(server);
    }

    /**
     * Runs once, in Host's static initializer, since LOAD_LOG is static.
     */
    private static String load() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The load message goes to standard error, so LOAD_LOG holds only what reached it while it
        // was swapped.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            Main.loadMods();
        } catch (Exception e) {
            // A failed load fails Host's class initialization, and so every test that touches
            // Host.
            throw new IllegalStateException(e);
        } finally {
            // Restored even when loading throws, so later output reaches the real stream again.
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    /** Plays the lines as the start does and returns what they printed. */
    public String play(String... lines) {
        output.reset();
        for (String line : lines) {
            main.play(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** The name of the item in a menu slot. */
    public static String name(AbstractContainerMenu menu, int slot) {
        return menu.slots.get(slot).getItem().getHoverName().getString();
    }

    public ServerPlayer player(String name) {
        return server.getPlayer(name);
    }

    public ServerLevel level() {
        return server.getLevel("overworld");
    }

    public NetworkPersistentState state() {
        return NetworkPersistentState.get(level());
    }

    public Container container(BlockPos pos) {
        // The cast throws ClassCastException if the block entity there is not a Container.
        return (Container) level().getBlockEntity(pos);
    }
}
