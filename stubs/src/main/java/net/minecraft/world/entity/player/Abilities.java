// Stand-in for Minecraft's player Abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative mode: placing and using costs nothing. */
    public boolean instabuild;
}
