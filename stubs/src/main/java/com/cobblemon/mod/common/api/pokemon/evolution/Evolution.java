// Stand-in for Cobblemon's Evolution: how a Pokemon turns into its evolved form.
package com.cobblemon.mod.common.api.pokemon.evolution;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent;
import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;

/** An evolution: its result properties, applied to the evolving Pokemon. */
public interface Evolution {
    /** What the Pokemon becomes, e.g. "ivysaur" or "raticate alolan". */
    PokemonProperties getResult();

    /**
     * Evolves the Pokemon in place: applies the result, learns the new form's evolution moves
     * (into a free slot, else the bench) and posts EVOLUTION_COMPLETE with a copy from before.
     */
    default void evolutionMethod(Pokemon pokemon) {
        Pokemon before = pokemon.clone(true);
        getResult().apply(pokemon);
        for (MoveTemplate template : pokemon.getForm().getMoves().getEvolutionMoves()) {
            boolean known = false;
            for (Move move : pokemon.getMoveSet().getMoves()) {
                known |= move.getTemplate() == template;
            }
            if (known) {
                continue;
            }
            if (pokemon.getMoveSet().hasSpace()) {
                pokemon.getMoveSet().add(template.create());
            } else {
                pokemon.getBenchedMoves().add(new BenchedMove(template, 0));
            }
        }
        pokemon.heal();
        CobblemonEvents.EVOLUTION_COMPLETE.post(new EvolutionCompleteEvent(pokemon, before, this));
    }
}
