package cobblemon.randomizer.client;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.network.SyncDataPacket;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Client-side state management for the Randomizer.
 */
public class RandomizerClient {

    // Run state
    private static boolean runActive = false;

    // Track if player has chosen starter
    private static boolean hasChosenStarter = false;
    private static boolean hasConfigured = false;

    // Run configuration
    private static boolean noLegendaryStarters = true;
    private static boolean basicOnlyStarters = false;
    private static boolean randomTypes = false;
    private static int starterGeneration = 0;
    private static long starterSeed = 0;

    // Edit permissions
    private static boolean canEdit = false;

    // Pokemon randomization settings
    private static boolean randomStarters = true;
    private static boolean randomEvolutions = false;
    private static boolean randomWildCaptures = false;
    private static boolean randomAbilities = false;

    // Wild, trainer and starter randomization settings
    private static boolean randomWildTypes = false;
    private static boolean randomWildAbilities = false;
    private static boolean randomWildMoves = false;
    private static boolean randomMoves = false;
    private static boolean randomTrainerSpecies = false;
    private static boolean randomTrainerTypes = false;
    private static boolean randomTrainerAbilities = false;
    private static boolean randomTrainerMoves = false;
    private static boolean randomTrainerHeldItems = false;
    private static boolean randomStarterTypes = false;
    private static boolean randomStarterAbilities = false;
    private static boolean randomStarterMoves = false;
    private static boolean randomWildHeldItems = false;
    private static boolean randomSpawns = false;
    private static boolean noLegendarySpawns = true;

    // Maps species name (or species_uuid) to randomized types
    private static final Map<String, String[]> typeMapping = new HashMap<>();
    private static final Map<String, String[]> opponentTypeMapping = new HashMap<>();
    private static final Map<String, String[]> wildPokemonTypeMapping = new HashMap<>();
    private static final Map<String, Map<String, String>> learnsetMapping = new HashMap<>();
    /**
     * These two are not final because setStarterOptions replaces them with new maps.
     */
    private static Map<String, List<String>> starterOptions = new HashMap<>();
    private static Map<String, String[]> starterTypeOptions = new HashMap<>();

    // Flag to track if starter screen has been randomized
    private static boolean starterScreenAlreadyRandomized = false;

    /**
     * The UUID and species are set and cleared together; the UUID is used only while the species
     * matches the lookup.
     */
    private static String currentViewedPokemonUUID = null;
    private static String currentViewedSpecies = null;

    // Pending starter data
    private static String[] pendingStarters = null;
    private static int pendingStarterLevel = 5;
    private static boolean pendingConfigScreen = false;

    /**
     * Initialize client-side state.
     */
    public static void init() {
        // Startup and reset share one baseline, so there is a single place that defines the
        // initial state.
        resetAllClientData();
    }
    
    /**
     * Reset all client-side data.
     * Clears synced data from the previous run.
     */
    public static void resetAllClientData() {
        // These defaults mirror the field initializers and must be kept in step with them, because
        // init relies on this method for the starting state.
        runActive = false;
        hasChosenStarter = false;
        hasConfigured = false;

        noLegendaryStarters = true;
        basicOnlyStarters = false;
        randomTypes = false;
        starterGeneration = 0;
        starterSeed = 0;
        canEdit = false;

        // Reset Pokemon randomization settings
        randomStarters = true;
        randomEvolutions = false;
        randomWildCaptures = false;
        randomAbilities = false;

        // Reset wild, trainer and starter randomization settings
        randomWildTypes = false;
        randomWildAbilities = false;
        randomWildMoves = false;
        randomMoves = false;
        randomTrainerSpecies = false;
        randomTrainerTypes = false;
        randomTrainerAbilities = false;
        randomTrainerMoves = false;
        randomTrainerHeldItems = false;
        randomStarterTypes = false;
        randomStarterAbilities = false;
        randomStarterMoves = false;
        randomWildHeldItems = false;
        randomSpawns = false;
        noLegendarySpawns = true;

        typeMapping.clear();
        opponentTypeMapping.clear();
        wildPokemonTypeMapping.clear();
        learnsetMapping.clear();
        starterOptions.clear();
        starterTypeOptions.clear();
        starterScreenAlreadyRandomized = false;
        currentViewedPokemonUUID = null;
        currentViewedSpecies = null;
        pendingStarters = null;
        pendingConfigScreen = false;

        CobblemonRandomizer.LOGGER.debug("Client data reset");
    }

    /**
     * Called when sync data packet is received.
     */
    public static void onDataSync(SyncDataPacket packet) {
        // Only flags and settings are overwritten here. Type, learnset and starter maps,
        // viewed-Pokemon state and pending data all survive a sync and are cleared only by
        // resetAllClientData or the dedicated clear methods.
        runActive = packet.runActive();
        hasChosenStarter = packet.hasChosenStarter();
        hasConfigured = packet.hasConfigured();
        noLegendaryStarters = packet.noLegendaryStarters();
        basicOnlyStarters = packet.basicOnlyStarters();
        randomTypes = packet.randomTypes();
        starterGeneration = packet.starterGeneration();
        starterSeed = packet.starterSeed();
        canEdit = packet.canEdit();

        // Pokemon randomization settings
        randomStarters = packet.randomStarters();
        randomEvolutions = packet.randomEvolutions();
        randomWildCaptures = packet.randomWildCaptures();
        randomAbilities = packet.randomAbilities();

        // Wild, trainer and starter randomization settings
        randomWildTypes = packet.randomWildTypes();
        randomWildAbilities = packet.randomWildAbilities();
        randomWildMoves = packet.randomWildMoves();
        randomMoves = packet.randomMoves();
        randomTrainerSpecies = packet.randomTrainerSpecies();
        randomTrainerTypes = packet.randomTrainerTypes();
        randomTrainerAbilities = packet.randomTrainerAbilities();
        randomTrainerMoves = packet.randomTrainerMoves();
        randomTrainerHeldItems = packet.randomTrainerHeldItems();
        randomStarterTypes = packet.randomStarterTypes();
        randomStarterAbilities = packet.randomStarterAbilities();
        randomStarterMoves = packet.randomStarterMoves();
        randomWildHeldItems = packet.randomWildHeldItems();
        randomSpawns = packet.randomSpawns();
        noLegendarySpawns = packet.noLegendarySpawns();

        CobblemonRandomizer.LOGGER.debug("Client data synced: runActive={}, hasChosenStarter={}, hasConfigured={}, noLegendary={}, basicOnly={}, randomTypes={}, starterGen={}, starterSeed={}, canEdit={}",
            runActive, hasChosenStarter, hasConfigured, noLegendaryStarters, basicOnlyStarters, randomTypes, starterGeneration, starterSeed, canEdit);
    }

    /**
     * Notifies the player that the starters were randomized.
     */
    public static void notifyStartersRandomized(String species1, String species2, String species3, int level) {
        Minecraft mc = Minecraft.getInstance();
        // Before the player exists, for example while still connecting, the message is dropped.
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.starters_randomized"));
        }
    }


    /**
     * Opens the config screen.
     */
    public static void openConfigScreen() {
            // The screen class is loaded by name via reflection
            try {
                // The class needs a public no-argument constructor and must extend Screen. A
                // missing class, a failing constructor or a failed cast is logged and leaves the
                // current screen unchanged.
                Class<?> screenClass = Class.forName("cobblemon.randomizer.client.gui.RandomizerConfigScreen");
                Object screen = screenClass.getDeclaredConstructor().newInstance();
                Minecraft.getInstance().setScreen((Screen) screen);
            } catch (Exception e) {
                CobblemonRandomizer.LOGGER.error("Failed to open config screen", e);
            }
    }

    /**
     * Open the config screen on the client thread if the player can edit and hasn't configured yet.
     */
    public static void tryOpenConfigScreenAfterNuzlocke() {
        if (canEdit && !hasConfigured) {
            // canEdit and hasConfigured are read when this is called, not when the queued task
            // later runs.
            Minecraft.getInstance().tell(() -> openConfigScreen());
        }
    }

    /**
     * Mark that config screen should be opened later.
     */
    public static void markPendingConfig() {
        pendingConfigScreen = true;
    }

    /**
     * Open the config screen if it was marked as pending and the player can still configure.
     */
    public static void checkPendingConfig() {
        if (pendingConfigScreen && canEdit && !hasConfigured) {
            // The flag is cleared before opening, so a failed open is not retried. If the
            // conditions are not met, the flag stays set for a later check.
            pendingConfigScreen = false;
            // Unlike tryOpenConfigScreenAfterNuzlocke, this does not queue onto the client thread;
            // it runs on the caller's thread.
            openConfigScreen();
        }
    }

    // ========== Getters ==========

    public static boolean isRunActive() {
        return runActive;
    }

    public static boolean hasChosenStarter() {
        return hasChosenStarter;
    }

    public static boolean hasConfigured() {
        return hasConfigured;
    }

    public static boolean isNoLegendaryStarters() {
        return noLegendaryStarters;
    }

    public static boolean isBasicOnlyStarters() {
        return basicOnlyStarters;
    }

    public static boolean isRandomTypes() {
        return randomTypes;
    }

    public static int getStarterGeneration() {
        return starterGeneration;
    }

    public static long getStarterSeed() {
        return starterSeed;
    }

    public static boolean canEdit() {
        return canEdit;
    }

    public static boolean isRandomStarters() {
        return randomStarters;
    }

    public static boolean isRandomEvolutions() {
        return randomEvolutions;
    }

    public static boolean isRandomWildCaptures() {
        return randomWildCaptures;
    }

    public static boolean isRandomAbilities() {
        return randomAbilities;
    }

    // Wild, trainer and starter randomization getters
    public static boolean isRandomWildTypes() {
        return randomWildTypes;
    }

    public static boolean isRandomWildAbilities() {
        return randomWildAbilities;
    }

    public static boolean isRandomWildMoves() {
        return randomWildMoves;
    }

    public static boolean isRandomMoves() {
        return randomMoves;
    }

    public static boolean isRandomTrainerSpecies() {
        return randomTrainerSpecies;
    }

    public static boolean isRandomTrainerTypes() {
        return randomTrainerTypes;
    }

    public static boolean isRandomTrainerAbilities() {
        return randomTrainerAbilities;
    }

    public static boolean isRandomTrainerMoves() {
        return randomTrainerMoves;
    }

    public static boolean isRandomTrainerHeldItems() {
        return randomTrainerHeldItems;
    }

    public static boolean isRandomStarterTypes() {
        return randomStarterTypes;
    }

    public static boolean isRandomStarterAbilities() {
        return randomStarterAbilities;
    }

    public static boolean isRandomStarterMoves() {
        return randomStarterMoves;
    }

    public static boolean isRandomWildHeldItems() {
        return randomWildHeldItems;
    }

    public static boolean isRandomSpawns() {
        return randomSpawns;
    }

    public static boolean isNoLegendarySpawns() {
        return noLegendarySpawns;
    }

    // ========== Type Mapping ==========

    /**
     * Get the type mapping.
     */
    public static Map<String, String[]> getTypeMapping() {
        // Returns the live map, not a copy, so changes made by a caller change client state.
        return typeMapping;
    }

    /**
     * Set the randomized types for a species.
     */
    public static void setTypeMapping(String species, String[] types) {
        // Replaces any earlier entry for the same key; the array is stored by reference.
        typeMapping.put(species, types);
        CobblemonRandomizer.LOGGER.debug("Client type mapping set: {} -> {}", species, Arrays.toString(types));
    }

    /**
     * Get randomized types for a species. Returns null if no mapping exists.
     */
    public static String[] getTypesForSpecies(String species) {
        // Locks on the map itself, the same monitor used by getTypesForPokemon and the generic
        // lookup in getTypesForCurrentViewedPokemon.
        synchronized (typeMapping) {
            return typeMapping.get(species);
        }
    }

    public static Set<String> getTypeMappingKeys() {
        // This is a live view of the keys and reflects later puts and clears.
        return typeMapping.keySet();
    }

    /**
     * Get randomized types for a specific Pokemon instance.
     * Checks in order: unique key -> species name.
     */
    public static String[] getTypesForPokemon(String speciesName, String pokemonUUID) {
        synchronized (typeMapping) {
            // Try unique key first (species_uuid)
            String uniqueKey = speciesName + "_" + pokemonUUID;
            // The per-instance key is the species name, an underscore and the UUID, so "bulbasaur"
            // with UUID "abc" looks up "bulbasaur_abc" before plain "bulbasaur".
            String[] types = typeMapping.get(uniqueKey);
            if (types != null) {
                CobblemonRandomizer.LOGGER.debug("Found types for unique key {}: {}", uniqueKey, Arrays.toString(types));
                return types;
            }

            // Fall back to species name
            types = typeMapping.get(speciesName);
            // Returns null when neither the per-instance key nor the species key is present; the
            // debug line lists every key to show what was available.
            if (types != null) {
                CobblemonRandomizer.LOGGER.debug("Found types for species {}: {}", speciesName, Arrays.toString(types));
            } else {
                CobblemonRandomizer.LOGGER.debug("No types found for {} (tried {} and {}), available keys: {}",
                    speciesName, uniqueKey, speciesName, typeMapping.keySet());
            }
            return types;
        }
    }

    public static void setCurrentViewedPokemon(String speciesName, String pokemonUUID) {
        currentViewedSpecies = speciesName;
        currentViewedPokemonUUID = pokemonUUID;
        CobblemonRandomizer.LOGGER.debug("Set current viewed Pokemon: {} ({})", speciesName, pokemonUUID);
    }

    public static void clearCurrentViewedPokemon() {
        currentViewedSpecies = null;
        currentViewedPokemonUUID = null;
    }

    /**
     * Get types for the currently viewed Pokemon summary.
     */
    public static String[] getTypesForCurrentViewedPokemon(String speciesName) {
        // First try to get types for the specific Pokemon instance
        if (currentViewedPokemonUUID != null && currentViewedSpecies != null && currentViewedSpecies.equals(speciesName)) {
            // The viewed UUID is used only when the species matches the one being viewed.
            // Otherwise a UUID left over from another summary would build the wrong key. On this
            // path the starter options are never consulted, though getTypesForPokemon still falls
            // back to the species entry.
            return getTypesForPokemon(speciesName, currentViewedPokemonUUID);
        }

        // Try starter type options
        String[] starterTypes = starterTypeOptions.get(speciesName);
        // Starter type options take precedence over the generic species entry in typeMapping.
        if (starterTypes != null) {
            return starterTypes;
        }

        // Fall back to generic species lookup
        synchronized (typeMapping) {
            return typeMapping.get(speciesName);
        }
    }

    /**
     * Get the UUID of the currently viewed Pokemon.
     */
    public static String getCurrentViewedPokemonUUID() {
        return currentViewedPokemonUUID;
    }

    /**
     * Get the species of the currently viewed Pokemon.
     */
    public static String getCurrentViewedSpecies() {
        return currentViewedSpecies;
    }

    /**
     * Clear all type mappings.
     */
    public static void clearTypeMapping() {
        typeMapping.clear();
    }

    /**
     * Set wild Pokemon types for a specific UUID.
     */
    public static void setWildPokemonTypes(String pokemonUUID, String[] types) {
        wildPokemonTypeMapping.put(pokemonUUID, types);
        CobblemonRandomizer.LOGGER.debug("Client wild type mapping set: {} -> {}", pokemonUUID, Arrays.toString(types));
    }

    /**
     * Get randomized types for a specific wild Pokemon UUID.
     */
    public static String[] getWildPokemonTypes(String pokemonUUID) {
        // Wild and opponent entries are keyed by UUID alone, without the species prefix used in
        // typeMapping.
        return wildPokemonTypeMapping.get(pokemonUUID);
    }

    /**
     * Clear wild Pokemon type mappings.
     */
    public static void clearWildPokemonTypes() {
        wildPokemonTypeMapping.clear();
        CobblemonRandomizer.LOGGER.debug("Client wild type mappings cleared");
    }

    /**
     * Check if we have any wild Pokemon type mappings.
     */
    public static boolean hasWildPokemonTypes() {
        return !wildPokemonTypeMapping.isEmpty();
    }

    /**
     * Set opponent Pokemon types for a specific UUID.
     */
    public static void setOpponentPokemonTypes(String pokemonUUID, String[] types) {
        opponentTypeMapping.put(pokemonUUID, types);
        CobblemonRandomizer.LOGGER.debug("Client opponent type mapping set: {} -> {}", pokemonUUID, Arrays.toString(types));
    }

    /**
     * Get randomized types for a specific opponent Pokemon UUID.
     */
    public static String[] getOpponentPokemonTypes(String pokemonUUID) {
        return opponentTypeMapping.get(pokemonUUID);
    }

    /**
     * Clear opponent Pokemon type mappings.
     */
    public static void clearOpponentPokemonTypes() {
        opponentTypeMapping.clear();
        CobblemonRandomizer.LOGGER.debug("Client opponent type mappings cleared");
    }

    /**
     * Check if we have any opponent Pokemon type mappings.
     */
    public static boolean hasOpponentPokemonTypes() {
        return !opponentTypeMapping.isEmpty();
    }

    // ========== Pending Data Getters ==========

    public static String[] getPendingStarters() {
        return pendingStarters;
    }

    public static int getPendingStarterLevel() {
        return pendingStarterLevel;
    }

    public static void clearPendingStarters() {
        pendingStarters = null;
    }

    public static boolean hasPendingStarters() {
        // Pending starters count only when exactly three species are present; any other length is
        // treated as none.
        return pendingStarters != null && pendingStarters.length == 3;
    }

    /**
     * Set starter and type options.
     */
    public static void setStarterOptions(Map<String, List<String>> options, Map<String, String[]> types) {
        starterOptions.clear();
        starterTypeOptions.clear();

        // Normalize category keys
        starterOptions = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : options.entrySet()) {
            // Different raw keys can normalize to the same region key; the entry iterated last
            // wins, and HashMap iteration order is unspecified.
            String normalizedKey = normalizeCategoryKey(entry.getKey());
            // Only a null key normalizes to null, so only null keys are dropped.
            if (normalizedKey == null) continue;
            starterOptions.put(normalizedKey, entry.getValue());
        }

        // Shallow copy: the map itself is copied but the type arrays are shared with the caller.
        // Species keys here are used as given, not normalized.
        starterTypeOptions = new HashMap<>(types);
    }

    /**
     * Get starter options for a specific category.
     */
    public static List<String> getStarterOptionsForCategory(String category) {
        String normalizedKey = normalizeCategoryKey(category);
        // A null category gives null, the same result as a category with no options.
        if (normalizedKey == null) return null;
        return starterOptions.get(normalizedKey);
    }

    /**
     * Normalize category key to standard region names.
     */
    private static String normalizeCategoryKey(String category) {
        if (category == null) return null;
        // Case and surrounding whitespace do not affect the match.
        String key = category.toLowerCase().trim();

        // Matching is by substring and the first region in this order wins, so "Kanto Starters"
        // gives "kanto" and a key naming two regions, such as "johto kanto", also gives "kanto".
        if (key.contains("kanto")) return "kanto";
        if (key.contains("johto")) return "johto";
        if (key.contains("hoenn")) return "hoenn";
        if (key.contains("sinnoh")) return "sinnoh";
        if (key.contains("unova")) return "unova";
        if (key.contains("kalos")) return "kalos";
        if (key.contains("alola")) return "alola";
        if (key.contains("galar")) return "galar";
        if (key.contains("paldea")) return "paldea";
        if (key.contains("hisui") || key.contains("hisuian")) return "hisui";

        // Keys naming no known region keep only lowercase letters and digits, so "Gen 9 DLC!"
        // becomes "gen9dlc"; a key with neither becomes an empty key rather than being skipped.
        return key.replaceAll("[^a-z0-9]", "");
    }

    /**
     * Get types for a starter species.
     */
    public static String[] getStarterTypesForSpecies(String species) {
        return starterTypeOptions.get(species);
    }

    /**
     * Check if starter options are available.
     */
    public static boolean hasStarterOptions() {
        return !starterOptions.isEmpty();
    }

    /**
     * Clear starter options.
     */
    public static void clearStarterOptions() {
        starterOptions.clear();
        starterTypeOptions.clear();
        // Resetting the flag lets a fresh set of options be randomized on the starter screen
        // again.
        starterScreenAlreadyRandomized = false;
    }

    /**
     * Mark the starter screen as already randomized.
     */
    public static void setStarterScreenAlreadyRandomized(boolean value) {
        starterScreenAlreadyRandomized = value;
        CobblemonRandomizer.LOGGER.debug("Starter screen already randomized: {}", value);
    }

    /**
     * Check if the starter screen has already been randomized.
     */
    public static boolean isStarterScreenAlreadyRandomized() {
        return starterScreenAlreadyRandomized;
    }

    // ========== Learnset Mapping ==========

    /**
     * Set the move mapping for a specific Pokemon.
     * Maps original move name to randomized move name.
     */
    public static void setLearnsetMapping(String pokemonUUID, Map<String, String> moveMappings) {
        // Stores a copy, so later changes to the caller's map do not reach client state; a second
        // call for the same UUID replaces the earlier mapping.
        learnsetMapping.put(pokemonUUID, new HashMap<>(moveMappings));
        CobblemonRandomizer.LOGGER.debug("Client learnset mapping set for {}: {} moves", pokemonUUID, moveMappings.size());
    }

    /**
     * Get the entire learnset mapping (all Pokemon).
     */
    public static Map<String, Map<String, String>> getLearnsetMappingAll() {
        // Returns the live map; callers can modify stored mappings through it.
        return learnsetMapping;
    }

    /**
     * Get the move mapping for a specific Pokemon.
     */
    public static Map<String, String> getLearnsetMapping(String pokemonUUID) {
        return learnsetMapping.get(pokemonUUID);
    }

    /**
     * Get the randomized move name for a specific move of a Pokemon.
     * Returns original move if no mapping exists.
     */
    public static String getRandomizedMove(String pokemonUUID, String originalMove) {
        Map<String, String> mapping = learnsetMapping.get(pokemonUUID);
        // A Pokemon with no mapping keeps its original move name.
        if (mapping == null) {
            return originalMove;
        }
        // The lookup key is lowercased, so mapping keys must be stored lowercase. When nothing
        // matches, the caller's original spelling is returned, e.g. "Tackle" looks up "tackle" and
        // comes back as "Tackle". A null move throws here.
        return mapping.getOrDefault(originalMove.toLowerCase(), originalMove);
    }

    /**
     * Check if learnset mappings exist for a Pokemon.
     */
    public static boolean hasLearnsetMapping(String pokemonUUID) {
        Map<String, String> mapping = learnsetMapping.get(pokemonUUID);
        // An empty mapping counts the same as having none.
        return mapping != null && !mapping.isEmpty();
    }

    /**
     * Clear all learnset mappings.
     */
    public static void clearLearnsetMapping() {
        learnsetMapping.clear();
        CobblemonRandomizer.LOGGER.debug("Client learnset mappings cleared");
    }
}
