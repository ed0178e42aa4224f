// Stand-in for Minecraft's Options: "use" is bound to the right mouse button (1).
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUse = new KeyMapping(1);
}
