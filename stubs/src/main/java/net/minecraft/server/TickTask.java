// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.server;

/** A task for the server's queue, with the tick it was made on. */
public record TickTask(int tick, Runnable task) implements Runnable {
    @Override
    public void run() {
        task.run();
    }
}
