// Stand-in for a true/false block state property.
package net.minecraft.world.level.block.state.properties;

public final class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) {
        super(name);
    }

    @Override
    public Boolean parse(String value) {
        // Minecraft's getValue returns Optional, not null.
        return value.equals("true") ? Boolean.TRUE : value.equals("false") ? Boolean.FALSE : null;
    }
}
