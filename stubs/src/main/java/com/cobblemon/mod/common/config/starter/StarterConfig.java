// Stand-in for Cobblemon's StarterConfig: the starter categories, loaded from the stand-in's content file.
package com.cobblemon.mod.common.config.starter;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.api.data.StandInContent;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;

/** The categories of the starter screen, each with its starters at level 5. */
public class StarterConfig {
    public static final int STARTER_LEVEL = 5;

    private final List<StarterCategory> starters = new ArrayList<>();

    public StarterConfig() {
        for (StandInContent.Line line : StandInContent.records("starter")) {
            List<PokemonProperties> pokemon = new ArrayList<>();
            for (String entry : line.word(2).split(",")) {
                PokemonProperties properties = PokemonProperties.Companion.parse(
                        entry.replace(':', ' ') + " level=" + STARTER_LEVEL, " ", "=");
                if (PokemonSpecies.getByName(properties.getSpecies()) == null) {
                    throw line.error("unknown species " + entry);
                }
                pokemon.add(properties);
            }
            starters.add(new StarterCategory(line.word(0), line.word(1).replace('_', ' '), List.copyOf(pokemon)));
        }
    }

    public List<StarterCategory> getStarters() {
        return starters;
    }

    /** The category of that name (any case), or null. */
    public StarterCategory find(String name) {
        for (StarterCategory category : starters) {
            if (category.getName().equalsIgnoreCase(name)) {
                return category;
            }
        }
        return null;
    }
}
