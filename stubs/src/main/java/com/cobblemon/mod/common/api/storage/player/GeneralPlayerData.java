// Stand-in for Cobblemon's GeneralPlayerData: a player's general Cobblemon data (their starter state).
package com.cobblemon.mod.common.api.storage.player;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Whether the player has picked a starter. */
public class GeneralPlayerData extends InstancedPlayerData {
    private boolean starterSelected;

    public GeneralPlayerData(UUID uuid) {
        super(uuid);
    }

    public boolean getStarterSelected() {
        return starterSelected;
    }

    public void setStarterSelected(boolean starterSelected) {
        this.starterSelected = starterSelected;
    }

    public void setStarterUUID(UUID starterUUID) {
    }

    /**
     * Cobblemon sends the player's client its copy here (for the starter prompt); the stand-in's client
     * has no such prompt, so nothing is sent.
     */
    public void sendToPlayer(ServerPlayer player) {
    }
}
