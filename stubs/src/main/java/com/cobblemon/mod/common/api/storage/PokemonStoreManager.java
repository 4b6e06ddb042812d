// Stand-in for Cobblemon's PokemonStoreManager: every player's party and PC, kept in memory for the whole process.
package com.cobblemon.mod.common.api.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Finds (or makes) a player's party and PC by player. */
public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();
    private final Map<UUID, PCStore> pcs = new HashMap<>();
    private MinecraftServer server;

    public PlayerPartyStore getParty(ServerPlayer player) {
        server = player.getServer();
        return getParty(player.getUUID());
    }

    public PlayerPartyStore getParty(UUID playerUuid) {
        return parties.computeIfAbsent(playerUuid, PlayerPartyStore::new);
    }

    public PCStore getPC(ServerPlayer player) {
        server = player.getServer();
        return getPC(player.getUUID());
    }

    public PCStore getPC(UUID playerUuid) {
        return pcs.computeIfAbsent(playerUuid, PCStore::new);
    }

    /** The player with that UUID if they are on the server whose players last used their storage, else null. */
    public ServerPlayer getOnlinePlayer(UUID playerUuid) {
        return server == null ? null : server.getPlayerList().getPlayer(playerUuid);
    }
}
