package com.briraria.shipglue;

import dev.simulated_team.simulated.content.entities.honey_glue.HoneyGlueEntity;
import dev.simulated_team.simulated.service.SimConfigService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Spawning and configuration access for Simulated's honey glue.
 */
final class HoneyGlue {
    static final int DEFAULT_RANGE = 48;

    private static final Logger LOG = LoggerFactory.getLogger("ShipGlue");
    private static boolean rangeUnavailable;

    private HoneyGlue() {}

    /** A registered honey-glue entity, or {@code null} when it could not spawn. */
    static Entity spawn(ServerLevel level, EntityType<?> type, AABB box, boolean effects) {
        Entity created = type.create(level);
        if (created instanceof HoneyGlueEntity glue) {
            // Bounds are set before adding so the entity enters the level with the right box.
            glue.setBounds(box);
            if (!level.addFreshEntity(glue)) {
                return null;
            }
            if (effects) {
                glue.spawnParticles();
                GlueEntities.playSound(level, glue, "block.honey_block.place", SoundSource.BLOCKS, 0.5f, 0.95f);
            }
            // Set again after adding so the bounds are also sent to clients now that the entity is
            // tracked.
            glue.setBoundsAndSync(box);
            return glue;
        }
        return null;
    }

    /**
     * Simulated's configured honey glue range, or {@link #DEFAULT_RANGE} when the server
     * config is not loaded or cannot be read. After one failed read the default is used
     * from then on.
     */
    static int range() {
        if (!rangeUnavailable) {
            try {
                // An unloaded server config is not a failure and does not set the flag, so a later
                // call can still read the real value.
                if (!SimConfigService.INSTANCE.serverLoaded()) {
                    return DEFAULT_RANGE;
                }
                return SimConfigService.INSTANCE.server().assembly.honeyGlueRange.get();
            } catch (LinkageError | RuntimeException e) {
                // Static and never reset, so one failure sticks until restart and the warning is
                // logged once.
                rangeUnavailable = true;
                LOG.warn("Ship Glue: could not read Create Aeronautics' honeyGlueRange, assuming {}",
                        DEFAULT_RANGE, e);
                return DEFAULT_RANGE;
            }
        }
        return DEFAULT_RANGE;
    }

}
