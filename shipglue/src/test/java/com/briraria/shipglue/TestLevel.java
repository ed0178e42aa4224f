package com.briraria.shipglue;

import com.briraria.shipglue.core.Budget;
import com.briraria.shipglue.core.ScanSettings;
import com.briraria.shipglue.core.ShipScan;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.Tags;
import net.minecraft.world.level.Level;

/** A stand-in level holding the mod's tags, scanned the way SweepTask scans it. */
public final class TestLevel {
    public final ServerLevel level;

    /** Its saved data is never written: the scans here do not track placed blocks. */
    public TestLevel() {
        // Blocks must be registered and tags loaded before the level and scans use them.
        Bootstrap.bootStrap(Set.of());
        Tags.load();
        level = new ServerLevel(new Level.World(line -> { }), Path.of("target", "test-level"));
    }

    public TestLevel fill(int x1, int y1, int z1, int x2, int y2, int z2, String block) {
        var state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(block)).defaultBlockState();
        // All bounds are inclusive.
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++)
                    level.setBlock(new BlockPos(x, y, z), state);
        return this;
    }

    /** Stone from the world floor up to y, over x and z in -6..6. */
    public TestLevel ground(int y) {
        // Filling from the build floor leaves no air under the ground.
        return fill(-6, level.getMinBuildHeight(), -6, 6, y, 6, "minecraft:stone");
    }

    public LevelView view() {
        return new LevelView(level, false);
    }

    public ShipScan scan(ScanSettings settings, int x, int y, int z) {
        ShipScan scan = new ShipScan(view(), settings, x, y, z);
        // An unlimited budget runs the whole scan in this one step.
        scan.step(Budget.unlimited());
        return scan;
    }
}
