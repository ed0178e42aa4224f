// Stand-in for Minecraft's Player: sneaking, abilities, the held stacks and the messages it is shown.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    public static final EntityType<Player> TYPE = new EntityType<>((type, level) -> null);

    private final Abilities abilities = new Abilities();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private boolean shiftKeyDown;

    protected Player(Level level) {
        super(TYPE, level);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    /** Shown above the hotbar when overlay, else in chat. */
    public void displayClientMessage(Component text, boolean overlay) {
        level.print((overlay ? "[action bar] " : "[chat] ") + text.getString());
    }

    /**
     * Does nothing here, where Minecraft's swing starts the arm animation and, on the server,
     * tells nearby clients.
     */
    public void swing(InteractionHand hand) {
    }
}
