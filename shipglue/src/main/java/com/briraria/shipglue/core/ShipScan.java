package com.briraria.shipglue.core;

import com.briraria.shipglue.util.BucketQueue;
import com.briraria.shipglue.util.LongQueue;
import com.briraria.shipglue.util.LongSet;
import com.briraria.shipglue.util.PosKey;
import com.briraria.shipglue.util.ShardedLongSet;

/** Stateful scanner for one ship candidate. */
public final class ShipScan {

    /** Current state or terminal scan result. */
    public enum Status { RUNNING, OK, NOT_SOLID, UNMOVABLE, TERRAIN, TOO_BIG, UNLOADED }

    // Minimum cap for a natural-region probe; larger ships allow a quarter of their capacity.
    static final int NATURAL_LIMIT = 262_144;

    // A log region needs at least one leaf face per this many exposed faces to be checked as a tree.
    static final int TREE_LEAF_SHARE = 12;

    // Maximum number of blocks below a log region sampled for soil.
    private static final int TREE_SOIL_CHECKS = 8;

    // Bedrock within this many layers above the world floor grounds any probe.
    private static final int BEDROCK_LAYERS = 8;

    private static final int FAR = 1023;
    /**
     * Priorities run 0..PRIORITIES-1: depth is clamped to 0..383 and the distance term adds
     * 0..FAR, so the largest value is 383 + FAR, one below 385 + FAR.
     */
    private static final int PRIORITIES = 385 + FAR;

    // Scanner phase.
    private static final int HULL = 0, REGIONS = 1, SEED = 2, MASSES = 3, POCKETS = 4, DONE = 5;

    // Region absorb target.
    private static final int TO_VESSEL = 0, TO_GROUND = 1, TO_REGION = 2;

    private final BlockView view;
    private final ScanSettings settings;
    private final int minY;
    private final int maxY;
    private final int probeLimit;
    private final int naturalLimit;

    private final ShardedLongSet vessel = new ShardedLongSet();
    private final LongQueue queue = new LongQueue();

    // Soft cover blocks next to the hull, later checked as enclosed pockets.
    private final LongSet coverSeeds = new LongSet(256);
    // Natural seeds waiting for a region probe.
    private final LongQueue pending = new LongQueue();
    private final LongSet pendingSeen = new LongSet(256);
    // Decision-delayed natural-region seeds.
    private final LongQueue held = new LongQueue();
    private final LongSet heldSeen = new LongSet(64);
    // Decided terrain shared across natural regions.
    private final ShardedLongSet ground = new ShardedLongSet();
    // Bounded non-ground natural regions.
    private final ShardedLongSet bounded = new ShardedLongSet();
    // Natural regions whose region probe reached ground.
    private final ShardedLongSet grounded = new ShardedLongSet();

    private int phase = HULL;
    private Status status = Status.RUNNING;

    private int minX, boxMinY, minZ, maxX, boxMaxY, maxZ;
    private int naturalKept;
    private int naturalLeft;

    private Probe probe;
    private long seedKey = Long.MIN_VALUE;

    // Shared pause buffer; absorbTarget selects the destination.
    private long[] absorb;
    private int absorbIndex;

    private int absorbTarget;

    // Blocks of rejected pockets, remembered across the whole scan.
    private final LongSet pocketRejected = new LongSet(256);

    // Active pocket scan.
    private long[] seeds;

    private int seedIndex;

    private LongSet pocket;

    private LongQueue pocketQueue;

    private boolean pocketBad;

    private int hMinX, hMinY, hMinZ, hMaxX, hMaxZ;
    private int coverKept;

    public ShipScan(BlockView view, ScanSettings settings, int x, int y, int z) {
        this.view = view;
        this.settings = settings;
        this.minY = view.minY();
        this.maxY = view.maxY();
        // One above maxBlocks so the origin probe can exceed the limit and be reported as too big;
        // MAX_VALUE is left as is to avoid overflow.
        this.probeLimit = settings.maxBlocks == Integer.MAX_VALUE ? Integer.MAX_VALUE : settings.maxBlocks + 1;
        // The natural cap is at least NATURAL_LIMIT or a quarter of maxBlocks, but never above
        // probeLimit; e.g. maxBlocks 2,000,000 gives 500,000.
        this.naturalLimit = Math.min(probeLimit, Math.max(NATURAL_LIMIT, settings.maxBlocks / 4));
        minX = maxX = x;
        boxMinY = boxMaxY = y;
        minZ = maxZ = z;
        long seed = PosKey.pack(x, y, z);
        int kind = view.kind(x, y, z);
        // The seed's own kind decides the early result: unloaded, unmovable and non-solid seeds
        // end the scan before any step.
        if (kind == Kinds.UNLOADED) {
            finish(Status.UNLOADED);
        } else if (kind == Kinds.ANCHOR) {
            finish(Status.UNMOVABLE);
        } else if (kind == Kinds.AIR || Kinds.isSoft(kind)) {
            finish(Status.NOT_SOLID);
        } else if (!Kinds.isSolid(kind) || !settings.detectTerrain || tracked(seed)) {
            // Non-terrain or player-placed seeds join the vessel directly.
            addVessel(seed);
        } else {
            // A natural seed is remembered so it gets probeLimit and, when grounded, a mass probe
            // of its own.
            seedKey = seed;
            pending.add(seed);
            pendingSeen.add(seed);
            phase = REGIONS;
        }
    }

    public Status status() { return status; }
    public boolean done() { return phase == DONE; }
    public int found() { return vessel.size(); }
    public ShardedLongSet vessel() { return vessel; }
    public int coverKept() { return coverKept; }
    public int naturalKept() { return naturalKept; }
    public int naturalLeft() { return naturalLeft; }
    public int minX() { return minX; }
    public int minY() { return boxMinY; }
    public int minZ() { return minZ; }
    public int maxX() { return maxX; }
    public int maxY() { return boxMaxY; }
    public int maxZ() { return maxZ; }

    /** Advances the scan within the budget; returns false when the budget runs out first. */
    public boolean step(Budget budget) {
        while (phase != DONE) {
            // A pending absorb always finishes before any phase step, so later probes see the
            // updated vessel, ground and grounded sets.
            if (absorb != null) {
                if (!stepAbsorb(budget)) return false;
                continue;
            }
            boolean progressed = switch (phase) {
                case HULL -> stepHull(budget);
                case REGIONS -> stepRegions(budget);
                case SEED -> stepSeed(budget);
                case MASSES -> stepMasses(budget);
                default -> stepPockets(budget);
            };
            if (!progressed) return false;
        }
        return true;
    }

    private void finish(Status s) {
        status = s;
        phase = DONE;
        probe = null;
        absorb = null;
    }

    private boolean tracked(long key) {
        return settings.usePlacedTracking
                && view.placedByPlayer(PosKey.x(key), PosKey.y(key), PosKey.z(key));
    }

    private int kindAt(long key) {
        return view.kind(PosKey.x(key), PosKey.y(key), PosKey.z(key));
    }

    private void addVessel(long key) {
        if (!vessel.add(key)) return;
        queue.add(key);
        int x = PosKey.x(key), y = PosKey.y(key), z = PosKey.z(key);
        if (x < minX) minX = x;
        if (x > maxX) maxX = x;
        if (y < boxMinY) boxMinY = y;
        if (y > boxMaxY) boxMaxY = y;
        if (z < minZ) minZ = z;
        if (z > maxZ) maxZ = z;
    }

    /** Follows connectivity while checking the kind of every newly read block. */
    private boolean stepHull(Budget budget) {
        int[][] dirs = Neighbours.joins(settings.diagonal);
        while (!queue.isEmpty()) {
            if (budget.expired()) return false;
            long p = queue.poll();
            int px = PosKey.x(p), py = PosKey.y(p), pz = PosKey.z(p);
            for (int[] d : dirs) {
                int y = py + d[1];
                if (y < minY || y >= maxY) continue;
                int x = px + d[0], z = pz + d[2];
                long k = PosKey.pack(x, y, z);
                if (vessel.contains(k)) continue;
                int kind = view.kind(x, y, z);
                switch (kind) {
                    case Kinds.AIR, Kinds.ANCHOR -> { /* leave */ }
                    case Kinds.BUILT, Kinds.MOVER -> addVessel(k);
                    case Kinds.COVER, Kinds.LEAVES, Kinds.FLUID -> {
                        if (settings.includeCover) coverSeeds.add(k);
                    }
                    case Kinds.UNLOADED -> { finish(Status.UNLOADED); return true; }
                    default -> naturalNeighbour(k);
                }
                // Checked after every neighbour so the scan stops as soon as the vessel passes
                // maxBlocks.
                if (vessel.size() > settings.maxBlocks) { finish(Status.TOO_BIG); return true; }
            }
        }
        // Region probes run only after the hull queue drains, so each probe sees the complete
        // vessel.
        phase = pending.isEmpty() ? afterRegions() : REGIONS;
        return true;
    }

    private void naturalNeighbour(long k) {
        // Player-placed blocks, or any block when terrain detection is off, join directly.
        if (!settings.detectTerrain || tracked(k)) {
            addVessel(k);
        } else if (!ground.contains(k) && !heldSeen.contains(k)) {
            // Blocks of grounded regions wait for a mass probe; others queue for a region probe.
            if (grounded.contains(k)) hold(k);
            else if (pendingSeen.add(k)) pending.add(k);
        }
    }

    /** Queues a natural block for a mass probe. */
    private void hold(long k) {
        if (heldSeen.add(k)) held.add(k);
    }

    /** Decision-delayed seeds are judged only after the held list is complete. */
    private int afterRegions() {
        return held.isEmpty() ? startPockets() : MASSES;
    }

    /** Runs natural-region probes against the freshly completed vessel. */
    private boolean stepRegions(Budget budget) {
        if (probe == null) {
            while (!pending.isEmpty()) {
                long s = pending.poll();
                if (vessel.contains(s) || ground.contains(s) || heldSeen.contains(s)) continue;
                // The origin seed is probed even inside a grounded region.
                if (grounded.contains(s) && s != seedKey) {
                    hold(s);
                    continue;
                }
                probe = new Probe(s, Probe.REGION, 0, s == seedKey ? probeLimit : naturalLimit);
                break;
            }
            if (probe == null) {
                phase = afterRegions();
                return true;
            }
        }
        if (!probe.step(budget)) return false;
        Probe done = probe;
        probe = null;
        if (done.result == Probe.PART) {
            naturalKept += done.seen.size();
            startAbsorb(done.seen.toArray(), TO_VESSEL);
            // Absorbed natural blocks are queued by addVessel, so the hull pass expands from them
            // next.
            phase = HULL;
        } else if (done.seed == seedKey) {
            // The origin's region reached ground; judge the origin as a mass instead.
            startAbsorb(done.seen.toArray(), TO_REGION);
            // The origin's region is marked grounded first, so this mass probe stops when it
            // reaches other grounded regions only through the ground set.
            probe = new Probe(seedKey, Probe.MASS, kindAt(seedKey), naturalLimit);
            phase = SEED;
        } else {
            // The region reached ground; its seed waits for a mass probe.
            hold(done.seed);
            startAbsorb(done.seen.toArray(), TO_REGION);
        }
        return true;
    }

    /** Judges the origin seed's mass after its region reached ground. */
    private boolean stepSeed(Budget budget) {
        if (!probe.step(budget)) return false;
        Probe done = probe;
        probe = null;
        if (done.result == Probe.PART) {
            naturalKept += done.seen.size();
            startAbsorb(done.seen.toArray(), TO_VESSEL);
            phase = HULL;
        } else {
            // An unloaded decision keeps its reason: the answer may exist once the chunk loads.
            finish(done.undecided() ? Status.UNLOADED : Status.TERRAIN);
        }
        return true;
    }

    private boolean stepMasses(Budget budget) {
        if (probe == null) {
            while (!held.isEmpty()) {
                long s = held.poll();
                if (vessel.contains(s) || ground.contains(s)) continue;
                int kind = kindAt(s);
                if (Kinds.isSolid(kind)) {
                    probe = new Probe(s, Probe.MASS, kind, naturalLimit);
                    break;
                }
            }
            if (probe == null) {
                phase = startPockets();
                return true;
            }
        }
        if (!probe.step(budget)) return false;
        Probe done = probe;
        probe = null;
        if (done.result == Probe.PART) {
            naturalKept += done.seen.size();
            // A held mass that is part of the ship sends the scan back through the hull pass,
            // which may queue new regions and masses.
            startAbsorb(done.seen.toArray(), TO_VESSEL);
            phase = HULL;
        } else if (done.undecided()) {
            finish(Status.UNLOADED);
        } else {
            // Terrain stays in the world; natural blocks remain world-owned.
            naturalLeft++;
            // naturalLeft counts masses left in the world, not blocks.
            startAbsorb(done.seen.toArray(), TO_GROUND);
        }
        return true;
    }

    /** Starts moving probe results into the target set, a budgeted step at a time. */
    private void startAbsorb(long[] keys, int target) {
        absorb = keys;
        absorbIndex = 0;
        absorbTarget = target;
    }

    private boolean stepAbsorb(Budget budget) {
        while (absorbIndex < absorb.length) {
            if (budget.expired()) return false;
            long k = absorb[absorbIndex++];
            switch (absorbTarget) {
                case TO_VESSEL -> {
                    addVessel(k);
                    if (vessel.size() > settings.maxBlocks) { finish(Status.TOO_BIG); return true; }
                }
                case TO_GROUND -> ground.add(k);
                default -> grounded.add(k);
            }
        }
        absorb = null;
        return true;
    }

    /** Budgetable connected-component probe. */
    private final class Probe {
        static final int RUNNING = 0, PART = 1, GROUND = 2;
        static final int REGION = 0, MASS = 1, CLASSIFY = 2;

        final long seed;
        final int mode;
        final int kind;
        final int cap;
        final int sx, sy, sz;
        final ShardedLongSet seen = new ShardedLongSet();
        // Open blocks by priority; dropped once exploration ends.
        BucketQueue open = new BucketQueue(PRIORITIES);

        int result = RUNNING;
        // Set when a region block of the ice family touches fluid; such a region is ground.
        boolean icy;
        // An unloaded neighbour is an undecided verdict (see undecided()).
        boolean blind;

        long buried;
        long groundFaces;
        long exposed;
        long leafFaces;
        LongQueue others;
        // First few solid blocks found below a log region.
        long[] soil;
        int soilCount;
        int soilIndex;
        boolean judging;
        boolean tree;
        Probe sub;

        Probe(long seed, int mode, int kind, int cap) {
            this.seed = seed;
            this.mode = mode;
            this.kind = kind;
            this.cap = cap;
            sx = PosKey.x(seed);
            sy = PosKey.y(seed);
            sz = PosKey.z(seed);
            add(seed);
        }

        /**
         * True when a mass probe hit an unloaded block before finding any contact that could
         * decide it.
         */
        boolean undecided() {
            // Any buried face, pending unknown solid, soil sample or leaf face counts as a contact
            // that decides the mass, so the unloaded reason is then dropped.
            return blind && mode == MASS && buried == 0 && (others == null || others.isEmpty())
                    && soilCount == 0 && leafFaces == 0;
        }

        private int priority(int x, int y, int z) {
            int depth = Math.max(0, Math.min(383, y - minY));
            // Region probes order blocks by height alone, so lower blocks come first and the world
            // floor is met early.
            if (mode == REGION) return depth;
            // Mass and classify probes add FAR minus the clamped Manhattan distance from the seed,
            // so nearer blocks get a larger priority; e.g. at depth 10 and distance 3 the priority
            // is 10 + 1020 = 1030.
            int far = Math.min(FAR, Math.abs(x - sx) + Math.abs(y - sy) + Math.abs(z - sz));
            return depth + FAR - far;
        }

        private void add(long k) {
            seen.add(k);
            open.add(k, priority(PosKey.x(k), PosKey.y(k), PosKey.z(k)));
        }

        boolean step(Budget budget) {
            if (!judging) {
                if (!explore(budget)) return false;
                if (result != RUNNING) return true;
                open = null;
                // A region that only touched vessel or air is part of the ship unless it met the
                // icy contact.
                if (mode == REGION) { result = icy ? GROUND : PART; return true; }
                // A classify probe that ends without hitting ground or its cap is a bounded
                // region.
                if (mode == CLASSIFY) { result = PART; return true; }
                judging = true;
            }
            return judge(budget);
        }

        private boolean explore(Budget budget) {
            boolean logMaterial = Kinds.isFamily(kind, Kinds.LOG);
            while (!open.isEmpty()) {
                if (budget.expired()) return false;
                long p = open.poll();
                int px = PosKey.x(p), py = PosKey.y(p), pz = PosKey.z(p);
                // Reaching the lowest layer grounds the probe at once; the check runs when a block
                // is polled, not when it is added.
                if (py <= minY) { result = GROUND; return true; }  // the world floor
                for (int[] d : Neighbours.FACES) {
                    int y = py + d[1];
                    if (y >= maxY) continue;
                    int x = px + d[0], z = pz + d[2];
                    long k = PosKey.pack(x, y, z);
                    if (seen.contains(k)) continue;
                    // Vessel blocks are never entered; each vessel face counts as exposed, which
                    // weighs against grounding in the buried-versus-exposed vote.
                    if (vessel.contains(k)) { exposed++; continue; }
                    int nextKind = view.kind(x, y, z);
                    // An unloaded neighbour stops the probe as ground but sets blind, which lets
                    // undecided() report UNLOADED instead of terrain for a mass probe that found
                    // no other evidence.
                    if (nextKind == Kinds.UNLOADED) { blind = true; result = GROUND; return true; }
                    // Bedrock grounds a region anywhere, other probes only near the world floor.
                    if (nextKind == Kinds.ANCHOR && (mode == REGION || y < minY + BEDROCK_LAYERS)) {
                        result = GROUND; return true;
                    }
                    if (mode == REGION) {
                        // Region probes follow every untracked solid.
                        if (Kinds.isSolid(nextKind)) {
                            if (tracked(k)) continue;
                            if (ground.contains(k) || grounded.contains(k)) { result = GROUND; return true; }
                            add(k);
                            // The cap is checked after adding, so a probe holds at most cap + 1
                            // blocks before it is treated as ground.
                            if (seen.size() > cap) { result = GROUND; return true; }
                        } else if (nextKind == Kinds.FLUID && !icy
                                && Kinds.isFamily(view.kind(px, py, pz), Kinds.ICE)) {
                            icy = true;
                        }
                        continue;
                    }
                    if (Kinds.sameMaterial(nextKind, kind)) {
                        if (tracked(k)) { exposed++; continue; }  // player-placed blocks bound the mass
                        if (ground.contains(k)) { result = GROUND; return true; }
                        // Meeting a known bounded region ends classification early, since
                        // connected blocks share its verdict.
                        if (mode == CLASSIFY && bounded.contains(k)) { result = PART; return true; }  // already known to be bounded
                        add(k);
                        if (seen.size() > cap) { result = GROUND; return true; }
                        continue;
                    }
                    if (mode == CLASSIFY) continue;
                    if (Kinds.isSolid(nextKind)) {
                        // Player-placed blocks and logs count as exposed faces.
                        if (tracked(k) || Kinds.isFamily(nextKind, Kinds.LOG)) { exposed++; continue; }
                        if (logMaterial) {
                            exposed++;
                            // Remember a few solid blocks below the logs for the soil check.
                            if (d[1] < 0 && soilCount < TREE_SOIL_CHECKS) {
                                if (soil == null) soil = new long[TREE_SOIL_CHECKS];
                                soil[soilCount++] = k;
                            }
                            continue;
                        }
                        if (ground.contains(k)) { buried++; groundFaces++; continue; }
                        if (bounded.contains(k)) { exposed++; continue; }
                        // Unknown solids are classified after exploration.
                        if (others == null) others = new LongQueue();
                        others.add(k);
                        continue;
                    }
                    if (nextKind == Kinds.ANCHOR) {
                        buried++; continue;
                    }
                    exposed++;
                    if (nextKind == Kinds.LEAVES) {
                        leafFaces++;
                    } else if (nextKind == Kinds.FLUID && Kinds.isFamily(kind, Kinds.ICE)) {
                        // An ice mass touching fluid is ground.
                        result = GROUND; return true;
                    }
                }
            }
            return true;
        }

        private boolean judge(Budget budget) {
            boolean logs = Kinds.isFamily(kind, Kinds.LOG);
            while (true) {
                if (sub != null) {
                    // Record the finished sub-probe's region as ground or bounded.
                    if (!sub.step(budget)) return false;
                    boolean grounded = sub.result != PART;
                    ShardedLongSet target = grounded ? ground : bounded;
                    for (long k : sub.seen.toArray()) target.add(k);
                    if (logs) {
                        // Grounded soil below the logs makes them a rooted tree.
                        tree |= grounded;
                    } else {
                        if (grounded) { buried++; groundFaces++; } else exposed++;
                    }
                    sub = null;
                    continue;
                }
                if (budget.expired()) return false;
                long k;
                if (logs) {
                    // Logs are checked as a tree only when they have leaves and soil samples left
                    // and no sample has yet proved rooted.
                    if (tree || leafFaces == 0 || soilIndex >= soilCount) break;
                    // Too few leaves for the exposed wood: not checked as a tree.
                    if (leafFaces * TREE_LEAF_SHARE < exposed) break;
                    k = soil[soilIndex++];
                    if (ground.contains(k)) { tree = true; continue; }
                    if (bounded.contains(k)) continue;
                } else {
                    if (others == null || others.isEmpty()) break;
                    k = others.poll();
                    if (ground.contains(k)) { buried++; groundFaces++; continue; }
                    if (bounded.contains(k)) { exposed++; continue; }
                }
                int kind = kindAt(k);
                if (!Kinds.isSolid(kind)) {
                    if (!logs) exposed++;
                    continue;
                }
                // A sub-probe classifies the unknown solid region with the parent's cap; its
                // result is shared via ground or bounded for later probes.
                sub = new Probe(k, CLASSIFY, kind, cap);
            }
            if (logs) {
                result = tree ? GROUND : PART;
            } else if (Kinds.isLoose(kind) && groundFaces > 0) {
                // Loose material touching ground counts as ground.
                result = GROUND;
            } else {
                // A tie goes to PART, so a mass with equal buried and exposed faces joins the
                // vessel.
                result = buried > exposed ? GROUND : PART;
            }
            return true;
        }
    }

    /**
     * Prepares the pocket pass: enclosed soft cover next to the hull, within the padded hull
     * box, joins the vessel.
     */
    private int startPockets() {
        hMinX = minX - settings.hullPadding;
        hMinY = boxMinY - settings.hullPadding;
        hMinZ = minZ - settings.hullPadding;
        hMaxX = maxX + settings.hullPadding;
        hMaxZ = maxZ + settings.hullPadding;
        seeds = coverSeeds.toArray();
        seedIndex = 0;
        return POCKETS;
    }

    /** Iterative flood from a cover seed, bounded by hull padding and pocket size. */
    private boolean stepPockets(Budget budget) {
        while (true) {
            if (pocket == null) {
                while (seedIndex < seeds.length) {
                    long s = seeds[seedIndex++];
                    if (!vessel.contains(s) && !pocketRejected.contains(s)) {
                        pocket = new LongSet(64);
                        pocketQueue = new LongQueue();
                        pocketBad = false;
                        pocket.add(s);
                        pocketQueue.add(s);
                        break;
                    }
                }
                if (pocket == null) break;
            }
            while (!pocketBad && !pocketQueue.isEmpty()) {
                if (budget.expired()) return false;
                long p = pocketQueue.poll();
                int px = PosKey.x(p), py = PosKey.y(p), pz = PosKey.z(p);
                // Only the bottom of the padded box is checked for y; a pocket may extend upward
                // without limit except by maxPocket and the world top.
                if (px < hMinX || px > hMaxX || py < hMinY || pz < hMinZ || pz > hMaxZ) {
                    pocketBad = true; break;
                }
                for (int[] d : Neighbours.FACES) {
                    int y = py + d[1];
                    if (y < minY || y >= maxY) continue;
                    int x = px + d[0], z = pz + d[2];
                    long k = PosKey.pack(x, y, z);
                    if (pocket.contains(k) || vessel.contains(k)) continue;
                    int kind = view.kind(x, y, z);
                    // Air neither stops nor joins a pocket.
                    if (kind == Kinds.AIR) continue;
                    if (!Kinds.isSoft(kind)) { pocketBad = true; break; }        // touches a hard block
                    // Touching an already rejected pocket rejects this one.
                    if (pocketRejected.contains(k)) { pocketBad = true; break; }
                    pocket.add(k);
                    pocketQueue.add(k);
                    // Size is checked after adding, so a pocket of exactly maxPocket blocks is
                    // still accepted.
                    if (pocket.size() > settings.maxPocket) { pocketBad = true; break; }
                }
            }
            // Rejected pockets are remembered so their blocks are not flooded again.
            if (pocketBad) pocketRejected.addAll(pocket);
            else {
                for (long c : pocket.toArray()) { addVessel(c); coverKept++; }
                // addVessel queued the pocket blocks; clearing the queue keeps them from being
                // expanded if the hull pass ever runs again.
                queue.clear(); // pocket blocks are not expanded by the hull pass
                if (vessel.size() > settings.maxBlocks) { finish(Status.TOO_BIG); return true; }
            }
            pocket = null;
            pocketQueue = null;
        }
        finish(Status.OK);
        return true;
    }
}
