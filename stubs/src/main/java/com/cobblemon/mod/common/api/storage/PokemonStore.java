// Stand-in for Cobblemon's PokemonStore: a set of Pokemon slots (a party, a PC); it keeps its Pokemon's coordinates.
package com.cobblemon.mod.common.api.storage;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;

/** A store of Pokemon by position; putting a Pokemon in sets its store coordinates, taking it out clears them. */
public abstract class PokemonStore<T extends StorePosition> implements Iterable<Pokemon> {
    private final UUID uuid;

    protected PokemonStore(UUID uuid) {
        this.uuid = uuid;
    }

    /** The store's id: the owning player's UUID for a player's party and PC. */
    public UUID getUuid() {
        return uuid;
    }

    /** The player who owns the store, or null (an NPC's team). */
    public abstract UUID getOwnerUUID();

    /** The online players who see this store: its owner when connected. */
    public Iterable<ServerPlayer> getObservingPlayers() {
        ServerPlayer owner = getOwnerUUID() == null ? null : Cobblemon.INSTANCE.getStorage().getOnlinePlayer(getOwnerUUID());
        return owner == null ? List.of() : List.of(owner);
    }

    /** The Pokemon at the position, or null. */
    public abstract Pokemon get(T position);

    /** The first empty position, or null when the store is full. */
    public abstract T getFirstAvailablePosition();

    /** Puts a Pokemon at (or empties) the position, without touching coordinates. */
    protected abstract void setAtPosition(T position, Pokemon pokemon);

    /** The Pokemon with that UUID, or null. */
    public Pokemon get(UUID pokemonUuid) {
        for (Pokemon pokemon : this) {
            if (pokemon.getUuid().equals(pokemonUuid)) {
                return pokemon;
            }
        }
        return null;
    }

    /** Puts the Pokemon in the first empty position; false when full. */
    public boolean add(Pokemon pokemon) {
        T position = getFirstAvailablePosition();
        if (position == null) {
            return false;
        }
        set(position, pokemon);
        return true;
    }

    /**
     * Puts the Pokemon at the position: it leaves the store it was in, and a Pokemon already there is taken out.
     */
    public void set(T position, Pokemon pokemon) {
        StoreCoordinates<?> from = pokemon.getStoreCoordinates().get();
        if (from != null) {
            from.getStore().remove(pokemon);
        }
        Pokemon replaced = get(position);
        if (replaced != null) {
            replaced.getStoreCoordinates().set(null);
        }
        setAtPosition(position, pokemon);
        pokemon.getStoreCoordinates().set(new StoreCoordinates<>(this, position));
        onAdded(pokemon);
    }

    /** Takes the Pokemon out; false when it is not in this store. */
    public boolean remove(Pokemon pokemon) {
        StoreCoordinates<?> coordinates = pokemon.getStoreCoordinates().get();
        if (coordinates == null || coordinates.getStore() != this) {
            return false;
        }
        @SuppressWarnings("unchecked")
        T position = (T) coordinates.getPosition();
        if (get(position) != pokemon) {
            return false;
        }
        setAtPosition(position, null);
        pokemon.getStoreCoordinates().set(null);
        return true;
    }

    /** Called after a Pokemon was put in: one without an original trainer gets the store's owner as one. */
    protected void onAdded(Pokemon pokemon) {
        if (pokemon.getOriginalTrainer() == null && getOwnerUUID() != null) {
            pokemon.setOriginalTrainer(getOwnerUUID());
            pokemon.refreshOriginalTrainer();
        }
    }

    @Override
    public abstract Iterator<Pokemon> iterator();
}
