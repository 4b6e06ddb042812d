// Stand-in for Cobblemon's NPCPartyStore: an NPC trainer's team, owned by no player.
package com.cobblemon.mod.common.api.storage.party;

import java.util.UUID;

import com.cobblemon.mod.common.pokemon.Pokemon;

/** The team of a named NPC trainer. */
public class NPCPartyStore extends PartyStore {
    private final String trainerName;

    public NPCPartyStore(String trainerName) {
        super(UUID.randomUUID());
        this.trainerName = trainerName;
    }

    public String getTrainerName() {
        return trainerName;
    }

    @Override
    public UUID getOwnerUUID() {
        return null;
    }

    /** The NPC is the original trainer of its team. */
    @Override
    protected void onAdded(Pokemon pokemon) {
        if (pokemon.getOriginalTrainer() == null) {
            pokemon.setOriginalTrainer(trainerName);
            pokemon.refreshOriginalTrainer();
        }
    }
}
