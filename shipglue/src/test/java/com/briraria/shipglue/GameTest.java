package com.briraria.shipglue;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in game with the mod, through the same loader as the start command. */
abstract class GameTest {
    /**
     * Stone floor, water up to y 62 on the west and a stone shore on the east, an oak hull hollow
     * at y 63, and a glass wall on its west edge.
     */
    static final String BOAT = """
            fill -16 -64 -16 16 58 16 minecraft:stone
            fill -16 59 -16 4 62 16 minecraft:water
            fill 5 59 -16 16 63 16 minecraft:stone
            fill -6 62 -2 -2 63 2 minecraft:oak_planks
            fill -5 63 -1 -3 63 1 minecraft:air
            fill -6 64 -2 -6 64 2 minecraft:glass
            """;

    /**
     * Each test gets a fresh directory, so config and world never carry over.
     */
    @TempDir
    Path gameDir;
    Main game;

    /** Writes config/shipglue-common.toml before the game starts or reloads. */
    void config(String toml) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/shipglue-common.toml"), toml);
    }

    Main start(String... withoutEntityTypes) throws ReflectiveOperationException {
        // Entity types named here are left out of the game, for testing missing glue types.
        Set<ResourceLocation> without = Set.of(withoutEntityTypes).stream().map(ResourceLocation::parse).collect(Collectors.toSet());
        // The game's log lines are dropped.
        game = new Main(gameDir, without, line -> { });
        return game;
    }

    /** Runs the commands (one a line) and returns what the player sees. */
    List<String> run(String commands) {
        return game.run(commands.split("\n"));
    }

    /** The glue entities listed, one line each. */
    List<String> entities() {
        return run("entities");
    }

    static void assertSees(String expected, List<String> printed) {
        assertTrue(printed.contains(expected), "expected \"" + expected + "\" in " + printed);
    }

    @AfterEach
    void stop() {
        // A test may fail before start is called.
        if (game != null) {
            game.stop();
        }
    }
}
