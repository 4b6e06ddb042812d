/*
 * Checks that a started run's settings outlast a restart, a quit followed by a new game on the
 * same world, and a relog. Leaving the world must clear the client's run state, and stopping must
 * leave the saved data files in the world directory.
 */
package cobblemon.randomizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Jobs 6 and 17: the run survives a restart and a new start; leaving resets the client and stopping saves. */
class PersistenceTest {
    @TempDir
    Path world;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void playerDataAndServerConfigSurviveARestart(String loader) throws Exception {
        TestGame game = new TestGame(loader, world);
        // The config screen opens by itself at start, so options can be clicked without a command.
        game.click("Random Wild Types");
        game.click("Start Run");

        String status = game.run("restart", "/randomizer status");
        assertTrue(status.contains("Run status: Active"), status);
        assertTrue(status.contains("Wild Types: On"), status);

        game.run("quit");
        // A new TestGame on the same directory can only see the setting if it was written to the
        // world.
        status = new TestGame(loader, world).run("/randomizer status");
        assertTrue(status.contains("Wild Types: On"), status);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void leavingResetsTheClientAndStoppingSaves(String loader) throws Exception {
        TestGame game = new TestGame(loader, world);
        game.click("Start Run");
        assertEquals(true, game.call("cobblemon.randomizer.client.RandomizerClient", "isRunActive"));

        game.run("relog");
        // A relog keeps the client's run state, while a quit clears it.
        assertEquals(true, game.call("cobblemon.randomizer.client.RandomizerClient", "isRunActive"));
        game.run("quit");
        assertEquals(false, game.call("cobblemon.randomizer.client.RandomizerClient", "isRunActive"));
        // Files.list keeps a directory handle open, so the stream is closed by try-with-resources.
        try (var files = Files.list(world.resolve("data/cobblemon_randomizer"))) {
            // Exactly two .dat files must be saved under the mod's data folder.
            assertEquals(2, files.filter(file -> file.toString().endsWith(".dat")).count());
        }
    }
}
