// Stand-in for Cobblemon's main object: the storage, the player data and the starter config.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager;
import com.cobblemon.mod.common.config.starter.StarterConfig;

/** Cobblemon's singleton; its storage lives as long as the process. */
public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final PokemonStoreManager storage = new PokemonStoreManager();
    private final PlayerInstancedDataStoreManager playerDataManager = new PlayerInstancedDataStoreManager();
    private StarterConfig starterConfig;

    private Cobblemon() {
    }

    public PokemonStoreManager getStorage() {
        return storage;
    }

    public PlayerInstancedDataStoreManager getPlayerDataManager() {
        return playerDataManager;
    }

    /** The starter categories (loaded on first use). */
    public synchronized StarterConfig getStarterConfig() {
        if (starterConfig == null) {
            starterConfig = new StarterConfig();
        }
        return starterConfig;
    }
}
