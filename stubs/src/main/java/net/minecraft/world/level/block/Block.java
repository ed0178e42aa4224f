// Stand-in for Minecraft's Block: its destroy speed (negative: unbreakable) and its states.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final float destroySpeed;
    private final boolean air;
    private final Property<Boolean> property;
    private final BlockState[] states;

    /** With a true/false property, the block has a state for each value, false (the default) first. */
    public Block(float destroySpeed, boolean air, Property<Boolean> property) {
        this.destroySpeed = destroySpeed;
        this.air = air;
        this.property = property;
        this.states = property == null
                ? new BlockState[]{new BlockState(this, Map.of())}
                : new BlockState[]{new BlockState(this, Map.of(property, false)), new BlockState(this, Map.of(property, true))};
    }

    public float destroySpeed() {
        return destroySpeed;
    }

    public boolean isAir() {
        return air;
    }

    public BlockState defaultBlockState() {
        return states[0];
    }

    /** The state with the given property values, such as {persistent=true}; null when none matches. */
    public BlockState state(Map<String, String> values) {
        if (values.isEmpty()) {
            return states[0];
        }
        if (property == null || values.size() != 1 || !values.containsKey(property.getName())) {
            return null;
        }
        Boolean value = property.parse(values.get(property.getName()));
        return value == null ? null : states[value ? 1 : 0];
    }
}
