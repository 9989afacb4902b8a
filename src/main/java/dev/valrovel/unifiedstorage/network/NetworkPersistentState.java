package dev.valrovel.unifiedstorage.network;

import dev.valrovel.unifiedstorage.UnifiedStorage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Saved data holding the storage networks of a level. */
public class NetworkPersistentState extends SavedData {

    /** Outcome of {@link #toggleStorage} when adding/removing a connected storage. */
    public enum LinkResult {
        /** The given network id does not exist. */
        NO_NETWORK,
        /** The target position is a registered terminal and cannot be a storage of any network. */
        TARGET_IS_TERMINAL,
        /** The storage coordinate was added to the network. */
        LINKED,
        /** The storage coordinate was removed from the network. */
        UNLINKED
    }

    /**
     * The codec stores the networks as a plain list; the map keyed by id is rebuilt from it on
     * load.
     */
    public static final SavedDataType<NetworkPersistentState> TYPE = new SavedDataType<>(
            UnifiedStorage.id("networks"),
            NetworkPersistentState::new,
            StorageNetwork.CODEC.listOf().xmap(NetworkPersistentState::fromList, NetworkPersistentState::toList),
            DataFixTypes.LEVEL);

    private final Map<UUID, StorageNetwork> networks;

    /** Reverse index terminal position -> owning network id, rebuilt on load. */
    private final Map<BlockPos, UUID> terminalIndex = new HashMap<>();

    public NetworkPersistentState() {
        this(new HashMap<>());
    }

    /**
     * Builds the terminal reverse index from the given networks, so every terminal of a loaded
     * network is findable by position.
     */
    private NetworkPersistentState(Map<UUID, StorageNetwork> networks) {
        this.networks = networks;
        for (StorageNetwork network : networks.values()) {
            for (BlockPos terminal : network.terminals()) {
                this.terminalIndex.put(terminal, network.id());
            }
        }
    }

    /**
     * If two networks share an id, the later one in the list replaces the earlier one.
     */
    private static NetworkPersistentState fromList(List<StorageNetwork> list) {
        Map<UUID, StorageNetwork> map = new HashMap<>();
        for (StorageNetwork network : list) {
            map.put(network.id(), network);
        }

        NetworkPersistentState state = new NetworkPersistentState(map);
        // Marked dirty right after decoding, so the state is written back on the next save even if
        // nothing changes at runtime.
        state.setDirty();
        return state;
    }

    private List<StorageNetwork> toList() {
        return List.copyOf(this.networks.values());
    }

    /** Fetches the persistent state for the given server level, creating it on first use. */
    public static NetworkPersistentState get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** @return {@code true} when {@code pos} is a registered terminal of any network. O(1). */
    public boolean isTerminal(BlockPos pos) {
        return this.terminalIndex.containsKey(pos);
    }

    public Optional<StorageNetwork> getNetwork(UUID id) {
        return Optional.ofNullable(this.networks.get(id));
    }

    /**
     * Returns empty when the index points at an id that no longer has a network.
     */
    public Optional<StorageNetwork> getNetworkByTerminal(BlockPos pos) {
        UUID id = this.terminalIndex.get(pos);
        return id == null ? Optional.empty() : Optional.ofNullable(this.networks.get(id));
    }

    /** @return {@code true} when the given storage coordinate is connected to any network. */
    public boolean isStorageLinked(BlockPos pos) {
        // Linear scan over every network's storage set, unlike the indexed terminal lookup.
        for (StorageNetwork network : this.networks.values()) {
            if (network.storages().contains(pos)) {
                return true;
            }
        }

        return false;
    }

    /** Creates a new, empty-storage network owned by {@code terminal}. */
    public StorageNetwork createNetwork(BlockPos terminal) {
        HashSet<BlockPos> terminals = new HashSet<>();
        terminals.add(terminal);
        StorageNetwork network = new StorageNetwork(UUID.randomUUID(), terminals, new HashSet<>());
        this.networks.put(network.id(), network);
        this.terminalIndex.put(terminal, network.id());
        this.setDirty();
        return network;
    }

    /** Adds a terminal position to an existing network. */
    public boolean addTerminal(UUID networkId, BlockPos pos) {
        StorageNetwork network = this.networks.get(networkId);
        if (network == null) {
            return false;
        }
        // A position already indexed under another network is re-pointed to this one in the index
        // and leaves the old network's terminal set.
        network.terminals().add(pos);
        UUID previous = this.terminalIndex.put(pos, networkId);
        if (previous != null && !previous.equals(networkId)) {
            this.getNetwork(previous).ifPresent(old -> old.terminals().remove(pos));
        }
        this.setDirty();
        return true;
    }

    /** Toggles a storage coordinate as connected to the given network. @return the outcome. */
    public LinkResult toggleStorage(UUID networkId, BlockPos storage) {
        StorageNetwork network = this.networks.get(networkId);
        if (network == null) {
            return LinkResult.NO_NETWORK;
        }
        // Removal is tried first, so an already linked position is always unlinked, even one that
        // has since become a terminal.
        if (network.storages().remove(storage)) {
            this.setDirty();
            return LinkResult.UNLINKED;
        }
        // A terminal can never be a storage of any network — refuse to connect it.
        if (this.terminalIndex.containsKey(storage)) {
            return LinkResult.TARGET_IS_TERMINAL;
        }
        network.storages().add(storage);
        this.setDirty();
        return LinkResult.LINKED;
    }

    /** Removes a position from every network, dropping networks that become empty. */
    public void pruneStorage(BlockPos pos) {
        boolean changed = false;
        Iterator<StorageNetwork> iterator = this.networks.values().iterator();
        while (iterator.hasNext()) {
            StorageNetwork network = iterator.next();

            // The index entry is removed only when this network held the position as a terminal.
            if (network.terminals().remove(pos)) {
                this.terminalIndex.remove(pos);
                changed = true;
            }
            if (network.storages().remove(pos)) {
                changed = true;
            }
            // Networks with no terminals and no storages are dropped while iterating, via the
            // iterator to avoid a concurrent modification.
            if (network.terminals().isEmpty() && network.storages().isEmpty()) {
                iterator.remove();
            }
        }

        if (changed) {
            this.setDirty();
        }
    }
}
