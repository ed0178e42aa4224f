/*
 * Runs whole server-side sweeps from a fresh game on each test and checks the action bar text,
 * glue entities, item damage or count, and the written config. Covers gluing, removal, refusals,
 * configured limits, multi-tick sweeps, placed-block tracking and config migration. Glue size and
 * item cost are read back through entities() and the player's held item.
 */
package com.briraria.shipglue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briraria.shipglue.util.PosKey;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

/** The server-side jobs, each from the game's start, on a player's commands. */
class ServerJobsTest extends GameTest {
    /**
     * BOAT has 50 plank cells minus 9 air cells, giving 41 planks, plus 5 glass blocks: the 46
     * blocks that every sweep of it reports.
     */
    private static final String GLUE_BOAT = BOAT + "give create:super_glue\nsneak on\nuse -4 62 0\ntick 20";

    @Test
    void superGlueSweepGluesTheBoatAndLeavesTheWaterOut() throws Exception {
        start();
        List<String> seen = run(GLUE_BOAT);
        assertSees("[action bar] Glued 46 blocks with 5 glue", seen);
        List<String> glue = entities();
        assertEquals(5, glue.size());
        assertTrue(glue.stream().allMatch(line -> line.startsWith("create:super_glue AABB[")));
        // The whole sweep costs the super glue one point of damage, though it placed 5 glue
        // entities.
        assertEquals(1, game.player().getItemInHand(InteractionHand.MAIN_HAND).getDamageValue());
    }

    @Test
    void boxesSpanningAirAreReplacedOnceGlueConformsToBlocksAndCreativeUsesNoGlue() throws Exception {
        // Seven blocks: a row of 5 planks at y 80 and one plank above each end. With
        // conformToBlocks off, one box covers x 10 to 14 and y 80 to 81, air included.
        config("[limits]\nconformToBlocks = false\n[general]\nconfigVersion = 2\n");
        start();
        assertSees("[action bar] Glued 7 blocks with 1 glue", run("""
                fill 10 80 0 14 80 0 minecraft:oak_planks
                setblock 10 81 0 minecraft:oak_planks
                setblock 14 81 0 minecraft:oak_planks
                give create:super_glue
                creative on
                sneak on
                use 10 80 0
                tick 20"""));
        // In creative mode the super glue takes no damage.
        assertEquals(0, game.player().getItemInHand(InteractionHand.MAIN_HAND).getDamageValue());
        config(Files.readString(gameDir.resolve("config/shipglue-common.toml"))
                .replace("conformToBlocks = false", "conformToBlocks = true"));
        // After reload, conforming replaces the box that spanned air with 3 boxes that fit the
        // blocks, and the message counts the old box.
        assertSees("[action bar] Glued 7 blocks with 3 glue, replaced 1 old glue", run("reload\nuse 10 80 0\ntick 20"));
        assertEquals(3, entities().size());
    }

    @Test
    void honeyGlueSweepKeepsBoxesWithinTheHoneyGlueRange() throws Exception {
        start();
        List<String> seen = run("fill 0 70 0 59 70 0 minecraft:oak_planks\ngive simulated:honey_glue\nsneak on\nuse 0 70 0\ntick 20");
        // Sixty planks in a row take two honey glue boxes, 0 to 47 and 46 to 60, which overlap by
        // one block so the pieces stay joined.
        assertSees("[action bar] Glued 60 blocks with 2 glue", seen);
        assertEquals(List.of("simulated:honey_glue AABB[0.0, 70.0, 0.0] -> [47.0, 71.0, 1.0]",
                "simulated:honey_glue AABB[46.0, 70.0, 0.0] -> [60.0, 71.0, 1.0]"), entities());
        assertEquals(63, game.player().getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void glueRemoverTakesAllGlueOffTheBuildAndAPlainClickOnlyHints() throws Exception {
        start();
        run(GLUE_BOAT);
        // Without sneaking, the remover only shows a hint and leaves all 5 glue entities in place.
        assertSees("[action bar] Sneak + right-click a build to remove all of its glue",
                run("give shipglue:glue_remover\nsneak off\nuse -4 62 0"));
        assertEquals(5, entities().size());
        assertSees("[action bar] Removed 5 glue from 46 blocks", run("sneak on\nuse -4 62 0\ntick 20"));
        assertEquals(List.of(), entities());
        // A second removal still finds the 46-block build but has no glue left to take.
        assertSees("[action bar] No glue found on these 46 blocks", run("use -4 62 0\ntick 20"));
    }

    @Test
    void sweepsAreRefusedOnTerrainNonSolidAndUnmovableBlocksUnloadedChunksAndGluedBuilds() throws Exception {
        start();
        run(GLUE_BOAT);
        // Block 10 63 0 is stone from BOAT's third fill, which the scan treats as natural ground.
        assertSees("[action bar] That is the natural world: click a block of the build", run("use 10 63 0\ntick 20"));
        // Block 0 62 0 is water, not a solid block.
        assertSees("[action bar] Click a solid block of the build", run("use 0 62 0"));
        assertSees("[action bar] That block can't be glued", run("setblock 0 80 0 minecraft:bedrock\nuse 0 80 0"));
        // Sweeping an already glued build is refused rather than gluing it again.
        assertSees("[action bar] All 46 blocks are already glued", run("use -4 62 0\ntick 20"));
        // Chunk 2 0 covers x 32 to 47, so the row from x 30 to 40 crosses into it.
        assertSees("[action bar] The build reaches into unloaded chunks",
                run("fill 30 80 0 40 80 0 minecraft:oak_planks\nunload 2 0\nuse 30 80 0\ntick 20"));
    }

    @Test
    void configuredLimitsRefuseBigBuildsAndBuildsNeedingTooMuchGlue() throws Exception {
        config("[limits]\nmaxShipBlocks = 40\nmaxGlueEntities = 2\n[general]\nconfigVersion = 2\n");
        start();
        // At 46 blocks, BOAT is over the limit of 40.
        assertSees("[action bar] The build is bigger than 40 blocks (maxShipBlocks)", run(GLUE_BOAT));
        // Two blocks touching along an edge need a box each and a connector.
        assertSees("[action bar] The build would need more than 2 glue (maxGlueEntities)",
                run("setblock 0 80 0 minecraft:oak_planks\nsetblock 1 81 0 minecraft:oak_planks\nuse 0 80 0\ntick 20"));
        // Neither refused sweep placed any glue.
        assertEquals(List.of(), entities());
    }

    @Test
    void honeyGlueIsUnavailableWithoutItsEntityType() throws Exception {
        // The honey glue entity type is left out when the game starts.
        start("simulated:honey_glue");
        assertSees("[action bar] simulated:honey_glue is not available",
                run("setblock 0 80 0 minecraft:oak_planks\ngive simulated:honey_glue\nsneak on\nuse 0 80 0\ntick 20"));
    }

    @Test
    void aBigSweepGoesOnOverTicksWithProgressAndReportsOnce() throws Exception {
        // A one-millisecond work budget per tick forces a 60 by 4 by 60 fill, 14,400 planks, to
        // spread over many ticks.
        config("[general]\nworkMillisPerTick = 1\nconfigVersion = 2\n");
        start();
        List<String> seen = new ArrayList<>(run("fill 0 70 0 59 73 59 minecraft:oak_planks\ngive create:super_glue\nsneak on\nuse 0 70 0"));
        // A second use while the first sweep runs is answered with a busy message instead of a new
        // sweep.
        seen.addAll(run("use 0 70 0"));
        assertSees("[action bar] Still working on your last sweep", seen);
        // The loop stops as soon as the glued report appears, capped at 5000 ticks.
        for (int i = 0; i < 5000 && seen.stream().noneMatch(l -> l.startsWith("[action bar] Glued")); i++) {
            seen.addAll(run("tick"));
        }
        assertTrue(seen.stream().anyMatch(l -> l.startsWith("[action bar] Scanning the build...")));
        assertEquals(1, seen.stream().filter(l -> l.startsWith("[action bar] Glued 14,400 blocks")).count());
        // No further messages follow once the report is shown.
        assertEquals(List.of(), run("tick 10"));

        // A server stop drops the running sweep, and one whose player left is dropped without a word.
        run("give shipglue:glue_remover\nuse 0 70 0\nrestart");
        assertFalse(run("use 0 70 0").contains("[action bar] Still working on your last sweep"));
        int glue = entities().size();
        // The interrupted removal left glue behind, so the counts below can show whether anything
        // else was removed.
        assertTrue(glue > 0);
        game.player().disconnect();
        assertEquals(List.of(), run("tick 200"));
        // The glue count is unchanged, so the sweep owned by the disconnected player removed
        // nothing after it left.
        assertEquals(glue, entities().size());
    }

    @Test
    void placedNaturalBlocksAreGluedAcrossARestartAndForgottenWhenBroken() throws Exception {
        start();
        // Placing the blocks, rather than filling them, records them as placed; the restart checks
        // that this record is saved and loaded.
        run("fill -8 -64 -8 8 58 8 minecraft:stone\nplace 0 59 0 minecraft:stone\nplace 0 60 0 minecraft:stone\nrestart");
        assertSees("[action bar] Glued 2 blocks with 1 glue", run("give create:super_glue\nsneak on\nuse 0 59 0\ntick 20"));
        run("break 0 60 0");
        PlacedBlocks placed = PlacedBlocks.get(game.level());
        assertTrue(placed.contains(PosKey.pack(0, 59, 0)));
        assertFalse(placed.contains(PosKey.pack(0, 60, 0)));
        // Stone set with setblock is not recorded as placed, so it counts as natural terrain.
        assertSees("[action bar] That is the natural world: click a block of the build",
                run("setblock 1 59 0 minecraft:stone\nuse 1 59 0\ntick 20"));
    }

    @Test
    void oldDefaultLimitsAreRaisedOnceAndReloadsGoThroughTheSameHandler() throws Exception {
        // No configVersion is given, so the old defaults 200000 and 32 are raised, while the
        // custom 12345 is kept.
        config("[limits]\nmaxShipBlocks = 200000\nmaxGlueEntities = 12345\nmaxGlueEdge = 32\n");
        start();
        String file = Files.readString(gameDir.resolve("config/shipglue-common.toml"));
        assertTrue(file.contains("maxShipBlocks = 1000000"), file);
        assertTrue(file.contains("maxGlueEntities = 12345"), file);
        assertTrue(file.contains("maxGlueEdge = 48"), file);
        assertTrue(file.contains("configVersion = 2"), file);

        // Under version 2, a lowered maxShipBlocks survives a reload.
        config(file.replace("maxShipBlocks = 1000000", "maxShipBlocks = 100000"));
        run("reload");
        assertEquals(100_000, ShipGlueConfig.MAX_SHIP_BLOCKS.get());

        // Setting configVersion back to 0 makes the reload raise the old value again.
        config(file.replace("maxShipBlocks = 1000000", "maxShipBlocks = 100000").replace("configVersion = 2", "configVersion = 0"));
        run("reload");
        assertEquals(1_000_000, ShipGlueConfig.MAX_SHIP_BLOCKS.get());
    }

    @Test
    void glueRemoverIsRegisteredNamedAndInTheToolsTab() throws Exception {
        start();
        // The remover appears only in the tools tab.
        assertEquals(List.of("shipglue:glue_remover"), run("tab tools_and_utilities"));
        assertEquals(List.of(), run("tab building_blocks"));
        assertEquals(List.of("Glue Remover"), run("tooltip shipglue:glue_remover"));
    }
}
