// Stand-in for Minecraft's ChunkPos: chunk coordinates packed into one long.
package net.minecraft.world.level;

public final class ChunkPos {
    private ChunkPos() {
    }

    public static long asLong(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }
}
