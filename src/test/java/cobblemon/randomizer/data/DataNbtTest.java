/*
 * Saves settings, player data and the server config to NBT and reads them back, checking they
 * match. The settings test also reads a legacy key and a missing one, the player test drops a
 * malformed type entry, and the server test stores the config in a world directory between init
 * and shutdown.
 */
package cobblemon.randomizer.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

/** Settings, player data and the server config come back from NBT as they were saved. */
class DataNbtTest {
    @TempDir
    Path world;

    @Test
    void settingsRoundTripAndReadTheLegacyWildKey() {
        // Each setter moves a value off its default, so a lost field would show in the comparison.
        RandomizerSettings settings = new RandomizerSettings();
        settings.setRandomStarters(false);
        settings.setRandomTrainerMoves(true);
        settings.setStarterGeneration(4);
        settings.setTypesRandomCount(2);
        settings.setSpawnsNoLegendaries(false);
        settings.setStarterSeed(42L);

        // The saved tags are compared instead of the objects, which checks every field without an
        // equals method.
        assertEquals(settings.save(), RandomizerSettings.load(settings.save()).save());

        CompoundTag legacy = new CompoundTag();
        // Only the legacy key is set; loading must map it to wild captures.
        legacy.putBoolean("RandomWildEncounters", true);
        RandomizerSettings loaded = RandomizerSettings.load(legacy);
        assertTrue(loaded.isRandomWildCaptures());
        // Spawns without the key default to excluding legendaries.
        assertTrue(loaded.isSpawnsNoLegendaries(), "a missing key keeps legendaries out of spawns");
    }

    @Test
    void playerDataRoundTripsItsRunAndMappings() {
        PlayerRandomizerData data = new PlayerRandomizerData(UUID.randomUUID());
        data.startRun();
        data.setConfigured(true);
        data.setHasChosenStarter(true);
        data.getSettings().setRandomEvolutions(true);
        data.getTypeMapping().put("Eevee_1", new String[] {"fire", "dragon"});
        // Three types is one more than a mapping may hold, and loading drops the entry.
        data.getTypeMapping().put("Broken", new String[] {"a", "b", "c"});
        data.getEvolutionMapping().put("eevee", "jolteon");
        RandomizedLearnset learnset = new RandomizedLearnset();
        // The key is stored as "Tackle" but read below as "tackle", so move lookups must ignore
        // case.
        learnset.setMoveMapping("Tackle", "surf");
        data.getLearnsetMapping().put("eevee_1", learnset);

        PlayerRandomizerData loaded = PlayerRandomizerData.load(data.save());
        assertEquals(data.getPlayerUUID(), loaded.getPlayerUUID());
        assertTrue(loaded.isRunActive() && loaded.hasConfigured() && loaded.hasChosenStarter());
        assertTrue(loaded.getSettings().isRandomEvolutions());
        // Arrays are compared element by element, since equals on arrays compares identity.
        assertArrayEquals(new String[] {"fire", "dragon"}, loaded.getTypeMapping().get("Eevee_1"));
        assertFalse(loaded.getTypeMapping().containsKey("Broken"), "more than two types are dropped");
        assertEquals("jolteon", loaded.getEvolutionMapping().get("eevee"));
        assertEquals("surf", loaded.getLearnsetMapping().get("eevee_1").getRandomizedMove("tackle"));
    }

    @Test
    void serverConfigIsKeptInTheWorld() {
        // A null owner makes a dedicated server whose world is the temporary directory.
        MinecraftServer server = new MinecraftServer(world, null);
        // A fresh world starts with server mode off.
        ServerRandomizerConfig.init(server);
        assertFalse(ServerRandomizerConfig.getInstance().isServerModeEnabled());
        RandomizerSettings settings = new RandomizerSettings();
        settings.setRandomSpawns(true);
        ServerRandomizerConfig.getInstance().enableServerMode(settings);
        // Enabling server mode gives it a starter seed, which must come back after the reload.
        long seed = ServerRandomizerConfig.getInstance().getServerStarterSeed();
        // Shutdown before the second init, so the reload reads what was saved, not what was kept
        // in memory.
        ServerRandomizerConfig.shutdown();

        ServerRandomizerConfig.init(server);
        ServerRandomizerConfig config = ServerRandomizerConfig.getInstance();
        assertTrue(config.isServerModeEnabled());
        assertTrue(config.getServerSettings().isRandomSpawns());
        assertEquals(seed, config.getServerSettings().getStarterSeed());

        PlayerRandomizerData player = new PlayerRandomizerData(UUID.randomUUID());
        // applyToPlayer gives a new player the server's run, already configured and active.
        config.applyToPlayer(player);
        assertTrue(player.isRunActive() && player.hasConfigured() && player.getSettings().isRandomSpawns());
        ServerRandomizerConfig.shutdown();
    }
}
