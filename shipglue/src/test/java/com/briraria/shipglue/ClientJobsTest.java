/*
 * Drives a fresh client game through GameTest commands and checks what the player sees: sneak-use
 * gluing of the targeted block, the remover's outlines, the glue tooltip hint and the
 * configuration screen. A listener on NeoForge's event bus counts use key mapping events, so a
 * press the mod claims can be told apart from one that passes through to the key mapping.
 */
package com.briraria.shipglue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

/** The client-side jobs, from the game's start, on a player's commands. */
class ClientJobsTest extends GameTest {

    @Test
    void sneakingWithAGlueToolAPressOfUseGluesTheBlockUnderTheCrosshair() throws Exception {
        start();
        List<InputEvent.InteractionKeyMappingTriggered> useKeys = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener(InputEvent.InteractionKeyMappingTriggered.class, useKeys::add);
        run("fill 0 80 0 3 80 0 minecraft:oak_planks\ngive create:super_glue\nlook 0 80 0");
        // Without sneaking, a use with glue in hand shows nothing.
        assertEquals(List.of(), run("press use\ntick 20"));
        // Sneaking with a stick glues nothing: no message and no glue entities are listed.
        assertEquals(List.of(), run("sneak on\ngive minecraft:stick\npress use\ntick 20\nentities"));
        // Both presses so far reached the use key mapping, which sets the baseline for the claimed
        // press below.
        assertEquals(2, useKeys.size());
        // Claimed at the mouse press: the use key mapping never fires, and the glue is used on the target.
        assertSees("[action bar] Glued 4 blocks with 1 glue", run("give create:super_glue\npress use\ntick 20"));
        assertEquals(2, useKeys.size());
        assertEquals(1, entities().size());
    }

    @Test
    void holdingTheRemoverOutlinesNearbyGlueAndTheClusterUnderTheCrosshairInRed() throws Exception {
        start();
        run("""
                fill 0 80 0 3 80 0 minecraft:oak_planks
                fill 0 80 5 3 80 5 minecraft:oak_planks
                sneak on
                give create:super_glue
                use 0 80 0
                tick 20
                give simulated:honey_glue
                use 0 80 5
                tick 20
                sneak off
                look 1 80 0""");
        List<String> seen = run("give shipglue:glue_remover\ntick");
        assertSees("[action bar] The Glue Remover would take 1 glue", seen);
        // The targeted box is red and four times as wide (0.0625 against 0.015625); the honey glue
        // box five blocks away keeps a thin line in its own colour.
        assertEquals(List.of("AABB[0.0, 80.0, 0.0] -> [4.0, 81.0, 1.0] colour #e5584a width 0.0625",
                "AABB[0.0, 80.0, 5.0] -> [4.0, 81.0, 6.0] colour #ffc966 width 0.015625"), run("outlines"));
        // Once nothing is targeted, the same super glue box drops back to the thin width in a
        // different colour.
        assertTrue(run("look none\ntick\noutlines").contains("AABB[0.0, 80.0, 0.0] -> [4.0, 81.0, 1.0] colour #4d9162 width 0.015625"));
        // Holding something other than the remover clears every outline within three ticks.
        assertEquals(List.of(), run("give minecraft:stick\ntick 3\noutlines"));
    }

    @Test
    void glueItemsAndOnlyThemGetTheTooltipHint() throws Exception {
        start();
        String hint = "Sneak + right-click a build to glue all of it";
        assertEquals(List.of("Super Glue", hint), run("tooltip create:super_glue"));
        assertEquals(List.of("Honey Glue", hint), run("tooltip simulated:honey_glue"));
        assertEquals(List.of("Glue Remover"), run("tooltip shipglue:glue_remover"));
        assertEquals(List.of("Stick"), run("tooltip minecraft:stick"));
    }

    @Test
    void theModsListOpensTheConfigurationScreenWithTheConfigValues() throws Exception {
        // The file omits fastAeronauticsAssembly, yet the screen still lists it as true alongside
        // the written maxShipBlocks.
        config("[limits]\nmaxShipBlocks = 5000\n[general]\nconfigVersion = 2\n");
        start();
        List<String> screen = run("configscreen");
        assertEquals("Ship Glue Configuration", screen.get(0));
        assertSees("  limits.maxShipBlocks = 5000", screen);
        assertSees("  general.fastAeronauticsAssembly = true", screen);
    }
}
