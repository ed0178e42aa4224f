package com.briraria.shipglue.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Which of a batch of boxes overlap one another, starting from the given block.
 *
 * <p>The preview labels a single superglued cluster red: the boxes containing
 * the centre of the pointed-at block and everything connected to them through
 * overlapping boxes.
 */
final class GlueClusters {
    /** Spatial-hash cell size, in blocks. */
    private static final int CELL = 16;

    private GlueClusters() {}

    /**
     * Returns the items whose boxes form one overlap group with the boxes containing the centre of
     * block (x, y, z). Each box is {minX, minY, minZ, maxX, maxY, maxZ}. The result is empty if no
     * box contains that point.
     */
    static <T> Set<T> connectedTo(List<T> items, Function<T, double[]> boxOf, int x, int y, int z) {
        int n = items.size();
        if (n == 0) return Collections.emptySet();

        /* Hash the grid once, so each box is tested against its neighbours rather
         * than against all of them. */
        double[][] boxes = new double[n][];
        for (int i = 0; i < n; i++) boxes[i] = boxOf.apply(items.get(i));

        Map<Long, List<Integer>> grid = new HashMap<>();
        for (int i = 0; i < n; i++) {
            double[] b = boxes[i];
            // The small offset keeps a box whose max lies exactly on a cell edge out of the next
            // cell. For example, maxX = 16 gives cell 0, not 1.
            for (int cx = cell(b[0]); cx <= cell(b[3] - 1e-6); cx++)
                for (int cy = cell(b[1]); cy <= cell(b[4] - 1e-6); cy++)
                    for (int cz = cell(b[2]); cz <= cell(b[5] - 1e-6); cz++)
                        grid.computeIfAbsent(key(cx, cy, cz), k -> new ArrayList<>()).add(i);
        }

        /* Start from every box containing the centre of the pointed-at block,
         * then spread through strictly overlapping boxes. */
        boolean[] in = new boolean[n];
        ArrayDeque<Integer> open = new ArrayDeque<>();
        // The test point is the block centre, e.g. block (3, 64, -2) gives (3.5, 64.5, -1.5).
        double px = x + 0.5, py = y + 0.5, pz = z + 0.5;
        for (int i = 0; i < n; i++) {
            double[] b = boxes[i];
            // The test is half-open, so a point on a box's max face is outside the box.
            if (px >= b[0] && px < b[3] && py >= b[1] && py < b[4] && pz >= b[2] && pz < b[5]) {
                in[i] = true;
                open.add(i);
            }
        }

        while (!open.isEmpty()) {
            double[] a = boxes[open.poll()];
            for (int cx = cell(a[0]); cx <= cell(a[3] - 1e-6); cx++)
                for (int cy = cell(a[1]); cy <= cell(a[4] - 1e-6); cy++)
                    for (int cz = cell(a[2]); cz <= cell(a[5] - 1e-6); cz++) {
                        List<Integer> bucket = grid.get(key(cx, cy, cz));
                        if (bucket == null) continue;
                        for (int j : bucket) {
                            if (in[j]) continue;
                            double[] b = boxes[j];
                            // Strict comparisons mean boxes that only touch face to face are not
                            // connected.
                            if (a[0] < b[3] && a[3] > b[0]
                                    && a[1] < b[4] && a[4] > b[1]
                                    && a[2] < b[5] && a[5] > b[2]) {
                                in[j] = true;
                                open.add(j);
                            }
                        }
                    }
        }

        // Items are collected by identity, so equal but distinct items are all kept.
        Set<T> out = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < n; i++) if (in[i]) out.add(items.get(i));
        return out;
    }

    private static int cell(double v) {
        return (int) Math.floor(v / CELL);
    }

    private static long key(int x, int y, int z) {
        // Each coordinate is packed into 21 bits, so -1 becomes 0x1FFFFF. Cells 2^21 apart share a
        // key, and the exact overlap test sorts out these collisions.
        return ((long) (x & 0x1FFFFF) << 42) | ((long) (y & 0x1FFFFF) << 21) | (z & 0x1FFFFFL);
    }
}
