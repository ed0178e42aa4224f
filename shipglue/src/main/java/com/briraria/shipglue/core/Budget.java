package com.briraria.shipglue.core;

/** A time budget for long-running work. */
public final class Budget {
    private final long deadline;
    private int ops;

    private Budget(long deadline) {
        this.deadline = deadline;
    }

    /**
     * millis of 5 sets the deadline 5,000,000 ns after now.
     */
    public static Budget millis(long millis) {
        return new Budget(System.nanoTime() + millis * 1_000_000L);
    }

    /**
     * Long.MAX_VALUE marks no deadline, so both checks return false without reading the clock.
     */
    public static Budget unlimited() {
        return new Budget(Long.MAX_VALUE);
    }

    /** Checks the clock only once every 256 calls. */
    public boolean expired() {
        // Only every 256th call (when the low 8 bits of the count are zero) reads the clock.
        if ((++ops & 0xFF) != 0) return false;
        // Subtracting before comparing keeps the test right if nanoTime wraps.
        return deadline != Long.MAX_VALUE && System.nanoTime() - deadline > 0;
    }

    /** Checks the clock right away, but lets the first call through. */
    public boolean expiredNow() {
        // Shares the counter with expired, so a call to either one uses up the free first pass.
        if (ops++ == 0) return false;
        return deadline != Long.MAX_VALUE && System.nanoTime() - deadline > 0;
    }
}
