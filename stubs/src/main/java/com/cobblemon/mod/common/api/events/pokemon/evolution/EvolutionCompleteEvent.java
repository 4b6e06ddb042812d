// Stand-in for Cobblemon's EvolutionCompleteEvent: a Pokemon finished evolving.
package com.cobblemon.mod.common.api.events.pokemon.evolution;

import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.pokemon.Pokemon;

/** The evolved Pokemon, a copy of it from before, and the evolution. */
public record EvolutionCompleteEvent(Pokemon pokemon, Pokemon sourcePokemon, Evolution evolution) {
    public Pokemon getPokemon() {
        return pokemon;
    }

    public Pokemon getSourcePokemon() {
        return sourcePokemon;
    }
}
