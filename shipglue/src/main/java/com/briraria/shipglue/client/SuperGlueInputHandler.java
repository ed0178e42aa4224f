/*
 * Client-side hook on the use key: when the player is sneaking and holds an item matching
 * ShipGlue.SUPER_GLUE while the crosshair is on a block, it stops the key's normal handling. It
 * then sends that block interaction itself, with the same hand and hit. In any other case the
 * event is left alone.
 */
package com.briraria.shipglue.client;

import com.briraria.shipglue.ShipGlue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shipglue", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SuperGlueInputHandler {
   private SuperGlueInputHandler() {
   }

   /**
    * HIGHEST priority lets this listener cancel the key press before lower-priority listeners act
    * on it.
    */
   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void onUseKey(InputEvent.InteractionKeyMappingTriggered event) {
      if (!event.isUseItem()) {
         return;
      }
      Minecraft minecraft = Minecraft.m_91087_();
      LocalPlayer player = minecraft.f_91074_;
      if (player == null || minecraft.f_91072_ == null || !player.m_6144_()) {
         return;
      }
      InteractionHand hand = event.getHand();
      ItemStack held = player.m_21120_(hand);
      if (held.m_41619_() || !held.m_204117_(ShipGlue.SUPER_GLUE)) {
         return;
      }
      if (minecraft.f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
         // Cancelling first means the only block interaction for this press is the one sent on the
         // next line.
         event.setCanceled(true);
         minecraft.f_91072_.m_233732_(player, hand, hit);
      }
   }
}
