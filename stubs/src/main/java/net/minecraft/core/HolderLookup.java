// Stand-in for Minecraft's HolderLookup; saved data gets a provider that nothing here reads.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
