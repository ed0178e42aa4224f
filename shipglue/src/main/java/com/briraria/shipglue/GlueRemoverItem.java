package com.briraria.shipglue;

import net.minecraft.world.item.Item;

/** The Glue Remover, registered as {@code shipglue:glue_remover}; its use is handled by {@link GlueInteractionHandler}. */
public final class GlueRemoverItem extends Item {
    /**
     * Adds no behaviour of its own; the properties go straight to Item.
     */
    public GlueRemoverItem(Item.Properties properties) {
        super(properties);
    }
}
