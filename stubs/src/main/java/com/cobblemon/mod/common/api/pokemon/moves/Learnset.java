// Stand-in for Cobblemon's Learnset: the moves a form learns by level, TM, egg, tutor and on evolving.
package com.cobblemon.mod.common.api.pokemon.moves;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.cobblemon.mod.common.api.moves.MoveTemplate;

/** A learnset; every list starts empty and may be filled. */
public class Learnset {
    private final Map<Integer, List<MoveTemplate>> levelUpMoves = new TreeMap<>();
    private final List<MoveTemplate> tmMoves = new ArrayList<>();
    private final List<MoveTemplate> eggMoves = new ArrayList<>();
    private final List<MoveTemplate> tutorMoves = new ArrayList<>();
    private final Set<MoveTemplate> evolutionMoves = new LinkedHashSet<>();

    public Learnset() {
    }

    /** Level to the moves learned on reaching it, in level order. */
    public Map<Integer, List<MoveTemplate>> getLevelUpMoves() {
        return levelUpMoves;
    }

    public List<MoveTemplate> getTmMoves() {
        return tmMoves;
    }

    public List<MoveTemplate> getEggMoves() {
        return eggMoves;
    }

    public List<MoveTemplate> getTutorMoves() {
        return tutorMoves;
    }

    /** Moves learned on evolving into this form. */
    public Set<MoveTemplate> getEvolutionMoves() {
        return evolutionMoves;
    }

    /** The level-up moves of levels up to and including {@code level}, by level. */
    public Set<MoveTemplate> getLevelUpMovesUpTo(int level) {
        Set<MoveTemplate> result = new LinkedHashSet<>();
        new TreeMap<>(levelUpMoves).forEach((moveLevel, moves) -> {
            if (moveLevel <= level) {
                result.addAll(moves);
            }
        });
        return result;
    }
}
