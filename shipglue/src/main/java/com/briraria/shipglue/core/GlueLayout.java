package com.briraria.shipglue.core;

import com.briraria.shipglue.util.LongIntMap;
import com.briraria.shipglue.util.PosKey;
import com.briraria.shipglue.util.ShardedLongSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lays out glue boxes over a vessel in budgeted steps.
 *
 * Phase 0  sort      LSD radix sort of the vessel keys into YXZ order.
 * Phase 1  index     probe map from key to vessel slot; movers are marked.
 * Phase 2  fold      existing glue boxes within the trusted size cover their cells.
 * Phase 3  boxes     grow new boxes from every uncovered cell.
 * Phase 4  union     join neighbouring cells inside every glue box.
 * Phase 5  stitch    connectors between neighbouring cells of different pieces,
 *                    faces first, then edges when enabled.
 */
public final class GlueLayout {

    public enum Status {RUNNING, OK, TOO_MANY_BOXES }

    public static final int MAX_HORIZONTAL = 32;
    public static final int MAX_VERTICAL = 16;
    public static final int MAX_HONEY = 48;

    private static final int SORT = 0, INDEX = 1, FOLD = 2, BOXES = 3, UNION = 4, STITCH = 5, DONE = 6;

    private final BlockView view;
    private final int[] maxSide = new int[3];     // per axis (x, y, z): side limit
    private final int[] greedySide = new int[3];  // per axis: side limit while growing over uncovered cells
    private final int trustXZ;
    private final int trustY;
    private final boolean edges;
    private final boolean allowAir;
    private final int maxNewBoxes;
    private final int minY, maxY;
    private final int n;
    private long[] order, tmp;
    private long[] keys;
    private LongIntMap index;
    private boolean[] covered;     // effective (existing glue + placed boxes)
    private boolean[] mover;
    private int[] parent;          // disjoint set over vessel slots
    private final List<int[]> existing;
    private final List<int[]> placed = new ArrayList<>();
    private final List<int[]> joinBoxes = new ArrayList<>();   // boxes whose cells get joined
    private int existingUsed;

    private int phase = SORT;
    private Status status = Status.RUNNING;
    private int cursor;

    // SORT
    private int pass;
    private int[] counts;
    private int sortStage;       // 0 count, 1 scatter

    // BOXES
    private static final int CLEAN = 1, HAS_NEW = 2, HAS_OLD = 4;
    private int[] box;
    private int boxStage;        // 0 growth sweeps, 1 extension sweep, 2 mark
    private int boxDir;
    private boolean boxGrew;
    private int markY, markX;

    /**
     * The horizontal and vertical limits are capped at 32 and 16, and these same caps are used as
     * the trusted sizes for existing glue.
     */
    public GlueLayout(BlockView view, ShardedLongSet vessel, List<int[]> existingGlue, int maxSide, boolean edges,
                      boolean allowAir, int maxNewBoxes) {
        this(view, vessel, existingGlue, Math.min(maxSide, MAX_HORIZONTAL), Math.min(maxSide, MAX_VERTICAL),
                MAX_HORIZONTAL, MAX_VERTICAL, edges, allowAir, maxNewBoxes);
    }

    public GlueLayout(BlockView view, ShardedLongSet vessel, List<int[]> existingGlue, int maxSideXZ, int maxSideY,
                      int trustXZ, int trustY, boolean edges, boolean allowAir, int maxNewBoxes) {
        this.view = view;
        // Each side is kept at least 2 so that the greedy side, one less, stays at least 1.
        this.maxSide[0] = this.maxSide[2] = Math.max(2, maxSideXZ);   // x and z: horizontal plane
        this.maxSide[1] = Math.max(2, maxSideY);                      // y: vertical
        for (int a = 0; a < 3; a++) this.greedySide[a] = Math.max(1, this.maxSide[a] - 1);
        this.trustXZ = trustXZ;
        this.trustY = trustY;
        this.edges = edges;
        this.allowAir = allowAir;
        this.maxNewBoxes = maxNewBoxes;
        this.minY = view.minY();
        this.maxY = view.maxY();
        this.existing = existingGlue;
        long[] raw = vessel.toArray();
        this.n = raw.length;
        // The sign bit is flipped so that unsigned 16-bit digit extraction sorts signed keys in
        // ascending signed order; stepIndex flips it back before decoding.
        for (int i = 0; i < n; i++) raw[i] = PosKey.yxzOrder(raw[i]) ^ Long.MIN_VALUE;
        this.order = raw;
    }

    public Status status() { return status; }
    public boolean done() { return phase == DONE; }

    public int percent() {
        switch (phase) {
            case SORT: return 2 + 2 * pass;
            case INDEX: return 10 + (int) (10L * cursor / Math.max(1, n));
            case FOLD: return 20;
            case BOXES: return 22 + (int) (48L * cursor / Math.max(1, n));
            case UNION: return 70 + (int) (15L * cursor / Math.max(1, joinBoxes.size()));
            case STITCH: return 85 + 4 * pass + (int) (4L * cursor / Math.max(1, n));
            default: return 100;
        }
    }

    public List<int[]> newBoxes() { return placed; }
    public int existingUsed() { return existingUsed; }

    /** Connected piece count of the vessel after packing (set when the layout completes). */
    public int pieces() { return pieces; }

    public boolean step(Budget budget) {
        while (phase != DONE) {
            boolean advanced;
            switch (phase) {
                case SORT: advanced = stepSort(budget); break;
                case INDEX: advanced = stepIndex(budget); break;
                case FOLD: advanced = stepFold(budget); break;
                case BOXES: advanced = stepBoxes(budget); break;
                case UNION: advanced = stepUnion(budget); break;
                default: advanced = stepStitch(budget); break;
            }
            if (!advanced) return false;
        }
        return true;
    }

    private void next(int nextPhase) {
        phase = nextPhase;
        cursor = 0;
        pass = 0;
    }

    // SORT: LSD radix sort of the keys by (y, x, z), uniform passes skipped.
    private boolean stepSort(Budget b) {
        // counts holds one slot per 16-bit digit value plus one leading slot for the offset shift.
        if (tmp == null) { tmp = new long[n]; counts = new int[65537]; }
        while (pass < 4) {
            int shift = pass * 16;
            if (sortStage == 0) {
                while (cursor < n) {
                    if (b.expired()) return false;
                    // Counts are shifted up by one slot so that the prefix sum below turns
                    // counts[v] into the start offset of digit v.
                    counts[(int) ((order[cursor] >>> shift) & 0xFFFF) + 1]++;
                    cursor++;
                }
                boolean uniform = false;
                // A digit shared by every key cannot change the order, so the count pass is
                // dropped and the scatter is skipped for that pass.
                for (int v = 1; v <= 65536; v++) {
                    if (counts[v] == n) { uniform = true; break; }
                }
                if (uniform) {
                    Arrays.fill(counts, 0);
                    cursor = 0;
                    pass++;
                    continue;
                }
                for (int v = 1; v <= 65536; v++) counts[v] += counts[v - 1];
                sortStage = 1;
                cursor = 0;
            }
            while (cursor < n) {
                if (b.expired()) return false;
                long k = order[cursor];
                // The scatter is stable, which LSD radix sort needs so that the order set by lower
                // digits survives the higher passes.
                tmp[counts[(int) ((k >>> shift) & 0xFFFF)]++] = k;
                cursor++;
            }
            // After an even number of scatters the sorted data can sit in either array, so order
            // always names the latest result and tmp the spare.
            long[] t = order; order = tmp; tmp = t;
            Arrays.fill(counts, 0);
            sortStage = 0;
            cursor = 0;
            pass++;
        }
        // The final check sits after the last pass, so a budget that runs out here resumes with
        // pass equal to 4 and only does the setup below.
        if (b.expiredNow()) return false;
        tmp = null;
        counts = null;
        keys = order;
        order = null;
        index = new LongIntMap(n);
        covered = new boolean[n];
        mover = new boolean[n];
        parent = new int[n];
        next(INDEX);
        return true;
    }

    // INDEX: decode YXZ keys back to positions, fill the probe map.
    private boolean stepIndex(Budget b) {
        while (cursor < n) {
            if (b.expired()) return false;
            long k = PosKey.fromYxzOrder(keys[cursor] ^ Long.MIN_VALUE);
            keys[cursor] = k;
            index.put(k, cursor);
            parent[cursor] = cursor;
            if (view.kind(PosKey.x(k), PosKey.y(k), PosKey.z(k)) == Kinds.MOVER) {
                mover[cursor] = true;
                // Marking movers as covered keeps them out of new boxes, and slab rejects any slab
                // that holds one.
                covered[cursor] = true;   // movers never start a new box
            }
            cursor++;
        }
        next(FOLD);
        return true;
    }

    private int idx(int x, int y, int z) {
        return index.get(PosKey.pack(x, y, z));
    }

    // FOLD: existing glue boxes within the trusted size that hold vessel cells
    // (and no movers, unless they hold at most two cells) mark those cells
    // covered and take part in the union pass.
    private boolean stepFold(Budget b) {
        while (cursor < existing.size()) {
            if (b.expiredNow()) return false;
            int[] bx = existing.get(cursor);
            if (bx[3] - bx[0] + 1 > trustXZ || bx[5] - bx[2] + 1 > trustXZ || bx[4] - bx[1] + 1 > trustY) {
                cursor++;
                continue;
            }
            int mass = 0;
            boolean holds = false;
            for (int y = bx[1]; y <= bx[4]; y++) {
                for (int x = bx[0]; x <= bx[3]; x++) {
                    for (int z = bx[2]; z <= bx[5]; z++) {
                        int s = idx(x, y, z);
                        if (s >= 0) {
                            mass++;
                            holds |= mover[s];
                        }
                    }
                }
            }
            // A box that holds a mover is used only when it covers at most two vessel cells, which
            // lets small connectors around a mover survive.
            if (mass == 0 || (holds && mass > 2)) {
                cursor++;
                continue;
            }
            for (int y = bx[1]; y <= bx[4]; y++) {
                for (int x = bx[0]; x <= bx[3]; x++) {
                    for (int z = bx[2]; z <= bx[5]; z++) {
                        int s = idx(x, y, z);
                        if (s >= 0) covered[s] = true;
                    }
                }
            }
            existingUsed++;
            joinBoxes.add(bx);
            cursor++;
        }
        next(BOXES);
        return true;
    }

    // BOXES: grow a box from each uncovered cell in key order.
    private boolean stepBoxes(Budget b) {
        while (true) {
            if (box == null) {
                while (cursor < n && covered[cursor]) cursor++;
                if (cursor >= n) {
                    next(UNION);
                    return true;
                }
                long k = keys[cursor];
                int x = PosKey.x(k), y = PosKey.y(k), z = PosKey.z(k);
                box = new int[]{x, y, z, x, y, z};
                boxStage = 0;
                boxDir = 0;
                boxGrew = false;
            }
            if (!growStep(box, b)) return false;
            placed.add(box);
            joinBoxes.add(box);
            box = null;
            // The check runs after the add, so the status is set once the count reaches
            // maxNewBoxes plus one.
            if (placed.size() > maxNewBoxes) {
                status = Status.TOO_MANY_BOXES;
                phase = DONE;
                return true;
            }
        }
    }

    // growth directions in axis order y, z, x, negative side first
    private static final int[] DIR_AXIS = {1, 1, 2, 2, 0, 0};
    private static final boolean[] DIR_POSITIVE = {false, true, false, true, false, true};

    private int ux, uy, uz;
    private boolean inBox;

    private boolean growStep(int[] b, Budget bg) {
        // stage 0: sweep all six directions, adding slabs that hold uncovered
        // cells, up to the greedy side, until a full sweep adds nothing
        while (boxStage == 0) {
            if (bg.expiredNow()) return false;
            int axis = DIR_AXIS[boxDir];
            // Growth over uncovered cells stops one below the side limit, for example at 31 when
            // maxSide is 32, leaving one step for the extension sweep.
            if ((b[axis + 3] - b[axis] + 1) < greedySide[axis]) {
                int flags = slab(b, boxDir);
                // A slab is added only if it is clean and brings at least one uncovered cell, so
                // growth never pushes into a slab of covered cells alone.
                if ((flags & CLEAN) != 0 && (flags & HAS_NEW) != 0) {
                    extend(b, boxDir);
                    boxGrew = true;
                }
            }
            if (++boxDir == 6) {
                boxDir = 0;
                // Stage 0 ends only after a complete six-direction sweep in which nothing was
                // added.
                if (!boxGrew) boxStage = 1;
                boxGrew = false;
            }
        }
        // stage 1: one sweep adding slabs that hold covered cells, bounded by
        // each axis's max side
        while (boxStage == 1) {
            if (bg.expiredNow()) return false;
            int axis = DIR_AXIS[boxDir];
            // This sweep may grow up to the full max side, and only over slabs that hold already
            // covered cells, so that the new box overlaps its neighbours.
            if ((b[axis + 3] - b[axis] + 1) < maxSide[axis]) {
                int flags = slab(b, boxDir);
                if ((flags & CLEAN) != 0 && (flags & HAS_OLD) != 0) extend(b, boxDir);
            }
            if (++boxDir == 6) {
                boxStage = 2;
                markY = b[1];
                markX = b[0];
            }
        }
        // markY and markX keep their values between calls, so marking resumes at the same column
        // after the budget runs out.
        while (markY <= b[4]) {
            while (markX <= b[3]) {
                if (bg.expiredNow()) return false;
                // one whole z column per budget check
                for (int z = b[2]; z <= b[5]; z++) {
                    int s = idx(markX, markY, z);
                    if (s >= 0) covered[s] = true;
                }
                markX++;
            }
            markY++;
            markX = b[0];
        }
        return true;
    }

    private static void extend(int[] b, int direction) {
        int axis = DIR_AXIS[direction];
        if (DIR_POSITIVE[direction]) b[axis + 3]++;
        else b[axis]--;
    }

    /**
     * Classifies the slab next to the box face in the given direction.
     * Returns 0 when the slab leaves the world height, holds a mover, or holds
     * a non-vessel cell that is not allowed air; otherwise CLEAN, plus HAS_NEW
     * for uncovered and HAS_OLD for covered vessel cells.
     */
    private int slab(int[] b, int direction) {
        int axis = DIR_AXIS[direction];
        int x0 = b[0], y0 = b[1], z0 = b[2], x1 = b[3], y1 = b[4], z1 = b[5];
        int at = DIR_POSITIVE[direction] ? b[axis + 3] + 1 : b[axis] - 1;
        if (axis == 0) { x0 = x1 = at; }
        else if (axis == 1) { y0 = y1 = at; }
        else { z0 = z1 = at; }
        // maxY is exclusive: a slab whose top reaches maxY is rejected.
        if (y0 < minY || y1 >= maxY) return 0;
        int flags = CLEAN;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    int s = idx(x, y, z);
                    if (s >= 0) {
                        if (mover[s]) return 0;
                        flags |= covered[s] ? HAS_OLD : HAS_NEW;
                    } else if (!allowAir || view.kind(x, y, z) != Kinds.AIR) {
                        return 0;
                    }
                }
            }
        }
        return flags;
    }

    // Disjoint set with path halving; the smaller slot becomes the root.
    private int find(int i) {
        while (parent[i] != i) {
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }

    private boolean union(int a, int c) {
        int ra = find(a), rc = find(c);
        if (ra == rc) return false;
        // The smaller slot always becomes the root, so roots do not depend on the order of the
        // unions.
        if (ra < rc) parent[rc] = ra;
        else parent[ra] = rc;
        return true;
    }

    // UNION: join neighbouring vessel cells that lie inside the same glue box.
    private boolean stepUnion(Budget b) {
        int[][] fwd = Neighbours.forwardJoins(edges);
        while (cursor < joinBoxes.size()) {
            int[] bx = joinBoxes.get(cursor);
            // ux, uy, uz and inBox keep their values between calls so that a box can be resumed
            // part way through its cells.
            if (!inBox) { ux = bx[0]; uy = bx[1]; uz = bx[2]; inBox = true; }
            while (uy <= bx[4]) {
                while (ux <= bx[3]) {
                    while (uz <= bx[5]) {
                        if (b.expired()) return false;
                        int i = idx(ux, uy, uz);
                        if (i >= 0) {
                            for (int[] d : fwd) {
                                int nx = ux + d[0], ny = uy + d[1], nz = uz + d[2];
                                // Forward joins never step into negative x, so only the upper x
                                // bound is checked while y and z are checked on both sides.
                                if (nx > bx[3] || ny < bx[1] || ny > bx[4] || nz < bx[2] || nz > bx[5]) continue;
                                int j = idx(nx, ny, nz);
                                if (j >= 0) union(i, j);
                            }
                        }
                        uz++;
                    }
                    ux++;
                    uz = bx[2];
                }
                uy++;
                ux = bx[0];
            }
            inBox = false;
            cursor++;
        }
        next(STITCH);
        return true;
    }

    // STITCH passes: faces first, then edges when edges are enabled. Both
    // passes check and extend the same disjoint set.
    /** Number of connected pieces of the vessel after packing and stitching. */
    private int pieces = 1;

    private boolean stepStitch(Budget b) {
        int passes = edges ? 2 : 1;
        while (pass < passes) {
            int[][] dirs = pass == 0 ? Neighbours.FORWARD_FACES : Neighbours.FORWARD_EDGES;
            while (cursor < n) {
                if (b.expired()) return false;
                long k = keys[cursor];
                int x = PosKey.x(k), y = PosKey.y(k), z = PosKey.z(k);
                for (int[] d : dirs) {
                    int nx = x + d[0], ny = y + d[1], nz = z + d[2];
                    int nb = idx(nx, ny, nz);
                    // A connector is placed only between cells whose pieces are still apart, so
                    // every new connector cuts the piece count by one.
                    if (nb >= 0 && find(cursor) != find(nb)) {
                        int[] c = new int[]{Math.min(x, nx), Math.min(y, ny), Math.min(z, nz),
                                Math.max(x, nx), Math.max(y, ny), Math.max(z, nz)};
                        // edge connectors also span non-vessel cells, which must be air
                        if (pass == 0 || clearForEdgeConnector(c)) {
                            placed.add(c);
                            for (int cy = c[1]; cy <= c[4]; cy++) {
                                for (int cx = c[0]; cx <= c[3]; cx++) {
                                    for (int cz = c[2]; cz <= c[5]; cz++) {
                                        int q = idx(cx, cy, cz);
                                        // Every vessel cell inside the connector is joined to the
                                        // current cell, not just the neighbour cell.
                                        if (q >= 0) union(cursor, q);
                                    }
                                }
                            }
                            if (placed.size() > maxNewBoxes) {
                                status = Status.TOO_MANY_BOXES;
                                phase = DONE;
                                return true;
                            }
                        }
                    }
                }
                cursor++;
            }
            cursor = 0;
            pass++;
        }
        int roots = 0;
        // After stitching, each remaining root stands for one connected piece.
        for (int i = 0; i < n; i++) if (parent[i] == i) roots++;
        pieces = roots;
        status = Status.OK;
        phase = DONE;
        // The working arrays are released once the count is done; pieces and placed stay readable.
        index = null;
        covered = null;
        parent = null;
        keys = null;
        return true;
    }

    /** Every non-vessel cell inside the connector must be air. */
    private boolean clearForEdgeConnector(int[] c) {
        for (int y = c[1]; y <= c[4]; y++)
            for (int x = c[0]; x <= c[3]; x++)
                for (int z = c[2]; z <= c[5]; z++)
                    if (idx(x, y, z) < 0 && view.kind(x, y, z) != Kinds.AIR) return false;
        return true;
    }
}
