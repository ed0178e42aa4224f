package com.briraria.shipglue;

import com.briraria.shipglue.core.Kinds;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Maps world blocks to placement {@link Kinds} using the mod's block tags, memoising
 * per {@link BlockState}. Not thread-safe.
 */
public final class Classifier {

    private static final String[] FAMILY_PATHS = {"soil", "stone", "sand", "clay", "ice", "log"};
    private static final TagKey<Block>[] FAMILY_TAGS = familyTags();

    private static final TagKey<Block> COVER = tag("terrain/cover");
    private static final TagKey<Block> CANOPY = tag("terrain/canopy");
    private static final TagKey<Block> LOOSE = tag("terrain/loose");
    private static final TagKey<Block> MOVERS = tag("movers");
    private static final TagKey<Block> NOT_GLUED = tag("not_glued");
    private static final TagKey<Block> LEAVES = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", "leaves"));

    private final Map<BlockState, Integer> cache = new IdentityHashMap<>();
    private final Map<Block, Integer> types = new IdentityHashMap<>();

    /** The placement kind, with the loose flag set for {@code terrain/loose} blocks. */
    public int kind(BlockState state) {
        // The cache is keyed by identity, which works because each block state is a single shared
        // instance; equal-but-distinct states would miss.
        Integer cached = cache.get(state);
        if (cached != null) {
            return cached;
        }

        // Solid kinds are rebuilt with a per-block type index so different solid blocks in the
        // same family stay distinguishable.
        int k = classify(state);
        if (Kinds.isSolid(k)) {
            Integer type = types.get(state.getBlock());
            if (type == null) {
                // Type indices are handed out in first-seen order from 0, so they are stable only
                // for the life of this instance.
                type = types.size();
                types.put(state.getBlock(), type);
            }
            k = Kinds.solid(Kinds.family(k), type, state.is(LOOSE));
        }
        cache.put(state, k);
        return k;
    }

    /** Pure classification; callers that need the loose bit go through {@link #kind}. */
    public static int classify(BlockState state) {
        if (state.isAir()) {
            return Kinds.AIR;
        }
        // A negative destroy speed marks unbreakable blocks such as bedrock; those and not_glued
        // blocks share ANCHOR. Reading it through the empty block getter at the origin ignores the
        // real position.
        if (state.getDestroySpeed(EmptyBlockGetter.INSTANCE, BlockPos.ZERO) < 0 || state.is(NOT_GLUED)) {
            return Kinds.ANCHOR;
        }
        // Checked before the leaves and terrain tags, so a mover that also carries one of those
        // tags still classes as a MOVER.
        if (state.is(MOVERS)) {
            return Kinds.MOVER;
        }

        // Persistent leaves count as ordinary blocks; natural ones are classed with canopy.
        if (state.is(LEAVES)) {
            // Leaves without the persistent property are taken as natural.
            boolean persistent = state.hasProperty(BlockStateProperties.PERSISTENT)
                    && state.getValue(BlockStateProperties.PERSISTENT);
            return persistent ? Kinds.BUILT : Kinds.LEAVES;
        }

        if (state.is(CANOPY)) {
            return Kinds.LEAVES;
        }

        // Tested after canopy, so a tagged canopy block wins over being a liquid.
        if (state.getBlock() instanceof LiquidBlock) {
            return Kinds.FLUID;
        }
        if (state.is(COVER)) {
            return Kinds.COVER;
        }

        // The family index passed to Kinds.solid is the position in FAMILY_PATHS, so reordering
        // that array changes every stored family number.
        for (int i = 0; i < FAMILY_PATHS.length; i++) {
            if (state.is(FAMILY_TAGS[i])) {
                return Kinds.solid(i);
            }
        }
        // Anything untagged defaults to an ordinary solid block.
        return Kinds.BUILT;
    }

    private static TagKey<Block> tag(String path) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(ShipGlue.MODID, path));
    }

    private static TagKey<Block>[] familyTags() {
        @SuppressWarnings("unchecked")
        TagKey<Block>[] tags = new TagKey[FAMILY_PATHS.length];
        for (int i = 0; i < FAMILY_PATHS.length; i++) {
            tags[i] = tag("terrain/" + FAMILY_PATHS[i]);
        }
        return tags;
    }
}
