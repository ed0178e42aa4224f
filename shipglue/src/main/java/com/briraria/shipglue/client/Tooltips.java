/*
 * Appends one gray, translatable hint line to an item's tooltip when GlueTool.of classifies the
 * stack as Super Glue or Honey Glue.
 */
package com.briraria.shipglue.client;

import com.briraria.shipglue.GlueTool;
import com.briraria.shipglue.ShipGlue;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds a hint line to the tooltips of Super Glue and Honey Glue.
 */
@EventBusSubscriber(modid = ShipGlue.MODID, value = Dist.CLIENT)
public final class Tooltips {
    private Tooltips() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        GlueTool tool = GlueTool.of(event.getItemStack());
        // The Glue Remover, any other tool kind, and stacks for which GlueTool.of returns null get
        // no extra line.
        if (tool == GlueTool.SUPER_GLUE || tool == GlueTool.HONEY_GLUE) {
            event.getToolTip().add(Component.translatable("shipglue.tooltip.glue")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
