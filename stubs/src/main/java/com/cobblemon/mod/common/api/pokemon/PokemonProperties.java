// Stand-in for Cobblemon's PokemonProperties: a Pokemon described by a string ("raticate alolan level=20 shiny").
package com.cobblemon.mod.common.api.pokemon;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import net.minecraft.world.level.Level;

/**
 * Parsed properties: a species, level, shininess and aspects, each optional. Words are a species id
 * (the first bare word, or species=ID), level=N, shiny / shiny=BOOL, aspect=NAME, and further bare words as aspects.
 */
public class PokemonProperties {
    /** Kotlin's companion object: the parser. */
    public static final Companion Companion = new Companion();

    private String species;
    private Integer level;
    private Boolean shiny;
    private final Set<String> aspects = new LinkedHashSet<>();

    /** Parses property strings. */
    public static final class Companion {
        private Companion() {
        }

        /** Splits on the delimiter; key and value are joined by the assigner. */
        public PokemonProperties parse(String text, String delimiter, String assigner) {
            PokemonProperties properties = new PokemonProperties();
            for (String word : text.trim().split(java.util.regex.Pattern.quote(delimiter))) {
                if (word.isBlank()) {
                    continue;
                }
                int at = word.indexOf(assigner);
                String key = (at < 0 ? word : word.substring(0, at)).trim().toLowerCase(Locale.ROOT);
                String value = at < 0 ? null : word.substring(at + assigner.length()).trim();
                switch (key) {
                    case "species" -> properties.species = value == null ? null : value.toLowerCase(Locale.ROOT);
                    case "level", "lvl" -> properties.level = parseLevel(value, text);
                    case "shiny" -> properties.shiny = value == null || value.equalsIgnoreCase("true")
                            || value.equalsIgnoreCase("yes");
                    case "aspect" -> properties.aspects.add(value.toLowerCase(Locale.ROOT));
                    default -> {
                        if (value != null) {
                            throw new IllegalArgumentException("Unknown property " + key + " in \"" + text + "\"");
                        } else if (properties.species == null) {
                            properties.species = key;
                        } else {
                            properties.aspects.add(key);
                        }
                    }
                }
            }
            return properties;
        }

        private static Integer parseLevel(String value, String text) {
            try {
                return Integer.parseInt(value);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Bad level in \"" + text + "\"");
            }
        }
    }

    /** The species id, or null. */
    public String getSpecies() {
        return species;
    }

    public Set<String> getAspects() {
        return Collections.unmodifiableSet(aspects);
    }

    /** Sets what these properties name on the Pokemon: aspects, species, shininess, level. */
    public void apply(Pokemon pokemon) {
        if (!aspects.isEmpty()) {
            Set<String> forced = new LinkedHashSet<>(pokemon.getForcedAspects());
            forced.addAll(aspects);
            pokemon.setForcedAspects(forced);
        }
        if (species != null) {
            Species found = PokemonSpecies.getByName(species);
            if (found == null) {
                throw new IllegalArgumentException("Unknown species: " + species);
            }
            pokemon.setSpecies(found);
        }
        if (shiny != null) {
            pokemon.setShiny(shiny);
        }
        if (level != null) {
            pokemon.setLevel(level);
        }
    }

    /** A new Pokemon with these properties, its moves those last learned by its level, at full health. */
    public Pokemon create() {
        Pokemon pokemon = new Pokemon();
        apply(pokemon);
        pokemon.initializeMoveset();
        pokemon.heal();
        return pokemon;
    }

    /** A new Pokemon as an entity of the level (not yet added to it). */
    public PokemonEntity createEntity(Level level) {
        return new PokemonEntity(level, create());
    }
}
