/*
 * Starts a game on each loader and checks what the joining owner sees first. This covers the load
 * message, the config prompt with its Start Run button, the world data folder and the client's
 * permission to edit.
 */
package cobblemon.randomizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Jobs 1 and 2: the mod loads on each loader, syncs the joining owner and opens the config screen for them. */
class StartTest {
    @TempDir
    Path world;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void startSyncsTheOwnerAndPromptsForConfig(String loader) throws Exception {
        TestGame game = new TestGame(loader, world);
        String printed = game.run("screen");

        assertTrue(printed.contains("Loaded cobblemon_randomizer on " + loader), printed);
        assertTrue(printed.contains("[screen] Cobblemon Randomizer"), printed);
        assertTrue(printed.contains("Start Run"), printed);
        // The mod's data folder must exist in the world as soon as the game starts.
        assertTrue(Files.isDirectory(world.resolve("data/cobblemon_randomizer")));
        // The client's canEdit flag comes from the server, so true shows the owner was synced.
        assertEquals(true, game.call("cobblemon.randomizer.client.RandomizerClient", "canEdit"));
    }
}
