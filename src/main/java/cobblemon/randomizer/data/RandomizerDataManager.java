/*
 * Keeps a process-wide, lazily filled cache of PlayerRandomizerData per player UUID and persists
 * each entry as compressed NBT under the world's data/cobblemon_randomizer folder. init must run
 * before any disk access, since a null directory makes loads return fresh data and saves do
 * nothing. Three volatile flags summarise active runs with random types, random moves or any run
 * at all, for cheap checks; they are recomputed only when a player is loaded or saved. clear saves
 * everything, then drops the cache, the directory and the flags.
 */
package cobblemon.randomizer.data;

import cobblemon.randomizer.CobblemonRandomizer;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class RandomizerDataManager {

    /**
     * A plain HashMap with no locking; an entry is added the first time getPlayerData asks for a
     * UUID.
     */
    private static final Map<UUID, PlayerRandomizerData> playerData = new HashMap<>();
    /**
     * Null before init and again after clear, which makes loads return defaults and saves return
     * early.
     */
    private static Path dataDirectory = null;

    // Cache for fast lookups from hot paths
    private static volatile boolean anyPlayerHasRandomTypes = false;
    private static volatile boolean anyPlayerHasRandomMoves = false;
    private static volatile boolean anyPlayerHasActiveRun = false;

    public static void init(MinecraftServer server) {
        dataDirectory = server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("cobblemon_randomizer");
        // Creates the folder and any missing parents so that later writes have a place to go.
        dataDirectory.toFile().mkdirs();
    }

    /**
     * Loads on first request and caches the result even when it is a fresh default, then rebuilds
     * the flags so that a loaded active run counts at once.
     */
    public static PlayerRandomizerData getPlayerData(UUID playerUUID) {
        if (!playerData.containsKey(playerUUID)) {
            PlayerRandomizerData data = loadPlayerData(playerUUID);
            playerData.put(playerUUID, data);
            updateGlobalFlags();
        }
        return playerData.get(playerUUID);
    }

    /**
     * Fast lookup that only returns cached data without loading from disk.
     * Use this in hot paths to avoid performance issues.
     */
    public static PlayerRandomizerData getPlayerDataIfExists(UUID playerUUID) {
        // Returns null for a player never loaded through getPlayerData.
        return playerData.get(playerUUID);
    }

    /**
     * Check if any player has random types enabled. Very fast cache lookup.
     */
    public static boolean hasAnyPlayerWithRandomTypes() {
        return anyPlayerHasRandomTypes;
    }

    /**
     * Check if any player has random moves enabled. Very fast cache lookup.
     */
    public static boolean hasAnyPlayerWithRandomMoves() {
        return anyPlayerHasRandomMoves;
    }

    /**
     * Check if any player has an active run. Very fast cache lookup.
     */
    public static boolean hasAnyActiveRun() {
        return anyPlayerHasActiveRun;
    }

    /**
     * Rebuilds all three flags from scratch over the cached players. Only players with an active
     * run count, so random-type settings on an inactive player leave anyPlayerHasRandomTypes
     * false. Changes made through PlayerRandomizerData setters show up only after the next load or
     * save triggers this rebuild.
     */
    private static void updateGlobalFlags() {
        // Store previous values for debugging
        boolean oldActiveRun = anyPlayerHasActiveRun;
        boolean oldRandomTypes = anyPlayerHasRandomTypes;
        boolean oldRandomMoves = anyPlayerHasRandomMoves;

        anyPlayerHasActiveRun = false;
        anyPlayerHasRandomTypes = false;
        anyPlayerHasRandomMoves = false;

        for (PlayerRandomizerData data : playerData.values()) {
            if (data.isRunActive()) {
                anyPlayerHasActiveRun = true;

                // Any one of the three type settings is enough to set the shared types flag; the
                // moves check below works the same way.
                if (data.getSettings().isRandomTypes() ||
                    data.getSettings().isRandomWildTypes() ||
                    data.getSettings().isRandomStarterTypes()) {
                    anyPlayerHasRandomTypes = true;
                }

                if (data.getSettings().isRandomMoves() ||
                    data.getSettings().isRandomWildMoves() ||
                    data.getSettings().isRandomStarterMoves()) {
                    anyPlayerHasRandomMoves = true;
                }
            }
        }

        // Flag changes are detected here but not acted on
        if (oldActiveRun != anyPlayerHasActiveRun || oldRandomTypes != anyPlayerHasRandomTypes) {
        } else if (oldRandomMoves != anyPlayerHasRandomMoves) {
        }
    }

    private static PlayerRandomizerData loadPlayerData(UUID playerUUID) {
        if (dataDirectory == null) {
            return new PlayerRandomizerData(playerUUID);
        }

        // Each player has one file named after their UUID, for example <uuid>.dat.
        File file = dataDirectory.resolve(playerUUID.toString() + ".dat").toFile();

        if (file.exists()) {
            try {
                // unlimitedHeap places no size limit on the read.
                CompoundTag tag = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
                PlayerRandomizerData data = PlayerRandomizerData.load(tag);
                updateGlobalFlags();
                return data;
            } catch (Exception e) {
                CobblemonRandomizer.LOGGER.error("Failed to load player data for {}: {}", playerUUID, e.getMessage());
                // Keep the unreadable file: the next save would otherwise overwrite it
                file.renameTo(dataDirectory.resolve(playerUUID.toString() + ".dat.corrupt").toFile());
            }
        }

        // Reached when no file exists or reading failed; the caller caches this default, and a
        // later save writes it as a new file.
        return new PlayerRandomizerData(playerUUID);
    }

    /**
     * Writes only players already in the cache and replaces the whole file each time; write errors
     * are logged and leave the cached data unchanged.
     */
    public static void savePlayerData(UUID playerUUID) {
        if (dataDirectory == null) return;

        PlayerRandomizerData data = playerData.get(playerUUID);
        if (data == null) return;

        File file = dataDirectory.resolve(playerUUID.toString() + ".dat").toFile();

        try {
            NbtIo.writeCompressed(data.save(), file.toPath());
            updateGlobalFlags();
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to save player data for {}: {}", playerUUID, e.getMessage());
        }
    }

    public static void saveAll() {
        for (UUID uuid : playerData.keySet()) {
            savePlayerData(uuid);
        }
    }

    public static void clear() {
        // Saving must happen before dataDirectory is nulled, because savePlayerData returns early
        // once it is null.
        saveAll();
        playerData.clear();
        dataDirectory = null;
        anyPlayerHasActiveRun = false;
        anyPlayerHasRandomTypes = false;
        anyPlayerHasRandomMoves = false;
    }

    /**
     * Check if any player with an active run has random spawns enabled.
     */
    public static boolean hasAnyPlayerWithRandomSpawns() {
        // Scans the cache on every call rather than using a cached flag, so it reflects the
        // current settings without needing a load or save.
        for (PlayerRandomizerData data : playerData.values()) {
            if (data.isRunActive() && data.getSettings().isRandomSpawns()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get all loaded player data.
     */
    public static Collection<PlayerRandomizerData> getAllPlayerData() {
        // This is the map's live values view, so it changes as players are loaded or cleared.
        return playerData.values();
    }
}
