// Stand-in for NeoForge's game event bus, a real bus built anew each time the stand-in game starts.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /**
     * Not final, unlike NeoForge's field.
     */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
