// Stand-in for FML's mod loading: finds each mod on the classpath by its META-INF/neoforge.mods.toml,
// constructs its @Mod classes, registers its @EventBusSubscriber classes on the game bus, posts the
// registration and creative-tab events, and loads the configs the mods register.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackResources;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private final Path configDir;
    private final List<ModContainer> mods = new ArrayList<>();

    public ModLoader(Path configDir) {
        this.configDir = configDir;
    }

    public List<ModContainer> mods() {
        return mods;
    }

    /** Constructs every mod for this side and posts the registration event on each mod bus. */
    public void load(Dist dist) throws ReflectiveOperationException {
        for (Path root : PackResources.modRoots()) {
            List<Class<?>> classes = new ArrayList<>();
            for (String name : PackResources.names(root)) {
                if (name.endsWith(".class") && !name.endsWith("module-info.class") && !name.endsWith("package-info.class")) {
                    String className = name.substring(0, name.length() - 6).replace('/', '.');
                    classes.add(Class.forName(className, false, ModLoader.class.getClassLoader()));
                }
            }
            Config metadata = new TomlParser().parse(PackResources.read(root, PackResources.MOD_METADATA));
            for (Config mod : metadata.<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                ModContainer container = new ModContainer(modId, mod.getOrElse("displayName", modId), BusBuilder.builder().build());
                mods.add(container);
                List<Class<?>> entries = new ArrayList<>();
                for (Class<?> c : classes) {
                    Mod entry = c.getAnnotation(Mod.class);
                    if (entry != null && entry.value().equals(modId) && Arrays.asList(entry.dist()).contains(dist)) {
                        entries.add(c);
                    }
                    EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(dist)) {
                        // Every subscriber goes on the game bus; NeoForge puts subscribers for
                        // mod-bus events on the mod's own bus.
                        NeoForge.EVENT_BUS.register(c);
                    }
                }
                // Common entry classes (for both sides) are constructed before side-only ones.
                entries.sort(Comparator.comparingInt(c -> -c.getAnnotation(Mod.class).dist().length));
                for (Class<?> c : entries) {
                    construct(c, container, dist);
                }
            }
        }
        for (ModContainer mod : mods) {
            // One registry-less event per mod bus; NeoForge posts a separate RegisterEvent for
            // each registry.
            mod.getEventBus().post(new RegisterEvent());
        }
    }

    private static void construct(Class<?> c, ModContainer container, Dist dist) throws ReflectiveOperationException {
        // FML requires exactly one public constructor and fails otherwise; this takes whichever
        // the array lists first.
        Constructor<?> constructor = c.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (types[i] == IEventBus.class) {
                args[i] = container.getEventBus();
            } else if (types[i] == ModContainer.class) {
                args[i] = container;
            } else if (types[i] == Dist.class) {
                args[i] = dist;
            } else {
                throw new IllegalStateException("Cannot construct " + c + ": unknown argument " + types[i]);
            }
        }
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e.getCause());
        }
    }

    /** The items each mod puts in each creative tab. */
    public Map<ResourceKey<CreativeModeTab>, List<Item>> buildTabs() {
        Map<ResourceKey<CreativeModeTab>, List<Item>> tabs = new LinkedHashMap<>();
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
            List<Item> items = new ArrayList<>();
            for (ModContainer mod : mods) {
                mod.getEventBus().post(new BuildCreativeModeTabContentsEvent(tab, items));
            }
            tabs.put(tab, items);
        }
        return tabs;
    }

    /** Reads each config file (config/<mod>-<type>.toml) and posts Loading, or Reloading, on its mod bus. */
    public void loadConfigs(boolean reload) {
        Function<ModConfig, ModConfigEvent> event = reload ? ModConfigEvent.Reloading::new : ModConfigEvent.Loading::new;
        for (ModContainer mod : mods) {
            for (ModConfig config : mod.getConfigs()) {
                // Every type is read from configDir; NeoForge reads SERVER configs from each
                // world's serverconfig folder when it loads.
                config.getSpec().load(configDir.resolve(config.getFileName()));
                mod.getEventBus().post(event.apply(config));
            }
        }
    }
}
