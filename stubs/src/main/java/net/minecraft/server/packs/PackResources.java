// Stand-in for the game's resource and data packs: the classpath roots of the mods (each holding
// META-INF/neoforge.mods.toml) and of this stand-in, read for assets/ and data/ files.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class PackResources {
    public static final String MOD_METADATA = "META-INF/neoforge.mods.toml";
    private static final String GAME_MARKER = "data/minecraft/tags/block/leaves.json";

    private PackResources() {
    }

    /** The classpath roots (folders or jars) holding a mod's metadata. */
    public static List<Path> modRoots() {
        return roots(MOD_METADATA);
    }

    /** Every file whose name starts with prefix and ends with suffix, in the mods and the game. */
    public static void forEach(String prefix, String suffix, BiConsumer<String, InputStream> action) {
        Set<Path> roots = new LinkedHashSet<>(roots(GAME_MARKER));
        roots.addAll(modRoots());
        for (Path root : roots) {
            // A name found in several roots reaches the action once per root, where Minecraft's
            // resource listing gives one resource per id, from the topmost pack.
            for (String name : names(root)) {
                if (name.startsWith(prefix) && name.endsWith(suffix)) {
                    try (InputStream in = open(root, name)) {
                        action.accept(name, in);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
        }
    }

    /** The relative names of every file under a root, with '/' separators. */
    public static List<String> names(Path root) {
        List<String> out = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(Files::isRegularFile)
                            .forEach(p -> out.add(root.relativize(p).toString().replace('\\', '/')));
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        JarEntry entry = e.nextElement();
                        if (!entry.isDirectory()) {
                            out.add(entry.getName());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** The text of one file under a root. */
    public static String read(Path root, String name) {
        try (InputStream in = open(root, name)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream open(Path root, String name) throws IOException {
        if (Files.isDirectory(root)) {
            return Files.newInputStream(root.resolve(name));
        }
        JarFile jar = new JarFile(root.toFile());
        InputStream in = jar.getInputStream(jar.getEntry(name));
        return new java.io.FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                super.close();
                jar.close();
            }
        };
    }

    private static List<Path> roots(String marker) {
        List<Path> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = PackResources.class.getClassLoader().getResources(marker);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    out.add(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
                } else {
                    Path file = Paths.get(url.toURI());
                    for (String ignored : marker.split("/")) {
                        file = file.getParent();
                    }
                    out.add(file);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
