// Stand-in for NeoForge's RegisterEvent, posted on each mod bus while the registries are filled.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/**
 * Carries no registry key, unlike NeoForge's, which has getRegistryKey.
 */
public class RegisterEvent extends Event {
}
