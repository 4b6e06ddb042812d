// Stand-in for Cobblemon's AddExperienceResult: what a grant of experience changed.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

import com.cobblemon.mod.common.api.moves.MoveTemplate;

/** The levels before and after, the level-up moves newly learned, and the experience actually added. */
public record AddExperienceResult(int oldLevel, int newLevel, Set<MoveTemplate> newMoves, int experienceAdded) {
}
