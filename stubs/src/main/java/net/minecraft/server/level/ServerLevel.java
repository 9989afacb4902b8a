// Plain stand-in for Minecraft, written from the mod's calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A dimension on the server: its blocks, block entities and saved data. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    /**
     * Unlike Minecraft's chunks, this map keeps every block of the level, with no build-height
     * limit.
     */
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Sets the block, replacing what stood there; a container block gets an empty block entity. */
    public void setBlock(BlockPos pos, Block block) {
        // Unlike Minecraft's setBlock, this takes a Block rather than a state with update flags
        // and sends no block or neighbour updates.
        blocks.put(pos, block.defaultBlockState());
        blockEntities.remove(pos);
        if (block.isContainer()) {
            blockEntities.put(pos, new ContainerBlockEntity());
        }
    }
}
