/*
 * Checks the Start Run button and its network packet on both loaders. An editor's click must start
 * the run on the server and sync it to the client, and a forged packet from a non-editor must
 * leave the server without a run.
 */
package cobblemon.randomizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Job 4: Start Run turns on server mode for everyone online; the server refuses it from a non-editor. */
class StartRunTest {
    @TempDir
    Path world;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void editorsStartRunEnablesServerModeAndSyncs(String loader) throws Exception {
        TestGame game = new TestGame(loader, world);
        game.click("Random Evolutions");
        // Start Run closes the screen as it sends the settings.
        assertTrue(game.click("Start Run").contains("[screen closed]"));

        String status = game.run("/randomizer status");
        assertTrue(status.contains("Run status: Active"), status);
        assertTrue(status.contains("Random Evolutions: On"), status);
        // The client's flags show the server synced the run back to the player.
        assertEquals(true, game.call("cobblemon.randomizer.client.RandomizerClient", "isRunActive"));
        assertEquals(true, game.call("cobblemon.randomizer.client.RandomizerClient", "isRandomEvolutions"));
        String rejoin = game.run("relog");
        // Once server mode is on, a rejoining player is no longer prompted with the config screen.
        assertFalse(rejoin.contains("[screen] Cobblemon Randomizer"), "server mode: no more prompt " + rejoin);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void nonEditorsStartRunIsRefused(String loader) throws Exception {
        // On a dedicated server the player cannot edit, and the packet below is sent anyway.
        TestGame game = new TestGame(loader, world, true);
        // Flushes the start output, so later prints hold only the refusal.
        game.run();
        // The packet is built reflectively from positional values, and create picks the
        // constructor whose parameter count and boxed types fit them.
        Object packet = game.create("cobblemon.randomizer.network.StartRunPacket", true, 0, true, false, false, false, false,
                false, false, false, false, false, false, false, 0, true, false, true, false, false, false);
        // Each loader has its own client class that sends the packet.
        String sender = loader.equals("fabric")
                ? "cobblemon.randomizer.fabric.client.CobblemonRandomizerFabricClient"
                : "cobblemon.randomizer.neoforge.client.CobblemonRandomizerNeoForgeClient";
        game.call(sender, "sendStartRunPacket", packet);

        String printed = game.run("/randomizer status");
        assertTrue(printed.contains("You don't have permission to change the randomizer settings."), printed);
        // The server refuses the packet and does not start a run.
        assertTrue(printed.contains("No randomizer run is active."), printed);
    }
}
