// Stand-in for Minecraft's ServerLevel: the overworld as the server sees it, with its saved data.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final Path dataFolder;
    private DimensionDataStorage dataStorage;

    public ServerLevel(World world, Path dataFolder) {
        super(world, false);
        this.dataFolder = dataFolder;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public ServerChunkCache getChunkSource() {
        return this::chunkNow;
    }

    private LevelChunk chunkNow(int cx, int cz) {
        // Creates a never-seen chunk empty; Minecraft returns null until one loads.
        return loaded(ChunkPos.asLong(cx, cz)) ? chunk(cx, cz) : null;
    }

    public boolean areEntitiesLoaded(long chunk) {
        return loaded(chunk);
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        return loaded(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Saves the saved data and reads it back from disk, as a server restart does. */
    public void saveAndReload() {
        dataStorage.save();
        dataStorage = new DimensionDataStorage(dataFolder);
    }
}
