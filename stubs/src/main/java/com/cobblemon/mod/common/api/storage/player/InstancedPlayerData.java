// Stand-in for Cobblemon's InstancedPlayerData: per-player data of some kind.
package com.cobblemon.mod.common.api.storage.player;

import java.util.UUID;

/** Data belonging to one player. */
public abstract class InstancedPlayerData {
    private final UUID uuid;

    protected InstancedPlayerData(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
