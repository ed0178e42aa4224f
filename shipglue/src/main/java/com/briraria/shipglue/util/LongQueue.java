/*
 * Keeps longs in a ring buffer whose length stays a power of two, so indices wrap with a mask
 * instead of a modulo; poll takes from head and add writes at head + size.
 */
package com.briraria.shipglue.util;

/** A growing first-in, first-out queue of primitive longs. */
public final class LongQueue {
    private long[] items = new long[16];
    private int head;
    private int size;

    public void add(long value) {
        if (size == items.length) {
            long[] grown = new long[items.length << 1];
            for (int i = 0; i < size; i++) {
                // The mask still uses the old length here, so the ring is unrolled in queue order:
                // for example, head 14 of 16 copies slots 14, 15, 0 … 13 to 0 … 15.
                grown[i] = items[(head + i) & (items.length - 1)];
            }
            items = grown;
            head = 0;
        }
        items[(head + size++) & (items.length - 1)] = value;
    }

    /** Must not be called when empty. */
    public long poll() {
        long value = items[head];
        head = (head + 1) & (items.length - 1);
        size--;
        return value;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        head = 0;
        size = 0;
    }
}
