package com.briraria.shipglue.util;

import java.util.Arrays;

/**
 * Open-addressing, linear-probing set of longs with backward-shift deletion (no tombstones).
 * Stores primitive longs directly — no boxing — unlike HashSet<Long>.
 * Key value {@link Long#MIN_VALUE} is reserved as the empty-slot sentinel, so it cannot be stored.
 */
public final class LongSet {
    static final long EMPTY = Long.MIN_VALUE;

    private long[] table;
    private int size;
    private int mask;

    public LongSet() {
        this(16);
    }

    public LongSet(int expected) {
        int capacity = 16;
        while (capacity < expected * 2L && capacity < (1 << 30)) {
            capacity <<= 1;
        }
        allocate(capacity);
    }

    private void allocate(int capacity) {
        table = new long[capacity];
        Arrays.fill(table, EMPTY);
        mask = capacity - 1;
    }

    /**
     * Mixes all 64 bits before masking so keys differing only in high bits still spread across
     * slots; shared with LongIntMap.
     */
    static int slot(long key, int mask) {
        long h = key;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        // Truncating to int and masking gives a slot in [0, mask]; the sign bit is cleared by the
        // mask.
        return (int) h & mask;
    }

    /** Returns true when the key was not already present. */
    public boolean add(long key) {
        if (key == EMPTY) {
            throw new IllegalArgumentException("reserved key");
        }
        int i = slot(key, mask);
        while (true) {
            long existing = table[i];
            if (existing == EMPTY) {
                table[i] = key;
                // Growth is checked after inserting, e.g. a 16-slot table grows on the 10th key,
                // since 100 > 96.
                if (++size * 10L > table.length * 6L) { // load factor 0.6
                    grow();
                }
                return true;
            }
            if (existing == key) {
                return false;
            }
            i = (i + 1) & mask;
        }
    }

    public boolean contains(long key) {
        int i = slot(key, mask);
        while (true) {
            long existing = table[i];
            if (existing == EMPTY) {
                return false;
            }
            if (existing == key) {
                return true;
            }
            i = (i + 1) & mask;
        }
    }

    public boolean remove(long key) {
        int i = slot(key, mask);
        while (true) {
            long existing = table[i];
            if (existing == EMPTY) {
                return false;
            }
            if (existing == key) {
                // Knuth backward-shift: pull back any following cluster members that the hole
                // freed up, so subsequent lookups don't terminate early at a now-empty slot.
                int hole = i;
                int j = i;
                while (true) {
                    j = (j + 1) & mask;
                    long k = table[j];
                    // Reaching an empty slot ends the cluster, so no later entry can depend on the
                    // hole.
                    if (k == EMPTY) {
                        break;
                    }
                    int home = slot(k, mask);
                    // k can fill `hole` iff `hole` is cyclically within [home, j) — i.e. the
                    // distance from `home` forward to `hole` is less than the distance from
                    // `home` forward to `j`.
                    boolean between = (hole <= j)
                        ? (hole < home && home <= j)
                        : (hole < home || home <= j);
                    // Entries whose home lies cyclically in (hole, j] are left in place, since
                    // moving them before their home would hide them from lookups.
                    if (!between) {
                        table[hole] = k;
                        // The moved entry's old slot becomes the new hole, and the scan continues
                        // from there.
                        hole = j;
                    }
                }
                // Whatever slot is the last hole is emptied, either the removed key's or the last
                // moved entry's.
                table[hole] = EMPTY;
                size--;
                return true;
            }
            i = (i + 1) & mask;
        }
    }

    public void clear() {
        Arrays.fill(table, EMPTY);
        size = 0;
    }

    private void grow() {
        long[] old = table;
        allocate(old.length << 1);
        // Keys are reinserted without the load check, since the doubled table cannot exceed the
        // threshold.
        for (long key : old) {
            if (key != EMPTY) {
                int i = slot(key, mask);
                while (table[i] != EMPTY) {
                    i = (i + 1) & mask;
                }
                table[i] = key;
            }
        }
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public long[] toArray() {
        // The array is sized from size, so it relies on size matching the number of stored keys.
        long[] out = new long[size];
        int n = 0;
        for (long key : table) {
            if (key != EMPTY) {
                out[n++] = key;
            }
        }
        return out;
    }

    /** Bulk-adds every element of {@code other} into this set. */
    public void addAll(LongSet other) {
        // If other is this set, add may trigger grow while the old table is being iterated; each
        // add is still against the current table.
        for (long key : other.table) {
            if (key != EMPTY) {
                add(key);
            }
        }
    }
}
