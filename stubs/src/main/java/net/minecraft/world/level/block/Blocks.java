// Stand-in for the vanilla blocks the stand-in world offers, plus one Create mover block.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class Blocks {
    public static final Block AIR = new Block(0F, true, null);
    public static final Block STONE = new Block(1.5F, false, null);
    public static final Block BEDROCK = new Block(-1F, false, null);
    public static final Block WATER = new LiquidBlock();

    /** Every block by id, in registration order. */
    public static final Map<ResourceLocation, Block> ALL = new LinkedHashMap<>();

    static {
        add("minecraft:air", AIR);
        add("minecraft:stone", STONE);
        add("minecraft:dirt", new Block(0.5F, false, null));
        add("minecraft:grass_block", new Block(0.6F, false, null));
        add("minecraft:sand", new Block(0.5F, false, null));
        add("minecraft:gravel", new Block(0.6F, false, null));
        add("minecraft:clay", new Block(0.6F, false, null));
        add("minecraft:ice", new Block(0.5F, false, null));
        add("minecraft:oak_log", new Block(2F, false, null));
        // Only the persistent property here; Minecraft's leaves also carry distance and
        // waterlogged.
        add("minecraft:oak_leaves", new Block(0.2F, false, BlockStateProperties.PERSISTENT));
        add("minecraft:oak_planks", new Block(2F, false, null));
        add("minecraft:glass", new Block(0.3F, false, null));
        add("minecraft:water", WATER);
        add("minecraft:lava", new LiquidBlock());
        add("minecraft:bedrock", BEDROCK);
        add("minecraft:short_grass", new Block(0F, false, null));
        // Minecraft's Blocks holds no mod blocks; Create registers this one itself.
        add("create:mechanical_bearing", new Block(2F, false, null));
    }

    private Blocks() {
    }

    private static void add(String id, Block block) {
        ALL.put(ResourceLocation.parse(id), block);
    }
}
