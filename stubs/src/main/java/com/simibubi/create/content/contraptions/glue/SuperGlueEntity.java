// Stand-in for Create's SuperGlueEntity: a glue box (entity type create:super_glue) that holds the blocks
// whose centres it contains.
package com.simibubi.create.content.contraptions.glue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class SuperGlueEntity extends Entity {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("create", "super_glue");
    public static final ResourceLocation PLACE_SOUND = ResourceLocation.withDefaultNamespace("block.slime_block.place");

    public SuperGlueEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public SuperGlueEntity(Level level, AABB box) {
        this(BuiltInRegistries.ENTITY_TYPE.get(ID), level);
        setBoundingBox(box);
    }

    /** The box spanning both blocks. */
    public static AABB span(BlockPos a, BlockPos b) {
        return new AABB(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }

    public boolean contains(BlockPos pos) {
        return getBoundingBox().contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public void playPlaceSound() {
        level.playSound(null, getX(), getY(), getZ(), BuiltInRegistries.SOUND_EVENT.get(PLACE_SOUND), SoundSource.BLOCKS, 0.5F, 0.95F);
    }
}
