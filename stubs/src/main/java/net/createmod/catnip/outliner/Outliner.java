// Stand-in for Catnip's Outliner: keeps the boxes shown, each until it goes a few client ticks without
// being shown again, so the game can list them.
package net.createmod.catnip.outliner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.AABB;

public final class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private static final int KEEP_TICKS = 2;

    private final Map<Object, OutlineParams> outlines = new LinkedHashMap<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public OutlineParams showAABB(Object slot, AABB box) {
        OutlineParams params = outlines.computeIfAbsent(slot, s -> new OutlineParams());
        params.box = box;
        params.ticksLeft = KEEP_TICKS;
        return params;
    }

    /** One client tick: outlines not shown again fade. */
    public void tickOutlines() {
        for (Iterator<OutlineParams> it = outlines.values().iterator(); it.hasNext(); ) {
            if (--it.next().ticksLeft <= 0) {
                it.remove();
            }
        }
    }

    public List<OutlineParams> shown() {
        return new ArrayList<>(outlines.values());
    }

    public void clear() {
        outlines.clear();
    }

    public static final class OutlineParams {
        AABB box;
        int colour = 0xFFFFFF;
        float lineWidth = 1 / 32F;
        boolean lineNormals = true;
        int ticksLeft;

        public OutlineParams colored(int colour) {
            this.colour = colour;
            return this;
        }

        public OutlineParams disableLineNormals() {
            lineNormals = false;
            return this;
        }

        public OutlineParams lineWidth(float width) {
            lineWidth = width;
            return this;
        }

        @Override
        public String toString() {
            return box + String.format(" colour #%06x width %s", colour, lineWidth);
        }
    }
}
