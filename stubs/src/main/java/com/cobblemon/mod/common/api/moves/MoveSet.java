// Stand-in for Cobblemon's MoveSet: the four move slots of a Pokemon.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.List;

/** Four slots, each empty or holding a move. */
public class MoveSet {
    public static final int MOVE_COUNT = 4;

    private final Move[] moves = new Move[MOVE_COUNT];

    /** The moves in slot order, empty slots left out. */
    public List<Move> getMoves() {
        List<Move> result = new ArrayList<>();
        for (Move move : moves) {
            if (move != null) {
                result.add(move);
            }
        }
        return result;
    }

    /** The move in a slot (0-3), or null. */
    public Move get(int index) {
        return moves[index];
    }

    /** Puts a move in a slot (0-3); null empties it. */
    public void setMove(int index, Move move) {
        moves[index] = move;
        update();
    }

    /** Puts the move in the first empty slot; false when all four are taken. */
    public boolean add(Move move) {
        for (int i = 0; i < MOVE_COUNT; i++) {
            if (moves[i] == null) {
                moves[i] = move;
                update();
                return true;
            }
        }
        return false;
    }

    public boolean hasSpace() {
        for (Move move : moves) {
            if (move == null) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        java.util.Arrays.fill(moves, null);
        update();
    }

    /**
     * Announces a change. Cobblemon syncs the move set to the owner's client here; the stand-in's client
     * reads the same objects, so there is nothing to send.
     */
    public void update() {
    }
}
