/*
 * Sets up the mod: the constructor hooks the item register to the mod event bus, adds the remover
 * item to the tools creative tab, sends both config load and reload events to the same handler,
 * and registers the common config spec.
 */
package com.briraria.shipglue;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Ship Glue entry point: registers the glue remover item and the common config.
 */
@Mod(ShipGlue.MODID)
public final class ShipGlue {

    public static final String MODID = "shipglue";

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    /**
     * The holder resolves only once registration has run, so get() is called from later events
     * such as the tab build, not during static initialisation.
     */
    public static final DeferredItem<GlueRemoverItem> GLUE_REMOVER =
            ITEMS.registerItem("glue_remover", GlueRemoverItem::new);

    public ShipGlue(IEventBus modBus, ModContainer container) {
        ITEMS.register(modBus);
        modBus.addListener(ShipGlue::addToCreativeTab);

        modBus.addListener(ModConfigEvent.Loading.class, ShipGlueConfig::onLoad);
        modBus.addListener(ModConfigEvent.Reloading.class, ShipGlueConfig::onLoad);

        container.registerConfig(ModConfig.Type.COMMON, ShipGlueConfig.SPEC);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the tools and utilities tab gets the item; every other tab build passes through
        // unchanged.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(GLUE_REMOVER.get());
        }
    }
}
