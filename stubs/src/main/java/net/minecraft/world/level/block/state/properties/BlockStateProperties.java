// Stand-in for the block state properties the stand-in blocks use.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final BooleanProperty PERSISTENT = new BooleanProperty("persistent");

    private BlockStateProperties() {
    }
}
