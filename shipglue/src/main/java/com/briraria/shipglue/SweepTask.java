package com.briraria.shipglue;

import com.briraria.shipglue.core.Budget;
import com.briraria.shipglue.core.GlueLayout;
import com.briraria.shipglue.core.Kinds;
import com.briraria.shipglue.core.ScanSettings;
import com.briraria.shipglue.core.ShipScan;
import com.briraria.shipglue.util.PosKey;
import com.briraria.shipglue.util.ShardedLongSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** One sweep: detect the structure, lay glue boxes and verify them, or remove the glue entities touching it. */
final class SweepTask {
    /** Only the first few placed boxes are spawned with effects, so a huge ship cannot flood the level with them. */
    private static final int EFFECT_BOXES = 16;
    private static final int PROGRESS_EVERY_TICKS = 5;

    /** Largest existing glue box (in cells) that is checked for replacement. */
    private static final long MAX_REPLACE_VOLUME = 300_000L;
    /** Passes in which missing glue is placed again before it counts as lost. */
    private static final int VERIFY_ROUNDS = 3;
    /** Passes spent waiting for placed glue to be listed by the level. */
    private static final int LISTED_WAIT_TICKS = 200;

    final ServerPlayer player;
    private final ServerLevel level;
    private final ItemStack stack;
    private final GlueTool tool;
    private final LevelView view;
    private final ShipScan scan;
    private final int maxGlue;
    private final int maxEdge;
    private final boolean diagonal;
    private final boolean conform;

    private enum Stage {SCAN, LAYOUT, PLACE, VERIFY, REMOVE, DONE}

    private Stage stage = Stage.SCAN;
    private EntityType<?> glueType;
    private GlueLayout layout;
    private List<int[]> toPlace;
    private int placed;
    private Entity[] spawned;
    /** Verification passes done so far; placed glue is checked once per pass. */
    private int verifyRounds;
    private int verifyIndex;
    private boolean respawned;
    private int lost;
    /** Placed glue the level refuses to list, seen in the current pass. */
    private int unlisted;
    /** Existing glue boxes on the structure that this sweep discards and lays out again. */
    private final List<Entity> replaced = new ArrayList<>();
    private boolean replacedRemoved;
    private List<Entity> toCheck;
    private int checked;
    private int removed;
    private int ticks;


    SweepTask(ServerPlayer player, ItemStack stack, GlueTool tool, BlockPos clicked) {
        this.player = player;
        this.level = player.serverLevel();
        this.stack = stack;
        this.tool = tool;
        ScanSettings settings = new ScanSettings();
        settings.maxBlocks = ShipGlueConfig.MAX_SHIP_BLOCKS.get();
        settings.maxPocket = ShipGlueConfig.MAX_NATURAL_POCKET.get();
        settings.hullPadding = ShipGlueConfig.HULL_PADDING.get();
        settings.diagonal = ShipGlueConfig.CONNECT_DIAGONALLY.get();
        settings.includeCover = ShipGlueConfig.INCLUDE_NATURAL_COVER.get();
        settings.usePlacedTracking = ShipGlueConfig.TRACK_PLACED_BLOCKS.get();
        settings.detectTerrain = ShipGlueConfig.DETECT_TERRAIN.get();
        this.maxGlue = ShipGlueConfig.MAX_GLUE_ENTITIES.get();
        this.maxEdge = ShipGlueConfig.MAX_GLUE_EDGE.get();
        this.diagonal = settings.diagonal;
        this.conform = ShipGlueConfig.CONFORM_TO_BLOCKS.get();
        this.view = new LevelView(level, settings.usePlacedTracking);
        this.scan = new ShipScan(view, settings, clicked.getX(), clicked.getY(), clicked.getZ());
    }

    boolean done() {
        return stage == Stage.DONE;
    }

    void step(Budget budget) {
        view.forgetChunks();
        if (stage == Stage.SCAN && !stepScan(budget))
            return;
        if (stage == Stage.LAYOUT && !stepLayout(budget))
            return;
        if (stage == Stage.PLACE && !stepPlace(budget))
            return;
        if (stage == Stage.VERIFY)
            stepVerify(budget);
        else if (stage == Stage.REMOVE)
            stepRemove(budget);
    }

    void showProgress() {
        if (stage == Stage.DONE || ticks++ % PROGRESS_EVERY_TICKS != 0)
            return;
        switch (stage) {
            case SCAN -> Msg.SCANNING.progress(player, Msg.num(scan.found()));
            case LAYOUT -> Msg.PLANNING.progress(player, layout.percent());
            case PLACE, VERIFY -> Msg.PLACING.progress(player, Msg.num(placed), Msg.num(toPlace.size()));
            case REMOVE -> Msg.REMOVING.progress(player, Msg.num(removed));
            default -> {
            }
        }
    }

    /** Stops the sweep; nothing further is placed or removed. */
    void cancel() {
        stage = Stage.DONE;
    }

    private void finish(Msg msg, Object... args) {
        msg.send(player, args);
        stage = Stage.DONE;
    }

    private boolean stepScan(Budget budget) {
        if (!scan.step(budget))
            return false;
        switch (scan.status()) {
            case TERRAIN -> finish(Msg.TERRAIN);
            case NOT_SOLID -> finish(Msg.NOT_SOLID);
            case UNMOVABLE -> finish(Msg.UNMOVABLE);
            case TOO_BIG -> finish(Msg.TOO_BIG, Msg.num(ShipGlueConfig.MAX_SHIP_BLOCKS.get()));
            case UNLOADED -> finish(Msg.UNLOADED);
            default -> startNext();
        }
        return stage != Stage.DONE;
    }

    /**
     * Glue is searched {@link GlueLayout#MAX_HONEY} blocks beyond the structure's bounds, matching the
     * largest box side, so a box reaching in from outside is still found.
     */
    private AABB scanArea() {
        return new AABB(scan.minX(), scan.minY(), scan.minZ(),
                scan.maxX() + 1D, scan.maxY() + 1D, scan.maxZ() + 1D).inflate(GlueLayout.MAX_HONEY);
    }

    private boolean intersectsStructure(int[] box) {
        return box[3] >= scan.minX() && box[0] <= scan.maxX()
                && box[4] >= scan.minY() && box[1] <= scan.maxY()
                && box[5] >= scan.minZ() && box[2] <= scan.maxZ();
    }

    /**
     * Whether an existing box is discarded and laid out again: it may only cover the structure and free cells,
     * and must either span free cells while glue conforms to blocks, or hold a mover among more than two structure blocks.
     */
    private boolean shouldReplace(int[] box) {
        // Computed as long: three sides of up to Integer.MAX_VALUE-sized spans would overflow int.
        // A 10x10x10 box is 1000 cells.
        long volume = (long) (box[3] - box[0] + 1) * (box[4] - box[1] + 1) * (box[5] - box[2] + 1);
        // A box whose max is below its min gives a volume of zero or less and is never replaced;
        // very large boxes are kept rather than scanned cell by cell.
        if (volume <= 0 || volume > MAX_REPLACE_VOLUME)
            return false;
        ShardedLongSet vessel = scan.vessel();
        int structure = 0;
        boolean air = false;
        boolean mover = false;
        for (int y = box[1]; y <= box[4]; y++)
            for (int x = box[0]; x <= box[3]; x++)
                for (int z = box[2]; z <= box[5]; z++)
                    if (vessel.contains(PosKey.pack(x, y, z))) {
                        structure++;
                        mover |= view.kind(x, y, z) == Kinds.MOVER;
                    } else if (view.kind(x, y, z) == Kinds.AIR) {
                        air = true;
                    } else {
                        // Any cell that is neither structure nor air means the box reaches
                        // outside the build, so it is kept as it is.
                        return false;
                    }
        // Example: a box holding three movers and no free cells is replaced; the same box
        // holding two is kept unless conform is on and it spans free cells.
        return structure > 0 && ((conform && air) || (mover && structure > 2));
    }

    private void startNext() {
        if (tool == GlueTool.REMOVER) {
            // The remover collects both glue kinds; which of them actually touch the structure is
            // decided later, entity by entity.
            toCheck = GlueEntities.find(level, scanArea(), GlueEntities.type(GlueEntities.SUPER_GLUE),
                    GlueEntities.type(GlueEntities.HONEY_GLUE));
            stage = Stage.REMOVE;
            return;
        }
        ResourceLocation id = tool == GlueTool.HONEY_GLUE ? GlueEntities.HONEY_GLUE : GlueEntities.SUPER_GLUE;
        glueType = GlueEntities.type(id);
        if (glueType == null) {
            finish(Msg.UNAVAILABLE, id.toString());
            return;
        }
        List<int[]> existing = new ArrayList<>();
        for (Entity e : GlueEntities.find(level, scanArea(), glueType)) {
            int[] cells = GlueEntities.cells(e.getBoundingBox());
            // Boxes that do not overlap the structure's bounds are neither reused nor replaced.
            if (!intersectsStructure(cells))
                continue;
            if (shouldReplace(cells))
                replaced.add(e);
            else
                existing.add(cells);
        }
        if (tool == GlueTool.HONEY_GLUE) {
            // Honey Glue boxes are kept within Create Aeronautics' honey glue range.
            int range = Math.max(2, Math.min(HoneyGlue.range(), GlueLayout.MAX_HONEY));
            int side = Math.min(maxEdge, range);
            // The layout's flag means boxes may span free cells, hence the inverted conform
            // setting.
            layout = new GlueLayout(view, scan.vessel(), existing, side, side, range, range, diagonal, !conform, maxGlue);
        } else {
            layout = new GlueLayout(view, scan.vessel(), existing, maxEdge, diagonal, !conform, maxGlue);
        }
        stage = Stage.LAYOUT;
    }

    private boolean stepLayout(Budget budget) {
        if (!layout.step(budget))
            return false;
        if (layout.status() == GlueLayout.Status.TOO_MANY_BOXES) {
            finish(Msg.TOO_MANY_GLUE, Msg.num(maxGlue));
            return false;
        }
        toPlace = layout.newBoxes();
        // Replaced boxes still need new glue laid, so a sweep with only replacements goes on to
        // placing.
        if (toPlace.isEmpty() && replaced.isEmpty()) {
            finish(Msg.ALREADY_GLUED, Msg.num(scan.vessel().size()));
            return false;
        }
        stage = Stage.PLACE;
        return true;
    }

    private boolean stepPlace(Budget budget) {
        // Runs once; later calls resume placing where the budget stopped them.
        if (!replacedRemoved) {
            // Removed only now, with the new layout already planned on top of the gaps they leave behind.
            for (Entity old : replaced)
                if (!old.isRemoved())
                    old.discard();
            replacedRemoved = true;
        }
        if (spawned == null)
            spawned = new Entity[toPlace.size()];
        while (placed < toPlace.size()) {
            if (budget.expiredNow())
                return false;
            spawned[placed] = GlueEntities.spawn(level, tool, glueType, toPlace.get(placed), placed < EFFECT_BOXES);
            placed++;
        }
        // Glue is used up once per sweep, not once per box, and only if something was placed.
        if (placed > 0)
            consumeGlue();
        stage = Stage.VERIFY;
        // Returns false so verification starts on a later step, giving the level time to list the
        // new entities.
        return false;
    }

    private void stepVerify(Budget budget) {
        while (verifyIndex < spawned.length) {
            if (budget.expiredNow())
                return;
            int i = verifyIndex++;
            Entity glue = spawned[i];
            // A lost entity is placed again only during the first VERIFY_ROUNDS passes; after that
            // it is counted as refused.
            if (GlueEntities.lost(glue)) {
                if (verifyRounds < VERIFY_ROUNDS) {
                    SweepTasks.LOG.warn("Ship Glue: placed glue missing, placing it again: {}", GlueEntities.describe(level, glue));
                    spawned[i] = GlueEntities.spawn(level, tool, glueType, toPlace.get(i), false);
                    respawned = true;
                } else {
                    lost++;
                }
            } else if (!glue.isRemoved() && !GlueEntities.listed(level, glue)) {
                unlisted++;
            }
        }
        verifyIndex = 0;
        verifyRounds++;
        // Another pass follows while glue was placed again, or while some placed glue is still not
        // listed by the level, for up to LISTED_WAIT_TICKS passes.
        if (respawned || unlisted > 0 && verifyRounds < LISTED_WAIT_TICKS) {
            // Counts start over for the next pass; unlisted glue is waited for, not placed again.
            respawned = false;
            lost = 0;
            unlisted = 0;
            return;
        } else if (unlisted > 0) {
            // Logs one example only, so a huge ship cannot flood the log.
            for (Entity glue : spawned)
                if (!GlueEntities.lost(glue)
                        && !glue.isRemoved()
                        && !GlueEntities.listed(level, glue)) {
                    SweepTasks.LOG.warn("Ship Glue: {} placed glue still not listed by the level after {} ticks, e.g. {}",
                            unlisted, verifyRounds, GlueEntities.describe(level, glue));
                    break;
                }
        }

        int blocks = scan.vessel().size();
        MutableComponent text = layout.existingUsed() > 0
                ? Msg.GLUED_EXISTING.text(Msg.num(blocks), Msg.num(placed - lost), Msg.num(layout.existingUsed()))
                : Msg.GLUED.text(Msg.num(blocks), Msg.num(placed - lost));
        if (!replaced.isEmpty())
            text.append(Msg.REPLACED.text(Msg.num(replaced.size())));
        if (layout.pieces() > 1)
            text.append(Msg.PIECES.text(Msg.num(layout.pieces() - 1)));
        if (lost > 0)
            text.append(Msg.GLUE_REFUSED.text(Msg.num(lost)));
        if (unlisted > 0)
            text.append(Msg.GLUE_LOADING.text(Msg.num(unlisted)));
        Msg.send(player, text);
        stage = Stage.DONE;
    }

    private void consumeGlue() {
        // Nothing is used up in creative or from an empty stack; damageable items lose durability,
        // others shrink by one.
        if (!ShipGlueConfig.CONSUME_GLUE.get() || stack.isEmpty() || player.getAbilities().instabuild)
            return;
        if (stack.isDamageableItem())
            stack.hurtAndBreak(1, level, player, item -> {
            });
        else
            stack.shrink(1);
    }

    private void stepRemove(Budget budget) {
        ShardedLongSet vessel = scan.vessel();
        while (checked < toCheck.size()) {
            if (budget.expiredNow())
                return;
            Entity glue = toCheck.get(checked++);
            // An entity may already be gone since the list was taken several ticks ago.
            if (glue.isRemoved())
                continue;
            int[] cells = GlueEntities.cells(glue.getBoundingBox());
            // The cheap bounds test runs first; the cell-by-cell walk only runs for boxes
            // overlapping the bounds.
            if (intersectsStructure(cells) && touches(cells, vessel)) {
                glue.discard();
                removed++;
            }
        }
        if (removed > 0)
            GlueEntities.playSound(level, player, "block.slime_block.break", SoundSource.PLAYERS, 0.8F, 1.2F);
        // Finding no glue gets its own message.
        if (removed == 0) {
            finish(Msg.NO_GLUE, Msg.num(vessel.size()));
        } else {
            finish(Msg.REMOVED, Msg.num(removed), Msg.num(vessel.size()));
        }
    }

    private static boolean touches(int[] box, ShardedLongSet vessel) {
        for (int y = box[1]; y <= box[4]; y++)
            for (int x = box[0]; x <= box[3]; x++)
                for (int z = box[2]; z <= box[5]; z++)
                    if (vessel.contains(PosKey.pack(x, y, z)))
                        return true;
        return false;
    }
}
