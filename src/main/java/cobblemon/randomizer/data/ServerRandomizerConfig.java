package cobblemon.randomizer.data;

import cobblemon.randomizer.CobblemonRandomizer;

import java.io.File;
import java.nio.file.Path;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Manages server-side randomizer mode settings stored in the world save.
 * When enabled, the host's randomizer settings are applied to all players in the world.
 */
public class ServerRandomizerConfig {

    private static ServerRandomizerConfig instance;
    private static Path configFile;

    private RandomizerSettings serverSettings;
    private boolean serverModeEnabled = false;
    private long serverStarterSeed = 0;

    private ServerRandomizerConfig() {
        this.serverSettings = new RandomizerSettings();
    }

    public static ServerRandomizerConfig getInstance() {
        if (instance == null) {
            instance = new ServerRandomizerConfig();
        }
        return instance;
    }

    /**
     * Initialize the server config for a particular world.
     */
    public static void init(MinecraftServer server) {
        Path worldPath = server.getWorldPath(LevelResource.ROOT);
        Path dataDir = worldPath.resolve("data").resolve("cobblemon_randomizer");
        dataDir.toFile().mkdirs();
        configFile = dataDir.resolve("server_config.dat");

        instance = new ServerRandomizerConfig();
        instance.load();
    }

    /**
     * Save and clear the instance when the server stops.
     */
    public static void shutdown() {
        if (instance != null) {
            instance.save();
        }
        instance = null;
        configFile = null;
    }

    /**
     * Check if server mode is enabled.
     */
    public boolean isServerModeEnabled() {
        return serverModeEnabled;
    }

    /**
     * Enable server mode with the given settings.
     * Generates a new starter seed so all players get the same starters.
     */
    public void enableServerMode(RandomizerSettings settings) {
        this.serverModeEnabled = true;
        this.serverSettings = settings.copy();
        // Generate a new seed for all players to use
        this.serverStarterSeed = new Random().nextLong();
        this.serverSettings.setStarterSeed(this.serverStarterSeed);
        save();
        CobblemonRandomizer.LOGGER.debug("Server randomizer mode enabled with seed: {}", serverStarterSeed);
    }

    /**
     * Disable server mode.
     */
    public void disableServerMode() {
        this.serverModeEnabled = false;
        save();
    }

    /**
     * Get a copy of the server settings.
     */
    public RandomizerSettings getServerSettings() {
        return serverSettings.copy();
    }

    /**
     * Get the seed for starter generation.
     */
    public long getServerStarterSeed() {
        return serverStarterSeed;
    }

    /**
     * Apply server settings to a player's data.
     */
    public void applyToPlayer(PlayerRandomizerData playerData) {
        if (!serverModeEnabled) {
            return;
        }

        playerData.setSettings(serverSettings.copy());
        playerData.setRunActive(true);
        playerData.setConfigured(true);
        CobblemonRandomizer.LOGGER.debug("Applied server settings to player {}", playerData.getPlayerUUID());
    }

    private void save() {
        if (configFile == null) {
            return;
        }
        try {
            CompoundTag tag = new CompoundTag();
            tag.putBoolean("ServerModeEnabled", serverModeEnabled);
            tag.putLong("ServerStarterSeed", serverStarterSeed);
            tag.put("ServerSettings", serverSettings.save());
            NbtIo.writeCompressed(tag, configFile);
            CobblemonRandomizer.LOGGER.debug("Saved server randomizer config");
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to save server config: {}", e.getMessage());
        }
    }

    private void load() {
        if (configFile == null) {
            return;
        }

        File file = configFile.toFile();
        if (!file.exists()) {
            return;
        }

        try {
            CompoundTag tag = NbtIo.readCompressed(configFile, NbtAccounter.unlimitedHeap());
            this.serverModeEnabled = tag.getBoolean("ServerModeEnabled");
            this.serverStarterSeed = tag.getLong("ServerStarterSeed");
            if (tag.contains("ServerSettings")) {
                this.serverSettings = RandomizerSettings.load(tag.getCompound("ServerSettings"));
                this.serverSettings.setStarterSeed(serverStarterSeed);
            }
            CobblemonRandomizer.LOGGER.debug("Loaded server randomizer config");
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to load server config: {}", e.getMessage());
        }
    }
}
