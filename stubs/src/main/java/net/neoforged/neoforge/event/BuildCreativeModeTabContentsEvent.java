// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent, posted on each mod bus for each tab.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tab;
    private final List<Item> entries;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tab, List<Item> entries) {
        this.tab = tab;
        this.entries = entries;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tab;
    }

    /**
     * This stub's accept takes only an Item, not NeoForge's stack and visibility forms.
     */
    public void accept(Item item) {
        entries.add(item);
    }
}
