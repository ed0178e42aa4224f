package com.briraria.shipglue.ship;

import com.briraria.shipglue.ShipGlue;
import com.briraria.shipglue.ShipGlueConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Turns a clicked block into the set of positions making up a whole ship:
 * a flood fill over the connectivity neighbourhood through built blocks,
 * plus enclosed terrain pockets as cargo when enabled.
 *
 * <p>Blocks tagged {@code natural} (and fluids, if configured) are terrain and
 * never part of the hull. Blocks tagged {@code natural_stone} count as built
 * only when their connected stone body is small; a body larger than the ship
 * limit is treated as planet stone.
 */
public final class ShipScanner {
    private ShipScanner() {}

    private static final Direction[] FACES = Direction.values();

    public static ScanResult scan(BlockGetter level, BlockPos seed) {
        int maxShip = ShipGlueConfig.MAX_SHIP_BLOCKS.get();
        int maxNatural = ShipGlueConfig.MAX_NATURAL_POCKET.get();
        int padding = ShipGlueConfig.HULL_PADDING.get();
        boolean includeCargo = ShipGlueConfig.INCLUDE_CARGO.get();
        Classifier classifier = new Classifier(level, maxShip);

        // The seed may be anything the player clicked. If the clicked block is
        // not built but sits next to something built, rebase onto that.
        BlockState seedState = level.m_8055_(seed);
        // An air click fails at once, before any classification or neighbour search.
        if (seedState.m_60795_()) return ScanResult.failure(ScanResult.Status.EMPTY);
        int[][] offsets = Neighbours.connectivity();
        BlockPos root = seed.m_7949_();
        // Any block the player clicked is accepted as a starting point; a terrain or natural-stone
        // click rebases to the first built neighbour in connectivity order.
        if (!classifier.isBuilt(seed, seedState)) {
            root = null;
            for (int[] off : offsets) {
                BlockPos neighbour = seed.m_7918_(off[0], off[1], off[2]);
                if (classifier.isBuilt(neighbour, level.m_8055_(neighbour))) {
                    root = neighbour.m_7949_();
                    break;
                }
            }
            if (root == null) {
                // Nothing built immediately around the click: not a ship.
                return ScanResult.failure(ScanResult.Status.TERRAIN);
            }
        }

        Set<BlockPos> hull = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        hull.add(root);
        queue.add(root);

        int minX = root.m_123341_(), minY = root.m_123342_(), minZ = root.m_123343_();
        int maxX = minX, maxY = minY, maxZ = minZ;

        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            // The box covers only hull blocks, never cargo, so padding is measured from the hull
            // alone.
            minX = Math.min(minX, pos.m_123341_()); minY = Math.min(minY, pos.m_123342_());
            minZ = Math.min(minZ, pos.m_123343_()); maxX = Math.max(maxX, pos.m_123341_());
            maxY = Math.max(maxY, pos.m_123342_()); maxZ = Math.max(maxZ, pos.m_123343_());

            for (int[] off : offsets) {
                BlockPos next = pos.m_7918_(off[0], off[1], off[2]);
                if (hull.contains(next)) continue;
                if (!classifier.isBuilt(next, level.m_8055_(next))) continue;
                // Checked only when a new built neighbour is found, so a hull of exactly maxShip
                // blocks succeeds and the first block beyond it fails the whole scan.
                if (hull.size() >= maxShip) return ScanResult.failure(ScanResult.Status.TOO_LARGE);
                BlockPos immutable = next.m_7949_();
                hull.add(immutable);
                queue.add(immutable);
            }
        }

        // Carry-along cargo. Contained means the pocket stays inside the hull
        // box grown by HULL_PADDING.
        BoundingBox containBox = new BoundingBox(
                minX - padding, minY - padding, minZ - padding,
                maxX + padding, maxY + padding, maxZ + padding);

        Set<BlockPos> cargo = new HashSet<>();
        int rejected = 0;
        if (includeCargo) {
            Set<BlockPos> pocketSeen = new HashSet<>();
            // Total pocket work is bounded too.
            int budget = Math.max(maxNatural * 4, maxNatural);
            for (BlockPos hullPos : hull) {
                for (int[] off : offsets) {
                    BlockPos start = hullPos.m_7918_(off[0], off[1], off[2]);
                    // pocketSeen is shared across starts, so each pocket is filled at most once
                    // even when many hull blocks touch it.
                    if (pocketSeen.contains(start) || hull.contains(start)) continue;
                    if (!isTerrain(level.m_8055_(start))) continue;
                    // Pockets adjacent to the hull are still skipped once the budget is spent, so
                    // cargo can be partial on large ships; the budget never aborts the scan.
                    if (budget <= 0) continue;

                    List<BlockPos> pocket = new ArrayList<>();
                    boolean abort = fillPocket(level, start.m_7949_(), containBox, maxNatural, pocket, pocketSeen);
                    // Aborted pockets are charged too, since their fill work was done.
                    budget -= pocket.size();
                    if (abort) {
                        rejected += pocket.size();
                        continue; // leaves the box or exceeds the pocket limit
                    }
                    // Several pockets may each fit alone, so the running total
                    // is checked against the ship limit.
                    if (cargo.size() + pocket.size() + hull.size() > maxShip) {
                        rejected += pocket.size();
                        continue;
                    }
                    cargo.addAll(pocket);
                }
            }
        }

        Set<BlockPos> positions = new HashSet<>(hull);
        positions.addAll(cargo);
        // The cargo check above keeps the total within maxShip, so this rejects only if that
        // invariant is broken.
        if (positions.size() > maxShip) return ScanResult.failure(ScanResult.Status.TOO_LARGE);

        return new ScanResult(ScanResult.Status.OK, positions, hull.size(), cargo.size(), rejected);
    }

    /**
     * Flood fill the connected pocket behind one terrain block. Returns true
     * when the pocket leaves {@code box} or exceeds {@code cap} — either way it
     * is not provably enclosed.
     */
    private static boolean fillPocket(BlockGetter level, BlockPos start, BoundingBox box,
                                      int cap, List<BlockPos> out, Set<BlockPos> seen) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            // Checked before the block is added, so a pocket that leaves the box reports only the
            // blocks gathered up to that point.
            if (!box.m_71051_(pos)) return true;
            out.add(pos);
            // Returning here leaves queued blocks marked as seen, so no later start inside this
            // pocket re-explores it.
            if (out.size() > cap) return true;
            // Pockets grow through shared faces only, so terrain touching only at an edge or
            // corner does not join the pocket.
            for (Direction d : FACES) {
                // Six-way growth, independent of the hull connectivity.
                BlockPos next = pos.m_121945_(d);
                if (seen.contains(next)) continue;
                if (!isTerrain(level.m_8055_(next))) continue;
                BlockPos immutable = next.m_7949_();
                seen.add(immutable);
                queue.add(immutable);
            }
        }
        return false;
    }

    private enum Kind { AIR, BUILT, TERRAIN, STONE }

    private static Kind kind(BlockState state) {
        if (state.m_60795_()) return Kind.AIR;
        // This runs before the tag checks, so with the setting on a fluid is terrain whatever its
        // tags.
        if (ShipGlueConfig.FLUIDS_ARE_NATURAL.get() && state.m_60734_() instanceof LiquidBlock) {
            return Kind.TERRAIN;
        }
        // The natural tag wins over natural_stone when a block carries both.
        if (state.m_204336_(ShipGlue.NATURAL)) return Kind.TERRAIN;
        if (state.m_204336_(ShipGlue.NATURAL_STONE)) return Kind.STONE;
        return Kind.BUILT;
    }

    /** Whether the state counts as natural terrain. */
    public static boolean isTerrain(BlockState state) {
        return kind(state) == Kind.TERRAIN;
    }

    /** Connectivity classification, with stone-body verdicts memoised per classifier. */
    private static final class Classifier {
        private final BlockGetter level;
        private final int stoneBudget;
        private final Map<BlockPos, Boolean> stoneVerdicts = new HashMap<>();

        Classifier(BlockGetter level, int stoneBudget) {
            this.level = level;
            this.stoneBudget = stoneBudget;
        }

        boolean isBuilt(BlockPos pos, BlockState state) {
            Kind kind = ShipScanner.kind(state);
            if (kind == Kind.BUILT) return true;
            // Air and terrain are never built.
            if (kind != Kind.STONE) return false;
            return stoneIsBuilt(pos);
        }

        /**
         * A stone block is built when its face-connected stone body stays
         * within {@code stoneBudget} blocks; a larger body is natural stone.
         * The verdict is cached for every block visited.
         */
        private boolean stoneIsBuilt(BlockPos pos) {
            Boolean cached = stoneVerdicts.get(pos);
            if (cached != null) return cached;

            Set<BlockPos> body = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            BlockPos root = pos.m_7949_();
            body.add(root);
            queue.add(root);

            int enclosedBlocks = 0;
            boolean tooLarge = false;
            while (!queue.isEmpty()) {
                BlockPos current = queue.poll();
                enclosedBlocks++;
                // The count is taken as each block is dequeued, so the fill stops one block past
                // the budget; e.g. with a budget of 500 a body of exactly 500 stones is built and
                // one of 501 is natural.
                if (enclosedBlocks > stoneBudget) {
                    tooLarge = true; // a large stone body: treat as natural
                    break;
                }
                for (Direction dir : FACES) {
                    BlockPos next = current.m_121945_(dir);
                    if (body.contains(next)) continue;
                    // Only stone extends the body; a built block between two stone regions keeps
                    // them separate bodies.
                    if (ShipScanner.kind(level.m_8055_(next)) != Kind.STONE) continue;
                    BlockPos immutable = next.m_7949_();
                    body.add(immutable);
                    queue.add(immutable);
                }
            }

            boolean verdict = !tooLarge;
            // Every queued block shares the verdict, including ones never dequeued before the
            // break, so later lookups anywhere in the body hit the cache instead of refilling.
            for (BlockPos stone : body) stoneVerdicts.put(stone, verdict);
            return verdict;
        }
    }
}
