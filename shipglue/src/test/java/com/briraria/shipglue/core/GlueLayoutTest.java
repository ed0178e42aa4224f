/*
 * Scans a build in a TestLevel, then runs GlueLayout on it with an unlimited budget and checks the
 * new boxes, reuse of existing glue, the number of pieces and the glue limit. The layout helper
 * takes the existing boxes and the maximum glue count as {x1, y1, z1, x2, y2, z2} with inclusive
 * ends.
 */
package com.briraria.shipglue.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briraria.shipglue.TestLevel;

import java.util.List;

import org.junit.jupiter.api.Test;

class GlueLayoutTest {
    private final TestLevel world = new TestLevel();

    private GlueLayout layout(int x, int y, int z, List<int[]> existing, int maxGlue) {
        ShipScan scan = world.scan(new ScanSettings(), x, y, z);
        GlueLayout layout = new GlueLayout(world.view(), scan.vessel(), existing, 48, true, false, maxGlue);
        // Under an unlimited budget, one step must finish the whole layout.
        assertTrue(layout.step(Budget.unlimited()));
        return layout;
    }

    @Test
    void superGlueBoxesKeepWithinTheirSideLimitsAndCoverTheBuild() {
        world.fill(0, 61, 0, 99, 80, 0, "minecraft:oak_planks");
        GlueLayout layout = layout(0, 61, 0, List.of(), 1000);
        assertEquals(GlueLayout.Status.OK, layout.status());
        // One flag for each cell of the 100-wide, 20-tall wall at z 0.
        boolean[][] covered = new boolean[100][20];
        for (int[] b : layout.newBoxes()) {
            // Each box may be at most 32 blocks along x and z and 16 along y, counting inclusive
            // ends.
            assertTrue(b[3] - b[0] + 1 <= 32 && b[5] - b[2] + 1 <= 32, "too wide");
            assertTrue(b[4] - b[1] + 1 <= 16, "too tall");
            for (int x = b[0]; x <= b[3]; x++)
                for (int y = b[1]; y <= b[4]; y++)
                    covered[x][y - 61] = true;
        }
        for (boolean[] column : covered)
            for (boolean cell : column)
                assertTrue(cell);
        // The boxes join the wall into a single piece.
        assertEquals(1, layout.pieces());
    }

    @Test
    void separatePiecesAreStitchedIntoOne() {
        // Two blocks touching only along an edge: one box each, then a connector over the air beside them.
        world.fill(0, 61, 0, 0, 61, 0, "minecraft:oak_planks").fill(1, 62, 0, 1, 62, 0, "minecraft:oak_planks");
        GlueLayout layout = layout(0, 61, 0, List.of(), 10);
        assertEquals(3, layout.newBoxes().size());
        assertEquals(1, layout.pieces());
    }

    @Test
    void existingGlueIsReusedOnlyWithinTheTrustedSize() {
        world.fill(0, 61, 0, 3, 61, 0, "minecraft:oak_planks");
        // The existing box covers x 0 to 3 exactly, so it is reused and nothing new is needed.
        GlueLayout layout = layout(0, 61, 0, List.of(new int[]{0, 61, 0, 3, 61, 0}), 10);
        assertEquals(0, layout.newBoxes().size());
        assertEquals(1, layout.existingUsed());
        // One cell wider than the trusted 32: left alone, and the build gets boxes of its own.
        world.fill(0, 61, 0, 39, 61, 0, "minecraft:oak_planks");
        // x 0 to 32 spans 33 cells.
        layout = layout(0, 61, 0, List.of(new int[]{0, 61, 0, 32, 61, 0}), 10);
        assertEquals(0, layout.existingUsed());
        // Forty blocks in boxes of at most 32 need two new boxes.
        assertEquals(2, layout.newBoxes().size());
    }

    @Test
    void tooManyBoxesStopsTheLayout() {
        world.fill(0, 61, 0, 0, 61, 0, "minecraft:oak_planks").fill(1, 62, 0, 1, 62, 0, "minecraft:oak_planks");
        // The edge-touching pair needs 3 boxes, one more than the limit of 2.
        assertEquals(GlueLayout.Status.TOO_MANY_BOXES, layout(0, 61, 0, List.of(), 2).status());
    }
}
