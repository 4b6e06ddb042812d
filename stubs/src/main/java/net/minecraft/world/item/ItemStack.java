// Stand-in for Minecraft's ItemStack: a count of one item kind.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** Some items of one kind; empty when the kind is air or the count is zero. */
public final class ItemStack {
    /** The empty stack (air, count 0). */
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** The item kind; air for the empty stack. */
    public Item getItem() {
        // A zero-count stack still gives its item here; Minecraft gives air.
        return item != null ? item : BuiltInRegistries.ITEM.get(BuiltInRegistries.ITEM.getDefaultKey());
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || count <= 0 || getItem() == BuiltInRegistries.ITEM.get(
                BuiltInRegistries.ITEM.getDefaultKey());
    }

    /** Removes some items from the stack. */
    public void shrink(int amount) {
        if (this != EMPTY) {
            count -= amount;
        }
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public ItemStack copyWithCount(int newCount) {
        return isEmpty() ? EMPTY : new ItemStack(item, newCount);
    }
}
