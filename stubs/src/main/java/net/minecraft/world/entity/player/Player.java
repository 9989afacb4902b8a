// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** A player: where they stand, what they hold, and the menu they have open. */
public abstract class Player {
    protected final MinecraftServer server;
    private final String name;
    /**
     * Unlike Minecraft, where a player's UUID comes from their game profile and stays the same
     * across joins, this stub gives each player object a fresh random UUID.
     */
    private final UUID uuid = UUID.randomUUID();
    private final Inventory inventory = new Inventory(this);
    private final boolean creative;
    private ServerLevel level;
    private Vec3 position;
    private boolean sneaking;
    private int containerCounter;
    /** The open menu and its title, or null. */
    public AbstractContainerMenu containerMenu;
    public Component menuTitle;

    protected Player(MinecraftServer server, String name, boolean creative, ServerLevel level, Vec3 position) {
        this.server = server;
        this.name = name;
        this.creative = creative;
        this.level = level;
        this.position = position;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getItem(inventory.selected) : inventory.offhand;
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public void teleport(ServerLevel level, Vec3 position) {
        this.level = level;
        this.position = position;
    }

    public boolean isSecondaryUseActive() {
        return sneaking;
    }

    public void setShiftKeyDown(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean hasInfiniteMaterials() {
        return creative;
    }

    public void sendSystemMessage(Component message) {
        server.print(name, message.getString());
    }

    /**
     * This stub only prints the drop and leaves the stack as it is, while Minecraft spawns an item
     * entity in the world.
     */
    public void drop(ItemStack stack, boolean thrown) {
        server.print(name, "dropped " + stack.getCount() + " " + stack.getHoverName().getString());
    }

    /** Closes the open menu, then opens the provider's menu with the next container id. */
    public void openMenu(SimpleMenuProvider provider) {
        closeContainer();
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.constructor().createMenu(containerCounter, inventory, this);
        menuTitle = provider.title();
        server.print(name, "opened " + menuTitle.getString());
    }

    /** Lets the menu handle its removal, then resets the player to no open menu. */
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        if (menu != null) {
            server.print(name, "closed " + menuTitle.getString());
            menu.removed(this);
            containerMenu = null;
        }
    }
}
