// Stand-in for Cobblemon's PCStore: a player's PC boxes.
package com.cobblemon.mod.common.api.storage.pc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

/** Boxes of 30 slots each. */
public class PCStore extends PokemonStore<PCPosition> {
    /**
     * The box count is fixed at 30 in this stub, whereas Cobblemon sets the number of PC boxes
     * through its config.
     */
    public static final int BOXES = 30;
    public static final int BOX_SIZE = 30;

    private final Pokemon[][] boxes = new Pokemon[BOXES][BOX_SIZE];

    public PCStore(UUID playerUuid) {
        super(playerUuid);
    }

    @Override
    public UUID getOwnerUUID() {
        return getUuid();
    }

    @Override
    public Pokemon get(PCPosition position) {
        return boxes[position.box()][position.slot()];
    }

    @Override
    public PCPosition getFirstAvailablePosition() {
        for (int box = 0; box < BOXES; box++) {
            for (int slot = 0; slot < BOX_SIZE; slot++) {
                if (boxes[box][slot] == null) {
                    return new PCPosition(box, slot);
                }
            }
        }
        return null;
    }

    @Override
    protected void setAtPosition(PCPosition position, Pokemon pokemon) {
        boxes[position.box()][position.slot()] = pokemon;
    }

    @Override
    public Iterator<Pokemon> iterator() {
        List<Pokemon> all = new ArrayList<>();
        for (Pokemon[] box : boxes) {
            for (Pokemon pokemon : box) {
                if (pokemon != null) {
                    all.add(pokemon);
                }
            }
        }
        return all.iterator();
    }
}
