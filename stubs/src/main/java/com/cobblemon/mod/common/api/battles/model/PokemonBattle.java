// Stand-in for Cobblemon's PokemonBattle: a battle between two sides, ended by a win or by fleeing.
package com.cobblemon.mod.common.api.battles.model;

import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.server.level.ServerLevel;

/** Two actors facing each other; started by {@link BattleRegistry#startBattle}. */
public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleActor side1;
    private final BattleActor side2;
    private boolean ended;

    public PokemonBattle(BattleActor side1, BattleActor side2) {
        this.side1 = side1;
        this.side2 = side2;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public Iterable<BattleActor> getActors() {
        return List.of(side1, side2);
    }

    /**
     * The winner's side wins: BATTLE_VICTORY is posted with the other side as losers, then the battle closes;
     * a losing wild Pokemon faints and its entity leaves the world.
     */
    public void win(BattleActor winner) {
        checkRunning();
        BattleActor loser = winner == side1 ? side2 : side1;
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(this, List.of(winner), List.of(loser)));
        end();
        if (!loser.getPlayerUUIDs().iterator().hasNext()) {
            for (BattlePokemon battlePokemon : loser.getPokemonList()) {
                PokemonEntity entity = battlePokemon.getOriginalPokemon().getEntity();
                if (entity != null && entity.level() instanceof ServerLevel level) {
                    level.removeEntity(entity);
                    battlePokemon.getOriginalPokemon().setEntity(null);
                }
            }
        }
    }

    /** The actor runs: BATTLE_FLED is posted and the battle closes. */
    public void flee(BattleActor actor) {
        checkRunning();
        CobblemonEvents.BATTLE_FLED.post(new BattleFledEvent(this, actor));
        end();
    }

    private void checkRunning() {
        if (ended) {
            throw new IllegalStateException("The battle is over");
        }
    }

    private void end() {
        ended = true;
        BattleRegistry.closeBattle(this);
    }
}
