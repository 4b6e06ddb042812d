// Stand-in for Minecraft's Item: a kind of item; its id is its key in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

/** An item kind, registered under an id. */
public class Item {
}
