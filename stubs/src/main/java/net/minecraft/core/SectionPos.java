// Stand-in for Minecraft's SectionPos: 16-block section coordinates.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static int posToSectionCoord(double pos) {
        return blockToSectionCoord((int) Math.floor(pos));
    }
}
