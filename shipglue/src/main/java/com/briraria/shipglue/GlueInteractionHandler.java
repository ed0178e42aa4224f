package com.briraria.shipglue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-click handling for the Ship Glue tools: shift-right-click on a block starts a
 * sweep on the server; a plain right-click with the remover only shows a hint.
 */
@EventBusSubscriber(modid = ShipGlue.MODID)
public final class GlueInteractionHandler {

    private GlueInteractionHandler() {}

    /**
     * Highest priority so the sweep claims the click before other handlers use the item on the
     * block.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        GlueTool tool = GlueTool.of(stack);
        if (tool == null) {
            return;
        }

        if (!player.isShiftKeyDown()) {
            if (tool != GlueTool.REMOVER) {
                return; // plain clicks with glue keep their normal use
            }
            // Cancelled on both sides so the client does not also perform the normal item use.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (player instanceof ServerPlayer) {
                Msg.REMOVER_HINT.progress(player);
            }
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Only the server runs the sweep; the client side just cancels the click.
        if (player instanceof ServerPlayer serverPlayer && !player.level().isClientSide) {
            SweepTasks.start(serverPlayer, stack, tool, event.getPos());
        }
    }
}
