/*
 * Handles a sneaking right-click on a block with super glue on the server. It scans the structure
 * at the clicked block and collects glue entities already around it. It then plans the glue boxes
 * that are still needed, spawns them and uses up one charge of the glue. Each early exit and the
 * final result are reported to the player as a coloured action-bar message. The event is cancelled
 * on both logical sides, but only the server does the work.
 */
package com.briraria.shipglue.glue;

import com.briraria.shipglue.ShipGlue;
import com.briraria.shipglue.ShipGlueConfig;
import com.briraria.shipglue.ship.ScanResult;
import com.briraria.shipglue.ship.ShipScanner;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class GlueInteractionHandler {

   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
      Player player = event.getEntity();
      if (player == null || !player.m_6144_()) {
         return;
      }
      ItemStack stack = event.getItemStack();
      if (stack.m_41619_() || !stack.m_204117_(ShipGlue.SUPER_GLUE)) {
         return;
      }
      // Cancelling before the side check means the client also marks the click as handled and
      // skips the normal item and block use; the client then leaves at the next check.
      event.setCanceled(true);
      event.setCancellationResult(InteractionResult.SUCCESS);

      Level level = event.getLevel();
      if (level.f_46443_ || !(level instanceof ServerLevel serverLevel)) {
         return;
      }
      glueVessel(serverLevel, player, stack, event.getPos(), ShipGlueConfig.superGlueEntity());
   }

   private void glueVessel(ServerLevel level, Player player, ItemStack stack, BlockPos clicked,
         ResourceLocation entityId) {
      // lookup yields null for a null or unregistered id, so a missing glue entity type stops here
      // with a message.
      EntityType<?> type = GlueSpawner.lookup(entityId);
      if (type == null) {
         feedback(player, "Glue entity " + entityId + " is not registered - is Create installed?",
               ChatFormatting.RED);
         return;
      }
      ScanResult scan = ShipScanner.scan(level, clicked);
      switch (scan.status()) {
         case EMPTY -> {
            feedback(player, "Nothing to glue there", ChatFormatting.RED);
            return;
         }
         case TOO_LARGE -> {
            feedback(player, "Structure is larger than the " + ShipGlueConfig.MAX_SHIP_BLOCKS.get() + " block limit",
                  ChatFormatting.RED);
            return;
         }
         case TERRAIN -> {
            feedback(player, "That's part of the world, not a vessel. A stone vessel touching stone ground needs one "
                  + "non-stone block between them", ChatFormatting.RED);
            return;
         }
         // Statuses without a case fall through to the ok() check below, and any of them that is
         // not ok ends the action without a message.
         default -> {
         }
      }
      if (!scan.ok()) {
         return;
      }

      // The tight bounds are inflated by one block on every side so that glue touching the
      // vessel's outer faces is found. For example, blocks spanning (0,64,0) to (2,64,2) give
      // 0,64,0 to 3,65,3, which grows to -1,63,-1 to 4,66,4.
      AABB area = boundsOf(scan.blocks()).m_82400_(1.0D);
      List<AABB> already = GlueSpawner.existingGlue(level, area, Set.of(type));
      GlueLayout.Result layout = GlueLayout.plan(level, scan.blocks(), already);
      // The budget is checked before anything spawns, so an oversized vessel gets no glue at all.
      if (layout.overBudget()) {
         feedback(player, "That vessel needs more than " + ShipGlueConfig.MAX_GLUE_ENTITIES.get() + " glue joints",
               ChatFormatting.RED);
         return;
      }
      // An empty plan means the existing glue already covers and links every scanned block.
      if (layout.boxes().isEmpty()) {
         feedback(player, "Those " + scan.blocks().size() + " blocks are already glued together",
               ChatFormatting.YELLOW);
         return;
      }

      int spawned = GlueSpawner.spawnAll(level, type, layout.boxes());
      // spawnAll can place fewer boxes than planned; glue is consumed once if at least one box
      // spawned.
      if (spawned == 0) {
         feedback(player, "Could not place glue there", ChatFormatting.RED);
         return;
      }
      if (ShipGlueConfig.CONSUME_GLUE.get()) {
         consumeOne(player, stack);
      }
      feedback(player, "Glued " + scan.blocks().size() + " blocks with " + spawned + " joints ("
            + scan.cargoBlocks() + " natural blocks kept as cargo, " + scan.terrainBlocksRejected()
            + " left as terrain)", ChatFormatting.GREEN);
   }

   /**
    * Players with the instant-build ability keep their glue. A damageable stack takes one point of
    * damage and shrinks by one when that reaches max damage (damage 63 of 64 becomes 64, so the
    * stack shrinks). Other stacks shrink by one.
    */
   private static void consumeOne(Player player, ItemStack stack) {
      if (player.m_150110_().f_35937_) {
         return;
      }
      if (stack.m_41763_()) {
         int damage = stack.m_41773_() + 1;
         if (damage >= stack.m_41776_()) {
            stack.m_41774_(1);
         } else {
            stack.m_41721_(damage);
         }
      } else {
         stack.m_41774_(1);
      }
   }

   /** Tight bounds of the blocks in exclusive-max form. */
   private static AABB boundsOf(java.util.Set<BlockPos> blocks) {
      // Starting from the extreme int values lets the first block set every bound.
      int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
      for (BlockPos p : blocks) {
         minX = Math.min(minX, p.m_123341_());
         minY = Math.min(minY, p.m_123342_());
         minZ = Math.min(minZ, p.m_123343_());
         maxX = Math.max(maxX, p.m_123341_());
         maxY = Math.max(maxY, p.m_123342_());
         maxZ = Math.max(maxZ, p.m_123343_());
      }
      // Adding one turns the top block coordinates into exclusive maxima, so a lone block at
      // (5,70,5) gives 5,70,5 to 6,71,6.
      return new AABB(minX, minY, minZ, maxX + 1D, maxY + 1D, maxZ + 1D);
   }

   private static void feedback(Player player, String message, ChatFormatting color) {
      // With the config flag off, no message is sent; the true argument puts the text on the
      // action bar instead of in chat.
      if (ShipGlueConfig.ACTION_BAR_FEEDBACK.get()) {
         player.m_5661_(Component.m_237113_(message).m_130944_(color), true);
      }
   }
}
