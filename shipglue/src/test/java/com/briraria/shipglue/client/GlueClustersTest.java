/*
 * Checks which boxes GlueClusters.connectedTo gathers from a point, using plain double arrays
 * mapped by identity.
 */
package com.briraria.shipglue.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class GlueClustersTest {
    @Test
    void theClusterSpreadsThroughOverlappingBoxesButNotBoxesThatOnlyTouch() {
        double[] pointed = {0, 0, 0, 4, 1, 1};
        double[] overlapping = {3, 0, 0, 8, 1, 1};
        double[] touching = {8, 0, 0, 12, 1, 1};
        double[] elsewhere = {40, 0, 0, 44, 1, 1};
        List<double[]> boxes = List.of(pointed, overlapping, touching, elsewhere);
        // Point 1,0,0 lies in pointed, and overlapping shares x 3 to 4 with it. Touching meets
        // overlapping only at x 8, so it stays out. Point 20 lies in no box, so the result is
        // empty.
        Set<double[]> cluster = GlueClusters.connectedTo(boxes, Function.identity(), 1, 0, 0);
        assertEquals(Set.of(pointed, overlapping), cluster);
        assertEquals(Set.of(), GlueClusters.connectedTo(boxes, Function.identity(), 20, 0, 0));
    }
}
