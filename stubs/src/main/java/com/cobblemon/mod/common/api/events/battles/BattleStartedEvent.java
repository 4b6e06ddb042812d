// Stand-in for Cobblemon's BattleStartedEvent: a battle began.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

/** The battle-start events; Post comes once the battle is set up. */
public final class BattleStartedEvent {
    private BattleStartedEvent() {
    }

    /** Posted after the battle started. */
    public record Post(PokemonBattle battle) {
        public PokemonBattle getBattle() {
            return battle;
        }
    }
}
