package com.briraria.shipglue.core;

/**
 * Read-only access to world blocks.
 */
public interface BlockView {
    /**
     * Returns the block kind at the given position as an int.
     */
    int kind(int x, int y, int z);

    boolean placedByPlayer(int x, int y, int z);

    int minY();

    int maxY();
}
