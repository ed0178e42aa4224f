/*
 * Builds the mod's common config spec once, in a static initializer, and exposes each option as a
 * static handle that other code reads with get(). Options are grouped into three TOML sections:
 * limits, detection and general behaviour. When the config loads, onLoad runs a one-time
 * migration. Any value still equal to an older default is raised to the current default. The
 * stored version is then bumped and the file saved, so the migration is skipped on later loads.
 */
package com.briraria.shipglue;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ShipGlueConfig {
    /**
     * Compared by identity in onLoad, so load events for other mods' configs are ignored.
     */
    public static final ModConfigSpec SPEC;

    // limits
    public static final ModConfigSpec.IntValue MAX_SHIP_BLOCKS;
    public static final ModConfigSpec.IntValue MAX_GLUE_ENTITIES;
    /**
     * The range tops out at 48, so no written value can exceed the largest box side described in
     * the comment.
     */
    public static final ModConfigSpec.IntValue MAX_GLUE_EDGE;
    public static final ModConfigSpec.BooleanValue CONFORM_TO_BLOCKS;

    // how the structure is found
    public static final ModConfigSpec.BooleanValue DETECT_TERRAIN;
    public static final ModConfigSpec.BooleanValue CONNECT_DIAGONALLY;
    public static final ModConfigSpec.BooleanValue TRACK_PLACED_BLOCKS;
    public static final ModConfigSpec.BooleanValue INCLUDE_NATURAL_COVER;
    public static final ModConfigSpec.IntValue MAX_NATURAL_POCKET;
    public static final ModConfigSpec.IntValue HULL_PADDING;

    // behaviour
    public static final ModConfigSpec.BooleanValue CONSUME_GLUE;
    public static final ModConfigSpec.IntValue WORK_MILLIS_PER_TICK;
    public static final ModConfigSpec.BooleanValue ACTION_BAR_FEEDBACK;
    public static final ModConfigSpec.BooleanValue FAST_AERONAUTICS_ASSEMBLY;

    /**
     * Kept in the file itself; together with CURRENT_VERSION it records whether the default
     * migration has already run for this file.
     */
    public static final ModConfigSpec.IntValue CONFIG_VERSION;
    /**
     * Raising this makes onLoad run once more on files saved at the old version.
     */
    private static final int CURRENT_VERSION = 2;
    private static final Logger LOG = LoggerFactory.getLogger("ShipGlue");

    private ShipGlueConfig() {
    }

    static {
        // Each push opens a TOML table and the matching pop closes it; any define between them
        // lands in that table, so pushes and pops must stay paired.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Limits").push("limits");
        MAX_SHIP_BLOCKS = b.comment(
                        "Largest structure (in blocks) one sneak + right-click will glue or unglue.",
                        "Any value up to " + Integer.MAX_VALUE + " is kept as written.",
                        "Very large ships also need Create Aeronautics' own limit raised:",
                        "  <world>/serverconfig/simulated-server.toml -> [assembly] maxBlocksMoved (default 128000)",
                        "and Create's for its own contraptions:",
                        "  <world>/serverconfig/create-server.toml -> [kinetics] maxBlocksMoved (default 2048)")
                .defineInRange("maxShipBlocks", 1_000_000, 1, Integer.MAX_VALUE);
        MAX_GLUE_ENTITIES = b
                .comment("Most glue entities one sweep may place. Any value up to " + Integer.MAX_VALUE + " is kept as written.")
                .defineInRange("maxGlueEntities", 50_000, 1, Integer.MAX_VALUE);
        MAX_GLUE_EDGE = b.comment(
                        "Longest side of a single glue box, in blocks.",
                        "Super Glue boxes are also kept within 32 wide and 16 tall: Create only looks for Super Glue within",
                        "about 18 blocks of each block, so bigger boxes would leave parts of a build behind.",
                        "Honey Glue boxes are also kept within Create Aeronautics' honeyGlueRange (48 by default).")
                .defineInRange("maxGlueEdge", 48, 2, 48);
        CONFORM_TO_BLOCKS = b.comment(
                        "true: glue follows the exact shape of the build - boxes only ever cover the build's own blocks.",
                        "false: boxes may also span the air inside and around the build, which needs fewer glue entities.")
                .define("conformToBlocks", true);
        b.pop();

        b.comment("How the structure is found").push("detection");
        DETECT_TERRAIN = b.comment(
                        "true: leave the natural world out - the ground, sea bed, trees and open water a build touches are",
                        "not glued. Natural blocks that are part of the build (a stone hull, log decks, a dirt planter, a",
                        "floating rock) are still glued, however big the build.",
                        "false: glue every solid block connected to the one you click, natural or not. Only use this for",
                        "builds that touch nothing but air, water and their own blocks.")
                .define("detectTerrain", true);
        CONNECT_DIAGONALLY = b.comment(
                        "Also connect blocks that only touch along an edge, and glue them together (Create Aeronautics",
                        "assembles those). Blocks touching only at a corner can never be glued together.")
                .define("connectDiagonally", true);
        TRACK_PLACED_BLOCKS = b.comment(
                        "Remember natural blocks placed by players, so they are always glued even where they sit on the",
                        "same kind of terrain (e.g. a stone build on a stone mountain).")
                .define("trackPlacedBlocks", true);
        INCLUDE_NATURAL_COVER = b.comment(
                        "Glue plants, snow, water and other fluids that sit on the structure (a pool or garden on deck).",
                        "Ocean water, rivers, lakes and plants growing on the ground are never glued.")
                .define("includeNaturalCover", true);
        // Zero is allowed, which leaves no room for any patch of water or plants to count.
        MAX_NATURAL_POCKET = b
                .comment("Largest connected patch of water/plants that can still count as part of the structure.")
                .defineInRange("maxNaturalPocket", 4096, 0, Integer.MAX_VALUE);
        HULL_PADDING = b
                .comment("How far (in blocks) water/plants may reach sideways or below the structure and still be glued.")
                .defineInRange("hullPadding", 1, 0, 64);
        b.pop();

        b.comment("Behaviour").push("general");
        CONSUME_GLUE = b.comment("Use 1 durability of the glue item per sweep (never in creative).")
                .define("consumeGlue", true);
        WORK_MILLIS_PER_TICK = b.comment(
                        "Milliseconds of server time per tick spent on sweeps. Small ships finish instantly;",
                        "huge ones are spread over several ticks so the server never stalls.")
                .defineInRange("workMillisPerTick", 8, 1, 1000);
        ACTION_BAR_FEEDBACK = b.comment("Show results above the hotbar (false = in chat).")
                .define("actionBarFeedback", true);
        FAST_AERONAUTICS_ASSEMBLY = b.comment(
                        "Let Create Aeronautics find glue much faster when a Physics Assembler or Swivel Bearing assembles",
                        "(the same blocks and glue, without freezing the server for seconds on big ships). Turn off only to",
                        "rule Ship Glue out when looking into an assembly problem.")
                .define("fastAeronauticsAssembly", true);
        // Defaults to 0, so a file written before this key existed reads as version 0 and is
        // migrated.
        CONFIG_VERSION = b.comment("Used to update old defaults. Do not change.")
                .defineInRange("configVersion", 0, 0, Integer.MAX_VALUE);
        b.pop();

        SPEC = b.build();
    }

    static void onLoad(final ModConfigEvent event) {
        // A brand-new file also reads version 0 and passes this check. Its values already equal
        // the new defaults, so nothing changes except the version, and no log line is written.
        if (event.getConfig().getSpec() != SPEC || CONFIG_VERSION.get() >= CURRENT_VERSION) {
            return;
        }
        boolean migrated = false;
        // Two older defaults of maxShipBlocks both map to 1,000,000. At most one can match: after
        // the first raises 100,000, the second compares 1,000,000 with 200,000 and leaves it
        // alone.
        migrated |= upgrade(MAX_SHIP_BLOCKS, 100_000, 1_000_000);
        migrated |= upgrade(MAX_SHIP_BLOCKS, 200_000, 1_000_000);
        migrated |= upgrade(MAX_GLUE_ENTITIES, 20_000, 50_000);
        migrated |= upgrade(MAX_GLUE_EDGE, 32, 48);
        // The version is set even when nothing matched. From then on, a value a user deliberately
        // sets to an old default, such as maxGlueEdge 32, stays as written.
        CONFIG_VERSION.set(CURRENT_VERSION);
        // Writes the raised values and the new version back to the file, so the next load returns
        // early at the version check.
        SPEC.save();
        if (migrated) {
            LOG.info("Ship Glue: updated config/shipglue-common.toml to the new default limits");
        }
    }

    /**
     * Only an exact match with the old default is replaced, leaving any other value the user chose
     * untouched. For example, maxGlueEntities of 20,000 becomes 50,000, while 25,000 is kept and
     * the method returns false.
     */
    private static boolean upgrade(ModConfigSpec.IntValue value, int oldDefault, int newDefault) {
        if (value.get() != oldDefault) {
            return false;
        }
        value.set(newDefault);
        return true;
    }
}
