// Stand-in for Cobblemon's BenchedMoves: the moves a Pokemon has learned beyond its four slots.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** A list of benched moves, one per move template. */
public class BenchedMoves implements Iterable<BenchedMove> {
    private final List<BenchedMove> benchedMoves = new ArrayList<>();
    private boolean emit = true;

    @Override
    public Iterator<BenchedMove> iterator() {
        return benchedMoves.iterator();
    }

    /** Adds the move unless one of the same template is already benched. */
    public void add(BenchedMove benchedMove) {
        for (BenchedMove existing : benchedMoves) {
            if (existing.getMoveTemplate() == benchedMove.getMoveTemplate()) {
                return;
            }
        }
        benchedMoves.add(benchedMove);
        changed();
    }

    /** Removes the benched moves of that template. */
    public void remove(MoveTemplate template) {
        if (benchedMoves.removeIf(move -> move.getMoveTemplate() == template)) {
            changed();
        }
    }

    public void clear() {
        benchedMoves.clear();
        changed();
    }

    /** Runs the action without announcing each change, then announces once. */
    public void doWithoutEmitting(Function0<Unit> action) {
        emit = false;
        try {
            action.invoke();
        } finally {
            emit = true;
        }
        update();
    }

    /**
     * Announces a change. Cobblemon syncs the bench to the owner's client here; the stand-in's client
     * reads the same objects, so there is nothing to send.
     */
    public void update() {
    }

    private void changed() {
        if (emit) {
            update();
        }
    }

    /** Writes the bench as the client sync does: a short count, then each move. */
    public void saveToBuffer(RegistryFriendlyByteBuf buffer) {
        buffer.writeShort(benchedMoves.size());
        for (BenchedMove move : benchedMoves) {
            move.saveToBuffer(buffer);
        }
    }

    /** Replaces the bench with what {@link #saveToBuffer} wrote. */
    public void loadFromBuffer(RegistryFriendlyByteBuf buffer) {
        benchedMoves.clear();
        int size = buffer.readShort();
        for (int i = 0; i < size; i++) {
            BenchedMove move = BenchedMove.loadFromBuffer(buffer);
            if (move != null) {
                benchedMoves.add(move);
            }
        }
    }
}
