/*
 * Draws one box through Catnip's outliner under a caller-chosen slot key, with the given colour
 * and line width and with line normals turned off.
 */
package com.briraria.shipglue.client;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.world.phys.AABB;

/**
 * Shows outlined boxes through Catnip's outliner.
 */
final class Outlines {
    private Outlines() {}

    static void show(Object slot, AABB box, int colour, float lineWidth) {
        Outliner.getInstance().showAABB(slot, box)
                .colored(colour)
                .disableLineNormals()
                .lineWidth(lineWidth);
    }
}
