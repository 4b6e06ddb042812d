/*
 * Checks the config screen on both loaders, and checks that a player who may not edit only gets a
 * read-only view. The screen is read from its printed text, and options are changed by clicking
 * widgets by label.
 */
package cobblemon.randomizer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Job 3: the config screen opens three ways, shows the synced options and edits them; a non-editor only reads. */
class ConfigScreenTest {
    @TempDir
    Path world;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void opensFromPromptCommandAndModListAndEditsItsOptions(String loader) throws Exception {
        TestGame game = new TestGame(loader, world);
        // Before any click, the screen opened at start shows the default starter generation "All".
        String screen = game.run("screen");
        assertTrue(screen.contains("[screen] Cobblemon Randomizer"), screen);
        assertTrue(screen.contains("Starter Generation: All"), screen);

        game.click(">");
        game.click(">");
        // No Legendary Starters is on by default, so one click turns it off.
        game.click("No Legendary Starters");
        screen = game.run("screen");
        assertTrue(screen.contains("Starter Generation: Gen 2"), screen);
        assertTrue(screen.contains("No Legendary Starters: OFF"), screen);

        game.click("Random Starters");
        game.click("Random Spawns");
        screen = game.run("screen");
        // Turning off Random Starters hides its generation option.
        assertFalse(screen.contains("Starter Generation"), screen);
        // Turning on Random Spawns shows its own legendary filter, which is on by default.
        assertTrue(screen.contains("No Legendary Spawns: ON"), screen);

        // After closing the screen, it must reopen from both the command and the mod list.
        assertTrue(game.run("esc").contains("[screen closed]"));
        assertTrue(game.run("/randomizer config").contains("[screen] Cobblemon Randomizer"));
        game.run("esc");
        assertTrue(game.run("modmenu").contains("[screen] Cobblemon Randomizer"));
    }

    @Test
    void nonEditorGetsAReadOnlyViewWithDone() throws Exception {
        // The third argument starts a dedicated server, so the joining player is not an owner who
        // may edit.
        TestGame game = new TestGame("fabric", world, true);
        String screen = game.run("/randomizer config", "screen");
        assertTrue(screen.contains("Random Starters: ON (inactive)"), screen);
        assertFalse(screen.contains("Start Run"), screen);

        // A click on a read-only option changes nothing, and the console says so.
        assertTrue(game.click("Random Starters").contains("nothing happened"));
        assertTrue(game.click("Done").contains("[screen closed]"));
    }
}
