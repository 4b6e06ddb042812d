// Stand-in for Cobblemon's BattleVictoryEvent: a battle ended with winners and losers.
package com.cobblemon.mod.common.api.events.battles;

import java.util.List;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

/** The battle and its winning and losing sides. */
public record BattleVictoryEvent(PokemonBattle battle, List<BattleActor> winners, List<BattleActor> losers) {
    public PokemonBattle getBattle() {
        return battle;
    }


    public List<BattleActor> getLosers() {
        return losers;
    }
}
