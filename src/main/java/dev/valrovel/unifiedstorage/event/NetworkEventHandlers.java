/*
 * Turns Fabric player events into storage-network actions that are kept in the level's
 * NetworkPersistentState. The block-use handler acts only on server main-hand clicks on container
 * block entities. It sends a Core to handleCoreUse, sends a Link Tool to handleLinkToolUse, and
 * otherwise opens the Terminal menu on a Terminal. The item-use handler stops Core air use and
 * reads lastCoreBlockUseTick, which onUseBlock writes, to tell a deliberate sneak-clear from the
 * same click. Block breaks on the server prune the position from storage.
 */
package dev.valrovel.unifiedstorage.event;

import dev.valrovel.unifiedstorage.item.UnifiedStorageItems;
import dev.valrovel.unifiedstorage.menu.TerminalMenu;
import dev.valrovel.unifiedstorage.network.NetworkPersistentState;
import dev.valrovel.unifiedstorage.network.NetworkStorageView;
import dev.valrovel.unifiedstorage.network.StorageNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Wires the entry points of the mod:
 *
 * <ul>
 *   <li><b>Use Core on a container.</b> Creates a new network with this container as its
 *       Terminal, adds a Terminal to the attuned network, or (sneaking on a Terminal) attunes
 *       the Core to that Terminal's network.</li>
 *   <li><b>Use Core in the air.</b> Sneaking clears the Core's attunement.</li>
 *   <li><b>Use Link Tool on a container.</b> Toggles storage membership; sneak-click on a Terminal
 *       binds the tool.</li>
 *   <li><b>Use on a Terminal.</b> Opens the {@link TerminalMenu}.</li>
 *   <li><b>Block break anywhere.</b> Prunes the broken position from network storage.</li>
 * </ul>
 */
public final class NetworkEventHandlers {

    private NetworkEventHandlers() {}

    /**
     * Server tick of each player's most recent main-hand Core use on a block, used to recognise
     * an air use that follows the same click.
     */
    private static final Map<UUID, Integer> lastCoreBlockUseTick = new HashMap<>();

    /** A click-through air use within this many ticks of the block use is the same input. */
    private static final int CLICK_THROUGH_WINDOW_TICKS = 4;

    public static void register() {
        UseBlockCallback.EVENT.register(NetworkEventHandlers::onUseBlock);
        PlayerBlockBreakEvents.AFTER.register(NetworkEventHandlers::onBlockBreak);

        // Using the Core in the air never does its item action. A sneaking air use clears the
        // attunement, unless it directly follows a block use of the Core (same click).
        UseItemCallback.EVENT.register((player, level, hand) -> {
            ItemStack held = player.getItemInHand(hand);
            // Client-side uses and every other item pass through untouched; the Core is only
            // intercepted on the server.
            if (!(level instanceof ServerLevel serverLevel) || !UnifiedStorageItems.isCore(held)) {
                return InteractionResult.PASS;
            }
            // Clearing needs sneaking, an existing binding, and a use that is not the echo of a
            // block click; a Core with no binding is never changed here.
            if (player.isSecondaryUseActive()
                    && UnifiedStorageItems.getBinding(held).isPresent()
                    && !isClickThrough(player, serverLevel)) {
                UnifiedStorageItems.clearBinding(held);
                message(player, "Core attunement cleared.", ChatFormatting.YELLOW);
            }
            // FAIL is returned on every server-side Core air use, including non-sneaking and
            // unbound ones, so the use never goes on to other handling.
            return InteractionResult.FAIL;
        });
    }

    /** True if this air use is the echo of a Core block interaction that just happened. */
    private static boolean isClickThrough(Player player, ServerLevel level) {
        Integer lastTick = lastCoreBlockUseTick.get(player.getUUID());
        // The gap is in server ticks and the bound is inclusive. With a block use at tick 1000, an
        // air use at 1004 counts as the same click (gap 4) but one at 1005 does not. A player with
        // no recorded Core block use is never treated as click-through.
        return lastTick != null
                && level.getServer().getTickCount() - lastTick <= CLICK_THROUGH_WINDOW_TICKS;
    }

    private static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        // Off-hand uses are ignored entirely, so a Core or Link Tool held in the off hand does
        // nothing on blocks.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // On the client the event passes; all network changes and messages happen on the server.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;

        BlockPos pos = hitResult.getBlockPos();
        ItemStack held = player.getItemInHand(hand);

        if (UnifiedStorageItems.isCore(held)) {
            // Recorded before the container check, so a Core click on any block, container or not,
            // suppresses the matching air use.
            lastCoreBlockUseTick.put(player.getUUID(), serverLevel.getServer().getTickCount());
        }

        BlockEntity be = serverLevel.getBlockEntity(pos);
        // Non-container blocks normally fall through to default handling. A Core on an end portal
        // frame is refused with FAIL instead of PASS.
        if (!(be instanceof Container)) {
            if (UnifiedStorageItems.isCore(held)
                    && serverLevel.getBlockState(pos).getBlock() == Blocks.END_PORTAL_FRAME) {
                message(player, "The Core can't be used on portal frames.", ChatFormatting.RED);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }

        // Persistent state is only fetched once a container has been hit.
        NetworkPersistentState state = NetworkPersistentState.get(serverLevel);

        // The held item is checked before Terminal status, so using a Core or Link Tool on a
        // Terminal runs the tool action instead of opening the menu.
        if (UnifiedStorageItems.isCore(held)) {
            return handleCoreUse(player, serverLevel, state, held, pos);
        }
        if (UnifiedStorageItems.isLinkTool(held)) {
            return handleLinkToolUse(player, serverLevel, state, held, pos);
        }
        if (state.isTerminal(pos)) {
            TerminalMenu.open(player, serverLevel, pos);
            return InteractionResult.SUCCESS;
        }
        // A container that is neither held-tool target nor Terminal gets PASS, so its normal
        // interaction proceeds.
        return InteractionResult.PASS;
    }

    /**
     * The order of checks matters. Sneaking attunes the Core, and this runs before the Terminal
     * check because attuning needs a Terminal. After that, Terminals and linked storages are
     * refused, since a container holds one role. A bound Core then adds a Terminal, and an unbound
     * one starts a network. Every path returns SUCCESS, even after an error message, so the click
     * never opens the container.
     */
    private static InteractionResult handleCoreUse(Player player, ServerLevel level, NetworkPersistentState state, ItemStack core, BlockPos pos) {
        if (player.isSecondaryUseActive()) {
            Optional<StorageNetwork> net = state.getNetworkByTerminal(pos);
            if (net.isEmpty()) {
                message(player, "Sneak-use an existing Terminal to attune this Core.", ChatFormatting.RED);
            } else {
                // Attuning stores the dimension together with the network id, because network ids
                // are only looked up in the current level's state.
                UnifiedStorageItems.setBinding(core, level.dimension(), net.get().id());
                message(player, "Core attuned. Use it on another container to add a Terminal to this network.", ChatFormatting.GREEN);
            }
            return InteractionResult.SUCCESS;
        }

        if (state.isTerminal(pos)) {
            message(player, "This container is already a Terminal.", ChatFormatting.RED);
            return InteractionResult.SUCCESS;
        }
        if (state.isStorageLinked(pos)) {
            message(player, "This container is already linked to a network as storage.", ChatFormatting.RED);
            return InteractionResult.SUCCESS;
        }

        Optional<UnifiedStorageItems.Binding> bound = UnifiedStorageItems.getBinding(core);
        if (bound.isPresent()) {
            // A binding from another dimension is refused, since its network id would be looked up
            // in this level's state.
            if (!bound.get().dimension().equals(level.dimension())) {
                message(player, "This Core is attuned to a network in another dimension.", ChatFormatting.RED);
                return InteractionResult.SUCCESS;
            }
            Optional<StorageNetwork> net = state.getNetwork(bound.get().networkId());
            if (net.isEmpty()) {
                message(player, "The attuned network no longer exists. Sneak-use in the air to clear this Core.", ChatFormatting.RED);
                return InteractionResult.SUCCESS;
            }
            state.addTerminal(net.get().id(), pos);
            message(player, "Terminal added \u2014 this network now has " + net.get().terminals().size() + " Terminals.", ChatFormatting.GREEN);
            return InteractionResult.SUCCESS;
        }

        // The Core stays unbound here, so each further plain use on a fresh container creates
        // another separate network.
        state.createNetwork(pos);
        message(player, "Terminal created.", ChatFormatting.GREEN);
        return InteractionResult.SUCCESS;
    }

    /**
     * Sneaking on a Terminal binds the tool and reports network totals. A plain use toggles the
     * clicked container's storage membership in the bound network. As in handleCoreUse, every path
     * returns SUCCESS.
     */
    private static InteractionResult handleLinkToolUse(Player player, ServerLevel level, NetworkPersistentState state, ItemStack tool, BlockPos pos) {
        if (player.isSecondaryUseActive()) {
            Optional<StorageNetwork> net = state.getNetworkByTerminal(pos);
            if (net.isEmpty()) {
                message(player, "That's not a Terminal.", ChatFormatting.RED);
                return InteractionResult.SUCCESS;
            }
            UnifiedStorageItems.setBinding(tool, level.dimension(), net.get().id());
            // The aggregate is computed only to fill in the bind message. Its free and total slot
            // counts cover the whole network.
            NetworkStorageView.AggregateResult agg = NetworkStorageView.aggregate(level, state, net.get());
            message(
                player,
                "Link Tool bound \u2014 " + net.get().terminals().size() + " Terminals, "
                    + net.get().storages().size() + " storages, "
                    + agg.freeSlots() + "/" + agg.totalSlots() + " slots free.",
                ChatFormatting.GREEN
            );
            return InteractionResult.SUCCESS;
        }

        StorageNetwork net = resolveBoundNetwork(level, state, tool, player);
        // A null network means resolveBoundNetwork has already told the player why.
        if (net == null) return InteractionResult.SUCCESS;

        // The storage count in each message is read from net after the toggle.
        NetworkPersistentState.LinkResult result = state.toggleStorage(net.id(), pos);
        switch (result) {
            case LINKED -> message(player, "Storage linked (" + net.storages().size() + " total).", ChatFormatting.GREEN);
            case UNLINKED -> message(player, "Storage unlinked (" + net.storages().size() + " remain).", ChatFormatting.YELLOW);
            case TARGET_IS_TERMINAL -> message(player, "Can't link a Terminal as storage.", ChatFormatting.RED);
            case NO_NETWORK -> message(player, "The bound network no longer exists. Rebind this tool.", ChatFormatting.RED);
            // Any other result sends no message but still consumes the click.
            default -> { }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Resolves the tool's bound network, preferring the {@code Binding} (network UUID,
     * dimension-aware) and falling back to a legacy Terminal-position binding, which is then
     * migrated to a {@code Binding}.
     */
    private static StorageNetwork resolveBoundNetwork(ServerLevel level, NetworkPersistentState state, ItemStack tool, Player player) {
        // A present Binding settles the result: the legacy data is not consulted even when the
        // Binding's network is gone.
        Optional<UnifiedStorageItems.Binding> bound = UnifiedStorageItems.getBinding(tool);
        if (bound.isPresent()) {
            if (!bound.get().dimension().equals(level.dimension())) {
                message(player, "This tool is bound to a network in another dimension.", ChatFormatting.RED);
                return null;
            }
            StorageNetwork net = state.getNetwork(bound.get().networkId()).orElse(null);
            if (net == null) {
                message(player, "The bound network no longer exists. Rebind this tool.", ChatFormatting.RED);
            }
            return net;
        }

        Optional<UnifiedStorageItems.LegacyBinding> legacy = UnifiedStorageItems.getLegacyBinding(tool);
        if (legacy.isEmpty()) {
            message(player, "Bind this tool to a Terminal first (sneak + right-click it).", ChatFormatting.RED);
            return null;
        }
        if (!legacy.get().dimension().equals(level.dimension())) {
            message(player, "This tool is bound to a network in another dimension.", ChatFormatting.RED);
            return null;
        }
        // The legacy binding holds a Terminal position, so it resolves to whichever network
        // currently owns that Terminal.
        StorageNetwork net = state.getNetworkByTerminal(legacy.get().pos()).orElse(null);
        if (net == null) {
            message(player, "The bound Terminal no longer exists. Rebind this tool.", ChatFormatting.RED);
            return null;
        }
        // Migrate: stamp the stable binding so future resolves skip the legacy branch.
        UnifiedStorageItems.setBinding(tool, level.dimension(), net.id());
        return net;
    }

    /**
     * pruneStorage runs for every block broken in a server level, without checking the block type
     * or whether the position was linked.
     */
    private static void onBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (level instanceof ServerLevel serverLevel) {
            NetworkPersistentState.get(serverLevel).pruneStorage(pos);
        }
    }

    /**
     * Sent as a system message to this player only, coloured with the given formatting.
     */
    private static void message(Player player, String text, ChatFormatting color) {
        player.sendSystemMessage(Component.literal(text).withStyle(color));
    }
}
