/*
 * Calls FastGlueLookup.check on a real game level and Simulated's assembly contraption, reading
 * its Boolean result. TRUE or FALSE is the lookup's own answer, and null means it hands the
 * question back. The order is fixed so that the test which leaves the lookup switched off after a
 * failure runs last. Each test starts a new game in a temporary directory and stops it afterwards.
 */
package com.briraria.shipglue.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import dev.simulated_team.simulated.content.entities.honey_glue.HoneyGlueEntity;
import dev.simulated_team.simulated.util.assembly.SimAssemblyContraption;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** FastGlueLookup.check as the mixin calls it on Create Aeronautics' assembly contraption. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FastGlueLookupTest {
    /**
     * This offset pairs each block with its neighbour one block along +x.
     */
    private static final BlockPos EAST = new BlockPos(1, 0, 0);

    @TempDir
    Path gameDir;
    Main game;
    ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        game = new Main(gameDir, Set.of(), line -> { });
        level = game.level();
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    private static BlockPos at(int x) {
        return new BlockPos(x, 80, 0);
    }

    /**
     * A glue covers blocks x1 to x2 inclusive, so the box ends at x2 + 1.
     */
    private void superGlue(int x1, int x2) {
        level.addFreshEntity(new SuperGlueEntity(level, new AABB(x1, 80, 0, x2 + 1, 81, 1)));
    }

    private HoneyGlueEntity honeyGlue(int x1, int x2) {
        HoneyGlueEntity glue = (HoneyGlueEntity) BuiltInRegistries.ENTITY_TYPE
                .get(ResourceLocation.fromNamespaceAndPath("simulated", "honey_glue")).create(level);
        glue.setBounds(new AABB(x1, 80, 0, x2 + 1, 81, 1));
        level.addFreshEntity(glue);
        return glue;
    }

    @Test
    @Order(1)
    void answersWhetherSuperGlueOrTheContraptionsHoneyGlueHoldsBothBlocks() {
        superGlue(0, 3);
        SimAssemblyContraption contraption = new SimAssemblyContraption(at(0), false);
        // The first check caches the super glue found around the contraption.
        assertEquals(Boolean.TRUE, FastGlueLookup.check(contraption, level, at(0), EAST));
        assertEquals(1, contraption.glueCache().size());
        // The glue box ends at x 4, so block 3 is held but its east neighbour is not.
        assertEquals(Boolean.FALSE, FastGlueLookup.check(contraption, level, at(3), EAST));

        contraption.honeyGlueCache().add(honeyGlue(20, 22));
        HoneyGlueEntity nearby = honeyGlue(22, 25);
        honeyGlue(40, 43);
        // The cached honey glue, 20 to 22, holds blocks 20 and 21 itself.
        assertEquals(Boolean.TRUE, FastGlueLookup.check(contraption, level, at(20), EAST));
        // A cached honey glue touches block 22, so honey glue nearby that holds both counts, and is cached.
        assertEquals(Boolean.TRUE, FastGlueLookup.check(contraption, level, at(22), EAST));
        assertTrue(contraption.honeyGlueCache().contains(nearby));
        // No cached honey glue touches either block: uncached honey glue is not looked for.
        assertEquals(Boolean.FALSE, FastGlueLookup.check(contraption, level, at(40), EAST));
    }

    @Test
    @Order(2)
    void leavesTheAnswerToTheOriginalWhenOffInAnotherLevelOrAfterAFailure() throws Exception {
        superGlue(0, 3);
        SimAssemblyContraption contraption = new SimAssemblyContraption(at(0), false);
        Path config = gameDir.resolve("config/shipglue-common.toml");
        Files.writeString(config, Files.readString(config).replace("fastAeronauticsAssembly = true", "fastAeronauticsAssembly = false"));
        game.run("reload");
        // With fastAeronauticsAssembly off, check returns null.
        assertNull(FastGlueLookup.check(contraption, level, at(0), EAST));
        Files.writeString(config, Files.readString(config).replace("fastAeronauticsAssembly = false", "fastAeronauticsAssembly = true"));
        game.run("reload");
        assertEquals(Boolean.TRUE, FastGlueLookup.check(contraption, level, at(0), EAST));

        ServerLevel other = new ServerLevel(new Level.World(line -> { }), gameDir.resolve("other"));
        // The contraption belongs to the game's level, so a query about another level returns
        // null.
        assertNull(FastGlueLookup.check(contraption, other, at(0), EAST));

        // Something that is not an assembly contraption makes the lookup fail; it stays off from then on.
        assertNull(FastGlueLookup.check(new Object(), level, at(0), EAST));
        // Even a real contraption now gets null, which shows the lookup stayed off after the
        // failure.
        assertNull(FastGlueLookup.check(new SimAssemblyContraption(at(0), false), level, at(0), EAST));
    }
}
