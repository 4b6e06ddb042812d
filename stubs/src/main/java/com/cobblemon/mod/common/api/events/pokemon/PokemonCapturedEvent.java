// Stand-in for Cobblemon's PokemonCapturedEvent: a player caught a Pokemon.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.world.entity.player.Player;

/** The caught Pokemon (already in the player's party or PC) and the player. */
public record PokemonCapturedEvent(Pokemon pokemon, Player player) {
    public Pokemon getPokemon() {
        return pokemon;
    }

    public Player getPlayer() {
        return player;
    }
}
