/*
 * Builds the server-side config spec in a static initializer: the entity ids for the two glue
 * kinds, the limits on one sweep, and switches for cargo, fluids, diagonal links, glue use and
 * feedback. Every value sits inside one "shipglue" section that is opened by push and closed by
 * pop before the spec is built. The glue entity strings are read through entityId, so a bad stored
 * value falls back to that setting's default and does not throw.
 */
package com.briraria.shipglue;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * SERVER config for Ship Glue.
 */
public final class ShipGlueConfig {

    /**
     * Assigned last, once every value below has been defined. ShipGlue registers it as a SERVER
     * config.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Each handle reads its current value with get(). The defaults and ranges are set in the
     * static block below.
     */
    public static final ModConfigSpec.ConfigValue<String> SUPER_GLUE_ENTITY;
    public static final ModConfigSpec.ConfigValue<String> HONEY_GLUE_ENTITY;
    public static final ModConfigSpec.IntValue MAX_SHIP_BLOCKS;
    public static final ModConfigSpec.IntValue MAX_GLUE_ENTITIES;
    public static final ModConfigSpec.IntValue MAX_GLUE_EDGE;
    public static final ModConfigSpec.IntValue MAX_NATURAL_POCKET;
    public static final ModConfigSpec.IntValue HULL_PADDING;
    public static final ModConfigSpec.ConfigValue<Boolean> FLUIDS_ARE_NATURAL;
    public static final ModConfigSpec.ConfigValue<Boolean> INCLUDE_CARGO;
    public static final ModConfigSpec.ConfigValue<Boolean> CONNECT_DIAGONALLY;
    public static final ModConfigSpec.ConfigValue<Boolean> CONSUME_GLUE;
    public static final ModConfigSpec.ConfigValue<Boolean> ACTION_BAR_FEEDBACK;

    static {
        // Every define after push("shipglue") lands under that section until the matching pop.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Ship Glue - crouch + right-click to glue a whole vessel at once.")
         .push("shipglue");

        SUPER_GLUE_ENTITY = b
            .comment(
                "Glue entity placed when the held item is in the #shipglue:super_glue item tag.",
                "Which items are in that tag is controlled by a datapack tag, not by this config."
            )
            .define("superGlueEntity", "create:super_glue");

        HONEY_GLUE_ENTITY = b
            .comment("Glue entity placed when the held item is in the #shipglue:honey_glue item tag.")
            .define("honeyGlueEntity", "simulated:honey_glue");

        // The range runs from 8 to 200000 blocks, with a default of 4000.
        MAX_SHIP_BLOCKS = b
            .comment("Maximum number of blocks a single sweep may gather. Guards against mis-clicking a mountain.")
            .defineInRange("maxShipBlocks", 4000, 8, 200_000);

        MAX_GLUE_ENTITIES = b
            .comment("Maximum number of glue entities a single sweep may place. The sweep aborts if it needs more.")
            .defineInRange("maxGlueEntities", 1024, 1, 20_000);

        MAX_GLUE_EDGE = b
            .comment("Longest edge, in blocks, of any glue entity this mod places.")
            .defineInRange("maxGlueEdge", 16, 1, 64);

        MAX_NATURAL_POCKET = b
            .comment(
                "How many connected blocks of world material (dirt/stone/sand/water/...) may be followed before",
                "the pocket is declared terrain. Ground and open ocean blow past this immediately."
            )
            .defineInRange("maxNaturalPocket", 1024, 1, 100_000);

        // With the default of 1, built blocks spanning x 0..9 let a pocket reach x -1..10 and
        // still count as cargo.
        HULL_PADDING = b
            .comment(
                "Slack in blocks around the vessel's built-block bounding box. A pocket of world material that stays",
                "inside this box counts as cargo; one that reaches outside it counts as terrain or open water."
            )
            .defineInRange("hullPadding", 1, 0, 16);

        FLUIDS_ARE_NATURAL = b
            .comment("Treat water and lava as world material, so the sea a vessel floats in is never glued.")
            .define("fluidsAreNatural", true);

        INCLUDE_CARGO = b
            .comment(
                "Include pockets of world material that sit inside the vessel (a dirt farm on deck, a pool of water",
                "in the hold). Turn off to glue only built blocks."
            )
            .define("includeCargo", true);

        CONNECT_DIAGONALLY = b
            .comment(
                "Treat blocks that touch only along an edge or a corner as part of the same vessel, and glue them",
                "into a shared glue box. Turn off for strict face-only connectivity."
            )
            .define("connectDiagonally", true);

        CONSUME_GLUE = b
            .comment("Use one point of glue durability (or one item, if the glue is not damageable) per sweep.")
            .define("consumeGlue", true);

        ACTION_BAR_FEEDBACK = b
            .comment("Report the result of each sweep on the action bar.")
            .define("actionBarFeedback", true);

        // Closes the one section opened by push, so the spec's path is balanced before build.
        b.pop();
        SPEC = b.build();
    }

    /**
     * Holds only static members and is never created.
     */
    private ShipGlueConfig() {}

    /**
     * Resolve a config string to a registry id. A missing, blank or malformed value falls back to
     * the given default instead of failing.
     */
    public static ResourceLocation entityId(ModConfigSpec.ConfigValue<String> value, String fallback) {
        // Reading the value can throw, for instance before the config has loaded. In that case the
        // fallback string is used.
        String raw;
        try {
            raw = value.get();
        } catch (RuntimeException e) {
            raw = fallback;
        }
        // Covers both a null value and one made only of whitespace.
        if (raw == null || raw.isBlank()) {
            raw = fallback;
        }

        // Trims and lowercases with Locale.ROOT so that " Mod:Glue " parses as mod:glue on any
        // default locale. tryParse returns null instead of throwing when the id has invalid
        // characters.
        ResourceLocation id = ResourceLocation.tryParse(raw.trim().toLowerCase(Locale.ROOT));
        if (id == null) {
            ShipGlue.LOGGER.warn("Ignoring malformed glue entity id '{}', using {}", raw, fallback);
            // The fallback is parsed as given, without trimming or lowercasing.
            id = ResourceLocation.tryParse(fallback);
        }
        return id;
    }

    /** Resolved {@link #SUPER_GLUE_ENTITY}. */
    public static ResourceLocation superGlueEntity() {
        // The fallback matches the define default above, so a bad value resolves to the same id as
        // an untouched one.
        return entityId(SUPER_GLUE_ENTITY, "create:super_glue");
    }

    /** Resolved {@link #HONEY_GLUE_ENTITY}. */
    public static ResourceLocation honeyGlueEntity() {
        return entityId(HONEY_GLUE_ENTITY, "simulated:honey_glue");
    }
}
