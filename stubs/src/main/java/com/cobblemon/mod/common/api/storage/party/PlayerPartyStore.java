// Stand-in for Cobblemon's PlayerPartyStore: a player's party; what does not fit goes to their PC.
package com.cobblemon.mod.common.api.storage.party;

import java.util.UUID;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The party of the player with this UUID. */
public class PlayerPartyStore extends PartyStore {
    public PlayerPartyStore(UUID playerUuid) {
        super(playerUuid);
    }

    @Override
    public UUID getOwnerUUID() {
        return getUuid();
    }

    /** Adds to the first free slot; when the party is full the Pokemon goes to the player's PC. */
    @Override
    public boolean add(Pokemon pokemon) {
        if (super.add(pokemon)) {
            return true;
        }
        for (ServerPlayer player : getObservingPlayers()) {
            player.sendSystemMessage(Component.literal(pokemon.getSpecies().getName() + " was sent to the PC."));
        }
        return Cobblemon.INSTANCE.getStorage().getPC(getUuid()).add(pokemon);
    }
}
