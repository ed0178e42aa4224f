// Stand-in for Minecraft's ItemStack: an item, a count and the damage taken.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.Tags;
import net.minecraft.world.entity.player.Player;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public int getDamageValue() {
        return damage;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && Tags.contains(tag, BuiltInRegistries.ITEM.getKey(item));
    }

    public boolean isDamageableItem() {
        return !isEmpty() && item.getMaxDamage() > 0;
    }

    /** Takes damage; at the item's durability the stack breaks and onBreak hears of it. */
    public void hurtAndBreak(int amount, ServerLevel level, Player player, Consumer<Item> onBreak) {
        // The level and player are never read, so a creative player's stack still wears and no
        // enchantment lowers the damage, unlike Minecraft's hurtAndBreak.
        if (!isDamageableItem()) {
            return;
        }
        damage += amount;
        if (damage >= item.getMaxDamage()) {
            onBreak.accept(item);
            shrink(1);
            damage = 0;
        }
    }

    public void shrink(int by) {
        count -= by;
    }

    public Component getHoverName() {
        return Component.translatable(item.getDescriptionId());
    }
}
