// Stand-in for Cobblemon's PartyStore: six party slots.
package com.cobblemon.mod.common.api.storage.party;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

/** A team of up to six Pokemon. */
public abstract class PartyStore extends PokemonStore<PartyPosition> {
    public static final int SLOTS = 6;

    private final Pokemon[] slots = new Pokemon[SLOTS];

    protected PartyStore(UUID uuid) {
        super(uuid);
    }

    /** The Pokemon in the slot (0-5), or null. */
    public Pokemon get(int slot) {
        return slot >= 0 && slot < SLOTS ? slots[slot] : null;
    }

    @Override
    public Pokemon get(PartyPosition position) {
        return get(position.slot());
    }

    /** Puts the Pokemon in the slot (0-5). */
    public void set(int slot, Pokemon pokemon) {
        set(new PartyPosition(slot), pokemon);
    }

    @Override
    public PartyPosition getFirstAvailablePosition() {
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] == null) {
                return new PartyPosition(i);
            }
        }
        return null;
    }

    @Override
    protected void setAtPosition(PartyPosition position, Pokemon pokemon) {
        if (position.slot() < 0 || position.slot() >= SLOTS) {
            throw new IllegalArgumentException("No party slot " + position.slot());
        }
        slots[position.slot()] = pokemon;
    }

    /** The six slots, empty ones as null. */
    public List<Pokemon> toGappyList() {
        return new ArrayList<>(Arrays.asList(slots));
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return Arrays.stream(slots).filter(Objects::nonNull).toList().iterator();
    }
}
