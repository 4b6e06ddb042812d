// Stand-in for Cobblemon's PreEvolution: the species and form a species evolves from.
package com.cobblemon.mod.common.api.pokemon.evolution;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

/** The form one step back in an evolution line. */
public record PreEvolution(Species species, FormData form) {
    public Species getSpecies() {
        return species;
    }
}
