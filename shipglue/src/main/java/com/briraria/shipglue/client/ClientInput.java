package com.briraria.shipglue.client;

import com.briraria.shipglue.GlueTool;
import com.briraria.shipglue.ShipGlue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * The "tap to use" interaction.
 *
 * <p>The use input is claimed while the player crouches with a glue tool, at
 * {@code HIGHEST} priority so nothing else responds to the click. The tool is
 * used on the block under {@code Minecraft#hitResult} at the moment of the input.
 */
@EventBusSubscriber(modid = ShipGlue.MODID, value = Dist.CLIENT)
public final class ClientInput {
    /**
     * The action code of a button press, as opposed to a release or repeat.
     */
    private static final int PRESS = 1;

    private ClientInput() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Only the press is handled, so a single click triggers the tool once.
        if (event.getAction() != PRESS) return;
        Minecraft mc = Minecraft.getInstance();
        // Skipped while a screen is open or when the button is not bound to "use".
        if (mc.screen != null || !mc.options.keyUse.matchesMouse(event.getButton())) return;
        // Cancelling the event keeps other handlers and vanilla from also acting on this click.
        if (trySweep(mc, true)) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) return;
        // The tool has already been used on the block; the swing is left to the event, not done
        // here.
        if (trySweep(Minecraft.getInstance(), false)) {
            event.setCanceled(true);
            event.setSwingHand(true);
        }
    }

    /**
     * Returns true only when a glue tool was used, so callers cancel the input only in that case.
     */
    private static boolean trySweep(Minecraft mc, boolean swing) {
        LocalPlayer player = mc.player;
        if (player == null || mc.gameMode == null || !player.isShiftKeyDown()) return false;
        // The hit type is checked as well, because a MISS result can still be a BlockHitResult.
        if (!(mc.hitResult instanceof BlockHitResult hit) || mc.hitResult.getType() != HitResult.Type.BLOCK) return false;
        // The main hand is tried before the off hand, and only the first hand holding a glue tool
        // is used.
        for (InteractionHand hand : InteractionHand.values()) {
            if (GlueTool.of(player.getItemInHand(hand)) == null) continue;
            mc.gameMode.useItemOn(player, hand, hit);
            if (swing) player.swing(hand);
            return true;
        }
        return false;
    }
}
