// Stand-in for Cobblemon's PlayerInstancedDataStoreType: a kind of per-player data (general, Pokedex, ...).
package com.cobblemon.mod.common.api.storage.player;

/** A per-player data kind, by id. */
public record PlayerInstancedDataStoreType(String id) {
}
