package com.briraria.shipglue.util;

/**
 * Packs a block position into one long: x and z in 26 bits each, y in 12. Saved by
 * {@link com.briraria.shipglue.PlacedBlocks}, so the layout stays fixed.
 */
public final class PosKey {
    private static final long OFFSET = 1L << 25;
    private static final long MASK = (1L << 26) - 1;

    private PosKey() {
    }

    /** Never {@link Long#MIN_VALUE} for a world position: that would need x = -2^25. */
    public static long pack(int x, int y, int z) {
        // y keeps its low 12 bits in two's complement and reads back in -2048..2047; x and z read
        // back in -2^25..2^25-1.
        return ((x & MASK) << 38) | ((z & MASK) << 12) | (y & 0xFFFL);
    }

    public static int x(long key) {
        return (int) (key >> 38);
    }

    public static int y(long key) {
        // Shifting up and then arithmetically down sign-extends the low 12 bits.
        return (int) (key << 52 >> 52);
    }

    public static int z(long key) {
        return (int) (key << 26 >> 38);
    }

    /** A long whose signed order is by y, then x, then z. */
    public static long yxzOrder(long key) {
        // Adding OFFSET makes x and z non-negative so their fields sort in order (x = -1 becomes
        // 2^25 - 1); the sign sits with y at the top.
        return ((long) y(key) << 52) | ((x(key) + OFFSET) << 26) | (z(key) + OFFSET);
    }

    public static long fromYxzOrder(long order) {
        return pack((int) (((order >> 26) & MASK) - OFFSET), (int) (order >> 52), (int) ((order & MASK) - OFFSET));
    }
}
