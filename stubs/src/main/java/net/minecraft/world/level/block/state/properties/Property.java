// Stand-in for a block state property.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The value written in a block string such as [persistent=true], or null when it is none. */
    public abstract T parse(String value);
}
