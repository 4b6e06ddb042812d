// Stand-in for Cobblemon's BattleActor: one side's participant in a battle (a player, a wild Pokemon, an NPC).
package com.cobblemon.mod.common.api.battles.model.actor;

import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

/** A named participant, the players behind it (none for wild Pokemon and NPCs), and its Pokemon. */
public class BattleActor {
    private final String name;
    private final List<UUID> playerUUIDs;
    private final List<BattlePokemon> pokemonList;

    public BattleActor(String name, List<UUID> playerUUIDs, List<BattlePokemon> pokemonList) {
        this.name = name;
        this.playerUUIDs = List.copyOf(playerUUIDs);
        this.pokemonList = List.copyOf(pokemonList);
    }

    public String getName() {
        return name;
    }

    public Iterable<UUID> getPlayerUUIDs() {
        return playerUUIDs;
    }

    public List<BattlePokemon> getPokemonList() {
        return pokemonList;
    }
}
