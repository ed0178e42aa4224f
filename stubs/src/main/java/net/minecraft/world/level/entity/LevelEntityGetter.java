// Stand-in for Minecraft's LevelEntityGetter: the entities a level lists, by UUID.
package net.minecraft.world.level.entity;

import java.util.UUID;

public interface LevelEntityGetter<T> {
    /** The listed entity with this UUID, or null. */
    T get(UUID uuid);
}
