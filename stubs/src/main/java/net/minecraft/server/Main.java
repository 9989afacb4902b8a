// Plain stand-in for the host's start (Minecraft's server with Fabric Loader), written from the mod's calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Loads the mods as Fabric Loader does, starts the server and plays it from typed lines. */
public final class Main {
    private final MinecraftServer server;

    public Main(MinecraftServer server) {
        this.server = server;
    }

    /** The world folder is the first argument (default "world"); saves and exits on "stop" or at the end of input. */
    public static void main(String[] args) throws Exception {
        loadMods();
        // Minecraft's Main reads options and server.properties and accepts network players, but
        // this one takes only a world folder and reads every action from standard input.
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "world"), System.out);
        Main main = new Main(server);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            main.play(line);
        }
        server.saveAll();
    }

    /** Creates each class of entrypoints.main in every fabric.mod.json on the class path and calls its onInitialize. */
    public static void loadMods() throws Exception {
        // Only the main entrypoints are run, in class-path order, each made with its no-argument
        // constructor; Fabric Loader also runs server entrypoints and orders mods by their
        // dependencies.
        Enumeration<URL> files = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                var entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
    }

    /** Plays one line, then runs the queued tasks; a malformed line prints an error. */
    public void play(String line) {
        String text = line.trim();
        String[] words = text.split(" +");
        try {
            if (text.isEmpty() || text.startsWith("#")) {
                return;
            } else if (words[0].equals("tick")) {
                for (int n = words.length > 1 ? Integer.parseInt(words[1]) : 1; n > 0; n--) {
                    server.tick();
                }
            } else if (words[0].equals("join")) {
                server.join(words[1], List.of(words).contains("op"), List.of(words).contains("creative"));
            } else if (text.startsWith("/")) {
                server.runCommand(null, text.substring(1));
            } else {
                ServerPlayer player = server.getPlayer(words[0]);
                act(Objects.requireNonNull(player, "no player " + words[0]), text, words);
            }
        } catch (RuntimeException e) {
            server.print("Error", text + ": " + e);
        }
        server.runTasks();
    }

    private void act(ServerPlayer player, String text, String[] words) {
        ServerLevel level = player.level();
        if (words[1].startsWith("/")) {
            server.runCommand(player, text.substring(text.indexOf('/') + 1));
            return;
        }
        switch (words[1]) {
            case "tp" -> player.teleport(server.getLevel(words[2]),
                    new Vec3(Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
            case "place" -> level.setBlock(pos(words, 3), Blocks.byId(words[2]));
            case "put" -> {
                if (!(level.getBlockEntity(pos(words, 2)) instanceof Container container)) {
                    throw new IllegalArgumentException("no container there");
                }
                ItemStack stack = stack(words[5], words[6]);
                for (int i = 0; i < container.getContainerSize() && !stack.isEmpty(); i++) {
                    if (container.getItem(i).isEmpty()) {
                        container.setItem(i, stack.split(stack.getMaxStackSize()));
                    }
                }
            }
            case "give" -> player.getInventory().placeItemBackInInventory(stack(words[2], words[3]));
            case "hold" -> player.getInventory().selected = Objects.checkIndex(Integer.parseInt(words[2]), 9);
            case "sneak" -> player.setShiftKeyDown(words[2].equals("on"));
            case "use" -> {
                InteractionHand hand = hand(words, 5);
                // The callback's result is dropped and no block or item use of the game follows,
                // even when every listener passes.
                UseBlockCallback.EVENT.invoker().interact(player, level, hand, new BlockHitResult(pos(words, 2)));
                // The game client follows a sneaking block use with an air use of the same hand.
                if (player.isSecondaryUseActive()) {
                    UseItemCallback.EVENT.invoker().interact(player, level, hand);
                }
            }
            case "air" -> UseItemCallback.EVENT.invoker().interact(player, level, hand(words, 2));
            case "break" -> {
                BlockPos pos = pos(words, 2);
                var state = level.getBlockState(pos);
                var blockEntity = level.getBlockEntity(pos);
                // Fabric's BEFORE and CANCELED events and the block's drops are skipped; only
                // AFTER fires, once the block is already air.
                level.setBlock(pos, Blocks.AIR);
                PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
            }
            case "click" -> menu(player).clicked(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                    ContainerInput.valueOf(words[4].toUpperCase(Locale.ROOT)), player);
            case "rename" -> ((AnvilMenu) menu(player)).setItemName(text.substring(Math.min(text.length(), words[0].length() + 8)));
            case "close" -> player.closeContainer();
            case "show" -> show(player);
            default -> throw new IllegalArgumentException("unknown action " + words[1]);
        }
    }

    /** Prints the open menu's title and filled slots, the carried stack, and the player's inventory. */
    private void show(ServerPlayer player) {
        String name = player.getName().getString();
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null) {
            server.print(name, "menu " + player.menuTitle.getString());
            for (Slot slot : menu.slots) {
                if (slot.hasItem()) {
                    server.print(name, "  slot " + slot.index + ": " + describe(slot.getItem()));
                }
            }
            if (!menu.getCarried().isEmpty()) {
                server.print(name, "  carried: " + describe(menu.getCarried()));
            }
        }
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (!player.getInventory().getItem(i).isEmpty()) {
                server.print(name, "  inventory " + i + ": " + describe(player.getInventory().getItem(i)));
            }
        }
    }

    private static String describe(ItemStack stack) {
        StringBuilder text = new StringBuilder(stack.getHoverName().getString() + " x" + stack.getCount());
        for (Component line : stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) {
            text.append(" | ").append(line.getString());
        }
        return text.toString();
    }

    private static AbstractContainerMenu menu(ServerPlayer player) {
        return Objects.requireNonNull(player.containerMenu, "no menu open");
    }

    private static BlockPos pos(String[] words, int at) {
        return new BlockPos(Integer.parseInt(words[at]), Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]));
    }

    private static ItemStack stack(String item, String count) {
        return new ItemStack(Items.byId(item)).copyWithCount(Integer.parseInt(count));
    }

    private static InteractionHand hand(String[] words, int at) {
        return words.length > at && words[at].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }
}
