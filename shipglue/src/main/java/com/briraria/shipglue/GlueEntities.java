package com.briraria.shipglue;

import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

/**
 * Helpers for finding, spawning and inspecting Create super glue and Simulated honey
 * glue entities.
 */
public final class GlueEntities {

    public static final ResourceLocation SUPER_GLUE =
            ResourceLocation.fromNamespaceAndPath("create", "super_glue");
    public static final ResourceLocation HONEY_GLUE =
            ResourceLocation.fromNamespaceAndPath("simulated", "honey_glue");

    private GlueEntities() {}

    /** The entity type, or {@code null} when it is not registered. */
    public static EntityType<?> type(ResourceLocation id) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
    }

    /** The entities of these types inside the area. */
    public static List<Entity> find(ServerLevel level, AABB area, EntityType<?>... types) {
        List<Entity> out = new ArrayList<>();
        // A null entity type in the list never matches, so an unregistered glue type is simply
        // skipped.
        for (Entity e : level.getEntities((Entity) null, area, c -> isOneOf(c, types))) {
            out.add(e);
        }
        return out;
    }

    private static boolean isOneOf(Entity e, EntityType<?>[] types) {
        EntityType<?> t = e.getType();
        for (EntityType<?> type : types) {
            if (type != null && t == type) {
                return true;
            }
        }
        return false;
    }

    /** Play a registered sound vanilla-style at an entity, skipping it when the id is absent. */
    public static void playSound(ServerLevel level, Entity at, String id, SoundSource source, float volume, float pitch) {
        // The id gets the minecraft namespace; an unknown id yields no sound rather than an error.
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.withDefaultNamespace(id));
        if (sound != null) {
            level.playSound(null, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
        }
    }

    /** {@code [minX, minY, minZ, maxX, maxY, maxZ]} cell coordinates of an AABB. */
    public static int[] cells(AABB box) {
        // Each face is rounded to the nearest cell boundary, with max made inclusive. For minX 2.4
        // and maxX 5.6: ceil(1.9)=2 and ceil(5.1)-1=5, so cells 2 to 5.
        return new int[]{
                (int) Math.ceil(box.minX - 0.5),
                (int) Math.ceil(box.minY - 0.5),
                (int) Math.ceil(box.minZ - 0.5),
                (int) Math.ceil(box.maxX - 0.5) - 1,
                (int) Math.ceil(box.maxY - 0.5) - 1,
                (int) Math.ceil(box.maxZ - 0.5) - 1
        };
    }

    /** The bounding box covering whole cells between the two corner cells. */
    public static AABB box(int[] cells) {
        // Inverse of cells: the max cell is inclusive, so one is added to reach its far face.
        return new AABB(cells[0], cells[1], cells[2], cells[3] + 1, cells[4] + 1, cells[5] + 1);
    }

    /**
     * Spawn and add a glue entity covering {@code cells}, or {@code null} when the
     * entity could not be created or the level refuses it.
     */
    public static Entity spawn(ServerLevel level, GlueTool tool, EntityType<?> type, int[] cells, boolean effects) {
        AABB box = box(cells);
        if (tool == GlueTool.HONEY_GLUE) {
            return HoneyGlue.spawn(level, type, box, effects);
        }
        SuperGlueEntity entity = new SuperGlueEntity(level, box);
        // A refused entity is returned as null so callers can report the spawn as refused.
        if (!level.addFreshEntity(entity)) {
            return null;
        }
        if (effects) {
            entity.playPlaceSound();
        }
        return entity;
    }

    /** Whether a queued entity should be dropped rather than placed. */
    public static boolean lost(Entity glue) {
        // Precedence makes this null, or removed with a reason that destroys; a removal that only
        // unloads the entity still counts as not lost.
        return glue == null || glue.isRemoved() && glue.getRemovalReason() != null
                && glue.getRemovalReason().shouldDestroy();
    }

    /** Whether {@code addFreshEntity} actually installed this instance. */
    public static boolean listed(ServerLevel level, Entity glue) {
        // addFreshEntity may succeed without this exact instance being the one registered under
        // its UUID, so identity is compared.
        return level.getEntities().get(glue.getUUID()) == glue;
    }

    /**
     * A compact account of a glue entity's state, for diagnosing a failed spawn: its
     * box, removal state, and whether entities are loaded and ticking where it is.
     */
    public static String describe(ServerLevel level, Entity glue) {
        if (glue == null) {
            return "refused by the level";
        }
        BlockPos p = glue.blockPosition();
        // Shifting by 4 turns block coordinates into chunk coordinates, matching the key
        // areEntitiesLoaded expects.
        long chunk = ChunkPos.asLong(p.getX() >> 4, p.getZ() >> 4);
        return glue.getBoundingBox()
                + " removed=" + glue.isRemoved()
                + " reason=" + glue.getRemovalReason()
                + " entitiesLoaded=" + level.areEntitiesLoaded(chunk)
                + " entityTicking=" + level.isPositionEntityTicking(p);
    }
}
