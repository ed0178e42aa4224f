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
 * Turns a block set into the AABB list to spawn: blocks are grown into boxes, so a 5x1x5 floor can
 * be a single entity instead of 25.
 */
public final class GlueLayout {

   private GlueLayout() {
   }

   /** The boxes to spawn, whether the entity cap was exceeded, and how many neighbour links were rejected. */
   public record Result(List<AABB> boxes, boolean overBudget, int rejectedLinks) {
      public Result(List<AABB> boxes, boolean overBudget) {
         this(boxes, overBudget, 0);
      }
   }

   /**
    * @param existing boxes of glue entities already on the vessel; blocks inside them count as covered
    *     and as joined to each other.
    */
   public static Result plan(BlockGetter level, Set<BlockPos> blocks, List<AABB> existing) {
      int maxEdge = ShipGlueConfig.MAX_GLUE_EDGE.get();
      int max = ShipGlueConfig.MAX_GLUE_ENTITIES.get();

      // Sorting by y, then x, then z makes seed order and so the result deterministic; growth
      // starts from the lowest layer.
      List<BlockPos> blocksList = new java.util.ArrayList<>(blocks);
      blocksList.sort(Comparator.comparingInt(Vec3i::m_123342_)
            .thenComparingInt(Vec3i::m_123341_)
            .thenComparingInt(Vec3i::m_123343_));
      Map<BlockPos, Integer> idOf = new HashMap<>();
      for (int i = 0; i < blocksList.size(); i++) {
         idOf.put(blocksList.get(i), i);
      }
      // Groups of blocks already joined; later links are added only between different groups.
      UnionFind uf = new UnionFind(blocksList.size());

      java.util.Set<BlockPos> covered = new HashSet<>();
      for (AABB box : existing) {
         int anchor = -1;
         for (BlockPos pos : blocksList) {
            // Tested with the block centre, so a box that merely touches a block's face does not
            // cover it.
            if (!box.m_82390_(Vec3.m_82512_(pos))) {
               continue;
            }
            covered.add(pos);
            int id = idOf.get(pos);
            // Every block inside one existing box joins the first one found in that box.
            if (anchor < 0) {
               anchor = id;
            } else {
               uf.union(anchor, id);
            }
         }
      }

      List<AABB> boxes = new java.util.ArrayList<>();

      // Each uncovered block seeds a box; blocks swallowed by earlier boxes are skipped.
      for (BlockPos seed : blocksList) {
         if (covered.contains(seed)) {
            continue;
         }
         int[] lo = {seed.m_123341_(), seed.m_123342_(), seed.m_123343_()};
         int[] hi = {seed.m_123341_(), seed.m_123342_(), seed.m_123343_()};

         boolean grew = true;
         // Repeats until no direction can grow, so the box ends maximal under the slab rule.
         while (grew) {
            grew = false;
            for (Direction d : DIRECTIONS) {
               int axis = axisIndex(d);
               // An axis stops growing once its length reaches maxEdge; with maxEdge 4 an edge of
               // 4 cells is never extended.
               if (hi[axis] - lo[axis] + 1 >= maxEdge) {
                  continue;
               }
               boolean positive = d.m_122421_() == Direction.AxisDirection.POSITIVE;
               int slice = positive ? hi[axis] + 1 : lo[axis] - 1;
               if (slabIsUsable(level, blocks, lo, hi, axis, slice)) {
                  if (positive) {
                     hi[axis] = slice;
                  } else {
                     lo[axis] = slice;
                  }
                  grew = true;
               }
            }
         }

         int first = -1;
         BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
         for (int x = lo[0]; x <= hi[0]; x++) {
            for (int y = lo[1]; y <= hi[1]; y++) {
               for (int z = lo[2]; z <= hi[2]; z++) {
                  p.m_122178_(x, y, z);
                  Integer id = idOf.get(p);
                  if (id == null) {
                     continue;
                  }
                  // Copied because the mutable position is reused for every cell.
                  covered.add(p.m_7949_());
                  if (first < 0) {
                     first = id;
                  } else {
                     uf.union(first, id);
                  }
               }
            }
         }
         boxes.add(span(lo, hi));
         // Stops as soon as the count exceeds the cap; the partial list is returned with the flag
         // set.
         if (boxes.size() > max) {
            return new Result(boxes, true);
         }
      }

      // Neighbouring blocks that still sit in separate groups get a box spanning the pair, provided
      // every cell it claims is one of the blocks or air.
      int[][] joints = Neighbours.connectivityOneWay();
      int rejected = 0;
      for (BlockPos from : blocksList) {
         int fromId = idOf.get(from);
         for (int[] j : joints) {
            BlockPos to = from.m_7918_(j[0], j[1], j[2]);
            Integer toIdOpt = idOf.get(to);
            // Skips non-members and pairs already in one group, so each group pair gets at most
            // one link from this block.
            if (toIdOpt == null || uf.connected(fromId, toIdOpt)) {
               continue;
            }
            // Link spans the pair; a diagonal offset yields a box up to 2x2x2 whose extra cells
            // also have to pass the check.
            int[] jlo = {Math.min(from.m_123341_(), to.m_123341_()),
                  Math.min(from.m_123342_(), to.m_123342_()), Math.min(from.m_123343_(), to.m_123343_())};
            int[] jhi = {Math.max(from.m_123341_(), to.m_123341_()),
                  Math.max(from.m_123342_(), to.m_123342_()), Math.max(from.m_123343_(), to.m_123343_())};
            // A non-air cell outside the block set would be glued into the vessel.
            if (!boxIsClean(level, blocks, jlo, jhi)) {
               rejected++;
               continue;
            }
            uf.union(fromId, toIdOpt);
            boxes.add(span(jlo, jhi));
            if (boxes.size() > max) {
               return new Result(boxes, true);
            }
         }
      }
      return new Result(boxes, false, rejected);
   }

   /**
    * Can the slab one step outside the box be folded in whole? Every cell has to be either a block we
    * cap or clean air, and at least one cell has to be a block.
    */
   private static boolean slabIsUsable(BlockGetter level, Set<BlockPos> blocks, int[] lo, int[] hi, int axis,
         int slice) {
      // The slab is the box's cross-section moved to the single layer at slice.
      int[] slabLo = {lo[0], lo[1], lo[2]};
      int[] slabHi = {hi[0], hi[1], hi[2]};
      slabLo[axis] = slice;
      slabHi[axis] = slice;
      boolean touches = false;
      BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
      for (int x = slabLo[0]; x <= slabHi[0]; x++) {
         for (int y = slabLo[1]; y <= slabHi[1]; y++) {
            for (int z = slabLo[2]; z <= slabHi[2]; z++) {
               p.m_122178_(x, y, z);
               if (blocks.contains(p)) {
                  touches = true;
               } else if (!level.m_8055_(p).m_60795_()) {
                  return false;
               }
            }
         }
      }
      // An all-air slab is refused, so boxes never grow into empty space.
      return touches;
   }

   /**
    * Fixed direction order; with the sorted seeds it decides which way a box grows first.
    */
   private static final Direction[] DIRECTIONS = Direction.values();

   /**
    * Is every cell of a between-group link either one of these blocks or clean air? A terrain block
    * sitting inside the link would be claimed for the vessel by the glue.
    */
   private static boolean boxIsClean(BlockGetter level, Set<BlockPos> blocks, int[] lo, int[] hi) {
      BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
      for (int x = lo[0]; x <= hi[0]; x++) {
         for (int y = lo[1]; y <= hi[1]; y++) {
            for (int z = lo[2]; z <= hi[2]; z++) {
               p.m_122178_(x, y, z);
               if (!blocks.contains(p) && !level.m_8055_(p).m_60795_()) {
                  return false;
               }
            }
         }
      }
      return true;
   }

   private static int axisIndex(Direction d) {
      return switch (d.m_122434_()) {
         case X -> 0;
         case Y -> 1;
         default -> 2;
      };
   }

   /**
    * Inclusive cell coordinates to an AABB; lo {0,0,0}, hi {4,0,4} gives a 5x1x5 box.
    */
   public static AABB span(int[] lo, int[] hi) {
      return new AABB(lo[0], lo[1], lo[2], hi[0] + 1D, hi[1] + 1D, hi[2] + 1D);
   }

   private static final class UnionFind {
      private final int[] parent;
      private final int[] rank;

      UnionFind(int n) {
         parent = new int[n];
         rank = new int[n];
         for (int i = 0; i < n; i++) {
            parent[i] = i;
         }
      }

      /**
       * Path halving: each visited node is pointed at its grandparent while walking to the root.
       */
      int find(int x) {
         while (parent[x] != x) {
            parent[x] = parent[parent[x]];
            x = parent[x];
         }
         return x;
      }

      boolean connected(int a, int b) {
         return find(a) == find(b);
      }

      /**
       * Union by rank keeps the trees shallow; on equal rank a becomes the root.
       */
      void union(int a, int b) {
         int ra = find(a);
         int rb = find(b);
         if (ra == rb) {
            return;
         }
         if (rank[ra] < rank[rb]) {
            parent[ra] = rb;
         } else if (rank[ra] > rank[rb]) {
            parent[rb] = ra;
         } else {
            parent[rb] = ra;
            rank[ra]++;
         }
      }
   }
}
