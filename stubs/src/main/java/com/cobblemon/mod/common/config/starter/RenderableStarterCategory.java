// Stand-in for Cobblemon's RenderableStarterCategory: a starter category as the client's starter screen shows it.
package com.cobblemon.mod.common.config.starter;

import java.util.List;

import com.cobblemon.mod.common.pokemon.RenderablePokemon;

/** The category's name, the name shown for it, and its starters. */
public class RenderableStarterCategory {
    private final String name;
    private final String displayName;
    private final List<RenderablePokemon> pokemon;

    public RenderableStarterCategory(String name, String displayName, List<RenderablePokemon> pokemon) {
        this.name = name;
        this.displayName = displayName;
        this.pokemon = List.copyOf(pokemon);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<RenderablePokemon> getPokemon() {
        return pokemon;
    }
}
