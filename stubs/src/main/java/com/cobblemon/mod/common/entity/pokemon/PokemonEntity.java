// Stand-in for Cobblemon's PokemonEntity: a Pokemon out in the world.
package com.cobblemon.mod.common.entity.pokemon;

import java.util.UUID;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** The entity of a Pokemon; it is battling while it has a battle id. */
public class PokemonEntity extends Mob {
    private static final EntityDataAccessor<Float> SPAWN_DIRECTION = new EntityDataAccessor<>("spawn_direction");

    /** Kotlin's companion object: the entity's synced data keys. */
    public static final Companion Companion = new Companion();

    private final Pokemon pokemon;
    private UUID battleId;

    public PokemonEntity(Level level, Pokemon pokemon) {
        super(level);
        this.pokemon = pokemon;
        pokemon.setEntity(this);
    }

    /** The entity's synced data keys. */
    public static final class Companion {
        private Companion() {
        }

        /** The direction (degrees) the Pokemon faces as it spawns. */
        public EntityDataAccessor<Float> getSPAWN_DIRECTION() {
            return SPAWN_DIRECTION;
        }
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public boolean isBattling() {
        return battleId != null;
    }

    /** Enters (an id) or leaves (null) a battle. */
    public void setBattleId(UUID battleId) {
        this.battleId = battleId;
    }
}
