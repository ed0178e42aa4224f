// Stand-in for the game's bootstrap: fills the registries with the stand-in's vanilla blocks, items and
// sounds, and Create's and Create Aeronautics' glue items and entity types.
package net.minecraft.server;

import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import dev.simulated_team.simulated.content.entities.honey_glue.HoneyGlueEntity;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;

public final class Bootstrap {
    public static final ResourceLocation HONEY_GLUE = ResourceLocation.fromNamespaceAndPath("simulated", "honey_glue");

    private Bootstrap() {
    }

    /** Fills the registries anew; entity types named in without are left out. */
    public static void bootStrap(Set<ResourceLocation> without) {
        // Unlike Minecraft's bootstrap, which runs once and ignores later calls, each call here
        // empties all four registries and fills them again.
        BuiltInRegistries.BLOCK.clear();
        BuiltInRegistries.ITEM.clear();
        BuiltInRegistries.ENTITY_TYPE.clear();
        BuiltInRegistries.SOUND_EVENT.clear();
        for (Map.Entry<ResourceLocation, Block> e : Blocks.ALL.entrySet()) {
            BuiltInRegistries.BLOCK.register(e.getKey(), e.getValue());
            if (!e.getValue().isAir() && !(e.getValue() instanceof LiquidBlock)) {
                BuiltInRegistries.ITEM.register(e.getKey(), new Item(new Item.Properties()));
            }
        }
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace("stick"), new Item(new Item.Properties()));
        BuiltInRegistries.ITEM.register(SuperGlueEntity.ID, new Item(new Item.Properties().durability(99)));
        BuiltInRegistries.ITEM.register(HONEY_GLUE, new Item(new Item.Properties()));
        entityType(without, SuperGlueEntity.ID, new EntityType<>(SuperGlueEntity::new));
        entityType(without, HONEY_GLUE, new EntityType<>(HoneyGlueEntity::new));
        for (String sound : new String[]{"block.slime_block.place", "block.slime_block.break", "block.honey_block.place"}) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(sound);
            BuiltInRegistries.SOUND_EVENT.register(id, new SoundEvent(id));
        }
    }

    private static void entityType(Set<ResourceLocation> without, ResourceLocation id, EntityType<?> type) {
        if (!without.contains(id)) {
            BuiltInRegistries.ENTITY_TYPE.register(id, type);
        }
    }
}
