package com.briraria.shipglue;

import com.briraria.shipglue.core.BlockView;
import com.briraria.shipglue.core.Kinds;
import com.briraria.shipglue.util.PosKey;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * A {@link BlockView} over the whole loaded level.
 *
 * <p>Chunk access never loads or generates chunks, and a chunk whose entities are not
 * loaded is treated as unloaded.
 */
public final class LevelView implements BlockView {

    private static final int CACHE = 64;

    private final ServerLevel level;
    private final Classifier classifier = new Classifier();
    private final PlacedBlocks placed;
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    private final int minY;
    private final int maxY;

    // Small direct-mapped cache of recently read chunks, keyed by packed chunk coordinates.
    private final long[] cachedKeys = new long[CACHE];
    private final LevelChunk[] cachedChunks = new LevelChunk[CACHE];

    public LevelView(ServerLevel level, boolean tracking) {
        this.level = level;
        this.placed = tracking ? PlacedBlocks.get(level) : null;
        this.minY = level.getMinBuildHeight();
        this.maxY = level.getMaxBuildHeight();
        forgetChunks();
    }

    /** Drop the chunk cache, so chunks are looked up afresh. */
    public void forgetChunks() {
        // Long.MIN_VALUE marks empty slots; it is also the packed key of chunk (-2^31, 0), which
        // that fill would wrongly hit with a null chunk.
        Arrays.fill(cachedKeys, Long.MIN_VALUE);
        Arrays.fill(cachedChunks, null);
    }

    private LevelChunk chunk(int cx, int cz) {
        // Packs cx into the high 32 bits and cz into the low 32 so every chunk pair has a distinct
        // key.
        long key = ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
        // floorMod keeps the slot in 0..63 for negative coordinates; colliding chunks just evict
        // each other.
        int slot = Math.floorMod(cx * 31 + cz, CACHE);
        if (cachedKeys[slot] == key) {
            return cachedChunks[slot];
        }
        // getChunkNow never loads or generates; a chunk without its entities counts as missing.
        LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
        if (chunk != null && !level.areEntitiesLoaded(ChunkPos.asLong(cx, cz))) {
            chunk = null;
        }
        cachedKeys[slot] = key;
        // Misses are cached as null too, so a chunk that loads later stays unseen until
        // forgetChunks is called.
        cachedChunks[slot] = chunk;
        return chunk;
    }

    @Override
    public int kind(int x, int y, int z) {
        if (y < minY || y >= maxY) {
            // maxY is exclusive, matching the world's max build height.
            return Kinds.AIR; // above and below the buildable range is simply nothing
        }
        LevelChunk chunk = chunk(x >> 4, z >> 4);
        if (chunk == null) {
            // UNLOADED marks an unloaded position, distinct from air, so callers can tell missing
            // data from empty space.
            return Kinds.UNLOADED;
        }
        return classifier.kind(chunk.getBlockState(pos.set(x, y, z)));
    }

    @Override
    public boolean placedByPlayer(int x, int y, int z) {
        // With tracking off, no position counts as player-placed.
        return placed != null && placed.contains(PosKey.pack(x, y, z));
    }

    @Override
    public int minY() {
        return minY;
    }

    @Override
    public int maxY() {
        return maxY;
    }
}
