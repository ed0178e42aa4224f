package com.briraria.shipglue;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/**
 * All player-facing text. Every line is a translatable component so the en_us
 * defaults live in the lang file, per-player locales work, and the keys can be
 * overridden by any resource pack that shadows them.
 */
public enum Msg {
    GLUED(ChatFormatting.GREEN),
    GLUED_EXISTING(ChatFormatting.GREEN),
    ALREADY_GLUED(ChatFormatting.GREEN),
    PIECES(ChatFormatting.YELLOW),
    GLUE_REFUSED(ChatFormatting.RED),
    GLUE_LOADING(ChatFormatting.YELLOW),
    REPLACED(ChatFormatting.GREEN),
    REMOVED(ChatFormatting.GREEN),
    NO_GLUE(ChatFormatting.YELLOW),

    TERRAIN(ChatFormatting.RED),
    NOT_SOLID(ChatFormatting.RED),
    UNMOVABLE(ChatFormatting.RED),
    TOO_BIG(ChatFormatting.RED),
    UNLOADED(ChatFormatting.RED),
    TOO_MANY_GLUE(ChatFormatting.RED),
    BUSY(ChatFormatting.YELLOW),

    SCANNING(ChatFormatting.GRAY),
    PLANNING(ChatFormatting.GRAY),
    PLACING(ChatFormatting.GRAY),
    REMOVING(ChatFormatting.GRAY),
    REMOVER_HINT(ChatFormatting.GRAY),

    UNAVAILABLE(ChatFormatting.RED),
    ERROR(ChatFormatting.RED);

    private final ChatFormatting colour;

    Msg(ChatFormatting colour) {
        this.colour = colour;
    }

    /** The lang key, {@code shipglue.message.<name>}. */
    public String key() {
        // Derived from the constant name, so renaming a constant changes its lang key and needs
        // the lang file updated.
        return "shipglue.message." + name().toLowerCase(Locale.ROOT);
    }

    public MutableComponent text(Object... args) {
        return Component.translatable(key(), args).withStyle(colour);
    }

    /** Thousands-separated. */
    public static String num(long n) {
        // ROOT locale always gives comma separators, e.g. 1234567 becomes "1,234,567", whatever
        // the server locale.
        return String.format(Locale.ROOT, "%,d", n);
    }

    /** Send to the player's action bar, or chat when so configured. */
    public static void send(Player player, Component text) {
        // The config flag is the overlay argument: true shows on the action bar, false in chat.
        player.displayClientMessage(text, ShipGlueConfig.ACTION_BAR_FEEDBACK.get());
    }

    public void send(Player player, Object... args) {
        send(player, text(args));
    }

    /** Always shown on the action bar. */
    public void progress(Player player, Object... args) {
        // Progress ignores the feedback config, so frequent updates never flood chat.
        player.displayClientMessage(text(args), true);
    }
}
