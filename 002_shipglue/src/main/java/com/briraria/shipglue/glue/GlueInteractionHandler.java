/*
 * Turns a crouching right-click on a block, with an item from one of the two glue tags, into a
 * sweep that glues the whole vessel. The handler picks the configured entity for that tag and
 * cancels the normal use on both sides. On the server it scans with ShipScanner, plans boxes with
 * GlueLayout and spawns them with GlueSpawner. Each stage that fails shows a coloured action-bar
 * message and stops before any glue is used. Glue already present of either configured type goes
 * into the plan, so blocks it holds together are not glued again.
 */
package com.briraria.shipglue.glue;

import com.briraria.shipglue.ShipGlue;
import com.briraria.shipglue.ShipGlueConfig;
import com.briraria.shipglue.ship.ScanResult;
import com.briraria.shipglue.ship.ShipScanner;

import java.util.HashSet;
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
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Crouch + right-click on a block with glue = glue a whole vessel in one click.
 *
 * Runs at HIGHEST priority and cancels the event, so the glue item's own placement does not run
 * for this click.
 */
public class GlueInteractionHandler {

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player == null || !player.isShiftKeyDown()) return;

        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;

        ResourceLocation glueId;
        // The super glue tag is checked first, so an item in both tags places the super glue
        // entity.
        if (stack.is(ShipGlue.SUPER_GLUE)) {
            glueId = ShipGlueConfig.superGlueEntity();
        } else if (stack.is(ShipGlue.HONEY_GLUE)) {
            glueId = ShipGlueConfig.honeyGlueEntity();
        } else {
            return;
        }

        // Cancel regardless of outcome: a failed sweep reports instead of falling through to the
        // item's normal placement.
        event.setCanceled(true);
        // Reported as success on both sides, even on the client, where the sweep itself does not
        // run.
        event.setCancellationResult(InteractionResult.SUCCESS);

        Level level = event.getLevel();
        // The client side has already cancelled the event, so only the server goes on to scan and
        // spawn.
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        glueVessel(serverLevel, player, stack, event.getPos(), glueId);
    }

    private void glueVessel(ServerLevel level, Player player, ItemStack stack, BlockPos clicked, ResourceLocation glueId) {
        // Resolved before the scan, so an unknown entity id costs no world scan.
        EntityType<?> glueType = GlueSpawner.lookup(glueId);
        if (glueType == null) {
            feedback(player, Component.translatable("shipglue.message.missing_glue_entity", glueId.toString())
                .withStyle(ChatFormatting.RED));
            return;
        }

        ScanResult scan = ShipScanner.scan(level, clicked);

        // EMPTY, TERRAIN and TOO_LARGE each get their own message. Every other status falls
        // through to the ok() check below.
        switch (scan.status()) {
            case EMPTY -> {
                feedback(player, Component.translatable("shipglue.message.nothing_there")
                    .withStyle(ChatFormatting.RED));
                return;
            }
            case TERRAIN -> {
                feedback(player, Component.translatable("shipglue.message.terrain")
                    .withStyle(ChatFormatting.RED));
                return;
            }
            case TOO_LARGE -> {
                feedback(player, Component.translatable("shipglue.message.too_large",
                    ShipGlueConfig.MAX_SHIP_BLOCKS.get()).withStyle(ChatFormatting.RED));
                return;
            }
            default -> {
            }
        }
        // Any remaining status that is not ok ends the sweep here without a message.
        if (!scan.ok()) return;

        // Existing glue of either configured type around the vessel counts as connectivity that
        // is already in place.
        Set<EntityType<?>> glueTypes = new HashSet<>();
        // Both configured types count, whichever one is being placed. A type that does not resolve
        // is skipped.
        for (ResourceLocation id : List.of(ShipGlueConfig.superGlueEntity(), ShipGlueConfig.honeyGlueEntity())) {
            EntityType<?> type = GlueSpawner.lookup(id);
            if (type != null) {
                glueTypes.add(type);
            }
        }
        // Inflated by one block on each side, so glue touching the vessel from outside is found
        // too. Blocks spanning x 0..9 give a box of 0..10, which is searched as -1..11.
        List<AABB> existing = GlueSpawner.existingGlue(
            level, boundsOf(scan.blocks()).inflate(1.0), glueTypes);
        GlueLayout.Result plan = GlueLayout.plan(level, scan.blocks(), existing);

        // The plan went past MAX_GLUE_ENTITIES. Nothing is spawned and no glue is used.
        if (plan.overBudget()) {
            feedback(player, Component.translatable("shipglue.message.too_many_joints",
                ShipGlueConfig.MAX_GLUE_ENTITIES.get()).withStyle(ChatFormatting.RED));
            return;
        }

        // No boxes are needed, because existing glue already covers or links every scanned block.
        if (plan.boxes().isEmpty()) {
            feedback(player, Component.translatable("shipglue.message.already_glued", scan.blocks().size())
                .withStyle(ChatFormatting.YELLOW));
            return;
        }

        int placed = GlueSpawner.spawnAll(level, glueType, plan.boxes());

        // Every planned box failed to spawn.
        if (placed == 0) {
            // Nothing was placed, so the glue is not consumed.
            feedback(player, Component.translatable("shipglue.message.failed")
                .withStyle(ChatFormatting.RED));
            return;
        }

        // One unit is paid per sweep, however many entities were placed.
        if (ShipGlueConfig.CONSUME_GLUE.get()) {
            consumeOne(player, stack);
        }

        // The message arguments are the vessel's block count, the entities placed, the cargo
        // blocks and the rejected terrain blocks.
        feedback(player, Component.translatable("shipglue.message.success",
            scan.blocks().size(), placed, scan.cargoBlocks(), scan.terrainBlocksRejected())
            .withStyle(ChatFormatting.GREEN));
    }

    /**
     * Pay one unit of glue.
     *
     * Damageable items lose a durability point rather than the whole stack; anything else is
     * shrunk by one. Creative players pay nothing.
     */
    private static void consumeOne(Player player, ItemStack stack) {
        // instabuild is the creative-mode ability.
        if (player.getAbilities().instabuild) return;

        if (stack.isDamageableItem()) {
            // With a max damage of 64, an item at damage 62 moves to 63. At 63, the next point
            // would reach 64, so the item is removed instead.
            int next = stack.getDamageValue() + 1;
            if (next >= stack.getMaxDamage()) {
                stack.shrink(1);
            } else {
                stack.setDamageValue(next);
            }
        } else {
            stack.shrink(1);
        }
    }

    /**
     * Finds the integer min and max over all positions, then extends the max side by one block,
     * because a block at x fills x to x+1.
     */
    private static AABB boundsOf(Set<BlockPos> blocks) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : blocks) {
            minX = Math.min(minX, p.getX()); minY = Math.min(minY, p.getY()); minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX()); maxY = Math.max(maxY, p.getY()); maxZ = Math.max(maxZ, p.getZ());
        }
        // Blocks at x 2 and x 5 give an x range of 2.0 to 6.0.
        return new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
    }

    private static void feedback(Player player, Component message) {
        // The true flag sends the message to the action bar. When feedback is off, no message is
        // shown at all.
        if (ShipGlueConfig.ACTION_BAR_FEEDBACK.get()) {
            player.displayClientMessage(message, true);
        }
    }
}
