// Stand-in for Cobblemon's PlayerInstancedDataStoreTypes: the per-player data kinds.
package com.cobblemon.mod.common.api.storage.player;

/** The data kinds; GENERAL holds the starter state. */
public final class PlayerInstancedDataStoreTypes {
    public static final PlayerInstancedDataStoreType GENERAL = new PlayerInstancedDataStoreType("general");

    private PlayerInstancedDataStoreTypes() {
    }
}
