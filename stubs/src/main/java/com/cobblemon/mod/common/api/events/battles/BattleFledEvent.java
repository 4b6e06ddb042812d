// Stand-in for Cobblemon's BattleFledEvent: a player ran from a battle.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

/** The battle and the actor that fled. */
public record BattleFledEvent(PokemonBattle battle, BattleActor player) {
    public PokemonBattle getBattle() {
        return battle;
    }
}
