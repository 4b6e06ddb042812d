// Stand-in for Cobblemon's StoreCoordinates: which store holds a Pokemon, and where.
package com.cobblemon.mod.common.api.storage;

/** A store and a position in it. */
public record StoreCoordinates<T extends StorePosition>(PokemonStore<T> store, T position) {
    public PokemonStore<T> getStore() {
        return store;
    }

    public T getPosition() {
        return position;
    }
}
