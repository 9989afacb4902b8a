/*
 * Unit tests of NetworkPersistentState on its own, with no level: linking and unlinking storage by
 * toggling, moving a Terminal between networks, and pruning a position from every network. A, B
 * and C are three neighbouring blocks used as Terminals or storages.
 */
package dev.valrovel.unifiedstorage.network;

import static dev.valrovel.unifiedstorage.network.NetworkPersistentState.LinkResult.LINKED;
import static dev.valrovel.unifiedstorage.network.NetworkPersistentState.LinkResult.NO_NETWORK;
import static dev.valrovel.unifiedstorage.network.NetworkPersistentState.LinkResult.TARGET_IS_TERMINAL;
import static dev.valrovel.unifiedstorage.network.NetworkPersistentState.LinkResult.UNLINKED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class NetworkPersistentStateTest {
    private static final BlockPos A = new BlockPos(0, 64, 0);
    private static final BlockPos B = new BlockPos(1, 64, 0);
    private static final BlockPos C = new BlockPos(2, 64, 0);

    @Test
    void toggleUnlinksBeforeRefusingTerminals() {
        var state = new NetworkPersistentState();
        UUID id = state.createNetwork(A).id();
        // The calls run left to right: an unknown id is refused, a Terminal cannot be linked as
        // storage, and B links.
        assertEquals(List.of(NO_NETWORK, TARGET_IS_TERMINAL, LINKED),
                List.of(state.toggleStorage(UUID.randomUUID(), B), state.toggleStorage(id, A), state.toggleStorage(id, B)));
        // B became a Terminal of another network after it was linked: it can still be unlinked.
        state.createNetwork(B);
        // The first toggle unlinks B although it is now a Terminal; the second then sees a
        // Terminal and refuses.
        assertEquals(List.of(UNLINKED, TARGET_IS_TERMINAL), List.of(state.toggleStorage(id, B), state.toggleStorage(id, B)));
    }

    @Test
    void addTerminalMovesATerminalOutOfItsOldNetwork() {
        var state = new NetworkPersistentState();
        var first = state.createNetwork(A);
        var second = state.createNetwork(B);
        // The objects createNetwork returned are read after the move, and A is gone from the
        // first.
        state.addTerminal(second.id(), A);
        assertEquals(List.of(Set.of(), Set.of(A, B)), List.of(first.terminals(), second.terminals()));
    }

    @Test
    void pruneRemovesEverywhereAndDropsEmptyNetworks() {
        var state = new NetworkPersistentState();
        UUID first = state.createNetwork(A).id();
        UUID second = state.createNetwork(B).id();
        state.toggleStorage(first, C);
        state.toggleStorage(second, C);
        // C is linked to both networks and one prune removes it from each; pruning A removes it as
        // a Terminal.
        state.pruneStorage(C);
        state.pruneStorage(A);
        assertFalse(state.isStorageLinked(C) || state.isTerminal(A));
        // The first network lost its only Terminal and its only storage; the second keeps its Terminal.
        assertTrue(state.getNetwork(first).isEmpty() && state.getNetwork(second).isPresent());
        // Pruning the second network's only Terminal drops that network too.
        state.pruneStorage(B);
        assertTrue(state.getNetwork(second).isEmpty());
    }
}
