package com.briraria.shipglue.util;

/**
 * A set of longs that internally partitions by a hash of the key into 64 shards.
 * Each shard grows independently, so a rehash only copies one shard at a time.
 */
public final class ShardedLongSet {
    private final LongSet[] shards = new LongSet[64];
    private int size;

    private static int shard(long key) {
        // The golden-ratio multiply spreads keys, and the top 6 bits select one of the 64 shards.
        long h = key * 0x9E3779B97F4A7C15L;
        return (int) (h >>> 58);
    }

    public boolean add(long key) {
        int i = shard(key);
        LongSet s = shards[i];
        // Shards are created lazily, so an unused shard costs nothing and contains treats null as
        // empty.
        if (s == null) {
            s = shards[i] = new LongSet(16);
        }
        if (s.add(key)) {
            // The total is only counted when the shard reports a new key, so duplicates don't
            // inflate size.
            size++;
            return true;
        }
        return false;
    }

    public boolean contains(long key) {
        LongSet s = shards[shard(key)];
        return s != null && s.contains(key);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** Snapshot of all elements (concatenation of every shard's elements). */
    public long[] toArray() {
        long[] out = new long[size];
        int n = 0;
        for (LongSet s : shards) {
            if (s != null) {
                long[] part = s.toArray();
                // Copies rely on each shard's toArray matching its size; order follows shard
                // index, not insertion.
                System.arraycopy(part, 0, out, n, part.length);
                n += part.length;
            }
        }
        return out;
    }
}
