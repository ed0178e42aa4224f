/*
 * Client-only mod entry point, constructed with the mod's container. It registers NeoForge's
 * generic ConfigurationScreen as the factory for this mod's config screen, so the mod's registered
 * configs can be edited in game.
 */
package com.briraria.shipglue.client;

import com.briraria.shipglue.ShipGlue;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Client-only wiring: registers the config screen. */
@Mod(value = ShipGlue.MODID, dist = Dist.CLIENT)
public final class ShipGlueClient {
    public ShipGlueClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
