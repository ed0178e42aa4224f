package com.briraria.shipglue;

import com.briraria.shipglue.core.Kinds;
import com.briraria.shipglue.util.PosKey;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Keeps {@link PlacedBlocks} in step with the world: records solid blocks placed by
 * players and forgets any position where a block is broken.
 */
@EventBusSubscriber(modid = ShipGlue.MODID)
public final class PlacementTracker {

    private PlacementTracker() {}

    /**
     * Lowest priority so cancellations by other handlers are seen before recording.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || !ShipGlueConfig.TRACK_PLACED_BLOCKS.get()) {
            return;
        }
        if (!(event.getEntity() instanceof Player)
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only blocks that classify as solid are tracked.
        if (!Kinds.isSolid(Classifier.classify(event.getPlacedBlock()))) {
            return;
        }
        BlockPos pos = event.getPos();
        // Tracking is per level, so the same coordinates in another dimension are a separate
        // entry.
        PlacedBlocks.get(level).add(PosKey.pack(pos.getX(), pos.getY(), pos.getZ()));
    }

    /** Breaking a block drops its entry, whoever broke it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Player checks are skipped here so any broken position is forgotten; the tracking config
        // is not checked either, so entries are still removed when tracking is off.
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        PlacedBlocks.get(level).remove(PosKey.pack(pos.getX(), pos.getY(), pos.getZ()));
    }
}
