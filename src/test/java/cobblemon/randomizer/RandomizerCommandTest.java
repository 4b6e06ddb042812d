/*
 * Runs the /randomizer command's three forms on both loaders, before a run, during one and after a
 * reset, and reads the chat replies.
 */
package cobblemon.randomizer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Job 5: /randomizer gives its hint, status lists the run's rules, reset ends the run. */
class RandomizerCommandTest {
    @TempDir
    Path world;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void hintStatusAndReset(String loader) throws Exception {
        TestGame game = new TestGame(loader, world);
        // The prompt screen is closed first, so the bare command's hint reaches chat.
        assertTrue(game.run("esc", "/randomizer").contains("[chat] Use /randomizer config to open the randomizer settings."));
        assertTrue(game.run("/randomizer status").contains("[chat] No randomizer run is active."));

        game.run("/randomizer config");
        game.click("Start Run");
        String status = game.run("/randomizer status");
        assertTrue(status.contains("Run status: Active"), status);
        // Status lists each setting as a bulleted On/Off line, the defaults included.
        assertTrue(status.contains(" • Random Starters: On"), status);
        assertTrue(status.contains(" • Trainer Held Items: Off"), status);

        assertTrue(game.run("/randomizer reset").contains("[chat] Your randomizer data has been reset."));
        // After reset, status reports no run again.
        assertTrue(game.run("/randomizer status").contains("[chat] No randomizer run is active."));
    }
}
