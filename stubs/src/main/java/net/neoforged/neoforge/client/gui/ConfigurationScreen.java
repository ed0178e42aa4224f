// Stand-in for NeoForge's generic ConfigurationScreen: shows each config entry of the mod with its value.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;

    /**
     * Drops the parent and only lists values; NeoForge's screen edits them and returns there.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        this.mod = mod;
    }

    @Override
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        out.add(mod.getDisplayName() + " Configuration");
        for (ModConfig config : mod.getConfigs()) {
            out.add(config.getFileName());
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                out.add("  " + String.join(".", value.getPath()) + " = " + value.get());
            }
        }
        return out;
    }
}
