// Stand-in for Minecraft's ServerChunkCache.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public interface ServerChunkCache {
    /** The chunk if it is loaded; never loads or generates one. */
    LevelChunk getChunkNow(int cx, int cz);
}
