/*
 * Holds long values in one queue per integer priority and hands them out lowest priority first;
 * lowest marks the first bucket that may hold values, so poll only scans forward from there.
 */
package com.briraria.shipglue.util;

/** Monotone priority queue over longs (small integer priorities). */
public final class BucketQueue {
    private final LongQueue[] buckets;
    private int lowest;
    private int size;

    public BucketQueue(int priorities) {
        this.buckets = new LongQueue[Math.max(1, priorities)];
        this.lowest = buckets.length;
    }

    public void add(long value, int priority) {
        // Out-of-range priorities are clamped to the end buckets, e.g. with 8 buckets priority -3
        // goes to bucket 0 and 12 to bucket 7.
        int p = priority < 0 ? 0 : Math.min(priority, buckets.length - 1);
        LongQueue q = buckets[p];
        if (q == null) {
            q = buckets[p] = new LongQueue();
        }
        q.add(value);
        if (p < lowest) {
            lowest = p;
        }
        size++;
    }

    /** Must not be called when empty. */
    public long poll() {
        while (buckets[lowest] == null || buckets[lowest].isEmpty()) {
            lowest++;
        }
        size--;
        return buckets[lowest].poll();
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }
}
