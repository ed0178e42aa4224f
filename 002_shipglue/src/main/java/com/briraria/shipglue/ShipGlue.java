package com.briraria.shipglue;

import com.briraria.shipglue.glue.GlueInteractionHandler;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point; the constructor wires the server config and the right-click handler onto the
 * game bus.
 */
@Mod(ShipGlue.MOD_ID)
public class ShipGlue {

    public static final String MOD_ID = "shipglue";
    public static final Logger LOGGER = LoggerFactory.getLogger("Ship Glue");

    /** Block tag {@code #shipglue:natural}: blocks treated as world material. */
    public static final TagKey<Block> NATURAL = TagKey.create(Registries.BLOCK, id("natural"));

    /** Item tag {@code #shipglue:super_glue}: items that place the configured super glue entity. */
    public static final TagKey<Item> SUPER_GLUE = TagKey.create(Registries.ITEM, id("super_glue"));

    /** Item tag {@code #shipglue:honey_glue}: items that place the configured honey glue entity. */
    public static final TagKey<Item> HONEY_GLUE = TagKey.create(Registries.ITEM, id("honey_glue"));

    public ShipGlue(IEventBus modEventBus, ModContainer modContainer) {
        // SERVER type, so the values are per world and read by the server-side sweep, not the
        // client.
        modContainer.registerConfig(ModConfig.Type.SERVER, ShipGlueConfig.SPEC);

        // Registered on the game event bus, not the mod bus, because block right-clicks are game
        // events.
        NeoForge.EVENT_BUS.register(new GlueInteractionHandler());
    }

    /**
     * Builds an id under this mod's namespace, e.g. "natural" becomes shipglue:natural.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
