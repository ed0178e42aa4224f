/*
 * Scans builds in a TestLevel with default ScanSettings and checks the status, the found count and
 * which positions end up in the vessel. The cases cover ground, trees, terrain clicks, the block
 * limit, unloaded chunks and water inside and outside a hull.
 */
package com.briraria.shipglue.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briraria.shipglue.TestLevel;
import com.briraria.shipglue.util.PosKey;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ShipScanTest {
    private final TestLevel world = new TestLevel();

    @Test
    void buildOnStoneGroundIsFoundWithoutTheGround() {
        world.ground(60).fill(-1, 61, -1, 1, 62, 1, "minecraft:oak_planks");
        ShipScan scan = world.scan(new ScanSettings(), 0, 61, 0);
        assertEquals(ShipScan.Status.OK, scan.status());
        // The planks form a 3 by 2 by 3 block, 18 in all, and the stone under them is left out.
        assertEquals(18, scan.found());
        assertFalse(scan.vessel().contains(PosKey.pack(0, 60, 0)));
    }

    @Test
    void aTreeBesideTheBuildIsLeftOutWhilePersistentLeavesOnItAreKept() {
        world.fill(-6, world.level.getMinBuildHeight(), -6, 6, 59, 6, "minecraft:dirt")
                .fill(3, 63, -1, 5, 65, 1, "minecraft:oak_leaves")
                .fill(4, 60, 0, 4, 64, 0, "minecraft:oak_log")
                .fill(0, 60, -1, 3, 61, 1, "minecraft:oak_planks");
        world.level.setBlock(new BlockPos(0, 62, 0), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("minecraft:oak_leaves"))
                .state(Map.of("persistent", "true")));
        ShipScan scan = world.scan(new ScanSettings(), 0, 60, 0);
        assertEquals(ShipScan.Status.OK, scan.status());
        // The planks fill 4 by 2 by 3, 24 blocks, and the persistent leaf adds 1. The log at x 4
        // touches the planks face to face but is still left out.
        assertEquals(24 + 1, scan.found());
        assertFalse(scan.vessel().contains(PosKey.pack(4, 60, 0)));
    }

    @Test
    void clickOnTheGroundIsTerrain() {
        world.ground(60).fill(-1, 61, -1, 1, 62, 1, "minecraft:oak_planks");
        // Block 3 60 3 is ground stone beside the build, not part of it.
        assertEquals(ShipScan.Status.TERRAIN, world.scan(new ScanSettings(), 3, 60, 3).status());
    }

    @Test
    void buildOverMaxBlocksIsTooBig() {
        world.fill(0, 61, 0, 2, 62, 2, "minecraft:oak_planks");
        ScanSettings settings = new ScanSettings();
        // Three by two by three gives 18 blocks, over the limit of 10.
        settings.maxBlocks = 10;
        assertEquals(ShipScan.Status.TOO_BIG, world.scan(settings, 0, 61, 0).status());
    }

    @Test
    void buildReachingAnUnloadedChunkIsUnloaded() {
        world.fill(10, 61, 0, 20, 61, 0, "minecraft:oak_planks");
        // Chunk 1 0 covers x 16 to 31, which the row from 10 to 20 reaches.
        world.level.unloadChunk(1, 0);
        assertEquals(ShipScan.Status.UNLOADED, world.scan(new ScanSettings(), 10, 61, 0).status());
    }

    @Test
    void poolOnDeckIsKeptAndTheSeaUnderTheHullIsNot() {
        world.fill(-8, 60, -8, 8, 61, 8, "minecraft:water")
                .fill(-2, 62, -2, 2, 63, 2, "minecraft:oak_planks")
                .fill(-1, 63, -1, 1, 63, 1, "minecraft:water");
        ShipScan scan = world.scan(new ScanSettings(), 2, 62, 2);
        assertEquals(ShipScan.Status.OK, scan.status());
        assertTrue(scan.vessel().contains(PosKey.pack(0, 63, 0)));
        assertFalse(scan.vessel().contains(PosKey.pack(0, 61, 0)));
        // Layer 62 has 25 planks, and layer 63 has a ring of 16 planks around 9 water blocks that
        // belong to the pool.
        assertEquals(25 + 16 + 9, scan.found());
    }
}
