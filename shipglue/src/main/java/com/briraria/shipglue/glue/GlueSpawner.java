/*
 * Spawns glue entities of a registered type, one for each box, by calling a public (Level, AABB)
 * constructor on the type's entity class through reflection. That constructor is found once per
 * type by creating a probe entity from the type, and is then cached. Types that lack it are
 * remembered and skipped without another probe. It also looks up types by id and lists the boxes
 * of glue entities already in an area. Each warning is logged at most once per key.
 */
package com.briraria.shipglue.glue;

import com.briraria.shipglue.ShipGlue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class GlueSpawner {
   private static final Map<EntityType<?>, Constructor<?>> CONSTRUCTORS = new ConcurrentHashMap<>();
   /**
    * Types whose class has no usable constructor; create returns null for them without probing.
    */
   private static final Set<EntityType<?>> NO_CONSTRUCTOR = ConcurrentHashMap.newKeySet();
   /**
    * Set.add returns false for a key already seen, which keeps each type to a single log line.
    */
   private static final Set<Object> WARNED = ConcurrentHashMap.newKeySet();

   private GlueSpawner() {
   }

   public static EntityType<?> lookup(ResourceLocation id) {
      // Checking containsKey first makes an unknown id return null rather than whatever getValue
      // falls back to.
      if (id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
         return null;
      }
      return ForgeRegistries.ENTITY_TYPES.getValue(id);
   }

   /**
    * Bounding boxes of the entities of the given types inside the area.
    */
   public static List<AABB> existingGlue(Level level, AABB area, Set<EntityType<?>> types) {
      List<AABB> out = new ArrayList<>();
      if (types.isEmpty()) {
         return out;
      }
      // Every entity inside the area whose type is in the set is matched, and its current bounding
      // box is returned.
      List<Entity> found = level.m_6249_(null, area, e -> types.contains(e.m_6095_()));
      for (Entity entity : found) {
         out.add(entity.m_20191_());
      }
      return out;
   }

   public static int spawnAll(ServerLevel level, EntityType<?> type, List<AABB> boxes) {
      int spawned = 0;
      for (AABB box : boxes) {
         Entity entity = create(level, type, box);
         if (entity == null) {
            continue;
         }
         // Only entities the level actually accepted are counted and play the placement sound.
         if (level.m_7967_(entity)) {
            invokeIfPresent(entity, "playPlaceSound");
            spawned++;
         }
      }
      return spawned;
   }

   private static Entity create(ServerLevel level, EntityType<?> type, AABB box) {
      Constructor<?> constructor = CONSTRUCTORS.get(type);
      if (constructor == null) {
         if (NO_CONSTRUCTOR.contains(type)) {
            return null;
         }
         // A failed probe is not recorded in NO_CONSTRUCTOR, so it is retried on later calls,
         // though only warned about once.
         Entity probe = type.m_20615_(level);
         if (probe == null) {
            warnOnce(type, "could not be instantiated");
            return null;
         }
         try {
            // getConstructor finds only public constructors.
            constructor = probe.getClass().getConstructor(Level.class, AABB.class);
            CONSTRUCTORS.put(type, constructor);
         } catch (ReflectiveOperationException | RuntimeException ex) {
            NO_CONSTRUCTOR.add(type);
            warnOnce(type, "has no (Level, AABB) constructor - is this Create 0.5.1 or newer?");
            return null;
         }
      }
      try {
         return (Entity) constructor.newInstance(level, box);
      } catch (ReflectiveOperationException | RuntimeException ex) {
         // A box the constructor throws on is skipped, and the remaining boxes are still tried.
         warnOnce(type, "rejected a glue box: " + ex);
         return null;
      }
   }

   private static void invokeIfPresent(Entity entity, String name) {
      Class<?> current = entity.getClass();
      // getDeclaredMethod only sees methods declared on that exact class, so the search climbs the
      // superclasses. The first match runs; any other reflective failure ends the search without
      // effect.
      while (current != null && current != Object.class) {
         try {
            Method method = current.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(entity);
            return;
         } catch (NoSuchMethodException missing) {
            current = current.getSuperclass();
         } catch (ReflectiveOperationException | RuntimeException ignored) {
            return;
         }
      }
   }

   private static void warnOnce(Object key, String message) {
      if (WARNED.add(key)) {
         ShipGlue.LOGGER.warn("Glue entity {} {}", key, message);
      }
   }
}
