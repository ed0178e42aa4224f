// Stand-in for Minecraft's chat Component: text that renders in English from the lang files.
package net.minecraft.network.chat;

public interface Component {

    /** The rendered English text. */
    String getString();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args, true);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, new Object[0], false);
    }
}
