// Stand-in for NeoForge's DeferredRegister: entries registered when the mod bus hears RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public abstract class DeferredRegister {
    private DeferredRegister() {
    }

    public static Items createItems(String modid) {
        return new Items(modid);
    }

    public static final class Items {
        private final String modid;
        private final Map<DeferredItem<?>, Function<Item.Properties, ? extends Item>> entries = new LinkedHashMap<>();

        private Items(String modid) {
            this.modid = modid;
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            DeferredItem<I> item = new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(modid, name));
            entries.put(item, factory);
            return item;
        }

        public void register(IEventBus modBus) {
            // This stub registers every entry on each RegisterEvent without checking the registry
            // key, whereas NeoForge acts only for the item registry and throws on a second
            // register call.
            modBus.addListener(RegisterEvent.class, event -> entries.forEach(this::create));
        }

        @SuppressWarnings("unchecked")
        private <I extends Item> void create(DeferredItem<I> item, Function<Item.Properties, ? extends Item> factory) {
            item.value = BuiltInRegistries.ITEM.register(item.getId(), (I) factory.apply(new Item.Properties()));
        }
    }
}
