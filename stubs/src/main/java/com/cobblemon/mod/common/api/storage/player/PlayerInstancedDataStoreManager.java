// Stand-in for Cobblemon's PlayerInstancedDataStoreManager: per-player data, kept in memory for the whole process.
package com.cobblemon.mod.common.api.storage.player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Each player's general data. */
public class PlayerInstancedDataStoreManager {
    private final Map<UUID, GeneralPlayerData> general = new HashMap<>();

    /** The player's general data (new and empty the first time). */
    public GeneralPlayerData getGenericData(ServerPlayer player) {
        return general.computeIfAbsent(player.getUUID(), GeneralPlayerData::new);
    }

    /**
     * Saves one kind of a player's data. Cobblemon writes it to the world's player data folder; the stand-in
     * keeps player data in memory for the whole process, so the live object already is the saved state.
     */
    public void saveSingle(InstancedPlayerData data, PlayerInstancedDataStoreType type) {
        if (type != PlayerInstancedDataStoreTypes.GENERAL || !(data instanceof GeneralPlayerData)
                || general.get(data.getUuid()) != data) {
            throw new IllegalArgumentException("Not this manager's general data: " + data.getUuid());
        }
    }
}
