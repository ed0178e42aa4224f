// Stand-in for Minecraft's Level: blocks in chunks that can be unloaded, and the entities listed in loaded
// chunks. The server and client levels of the one-process game share one world.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    protected final World world;

    protected Level(World world, boolean clientSide) {
        this.world = world;
        this.isClientSide = clientSide;
    }

    public int getMinBuildHeight() {
        // Both heights are fixed at the overworld's range, where Minecraft reads them from the
        // level's dimension type.
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    protected LevelChunk chunk(int cx, int cz) {
        return world.chunks.computeIfAbsent(ChunkPos.asLong(cx, cz), k -> new LevelChunk());
    }

    protected boolean loaded(long chunk) {
        return !world.unloaded.contains(chunk);
    }

    private boolean listed(Entity e) {
        BlockPos p = e.blockPosition();
        return loaded(ChunkPos.asLong(p.getX() >> 4, p.getZ() >> 4));
    }

    public BlockState getBlockState(BlockPos pos) {
        return chunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        chunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : world.entities.values()) {
            if (e != except && listed(e) && e.getBoundingBox().intersects(area) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities(null, area, type::isInstance)) {
            out.add(type.cast(e));
        }
        return out;
    }

    public LevelEntityGetter<Entity> getEntities() {
        return uuid -> {
            Entity e = world.entities.get(uuid);
            return e != null && listed(e) ? e : null;
        };
    }

    /** Every listed entity, in the order they were added. */
    public List<Entity> listedEntities() {
        return world.entities.values().stream().filter(this::listed).toList();
    }

    /** Adds the entity unless one with its UUID is there or its chunk is not loaded. */
    public boolean addFreshEntity(Entity entity) {
        if (world.entities.containsKey(entity.getUUID()) || !listed(entity)) {
            return false;
        }
        world.entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Called by Entity.remove. */
    public void removeEntity(Entity entity) {
        world.entities.remove(entity.getUUID(), entity);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // Only the sound id is printed; position, source, volume, pitch and except are ignored,
        // where Minecraft sends the sound to players in range other than except.
        world.out.accept("[sound] " + sound.location());
    }

    public void unloadChunk(int cx, int cz) {
        // Entities there stay in the shared map, and the same objects are listed again on
        // loadChunk, where Minecraft removes them with UNLOADED_TO_CHUNK and later loads new
        // instances from storage.
        world.unloaded.add(ChunkPos.asLong(cx, cz));
    }

    public void loadChunk(int cx, int cz) {
        world.unloaded.remove(ChunkPos.asLong(cx, cz));
    }

    /** What the player sees printed. */
    public void print(String line) {
        world.out.accept(line);
    }

    /** The world both levels of the game show: its blocks, entities and which chunks are unloaded. */
    public static final class World {
        final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
        final Set<Long> unloaded = new HashSet<>();
        final Map<UUID, Entity> entities = new LinkedHashMap<>();
        final Consumer<String> out;

        public World(Consumer<String> out) {
            this.out = out;
        }
    }
}
