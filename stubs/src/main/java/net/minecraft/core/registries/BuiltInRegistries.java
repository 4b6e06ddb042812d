// Stand-in for Minecraft's BuiltInRegistries: the item registry, filled from the stand-in's content file.
package net.minecraft.core.registries;

import com.cobblemon.mod.common.api.data.StandInContent;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** The game's registries (only items in the stand-in). */
public final class BuiltInRegistries {
    /** Every item, minecraft:air the default. */
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(
            ResourceLocation.fromNamespaceAndPath("minecraft", "air"));

    static {
        for (StandInContent.Line line : StandInContent.records("item")) {
            for (String id : line.words()) {
                ITEM.register(ResourceLocation.parse(id), new Item());
            }
        }
        if (!ITEM.containsKey(ITEM.getDefaultKey())) {
            throw new IllegalStateException("The item registry lacks its default, minecraft:air");
        }
    }

    private BuiltInRegistries() {
    }
}
