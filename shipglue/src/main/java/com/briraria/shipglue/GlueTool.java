/*
 * Maps an item stack to a glue tool by testing it against one item tag per constant in this mod's
 * namespace, returning null for an empty stack or one that matches none.
 */
package com.briraria.shipglue;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The Ship Glue tools, recognised by item tag.
 */
public enum GlueTool {
    SUPER_GLUE("super_glue"),
    HONEY_GLUE("honey_glue"),
    REMOVER("glue_removers");

    private final TagKey<Item> tag;

    GlueTool(String tagName) {
        this.tag = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(ShipGlue.MODID, tagName));
    }

    public static GlueTool of(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        // Tags are tried in declaration order, so a stack carrying several tags resolves to the
        // earliest constant.
        for (GlueTool tool : values()) {
            if (stack.is(tool.tag)) {
                return tool;
            }
        }
        return null;
    }
}
