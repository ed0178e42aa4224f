/*
 * Maps long keys to int values in a fixed-size open-addressing table that uses LongSet's slot hash
 * and empty-slot sentinel; put overwrites an existing key in place, and get stops at the first
 * empty slot.
 */
package com.briraria.shipglue.util;

import java.util.Arrays;

/**
 * Open-addressing long-to-int map (linear probing). No removal. Sized up front (load factor ~0.5).
 */
public final class LongIntMap {
    private final long[] keys;
    private final int[] values;
    private final int mask;

    public LongIntMap(int expected) {
        int capacity = 16;
        // Capacity is the smallest power of two that is at least twice expected, between 16 and
        // 2^30, so mask works as a modulus; e.g. expected 100 gives 256 and mask 255.
        while (capacity < expected * 2L && capacity < (1 << 30)) {
            capacity <<= 1;
        }
        keys = new long[capacity];
        values = new int[capacity];
        Arrays.fill(keys, LongSet.EMPTY);
        mask = capacity - 1;
    }

    public void put(long key, int value) {
        int i = LongSet.slot(key, mask);
        while (keys[i] != LongSet.EMPTY && keys[i] != key) {
            i = (i + 1) & mask;
        }
        keys[i] = key;
        values[i] = value;
    }

    /** Returns the mapped value, or -1 when absent. */
    public int get(long key) {
        int i = LongSet.slot(key, mask);
        while (true) {
            long k = keys[i];
            if (k == LongSet.EMPTY) {
                return -1;
            }
            if (k == key) {
                return values[i];
            }
            i = (i + 1) & mask;
        }
    }
}
