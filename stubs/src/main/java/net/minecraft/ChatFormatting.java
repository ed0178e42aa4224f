// Stand-in for Minecraft's ChatFormatting (the stand-in game prints text without colour).
package net.minecraft;

public enum ChatFormatting {
    /**
     * Minecraft's enum has many more values; only these four exist here.
     */
    GREEN, YELLOW, RED, GRAY
}
