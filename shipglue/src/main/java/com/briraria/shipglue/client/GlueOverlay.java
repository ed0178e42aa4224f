/*
 * Each client tick while the local player holds the Glue Remover in either hand, gathers nearby
 * Super Glue and Honey Glue entities, outlines each in its kind's colour, and draws the cluster
 * that GlueClusters.connectedTo links to the targeted block in red with thicker lines. The static
 * fields carry state between ticks: the last target, a tick counter and the cached cluster decide
 * when the cluster is recomputed, and shownCount stops the action-bar count from being re-posted
 * every tick. Not holding the remover, or having no player or level, clears that state. A failure
 * inside update sets disabled, which stops the preview for good.
 */
package com.briraria.shipglue.client;

import com.briraria.shipglue.GlueEntities;
import com.briraria.shipglue.GlueTool;
import com.briraria.shipglue.ShipGlue;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preview outlines for the Glue Remover.
 *
 * <p>Uses {@link net.createmod.catnip.outliner.Outliner Catnip}. All glue is
 * outlined in its kind's colour; holding the Glue Remover, the boxes it would
 * take down turn red.
 */
@EventBusSubscriber(modid = ShipGlue.MODID, value = Dist.CLIENT)
public final class GlueOverlay {
    /**
     * Colours are 0xRRGGBB values; red outlines are drawn four times wider than the others (1/16
     * against 1/64).
     */
    static final int SUPER_GLUE_COLOUR = 0x4D9162;
    static final int HONEY_GLUE_COLOUR = 0xFFC966;
    static final int REMOVE_COLOUR = 0xE5584A;
    static final float THIN = 1 / 64f;
    static final float THICK = 1 / 16f;

    /**
     * Paired with each entity in a List, this forms the outliner key, so each glue entity gets its
     * own outline slot.
     */
    private static final String SLOT = "shipglue:remover_preview";
    private static final Logger LOG = LoggerFactory.getLogger("ShipGlue");

    /**
     * Set only on failure and never cleared here, so one error ends the preview until the class is
     * reloaded.
     */
    private static boolean disabled;
    private static BlockPos lastTarget;
    private static int ticksSinceCluster;
    private static Set<Entity> cluster = Collections.emptySet();
    /**
     * -1 means no count is held, so the first count after a reset always differs and is recorded.
     */
    private static int shownCount = -1;

    private GlueOverlay() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (disabled) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Resetting here means that picking the remover up again recomputes the cluster on the
        // first tick, since lastTarget is null.
        if (player == null || mc.level == null || !holdingRemover(player)) {
            cluster = Collections.emptySet();
            lastTarget = null;
            shownCount = -1;
            return;
        }

        /* The overlay must never take the game down: any failure here switches
         * it off instead of propagating into the tick loop. */
        try {
            update(mc, player);
        } catch (LinkageError | RuntimeException e) {
            disabled = true;
            LOG.warn("Ship Glue: the Glue Remover preview is unavailable", e);
        }
    }

    private static boolean holdingRemover(LocalPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            // GlueTool.of can return null for other items; the identity check treats that as not
            // the remover.
            if (GlueTool.of(player.getItemInHand(hand)) == GlueTool.REMOVER) return true;
        }
        return false;
    }

    private static void update(Minecraft mc, LocalPlayer player) {
        EntityType<?> superType = GlueEntities.type(GlueEntities.SUPER_GLUE);
        EntityType<?> honeyType = GlueEntities.type(GlueEntities.HONEY_GLUE);

        /* Glue is gathered from a cube around the player; Super Glue is further
         * limited to a narrower box around the player. */
        double x = player.getX(), y = player.getY(), z = player.getZ();
        // A cube reaching 48 blocks from the player's position along each axis.
        AABB area = new AABB(x - 48, y - 48, z - 48, x + 48, y + 48, z + 48);
        List<Entity> glue = mc.level.getEntities((Entity) null, area, e -> {
            EntityType<?> t = e.getType();
            if (t == honeyType && honeyType != null) return true;
            if (t == superType && superType != null) {
                AABB b = e.getBoundingBox();
                // Strict comparisons exclude a box that only touches the limit: with the player at
                // y = 64, a box with minY 81.8 fails 81.8 < 81.8.
                return b.maxX > x - 32.3 && b.minX < x + 32.3
                        && b.maxY > y - 16 && b.minY < y + 17.8
                        && b.maxZ > z - 32.3 && b.minZ < z + 32.3;
            }
            return false;
        });

        /* The cluster is recomputed when the target changes, or every 10 ticks. */
        BlockPos target = null;
        // Anything other than a block hit leaves the target null, which gives an empty cluster.
        if (mc.hitResult instanceof BlockHitResult hit && mc.hitResult.getType() == HitResult.Type.BLOCK) {
            target = hit.getBlockPos();
        }
        // Because of short-circuiting, the counter only advances while the target is unchanged;
        // with a steady target it goes 9 to 10 on the tenth tick and forces a recompute, which
        // also covers glue that moved or appeared.
        if (!Objects.equals(target, lastTarget) || ++ticksSinceCluster >= 10) {
            cluster = target == null ? Collections.emptySet()
                    : GlueClusters.connectedTo(glue, GlueOverlay::box,
                            target.getX(), target.getY(), target.getZ());
            lastTarget = target;
            ticksSinceCluster = 0;
        }

        int removable = 0;
        for (Entity e : glue) {
            boolean remove = cluster.contains(e);
            if (remove) removable++;
            int colour = remove ? REMOVE_COLOUR
                    : e.getType() == honeyType ? HONEY_GLUE_COLOUR : SUPER_GLUE_COLOUR;
            Outlines.show(List.of(SLOT, e), e.getBoundingBox(), colour, remove ? THICK : THIN);
        }

        /* Re-post the message only when the count changes. */
        if (removable != shownCount) {
            // When the count drops to 0, only shownCount is updated and no new message is posted.
            if (removable > 0) {
                player.displayClientMessage(Component.translatable("shipglue.preview.remove", removable)
                        .withStyle(ChatFormatting.GRAY), true);
            }
            shownCount = removable;
        }
    }

    /**
     * The order matches what GlueClusters reads: indices 0 to 2 are the minimum corner and 3 to 5
     * the maximum.
     */
    private static double[] box(Entity e) {
        AABB b = e.getBoundingBox();
        return new double[] {b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ};
    }
}
