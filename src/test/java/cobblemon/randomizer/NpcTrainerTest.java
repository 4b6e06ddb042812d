/*
 * Battles a trainer team of six Bulbasaur and compares the team's battle copies as the console
 * prints them. The first run has no trainer options on, so the copies give the natural baseline.
 * Later runs turn on the four attribute options, then species alone, and check each one's effect.
 * The player's own party must stay as it was throughout.
 */
package cobblemon.randomizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: the NPC Trainers options act on a trainer's team in battle, each only when it is on. */
class NpcTrainerTest {
    /**
     * Six Bulbasaur at level 20, so each trainer battle prints six copies for copies to collect.
     */
    private static final String TEAM = "trainer bulbasaur,bulbasaur,bulbasaur,bulbasaur,bulbasaur,bulbasaur 20";

    @TempDir
    Path world;

    @Test
    void trainerTeamsAreRandomizedAsEachSettingSays() throws Exception {
        TestGame game = new TestGame("fabric", world);
        game.startRun();
        // The player first gets a Squirtle, so the last assertion can show the player's party is
        // left alone.
        String natural = copies(game.run("/givepokemonr squirtle 20", TEAM)).get(0);
        for (String copy : copies(game.run(TEAM))) {
            // With trainer options off, every copy matches the natural one once anything after an
            // inner " HP" is cut.
            assertEquals(natural, copy.replaceAll(" HP .*", " HP"));
        }
        assertTrue(natural.startsWith("Bulbasaur Lv.20 [Grass/Poison] ability=overgrow "), natural);

        game.run("/randomizer config");
        game.startRun("Random Trainer Types", "Random Trainer Abilities", "Random Trainer Moves", "Random Trainer Held Items");
        List<String> randomized = copies(game.run(TEAM));
        // anyMatch is used because a random roll may land on the natural value for some copies,
        // but not for all six.
        assertTrue(randomized.stream().anyMatch(copy -> !copy.contains("[Grass/Poison]")), String.join("\n", randomized));
        assertTrue(randomized.stream().anyMatch(copy -> !copy.contains("ability=overgrow ")), String.join("\n", randomized));
        for (String copy : randomized) {
            assertTrue(copy.startsWith("Bulbasaur Lv.20 "), copy);
            // Unlike types and abilities, the moves must differ on every copy.
            assertNotEquals(part(natural, "moves"), part(copy, "moves"));
            assertTrue(part(copy, "item").startsWith("cobblemon:"), copy);
        }

        game.run("/randomizer config");
        // Clicks toggle, so these four clicks turn the attribute options back off before species
        // is tested alone.
        game.click("Random Trainer Types");
        game.click("Random Trainer Abilities");
        game.click("Random Trainer Moves");
        game.click("Random Trainer Held Items");
        game.startRun("Random Trainer Species");
        List<String> species = copies(game.run(TEAM));
        assertTrue(species.stream().anyMatch(copy -> !copy.startsWith("Bulbasaur ")), String.join("\n", species));
        assertTrue(game.run("party").contains("1: Squirtle Lv.20 [Water] ability=torrent"), "the player's team is left alone");
    }

    /** The trainer's battle copies as the console prints them, HP cut off. */
    private static List<String> copies(String printed) {
        // The greedy group runs to the last " HP" on each printed line; " HP" is added back so
        // copies compare with the same ending.
        Matcher matcher = Pattern.compile("battle copy: (.*) HP").matcher(printed);
        List<String> copies = new java.util.ArrayList<>();
        while (matcher.find()) {
            copies.add(matcher.group(1) + " HP");
        }
        // Any count other than six means lines were lost or the battle didn't print its whole
        // team.
        assertEquals(6, copies.size(), printed);
        return copies;
    }

    private static String part(String copy, String name) {
        // The value after " name=" up to the next space, such as the item id after " item=".
        return TestGame.find(copy, " " + name + "=(\\S+)");
    }
}
