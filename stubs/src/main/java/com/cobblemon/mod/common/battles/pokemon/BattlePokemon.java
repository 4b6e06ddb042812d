// Stand-in for Cobblemon's BattlePokemon: a Pokemon as it takes part in a battle.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

/**
 * The original Pokemon and the one the battle changes: the same for a player's or a wild Pokemon,
 * a battle copy for an NPC's (so the battle leaves the NPC's team as it was).
 */
public class BattlePokemon {
    private final Pokemon originalPokemon;
    private final Pokemon effectedPokemon;

    public BattlePokemon(Pokemon originalPokemon, Pokemon effectedPokemon) {
        this.originalPokemon = originalPokemon;
        this.effectedPokemon = effectedPokemon;
    }

    /** A Pokemon that battles as itself (a player's or a wild one). */
    public static BattlePokemon playerOwned(Pokemon pokemon) {
        return new BattlePokemon(pokemon, pokemon);
    }

    /** A Pokemon that battles as a copy with its own UUID, marked as a battle clone. */
    public static BattlePokemon safeCopyOf(Pokemon pokemon) {
        Pokemon copy = pokemon.clone(true);
        copy.setBattleClone(true);
        return new BattlePokemon(pokemon, copy);
    }

    public Pokemon getOriginalPokemon() {
        return originalPokemon;
    }

    public Pokemon getEffectedPokemon() {
        return effectedPokemon;
    }
}
