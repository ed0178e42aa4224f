// Stand-in for Minecraft's LevelChunk: the blocks of one 16x16 column; unset positions are air.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class LevelChunk {
    private final Map<Integer, BlockState> blocks = new HashMap<>();

    private static int local(BlockPos pos) {
        return ((pos.getY() + 2048) << 8) | ((pos.getZ() & 15) << 4) | (pos.getX() & 15);
    }

    public BlockState getBlockState(BlockPos pos) {
        // Any Y is kept; Minecraft's chunk reads air outside its build height.
        return blocks.getOrDefault(local(pos), Blocks.AIR.defaultBlockState());
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(local(pos));
        } else {
            blocks.put(local(pos), state);
        }
    }
}
