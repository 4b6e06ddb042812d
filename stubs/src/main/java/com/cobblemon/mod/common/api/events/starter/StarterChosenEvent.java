// Stand-in for Cobblemon's StarterChosenEvent: a player picked a starter on the starter screen.
package com.cobblemon.mod.common.api.events.starter;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;

/** The player, the chosen starter's properties, and the Pokemon made from them (about to join the party). */
public record StarterChosenEvent(ServerPlayer player, PokemonProperties properties, Pokemon pokemon) {
}
