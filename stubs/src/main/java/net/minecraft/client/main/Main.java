// Stand-in for the game's start: one player in one overworld, server and client in one process as in single
// player, with the mods found on the classpath loaded. Reads one command a line and prints what the player
// would see (see GAME.md).
package net.minecraft.client.main;

import dev.simulated_team.simulated.service.SimConfigService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.Tags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Main {
    private static final Screen MOD_LIST = new Screen() {
        @Override
        public List<String> lines() {
            return List.of("Mods");
        }
    };

    private static final AABB SPAWN = new AABB(0.2, 64, 0.2, 0.8, 65.8, 0.8);

    private final Consumer<String> out;
    private final ModLoader loader;
    private final Map<ResourceKey<CreativeModeTab>, List<Item>> tabs;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final Minecraft minecraft = new Minecraft();
    private final LocalPlayer localPlayer;
    private List<String> capture;

    /** Starts the game in gameDir with a new world; entity types named in without are not registered. */
    public Main(Path gameDir, Set<ResourceLocation> without, Consumer<String> out) throws ReflectiveOperationException {
        this.out = out;
        // The world folder is deleted on every start, so saved data outlives only the save and
        // reload done by stop, not a new run.
        deleteTree(gameDir.resolve("world"));
        Bootstrap.bootStrap(without);
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        Outliner.getInstance().clear();
        loader = new ModLoader(gameDir.resolve("config"));
        loader.load(Dist.CLIENT);
        Tags.load();
        Language.load();
        tabs = loader.buildTabs();
        loader.loadConfigs(false);

        Level.World world = new Level.World(this::show);
        level = new ServerLevel(world, gameDir.resolve("world").resolve("data"));
        player = new ServerPlayer(level);
        ClientLevel clientLevel = new ClientLevel(world);
        localPlayer = new LocalPlayer(clientLevel);
        // Both stand at the world spawn.
        player.setBoundingBox(SPAWN);
        localPlayer.setBoundingBox(SPAWN);
        minecraft.level = clientLevel;
        minecraft.player = localPlayer;
        // This server half of a use only posts RightClickBlock for the server player, whereas the
        // game's server would also run the block's and the item's own use.
        minecraft.gameMode = new MultiPlayerGameMode((hand, hit) ->
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos())));
        minecraft.hitResult = new BlockHitResult(BlockPos.ZERO, true);
        SimConfigService.INSTANCE.setServerLoaded(true);
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    /** Runs the commands and returns what they printed. */
    public List<String> run(String... lines) {
        List<String> printed = new ArrayList<>();
        capture = printed;
        try {
            for (String line : lines) {
                command(line);
            }
        } finally {
            capture = null;
        }
        return printed;
    }

    private void command(String line) {
        int hash = line.indexOf('#');
        String[] a = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
        if (a[0].isEmpty()) {
            return;
        }
        switch (a[0]) {
            case "fill" -> {
                BlockState state = state(a[7]);
                for (int x = Math.min(i(a[1]), i(a[4])); x <= Math.max(i(a[1]), i(a[4])); x++)
                    for (int y = Math.min(i(a[2]), i(a[5])); y <= Math.max(i(a[2]), i(a[5])); y++)
                        for (int z = Math.min(i(a[3]), i(a[6])); z <= Math.max(i(a[3]), i(a[6])); z++)
                            level.setBlock(new BlockPos(x, y, z), state);
            }
            case "setblock" -> level.setBlock(pos(a, 1), state(a[4]));
            case "place" -> {
                BlockPos pos = pos(a, 1);
                BlockState old = level.getBlockState(pos);
                BlockState state = state(a[4]);
                level.setBlock(pos, state);
                if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player)).isCanceled()) {
                    level.setBlock(pos, old);
                }
            }
            case "break" -> {
                BlockPos pos = pos(a, 1);
                if (!NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos))).isCanceled()) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState());
                }
            }
            case "give" -> {
                Item item = item(a[1]);
                ItemStack stack = new ItemStack(item, item.getMaxStackSize());
                player.setItemInHand(InteractionHand.MAIN_HAND, stack);
                localPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
            }
            case "sneak" -> {
                player.setShiftKeyDown(on(a[1]));
                localPlayer.setShiftKeyDown(on(a[1]));
            }
            case "creative" -> {
                player.getAbilities().instabuild = on(a[1]);
                localPlayer.getAbilities().instabuild = on(a[1]);
            }
            case "use" -> minecraft.gameMode.useItemOn(localPlayer, InteractionHand.MAIN_HAND, new BlockHitResult(pos(a, 1), false));
            case "look" -> minecraft.hitResult = a[1].equals("none")
                    ? new BlockHitResult(BlockPos.ZERO, true) : new BlockHitResult(pos(a, 1), false);
            case "press" -> pressUse();
            // Each tick posts the server tick, then the client tick, then fades outlines, always
            // in that order; the game runs its integrated server on its own thread, with no such
            // fixed order.
            case "tick" -> {
                for (int n = a.length > 1 ? i(a[1]) : 1; n > 0; n--) {
                    NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                    Outliner.getInstance().tickOutlines();
                }
            }
            case "unload" -> level.unloadChunk(i(a[1]), i(a[2]));
            case "load" -> level.loadChunk(i(a[1]), i(a[2]));
            case "entities" -> {
                for (Entity e : level.listedEntities()) {
                    show(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " " + e.getBoundingBox());
                }
            }
            case "outlines" -> Outliner.getInstance().shown().forEach(o -> show(o.toString()));
            case "tooltip" -> {
                List<Component> lines = new ArrayList<>();
                ItemStack stack = new ItemStack(item(a[1]), 1);
                lines.add(stack.getHoverName());
                NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines));
                lines.forEach(l -> show(l.getString()));
            }
            case "tab" -> {
                ResourceLocation id = ResourceLocation.parse(a[1]);
                tabs.forEach((tab, items) -> {
                    if (tab.location().equals(id)) {
                        items.forEach(item -> show(String.valueOf(BuiltInRegistries.ITEM.getKey(item))));
                    }
                });
            }
            case "configscreen" -> {
                for (ModContainer mod : loader.mods()) {
                    mod.getCustomExtension(IConfigScreenFactory.class).ifPresent(factory -> {
                        minecraft.setScreen(factory.createScreen(mod, MOD_LIST));
                        minecraft.screen.lines().forEach(this::show);
                        minecraft.setScreen(null);
                    });
                }
            }
            case "reload" -> loader.loadConfigs(true);
            case "restart" -> stop();
            default -> show("Unknown command: " + line.trim());
        }
    }

    /** The server stops: running work is told, and the saved data is saved and read back. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        // Unlike the game's shutdown, the process keeps running afterwards and the data is read
        // straight back, so restart goes on in the same world.
        level.saveAndReload();
    }

    private void pressUse() {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(1, 1)).isCanceled() || minecraft.screen != null) {
            return;
        }
        if (!NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true)).isCanceled()
                && minecraft.hitResult.getType() == HitResult.Type.BLOCK) {
            minecraft.gameMode.useItemOn(localPlayer, InteractionHand.MAIN_HAND, (BlockHitResult) minecraft.hitResult);
        }
    }

    private void show(String line) {
        out.accept(line);
        if (capture != null) {
            capture.add(line);
        }
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    private static boolean on(String s) {
        return s.equals("on");
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(i(a[from]), i(a[from + 1]), i(a[from + 2]));
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) {
            throw new IllegalArgumentException("Unknown item: " + id);
        }
        return item;
    }

    /** A block such as minecraft:oak_leaves[persistent=true]. */
    private static BlockState state(String text) {
        int bracket = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(bracket < 0 ? text : text.substring(0, bracket)));
        Map<String, String> values = new HashMap<>();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=");
                values.put(kv[0], kv[1]);
            }
        }
        BlockState state = block == null ? null : block.state(values);
        if (state == null) {
            throw new IllegalArgumentException("Unknown block: " + text);
        }
        return state;
    }

    private static void deleteTree(Path dir) {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Unlike the game's entry point, which opens a window, this reads one command per line from
     * standard input or a named file. A command that throws prints its exception and the next line
     * runs. End of input stops the server.
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Paths.get("run");
        Set<ResourceLocation> without = new HashSet<>();
        Reader input = new InputStreamReader(System.in, StandardCharsets.UTF_8);
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                // Only --gameDir matches a game option, and its default here is run rather than
                // the working folder; any argument that is no option is taken as the command file,
                // where the game ignores it.
                case "--gameDir" -> gameDir = Paths.get(args[++i]);
                case "--without" -> without.add(ResourceLocation.parse(args[++i]));
                default -> input = Files.newBufferedReader(Paths.get(args[i]));
            }
        }
        Main game = new Main(gameDir, without, System.out::println);
        try (BufferedReader lines = new BufferedReader(input)) {
            for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                try {
                    game.run(line);
                } catch (RuntimeException e) {
                    System.out.println("[error] " + line.trim() + ": " + e);
                }
            }
        }
        game.stop();
    }
}
