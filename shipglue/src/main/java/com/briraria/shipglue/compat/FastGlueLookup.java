package com.briraria.shipglue.compat;

import com.briraria.shipglue.ShipGlueConfig;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import dev.simulated_team.simulated.content.entities.honey_glue.HoneyGlueEntity;
import dev.simulated_team.simulated.service.SimConfigService;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Speeds up the glue lookups done while assembling a contraption. */
public final class FastGlueLookup {
    private static final Logger LOG = LoggerFactory.getLogger("ShipGlue");

    // How far around the blocks super glue is searched.
    private static final int SUPER_GLUE_RANGE = 16;
    /**
     * Keyed weakly by contraption so state is dropped once the contraption is collected;
     * synchronized because lookups may come from more than one thread.
     */
    private static final Map<Object, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static volatile boolean unavailable;

    private static Field honeyCacheField;
    private static Field glueCacheField;
    private static Field anchorField;
    private static Field ignoreField;

    private FastGlueLookup() {}

    /**
     * Tells whether {@code pos} and {@code pos} moved by {@code offset} are glued together, keeping
     * the search state warm on one contraption instead of redoing the lookup for every position pair.
     *
     * <p>Returns {@code null} (meaning "not decided here") when this lookup is turned off or the
     * config is not loaded, when the level is not the one this contraption used before, or if
     * anything in here fails.
     */
    public static Boolean check(Object contraption, LevelAccessor level, BlockPos pos, BlockPos offset) {
        // Returning null leaves the decision to the caller's own lookup, so every early exit here
        // falls back rather than guessing.
        if (unavailable || !(level instanceof Level world)) return null;
        if (!ShipGlueConfig.SPEC.isLoaded() || !ShipGlueConfig.FAST_AERONAUTICS_ASSEMBLY.get()) return null;
        try {
            State state = STATES.get(contraption);
            if (state == null) {
                state = new State(contraption, world);
                STATES.put(contraption, state);
            } else if (state.level != world) {
                return null;
            }
            return state.check(pos.immutable(), pos.offset(offset));
        } catch (Throwable t) {
            // Any failure, including a reflection mismatch, turns the fast path off for the rest
            // of the run instead of retrying on every call.
            unavailable = true;
            LOG.warn("Ship Glue: faster glue lookup for Create Aeronautics turned off, using its own", t);
            return null;
        }
    }

    /**
     * Walks up the superclasses because the field may be declared on a parent of the runtime
     * class.
     */
    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    // x and z get 22 bits each, y only 20.
    private static long cell(int x, int y, int z) {
        // Keys by 16 block cell; coordinates are masked, so cells far enough apart to wrap past
        // 2^22 or 2^20 cells share a key.
        return ((long) (x >> 4) & 0x3FFFFFL) << 42
                | ((long) (y >> 4) & 0xFFFFFL) << 22
                | ((long) (z >> 4) & 0x3FFFFFL);
    }

    // Would a search of this area have found the glue?
    private static boolean searched(Entity e, AABB area) {
        // Mirrors a section-based entity search: the area is widened by 2 sideways and 4 downward
        // before taking sections, and the box must still meet the area.
        BlockPos p = e.blockPosition();
        int sx = SectionPos.blockToSectionCoord(p.getX());
        int sy = SectionPos.blockToSectionCoord(p.getY());
        int sz = SectionPos.blockToSectionCoord(p.getZ());
        return sx >= SectionPos.posToSectionCoord(area.minX - 2) && sx <= SectionPos.posToSectionCoord(area.maxX + 2)
                && sy >= SectionPos.posToSectionCoord(area.minY - 4) && sy <= SectionPos.posToSectionCoord(area.maxY)
                && sz >= SectionPos.posToSectionCoord(area.minZ - 2) && sz <= SectionPos.posToSectionCoord(area.maxZ + 2)
                && e.getBoundingBox().intersects(area);
    }

    // Per contraption search state. Every index holds entities found in the contraption's own caches,
    // which only ever grow, so an index is updated for the caches' new entries instead of rebuilt.
    private static final class State {
        final Level level;
        final Set<HoneyGlueEntity> honeyCache;
        final Set<SuperGlueEntity> glueCache;
        final BlockPos anchor;
        final boolean ignoreEnclosing;
        final int range;

        // cell -> glue from the cache that touches it, so the ends are tested right here
        final Long2ObjectOpenHashMap<List<HoneyGlueEntity>> honeyFound = new Long2ObjectOpenHashMap<>();
        final Set<HoneyGlueEntity> honeyIndexed = Collections.newSetFromMap(new IdentityHashMap<>());
        final Long2ObjectOpenHashMap<List<SuperGlueEntity>> glueFound = new Long2ObjectOpenHashMap<>();
        final Set<SuperGlueEntity> glueIndexed = Collections.newSetFromMap(new IdentityHashMap<>());

        // cell (keyed to the block) -> glue in reach, so not-yet-cached glue is looked up once per cell
        final Long2ObjectOpenHashMap<List<HoneyGlueEntity>> honeyNear = new Long2ObjectOpenHashMap<>();
        final Long2ObjectOpenHashMap<List<SuperGlueEntity>> glueNear = new Long2ObjectOpenHashMap<>();

        /**
         * Field handles are resolved once from the first contraption's class and reused for all
         * later ones.
         */
        State(Object contraption, Level level) throws ReflectiveOperationException {
            synchronized (FastGlueLookup.class) {
                if (honeyCacheField == null) {
                    Class<?> c = contraption.getClass();
                    honeyCacheField = field(c, "honeyGlueCache");
                    glueCacheField = field(c, "glueCache");
                    anchorField = field(c, "anchor");
                    ignoreField = field(c, "ignoreEnclosingGlue");
                }
            }
            this.level = level;
            //noinspection unchecked
            this.honeyCache = (Set<HoneyGlueEntity>) honeyCacheField.get(contraption);
            //noinspection unchecked
            this.glueCache = (Set<SuperGlueEntity>) glueCacheField.get(contraption);
            this.anchor = (BlockPos) anchorField.get(contraption);
            this.ignoreEnclosing = ignoreField.getBoolean(contraption);
            // Read once per contraption, so a config change applies only to contraptions created
            // afterwards.
            this.range = SimConfigService.INSTANCE.server().assembly.honeyGlueRange.get();
        }

        Boolean check(BlockPos p, BlockPos q) {
            // index glue added to the caches since last time
            if (honeyCache.size() != honeyIndexed.size()) {
                for (HoneyGlueEntity e : honeyCache) {
                    if (honeyIndexed.add(e)) index(honeyFound, e);
                }
            }
            if (glueCache.size() != glueIndexed.size()) {
                for (SuperGlueEntity e : glueCache) {
                    if (glueIndexed.add(e)) index(glueFound, e);
                }
            }

            boolean inHoney = false;
            boolean inAnyHoney = false;
            // Round 0 looks in p's cell and round 1 in q's, so glue touching either end is found.
            for (int round = 0; round < 2; round++) {
                List<HoneyGlueEntity> found = honeyFound.get(round == 0 ? cell(p) : cell(q));
                if (found == null) continue;
                for (HoneyGlueEntity e : found) {
                    boolean a = e.contains(p), b = e.contains(q);
                    inAnyHoney |= a | b;
                    if (a && b) inHoney = true;
                }
            }

            // Uncached honey is searched only when a cached one touches an end; otherwise the
            // result rests on cached honey alone.
            if (inAnyHoney) {
                // One of the blocks is in cached honey glue, so look for uncached glue around it too.
                AABB area = SuperGlueEntity.span(p, q).inflate(range);
                for (HoneyGlueEntity e : near(honeyNear, HoneyGlueEntity.class, p, range)) {
                    // With ignoreEnclosing set, honey that contains the anchor is skipped.
                    if (searched(e, area) && !(anchor != null && ignoreEnclosing && e.contains(anchor))
                            && e.contains(p) && e.contains(q)) {
                        // Newly found glue goes into the contraption's own cache as well, so later
                        // calls and the index stay in step.
                        if (honeyCache.add(e) && honeyIndexed.add(e)) index(honeyFound, e);
                        inHoney = true;
                    }
                }
            }

            // Super glue answers true at once; honey's result is returned only when no super glue
            // joins the pair.
            List<SuperGlueEntity> found = glueFound.get(cell(p));
            if (found != null) {
                for (SuperGlueEntity g : found) if (g.contains(p) && g.contains(q)) return true;
            }
            AABB area = SuperGlueEntity.span(p, q).inflate(SUPER_GLUE_RANGE);
            for (SuperGlueEntity g : near(glueNear, SuperGlueEntity.class, p, SUPER_GLUE_RANGE)) {
                // Glue only counts inside the searched area.
                if (searched(g, area) && g.contains(p) && g.contains(q)) {
                    if (glueCache.add(g) && glueIndexed.add(g)) index(glueFound, g);
                    return true;
                }
            }
            return inHoney;
        }

        private static long cell(BlockPos p) {
            return FastGlueLookup.cell(p.getX(), p.getY(), p.getZ());
        }

        // Glue whose box touches the 16 block cell holding the block, queried once per cell.
        private <T extends Entity> List<T> near(Long2ObjectOpenHashMap<List<T>> cache, Class<T> type,
                                                BlockPos p, int reach) {
            long key = cell(p);
            List<T> list = cache.get(key);
            if (list == null) {
                // Masking with ~15 rounds down to the cell corner, which also works for negative
                // coordinates: -1 gives -16.
                int x = p.getX() & ~15, y = p.getY() & ~15, z = p.getZ() & ~15;
                AABB cellBox = new AABB(x, y, z, x + 16, y + 16, z + 16);
                list = new ArrayList<>();
                // The query is widened by reach + 2 and then filtered to boxes meeting the cell,
                // so the cached list depends only on the cell.
                for (T e : level.getEntitiesOfClass(type, cellBox.inflate(reach + 2))) {
                    if (e.getBoundingBox().intersects(cellBox)) list.add(e);
                }
                // Cached per cell and never refreshed, so glue placed after the first query of a
                // cell is not seen here.
                cache.put(key, list);
            }
            return list;
        }

        // Files the glue under every 16 block cell its box touches, so a block finds it in its own.
        private static <T extends Entity> void index(Long2ObjectOpenHashMap<List<T>> cells, T e) {
            AABB b = e.getBoundingBox();
            int x0 = (int) Math.floor(b.minX) >> 4, y0 = (int) Math.floor(b.minY) >> 4, z0 = (int) Math.floor(b.minZ) >> 4;
            // The 1e-7 keeps a box ending exactly on a cell border out of the next cell: maxX 32.0
            // gives cell 1, not 2.
            int x1 = (int) Math.floor(b.maxX - 1e-7) >> 4, y1 = (int) Math.floor(b.maxY - 1e-7) >> 4, z1 = (int) Math.floor(b.maxZ - 1e-7) >> 4;
            // Refuse boxes that span more than 4096 cells.
            if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > 4096) {
                // The exception reaches check's catch and turns the fast lookup off.
                throw new IllegalStateException("glue box too large to index: " + b);
            }
            for (int cx = x0; cx <= x1; cx++) {
                for (int cy = y0; cy <= y1; cy++) {
                    for (int cz = z0; cz <= z1; cz++) {
                        cells.computeIfAbsent(FastGlueLookup.cell(cx << 4, cy << 4, cz << 4), k -> new ArrayList<>()).add(e);
                    }
                }
            }
        }
    }
}
