/*
 * Holds one network's id with its terminal and storage positions, and defines how it is saved and
 * loaded. The codec writes the id and both sets as lists but never writes the legacy "terminal"
 * field; on read, that field is folded into the terminal set.
 */
package dev.valrovel.unifiedstorage.network;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

/**
 * A group of storage containers exposed through one or more terminals.
 */
public record StorageNetwork(UUID id, Set<BlockPos> terminals, Set<BlockPos> storages) {

    public static final Codec<StorageNetwork> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.optionalFieldOf("id").forGetter(network -> Optional.of(network.id())),
            BlockPos.CODEC.optionalFieldOf("terminal").forGetter(network -> Optional.empty()),
            BlockPos.CODEC.listOf().optionalFieldOf("terminals", List.of()).forGetter(network -> List.copyOf(network.terminals())),
            BlockPos.CODEC.listOf().optionalFieldOf("storages", List.of()).forGetter(network -> List.copyOf(network.storages())))
            .apply(instance, (id, legacyTerminal, terminals, storages) -> {
                // A single legacy "terminal" entry is merged into the terminal set.
                Set<BlockPos> allTerminals = new HashSet<>(terminals);
                legacyTerminal.ifPresent(allTerminals::add);

                // Copying into HashSets keeps both sets mutable, which NetworkPersistentState
                // needs when adding or removing positions. A record saved without an id gets a new
                // random UUID on each load.
                return new StorageNetwork(id.orElseGet(UUID::randomUUID), allTerminals, new HashSet<>(storages));
            }));
}
