// Stand-in for Cobblemon's LevelUpEvolution: an evolution that becomes possible at a level.
package com.cobblemon.mod.common.pokemon.evolution.variants;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;

/** Evolves into {@code result} once the Pokemon is at least {@code level}. */
public record LevelUpEvolution(PokemonProperties result, int level) implements Evolution {
    @Override
    public PokemonProperties getResult() {
        return result;
    }

    public int getLevel() {
        return level;
    }
}
