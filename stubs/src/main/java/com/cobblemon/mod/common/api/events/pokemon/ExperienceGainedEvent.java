// Stand-in for Cobblemon's ExperienceGainedEvent: a Pokemon gained experience.
package com.cobblemon.mod.common.api.events.pokemon;

import java.util.Set;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.pokemon.Pokemon;

/** The experience events; Post comes after the experience was added. */
public final class ExperienceGainedEvent {
    private ExperienceGainedEvent() {
    }

    /** The Pokemon, the source and amount, the levels before and after, and the moves learned on the way. */
    public record Post(Pokemon pokemon, ExperienceSource source, int experience, int previousLevel, int currentLevel,
            Set<MoveTemplate> learnedMoves) {
        public Pokemon getPokemon() {
            return pokemon;
        }

        public int getPreviousLevel() {
            return previousLevel;
        }

        public Set<MoveTemplate> getLearnedMoves() {
            return learnedMoves;
        }
    }
}
