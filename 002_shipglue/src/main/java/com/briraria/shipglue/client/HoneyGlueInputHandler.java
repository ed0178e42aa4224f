package com.briraria.shipglue.client;

import com.briraria.shipglue.ShipGlue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Turns a crouching press of the use button, while holding an item in
 * {@code #shipglue:honey_glue} and looking at a block, into a direct block interaction.
 *
 * <p>The server-side block right-click ({@code GlueInteractionHandler}) is what actually places
 * the entities; this handler only routes the client click down that path.
 */
@EventBusSubscriber(modid = ShipGlue.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class HoneyGlueInputHandler {

    /** GLFW action code for a button press. */
    private static final int PRESS = 1;

    /**
     * Static event holder only; never instantiated.
     */
    private HoneyGlueInputHandler() {}

    /**
     * HIGHEST so the click is claimed before other mods or vanilla handle the raw use press.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Only the initial press; release and repeat actions pass through untouched.
        if (event.getAction() != PRESS) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // No player or game mode means not in a world; an open screen means the click belongs to
        // the GUI.
        if (player == null || mc.gameMode == null || mc.screen != null) {
            return;
        }
        // Honours a rebound use button rather than assuming the right mouse button.
        if (!mc.options.keyUse.matchesMouse(event.getButton())) {
            return;
        }
        if (!player.isShiftKeyDown()) {
            return;
        }

        InteractionHand hand = honeyGlueHand(player);
        if (hand == null) {
            return;
        }

        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        // Cancelling stops vanilla's own use handling, so the item is not also used in the air.
        event.setCanceled(true);
        // useItemOn so the server's block right-click handler fires and the sweep can run.
        mc.gameMode.useItemOn(player, hand, hit);
        // Swing is done here because cancelling the press skips vanilla's swing.
        player.swing(hand);
    }

    /**
     * Main hand is checked first, as InteractionHand.values() starts with it; null when neither
     * hand holds honey glue.
     */
    private static InteractionHand honeyGlueHand(LocalPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (!stack.isEmpty() && stack.is(ShipGlue.HONEY_GLUE)) {
                return hand;
            }
        }
        return null;
    }
}
