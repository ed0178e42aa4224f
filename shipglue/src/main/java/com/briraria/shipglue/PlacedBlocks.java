/*
 * Stores one set of packed block positions per level in the level's saved data, created empty on
 * first use or rebuilt from the saved long array. Adds and removes mark the data dirty only when
 * the set actually changes, so repeated or redundant calls trigger no extra save.
 */
package com.briraria.shipglue;

import com.briraria.shipglue.util.LongSet;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved per-level set of packed positions where players placed solid blocks.
 */
public final class PlacedBlocks extends SavedData {

    private static final String NAME = "shipglue_placed_blocks";
    private static final String KEY = "positions";

    private final LongSet positions = new LongSet(64);

    public static PlacedBlocks get(ServerLevel level) {
        // The data storage caches what computeIfAbsent returns, so later calls for the same level
        // get the same instance and share one set.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlacedBlocks::new, PlacedBlocks::load), NAME);
    }

    private static PlacedBlocks load(CompoundTag tag, HolderLookup.Provider registries) {
        PlacedBlocks data = new PlacedBlocks();
        for (long key : tag.getLongArray(KEY)) {
            data.positions.add(key);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray(KEY, positions.toArray());
        return tag;
    }

    public boolean contains(long key) {
        return positions.contains(key);
    }

    public void add(long key) {
        if (positions.add(key)) {
            setDirty();
        }
    }

    public void remove(long key) {
        if (positions.remove(key)) {
            setDirty();
        }
    }
}
