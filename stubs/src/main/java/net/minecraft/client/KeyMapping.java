// Stand-in for Minecraft's KeyMapping, bound to a mouse button.
package net.minecraft.client;

public class KeyMapping {
    private final int mouseButton;

    public KeyMapping(int mouseButton) {
        this.mouseButton = mouseButton;
    }

    public boolean matchesMouse(int button) {
        return button == mouseButton;
    }
}
