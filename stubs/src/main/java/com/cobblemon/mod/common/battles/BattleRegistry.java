// Stand-in for Cobblemon's BattleRegistry: starts battles and packs teams for the battle engine (Showdown).
package com.cobblemon.mod.common.battles;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.core.registries.BuiltInRegistries;

/** The battles in progress. */
public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new LinkedHashMap<>();

    private BattleRegistry() {
    }

    /** Starts a battle: the sides' Pokemon entities start battling, then BATTLE_STARTED_POST is posted. */
    public static PokemonBattle startBattle(BattleActor side1, BattleActor side2) {
        // Only the post event is posted here, so a battle in this stub always starts. Cobblemon
        // first posts BATTLE_STARTED_PRE, and a handler can cancel the start there.
        PokemonBattle battle = new PokemonBattle(side1, side2);
        BATTLES.put(battle.getBattleId(), battle);
        setBattling(battle, battle.getBattleId());
        CobblemonEvents.BATTLE_STARTED_POST.post(new BattleStartedEvent.Post(battle));
        return battle;
    }

    /** Ends a battle: its entities stop battling. */
    public static void closeBattle(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId());
        setBattling(battle, null);
    }

    /**
     * The team as the battle engine receives it: one line per Pokemon (the one the battle changes), in Showdown's
     * packed order reduced to what the stand-in models: {@code species|item|ability|move,move,...|level}.
     */
    public static String packTeam(List<BattlePokemon> team) {
        List<String> lines = new ArrayList<>();
        for (BattlePokemon battlePokemon : team) {
            Pokemon pokemon = battlePokemon.getEffectedPokemon();
            List<String> moves = new ArrayList<>();
            for (Move move : pokemon.getMoveSet().getMoves()) {
                moves.add(move.getName());
            }
            String item = pokemon.heldItem().isEmpty() ? ""
                    : BuiltInRegistries.ITEM.getKey(pokemon.heldItem().getItem()).getPath().replace("_", "");
            lines.add(pokemon.showdownId() + "|" + item + "|" + pokemon.getAbility().getName().toLowerCase(Locale.ROOT)
                    + "|" + String.join(",", moves) + "|" + pokemon.getLevel());
        }
        return String.join("\n", lines);
    }

    private static void setBattling(PokemonBattle battle, UUID battleId) {
        for (BattleActor actor : battle.getActors()) {
            for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                PokemonEntity entity = battlePokemon.getOriginalPokemon().getEntity();
                if (entity != null) {
                    entity.setBattleId(battleId);
                }
            }
        }
    }
}
