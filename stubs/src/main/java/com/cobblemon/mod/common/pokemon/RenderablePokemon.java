// Stand-in for Cobblemon's RenderablePokemon: what the client needs to show a Pokemon (species, aspects, held item).
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

import net.minecraft.world.item.ItemStack;

/** A species shown with the given aspects and held item. */
public class RenderablePokemon {
    private final Species species;
    private final Set<String> aspects;
    private final ItemStack heldItem;

    public RenderablePokemon(Species species, Set<String> aspects, ItemStack heldItem) {
        this.species = species;
        this.aspects = Set.copyOf(aspects);
        this.heldItem = heldItem;
    }

    public Species getSpecies() {
        return species;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    /** The form these aspects select. */
    public FormData getForm() {
        return species.getForm(aspects);
    }

    public ItemStack getHeldItem() {
        return heldItem;
    }
}
