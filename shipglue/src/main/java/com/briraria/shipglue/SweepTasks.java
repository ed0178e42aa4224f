package com.briraria.shipglue;

import com.briraria.shipglue.core.Budget;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Runs one sweep per player, spread across ticks so huge ships cannot freeze the server. */
@EventBusSubscriber(modid = ShipGlue.MODID)
public final class SweepTasks {
    static final Logger LOG = LoggerFactory.getLogger("ShipGlue");
    /**
     * Keyed by player, so each player has at most one sweep; the LinkedHashMap keeps ticks running
     * sweeps in start order.
     */
    private static final Map<UUID, SweepTask> RUNNING = new LinkedHashMap<>();

    private SweepTasks() {
    }

    static void start(ServerPlayer player, ItemStack stack, GlueTool tool, BlockPos pos) {
        if (RUNNING.containsKey(player.getUUID())) {
            Msg.BUSY.send(player);
            return;
        }
        SweepTask task;
        try {
            // A failure while building the task is reported to the player and no sweep is
            // registered.
            task = new SweepTask(player, stack, tool, pos);
        } catch (RuntimeException e) {
            fail(player, e);
            return;
        }
        // The first step runs right away, so small builds finish without waiting for the next tick.
        if (!run(task, ShipGlueConfig.WORK_MILLIS_PER_TICK.get())) {
            task.showProgress();
            RUNNING.put(player.getUUID(), task);
        }
    }

    /** Runs one step within the budget and returns whether the sweep is done; a failure ends the sweep. */
    private static boolean run(SweepTask task, long millis) {
        try {
            task.step(Budget.millis(millis));
        } catch (RuntimeException | OutOfMemoryError e) {
            task.cancel();
            fail(task.player, e);
        }
        return task.done();
    }

    private static void fail(ServerPlayer player, Throwable e) {
        LOG.error("Ship Glue sweep failed", e);
        Msg.ERROR.send(player);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (RUNNING.isEmpty())
            return;
        // The per-tick budget is shared: two players sweeping at once must not double the server's load.
        long share = Math.max(1, ShipGlueConfig.WORK_MILLIS_PER_TICK.get() / RUNNING.size());
        Iterator<SweepTask> it = RUNNING.values().iterator();
        while (it.hasNext()) {
            SweepTask task = it.next();
            // A sweep whose player left is dropped without sending anything.
            if (task.player.isRemoved() || task.player.hasDisconnected()) {
                it.remove();
            } else if (run(task, share)) {
                it.remove();
            } else {
                task.showProgress();
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Running sweeps are dropped so none carries over to the next server started in this
        // process.
        RUNNING.clear();
    }
}
