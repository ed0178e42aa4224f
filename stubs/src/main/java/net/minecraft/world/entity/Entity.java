// Stand-in for Minecraft's Entity: a typed thing with a UUID and a box, listed by its level until removed.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Entity {
    private final EntityType<?> type;
    protected Level level;
    private final UUID uuid = UUID.randomUUID();
    private AABB box = new AABB(0, 0, 0, 0, 0, 0);
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public AABB getBoundingBox() {
        return box;
    }

    public void setBoundingBox(AABB box) {
        this.box = box;
    }

    /** The position: the middle of the box's bottom face. */
    public double getX() {
        return (box.minX + box.maxX) / 2;
    }

    public double getY() {
        return box.minY;
    }

    public double getZ() {
        return (box.minZ + box.maxZ) / 2;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(getX()), (int) Math.floor(getY()), (int) Math.floor(getZ()));
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            level.removeEntity(this);
        }
    }

    public enum RemovalReason {
        /**
         * Only two of Minecraft's removal reasons exist here; KILLED, UNLOADED_WITH_PLAYER and
         * CHANGED_DIMENSION are absent.
         */
        DISCARDED(true), UNLOADED_TO_CHUNK(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
