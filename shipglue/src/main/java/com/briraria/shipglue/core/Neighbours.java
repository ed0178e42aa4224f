package com.briraria.shipglue.core;

/** Neighbour offsets {dx, dy, dz}. Blocks touching only at a corner never join. */
public final class Neighbours {
    public static final int[][] FACES = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
    /**
     * Twelve offsets that change exactly two axes; offsets changing all three axes are absent, so
     * corner contact never joins.
     */
    private static final int[][] EDGES = {
            {1, 1, 0}, {1, -1, 0}, {-1, 1, 0}, {-1, -1, 0},
            {1, 0, 1}, {1, 0, -1}, {-1, 0, 1}, {-1, 0, -1},
            {0, 1, 1}, {0, 1, -1}, {0, -1, 1}, {0, -1, -1}};
    /**
     * Faces come first, so the first six entries equal FACES.
     */
    private static final int[][] FACES_AND_EDGES = concat(FACES, EDGES);

    /** The half of each set whose first non-zero offset is positive, so each pair is met once. */
    public static final int[][] FORWARD_FACES = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
    public static final int[][] FORWARD_EDGES = {
            {1, 1, 0}, {1, -1, 0}, {1, 0, 1}, {1, 0, -1}, {0, 1, 1}, {0, 1, -1}};
    private static final int[][] FORWARD_FACES_AND_EDGES = concat(FORWARD_FACES, FORWARD_EDGES);

    private Neighbours() {
    }

    /** The faces, plus the edges when diagonal. */
    public static int[][] joins(boolean diagonal) {
        // The shared static arrays are returned, not copies, so writing into one changes every
        // later lookup.
        return diagonal ? FACES_AND_EDGES : FACES;
    }

    /** The forward faces, plus the forward edges when edges. */
    public static int[][] forwardJoins(boolean edges) {
        return edges ? FORWARD_FACES_AND_EDGES : FORWARD_FACES;
    }

    /**
     * Only row references are copied, so the rows stay shared with the source tables.
     */
    private static int[][] concat(int[][] a, int[][] b) {
        int[][] out = new int[a.length + b.length][];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
