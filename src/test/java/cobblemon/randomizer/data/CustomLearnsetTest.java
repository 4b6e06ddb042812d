/*
 * Builds a custom learnset with level-up moves added out of order, TM moves and an egg move. It
 * then checks the level ordering and the level cutoff, and checks that everything survives an NBT
 * round trip.
 */
package cobblemon.randomizer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A level holds a single move, so the second move added at a level replaces the first.
 */
class CustomLearnsetTest {

    @Test
    void keepsLevelOrderListsMovesUpToALevelAndSurvivesNbt() {
        CustomLearnset learnset = new CustomLearnset();
        learnset.addLevelUpMove(20, "flamethrower");
        learnset.addLevelUpMove(1, "tackle");
        learnset.addLevelUpMove(10, "ember");
        // Level 10 gets a second move here; the assertions show "scratch" replaces "ember".
        learnset.addLevelUpMove(10, "scratch");
        learnset.addTmMove("protect");
        learnset.addTmMove("rest");
        learnset.addEggMove("crunch");

        // The keys come back sorted, so 1, 10, 20, although 20 was added first.
        assertEquals(List.of(1, 10, 20), List.copyOf(learnset.getLevelUpMoves().keySet()));
        // Level 19 stops below 20, giving the moves at levels 1 and 10 only.
        assertEquals(List.of("tackle", "scratch"), learnset.getMovesUpToLevel(19));
        assertEquals(List.of("tackle", "scratch", "flamethrower"), learnset.getMovesUpToLevel(20));
        // No move is learned at level 0 or below, so the list is empty.
        assertEquals(List.of(), learnset.getMovesUpToLevel(0));

        CustomLearnset loaded = CustomLearnset.fromNBT(learnset.toNBT());
        assertEquals(learnset.getLevelUpMoves(), loaded.getLevelUpMoves());
        // Loading from NBT keeps the sorted level order, not just the same entries.
        assertEquals(List.of(1, 10, 20), List.copyOf(loaded.getLevelUpMoves().keySet()));
        assertEquals(List.of("protect", "rest"), loaded.getTmMoves());
        assertEquals(List.of("crunch"), loaded.getEggMoves());
    }
}
