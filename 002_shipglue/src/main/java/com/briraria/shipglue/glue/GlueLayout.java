package com.briraria.shipglue.glue;

import com.briraria.shipglue.ShipGlueConfig;
import com.briraria.shipglue.ship.Neighbours;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Plans glue boxes that bind a set of blocks into one connected body.
 *
 * <p>First, boxes are grown from every block not yet inside glue, one face-slab at a time, as long
 * as each new slab holds at least one of our blocks and nothing but air otherwise, up to
 * {@code maxGlueEdge} per axis. Then neighbouring blocks that still belong to different parts are
 * joined with a small box spanning both, if that box covers nothing foreign.</p>
 */
public final class GlueLayout {

    private static final Direction[] DIRECTIONS = Direction.values();

    private GlueLayout() {}

    /**
     * rejectedLinks counts bridges skipped because they would have covered foreign blocks.
     */
    public record Result(List<AABB> boxes, boolean overBudget, int rejectedLinks) {
        public Result(List<AABB> boxes, boolean overBudget) {
            this(boxes, overBudget, 0);
        }
    }

    /**
     * @param blocks every block that must end up inside, or connected by, glue
     * @param existingGlue world-space boxes already spawned, which count as connectivity for free
     */
    public static Result plan(BlockGetter level, Set<BlockPos> blocks, List<AABB> existingGlue) {
        int maxEdge = ShipGlueConfig.MAX_GLUE_EDGE.get();
        int maxEntities = ShipGlueConfig.MAX_GLUE_ENTITIES.get();

        // Sorted by Y, then X, then Z, so planning is deterministic and boxes grow from the lowest
        // blocks upward.
        List<BlockPos> order = new ArrayList<>(blocks);
        order.sort(Comparator
            .comparingInt(Vec3i::getY)
            .thenComparingInt(Vec3i::getX)
            .thenComparingInt(Vec3i::getZ));

        // Maps each block to its union-find node; the index is only valid for this ordering.
        Map<BlockPos, Integer> index = new HashMap<>();
        for (int i = 0; i < order.size(); i++) {
            index.put(order.get(i), i);
        }
        UnionFind parts = new UnionFind(order.size());
        Set<BlockPos> covered = new HashSet<>();

        // Blocks already inside existing glue are covered, and all blocks sharing one existing box
        // are already held together.
        for (AABB aabb : existingGlue) {
            // The first block found inside the box anchors it; every later one is joined to that
            // anchor.
            int anchor = -1;
            for (BlockPos block : order) {
                // Block centres are tested, so a box that only touches a block's face does not
                // count.
                if (!aabb.contains(Vec3.atCenterOf(block))) continue;
                covered.add(block);
                int node = index.get(block);
                if (anchor < 0) {
                    anchor = node;
                } else {
                    parts.union(anchor, node);
                }
            }
        }

        List<AABB> boxes = new ArrayList<>();

        for (BlockPos seed : order) {
            // A block already inside a box is never a seed, so boxes never start inside one
            // another.
            if (covered.contains(seed)) continue;

            // --- growth: start from a single block and push out whichever faces stay usable
            int[] min = {seed.getX(), seed.getY(), seed.getZ()};
            int[] max = {seed.getX(), seed.getY(), seed.getZ()};

            // Repeats full passes over all six directions until no face can move; a growth on one
            // side may unblock another.
            boolean grew = true;
            while (grew) {
                grew = false;
                for (Direction dir : DIRECTIONS) {
                    int axis = axisIndex(dir);
                    // Edge length counts inclusive cells, e.g. min 4 and max 19 is 16 blocks,
                    // already at the default cap.
                    if (max[axis] - min[axis] + 1 >= maxEdge) {
                        continue;
                    }
                    boolean positive = dir.getAxisDirection() == Direction.AxisDirection.POSITIVE;
                    int face = positive ? max[axis] + 1 : min[axis] - 1;

                    if (slabIsUsable(level, blocks, min, max, axis, face)) {
                        if (positive) {
                            max[axis] = face;
                        } else {
                            min[axis] = face;
                        }
                        grew = true;
                    }
                }
            }

            // --- mark every block inside the new box as covered and join them into one part
            int first = -1;
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int x = min[0]; x <= max[0]; x++) {
                for (int y = min[1]; y <= max[1]; y++) {
                    for (int z = min[2]; z <= max[2]; z++) {
                        cursor.set(x, y, z);
                        // The MutableBlockPos cursor can look up maps keyed by BlockPos, but must
                        // be made immutable before it is stored.
                        Integer node = index.get(cursor);
                        if (node == null) continue;
                        covered.add(cursor.immutable());
                        if (first < 0) {
                            first = node;
                        } else {
                            parts.union(first, node);
                        }
                    }
                }
            }

            boxes.add(span(min, max));

            // Checked after each add, so an over-budget result holds one box more than the limit.
            if (boxes.size() > maxEntities) {
                return new Result(boxes, true);
            }
        }

        // --- bridge: link neighbouring blocks that are still in separate parts
        int[][] offsets = Neighbours.connectivityOneWay();
        int rejected = 0;
        for (BlockPos pos : order) {
            int a = index.get(pos);
            for (int[] offset : offsets) {
                BlockPos other = pos.offset(offset[0], offset[1], offset[2]);
                Integer b = index.get(other);
                // Skips neighbours outside the set and pairs already joined, directly or through
                // earlier boxes.
                if (b == null || parts.connected(a, b)) continue;
                // lo and hi span both blocks, so a diagonal neighbour gives up to a 2x2x2 box.
                int[] lo = {Math.min(pos.getX(), other.getX()), Math.min(pos.getY(), other.getY()),
                    Math.min(pos.getZ(), other.getZ())};
                int[] hi = {Math.max(pos.getX(), other.getX()), Math.max(pos.getY(), other.getY()),
                    Math.max(pos.getZ(), other.getZ())};
                // A diagonal box also covers corner cells between the two blocks; any non-air cell
                // there that is not ours blocks the link.
                if (!boxIsClean(level, blocks, lo, hi)) {
                    // The box would cover a foreign block.
                    rejected++;
                    continue;
                }
                parts.union(a, b);
                boxes.add(span(lo, hi));
                if (boxes.size() > maxEntities) {
                    return new Result(boxes, true);
                }
            }
        }

        return new Result(boxes, false, rejected);
    }

    /**
     * Whether the box may grow onto the slab at {@code face} along {@code axis}: the slab must hold
     * at least one of our blocks and nothing else but air.
     */
    private static boolean slabIsUsable(BlockGetter level, Set<BlockPos> blocks, int[] min, int[] max, int axis, int face) {
        int[] lo = {min[0], min[1], min[2]};
        int[] hi = {max[0], max[1], max[2]};
        lo[axis] = face;
        hi[axis] = face;
        boolean hasOurs = false;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = lo[0]; x <= hi[0]; x++) {
            for (int y = lo[1]; y <= hi[1]; y++) {
                for (int z = lo[2]; z <= hi[2]; z++) {
                    cursor.set(x, y, z);
                    if (blocks.contains(cursor)) {
                        hasOurs = true;
                    } else if (!level.getBlockState(cursor).isAir()) {
                        return false;
                    }
                }
            }
        }
        // An all-air slab returns false, so boxes never grow into empty space.
        return hasOurs;
    }

    /** @return false if the box holds anything that is neither one of our blocks nor air */
    private static boolean boxIsClean(BlockGetter level, Set<BlockPos> blocks, int[] lo, int[] hi) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = lo[0]; x <= hi[0]; x++) {
            for (int y = lo[1]; y <= hi[1]; y++) {
                for (int z = lo[2]; z <= hi[2]; z++) {
                    cursor.set(x, y, z);
                    if (!blocks.contains(cursor) && !level.getBlockState(cursor).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static int axisIndex(Direction dir) {
        return switch (dir.getAxis()) {
            case X -> 0;
            case Y -> 1;
            default -> 2;
        };
    }

    /**
     * Block coordinates are inclusive, so +1 reaches the far faces, e.g. min 0 and max 15 spans
     * 0.0 to 16.0.
     */
    public static AABB span(int[] min, int[] max) {
        return new AABB(min[0], min[1], min[2], max[0] + 1.0, max[1] + 1.0, max[2] + 1.0);
    }

    /**
     * Union-find over block indices tracking which blocks are already joined by glue.
     */
    private static final class UnionFind {
        private final int[] parent;
        private final int[] rank;

        UnionFind(int size) {
            parent = new int[size];
            rank = new int[size];
            for (int i = 0; i < size; i++) {
                parent[i] = i;
            }
        }

        int find(int node) {
            while (parent[node] != node) {
                // path halving
                parent[node] = parent[parent[node]];
                node = parent[node];
            }
            return node;
        }

        boolean connected(int a, int b) {
            return find(a) == find(b);
        }

        void union(int a, int b) {
            int rootA = find(a);
            int rootB = find(b);
            if (rootA == rootB) {
                return;
            }
            // Union by rank keeps trees shallow; the higher-rank root stays the root, and ties
            // raise its rank.
            if (rank[rootA] < rank[rootB]) {
                parent[rootA] = rootB;
            } else if (rank[rootA] > rank[rootB]) {
                parent[rootB] = rootA;
            } else {
                parent[rootB] = rootA;
                rank[rootA]++;
            }
        }
    }
}
