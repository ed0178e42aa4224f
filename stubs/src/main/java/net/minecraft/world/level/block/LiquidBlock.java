// Stand-in for Minecraft's LiquidBlock (water, lava).
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    public LiquidBlock() {
        // A fixed strength of 100 and no fluid; Minecraft's LiquidBlock takes a fluid and
        // properties.
        super(100F, false, null);
    }
}
