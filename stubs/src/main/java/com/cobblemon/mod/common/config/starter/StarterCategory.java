// Stand-in for Cobblemon's StarterCategory: a named group of starters in the starter config.
package com.cobblemon.mod.common.config.starter;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import net.minecraft.world.item.ItemStack;

/** A category (e.g. "kanto") and the properties of its starters. */
public record StarterCategory(String name, String displayName, List<PokemonProperties> pokemon) {
    public String getName() {
        return name;
    }

    public List<PokemonProperties> getPokemon() {
        return pokemon;
    }

    /** What the starter screen shows of this category. */
    public RenderableStarterCategory asRenderableStarterCategory() {
        List<RenderablePokemon> shown = new ArrayList<>();
        for (PokemonProperties properties : pokemon) {
            Species species = PokemonSpecies.getByName(properties.getSpecies());
            shown.add(new RenderablePokemon(species, properties.getAspects(), ItemStack.EMPTY));
        }
        return new RenderableStarterCategory(name, displayName, shown);
    }
}
