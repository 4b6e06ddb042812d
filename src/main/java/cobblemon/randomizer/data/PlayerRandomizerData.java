/*
 * Holds one player's randomizer state: progress flags, their settings, and the per-run mappings
 * for types, evolutions, learnsets and starter choices, all keyed by string. startRun, endRun and
 * reset wipe the run mappings, and reset also returns the settings and the configured flag to
 * their defaults. save turns the whole object into an NBT compound, and the static load rebuilds
 * it, dropping malformed type and evolution entries and recording the stored format version. The
 * map getters hand out the live maps, so callers fill them directly and the next save writes
 * whatever they added.
 */
package cobblemon.randomizer.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class PlayerRandomizerData {

    // Data version for migration detection
    private static final int CURRENT_DATA_VERSION = 2;

    private final UUID playerUUID;
    /**
     * Set by load to the version read from the tag and raised to CURRENT_DATA_VERSION by
     * migrateData when older; save ignores this field and always writes the constant.
     */
    private int dataVersion = CURRENT_DATA_VERSION;
    private boolean hasConfigured = false;
    private boolean runActive = false;
    private boolean hasChosenStarter = false;
    private RandomizerSettings settings;
    /**
     * Each value holds one or two type names; load discards any entry outside that range or with
     * an empty name.
     */
    private final Map<String, String[]> typeMapping = new HashMap<>();
    private final Map<String, String> evolutionMapping = new HashMap<>();
    private final Map<String, List<String>> starterOptions = new HashMap<>();
    private final Map<String, String[]> starterTypes = new HashMap<>();
    private final Map<String, String> starterAbilities = new HashMap<>();
    private final Map<String, List<String>> starterMoves = new HashMap<>();
    private final Map<String, RandomizedLearnset> learnsetMapping = new HashMap<>();

    public PlayerRandomizerData(UUID playerUUID) {
        this.playerUUID = playerUUID;
        // A fresh instance starts with default settings, so getSettings never returns null unless
        // setSettings is given null.
        this.settings = new RandomizerSettings();
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public boolean hasConfigured() {
        return hasConfigured;
    }

    public void setConfigured(boolean configured) {
        this.hasConfigured = configured;
    }

    public boolean isRunActive() {
        return runActive;
    }

    public void setRunActive(boolean active) {
        this.runActive = active;
    }

    public boolean hasChosenStarter() {
        return hasChosenStarter;
    }

    public void setHasChosenStarter(boolean chosen) {
        this.hasChosenStarter = chosen;
    }

    public RandomizerSettings getSettings() {
        return settings;
    }

    public void setSettings(RandomizerSettings settings) {
        this.settings = settings;
    }

    /**
     * Returns the live map rather than a copy; entries added through it are what save writes and
     * what startRun, endRun and reset clear.
     */
    public Map<String, String[]> getTypeMapping() {
        return typeMapping;
    }

    public Map<String, String> getEvolutionMapping() {
        return evolutionMapping;
    }

    public Map<String, List<String>> getStarterOptions() {
        return starterOptions;
    }

    public Map<String, String[]> getStarterTypes() {
        return starterTypes;
    }

    public Map<String, String> getStarterAbilities() {
        return starterAbilities;
    }

    public Map<String, List<String>> getStarterMoves() {
        return starterMoves;
    }

    public Map<String, RandomizedLearnset> getLearnsetMapping() {
        return learnsetMapping;
    }

    /**
     * Marks a run active and empties every run mapping and the starter choice, so a new run never
     * inherits data from the last one; settings and the configured flag are kept.
     */
    public void startRun() {
        this.runActive = true;
        this.hasChosenStarter = false;
        this.typeMapping.clear();
        this.evolutionMapping.clear();
        this.starterOptions.clear();
        this.starterTypes.clear();
        this.starterAbilities.clear();
        this.starterMoves.clear();
        this.learnsetMapping.clear();
    }

    /**
     * Performs the same clearing as startRun but leaves the run inactive; settings and the
     * configured flag survive, so a later startRun reuses the player's choices.
     */
    public void endRun() {
        this.runActive = false;
        this.hasChosenStarter = false;
        this.typeMapping.clear();
        this.evolutionMapping.clear();
        this.starterOptions.clear();
        this.starterTypes.clear();
        this.starterAbilities.clear();
        this.starterMoves.clear();
        this.learnsetMapping.clear();
    }

    /**
     * Returns everything to the state of a newly constructed object except the UUID, including a
     * new default RandomizerSettings.
     */
    public void reset() {
        this.hasConfigured = false;
        this.runActive = false;
        this.hasChosenStarter = false;
        this.settings = new RandomizerSettings();
        this.typeMapping.clear();
        this.evolutionMapping.clear();
        this.starterOptions.clear();
        this.starterTypes.clear();
        this.starterAbilities.clear();
        this.starterMoves.clear();
        this.learnsetMapping.clear();
    }

    /**
     * Each map becomes its own sub-compound keyed by the map's keys. Type arrays use a Count plus
     * Type0, Type1 layout, so {"fire","flying"} is stored as Count 2, Type0 fire, Type1 flying.
     * Starter lists and starter type arrays use saveStrings' Count plus Value layout instead.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The constant is written rather than dataVersion, so any saved file is stamped as the
        // current format.
        tag.putInt("DataVersion", CURRENT_DATA_VERSION);
        tag.putString("UUID", playerUUID.toString());
        tag.putBoolean("Configured", hasConfigured);
        tag.putBoolean("RunActive", runActive);
        tag.putBoolean("HasChosenStarter", hasChosenStarter);
        tag.put("Settings", settings.save());

        CompoundTag typesTag = new CompoundTag();
        for (Map.Entry<String, String[]> entry : typeMapping.entrySet()) {
            CompoundTag typeEntry = new CompoundTag();
            typeEntry.putInt("Count", entry.getValue().length);
            for (int i = 0; i < entry.getValue().length; i++) {
                typeEntry.putString("Type" + i, entry.getValue()[i]);
            }
            typesTag.put(entry.getKey(), typeEntry);
        }
        tag.put("TypeMapping", typesTag);

        CompoundTag evosTag = new CompoundTag();
        for (Map.Entry<String, String> entry : evolutionMapping.entrySet()) {
            evosTag.putString(entry.getKey(), entry.getValue());
        }
        tag.put("EvolutionMapping", evosTag);

        CompoundTag learnsetsTag = new CompoundTag();
        for (Map.Entry<String, RandomizedLearnset> entry : learnsetMapping.entrySet()) {
            learnsetsTag.put(entry.getKey(), entry.getValue().save());
        }
        tag.put("LearnsetMapping", learnsetsTag);

        CompoundTag startersTag = new CompoundTag();
        for (Map.Entry<String, List<String>> entry : starterOptions.entrySet()) {
            startersTag.put(entry.getKey(), saveStrings(entry.getValue()));
        }
        tag.put("StarterOptions", startersTag);

        CompoundTag starterTypesTag = new CompoundTag();
        for (Map.Entry<String, String[]> entry : starterTypes.entrySet()) {
            // The array is wrapped as a list to share saveStrings' layout; load turns it back into
            // an array.
            starterTypesTag.put(entry.getKey(), saveStrings(List.of(entry.getValue())));
        }
        tag.put("StarterTypes", starterTypesTag);

        CompoundTag starterAbilitiesTag = new CompoundTag();
        for (Map.Entry<String, String> entry : starterAbilities.entrySet()) {
            starterAbilitiesTag.putString(entry.getKey(), entry.getValue());
        }
        tag.put("StarterAbilities", starterAbilitiesTag);

        CompoundTag starterMovesTag = new CompoundTag();
        for (Map.Entry<String, List<String>> entry : starterMoves.entrySet()) {
            starterMovesTag.put(entry.getKey(), saveStrings(entry.getValue()));
        }
        tag.put("StarterMoves", starterMovesTag);

        return tag;
    }

    /**
     * Stores a list as Count plus keys Value0 to ValueN-1, so ["a","b"] becomes Count 2, Value0 a,
     * Value1 b; order is kept by the index in each key.
     */
    private static CompoundTag saveStrings(List<String> values) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Count", values.size());
        for (int i = 0; i < values.size(); i++) {
            tag.putString("Value" + i, values.get(i));
        }
        return tag;
    }

    /**
     * Reads Count entries back in index order; a Count of zero or below gives an empty list.
     */
    private static List<String> loadStrings(CompoundTag tag) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < tag.getInt("Count"); i++) {
            values.add(tag.getString("Value" + i));
        }
        return values;
    }

    /**
     * Each section is read only when its key is present, so a tag lacking a section leaves that
     * map empty. A malformed UUID string makes UUID.fromString throw, which
     * RandomizerDataManager.loadPlayerData catches.
     */
    public static PlayerRandomizerData load(CompoundTag tag) {
        UUID uuid = UUID.fromString(tag.getString("UUID"));
        PlayerRandomizerData data = new PlayerRandomizerData(uuid);

        // Read version (default to 1 for legacy data without version field)
        int loadedVersion = tag.contains("DataVersion") ? tag.getInt("DataVersion") : 1;
        data.dataVersion = loadedVersion;

        data.hasConfigured = tag.getBoolean("Configured");
        data.runActive = tag.getBoolean("RunActive");
        data.hasChosenStarter = tag.getBoolean("HasChosenStarter");

        // Without a Settings entry, the defaults created by the constructor stay in place.
        if (tag.contains("Settings")) {
            data.settings = RandomizerSettings.load(tag.getCompound("Settings"));
        }

        if (tag.contains("TypeMapping")) {
            CompoundTag typesTag = tag.getCompound("TypeMapping");
            for (String key : typesTag.getAllKeys()) {
                CompoundTag typeEntry = typesTag.getCompound(key);
                int count = typeEntry.getInt("Count");
                // Only one or two types are accepted, so a Count of 0 or 3 drops the whole entry.
                // For example, with Count 2 and an empty Type1, valid becomes false and the key is
                // left out of typeMapping.
                if (count > 0 && count <= 2) {
                    String[] types = new String[count];
                    boolean valid = true;
                    for (int i = 0; i < count; i++) {
                        String type = typeEntry.getString("Type" + i);
                        if (type == null || type.isEmpty()) {
                            valid = false;
                            break;
                        }
                        types[i] = type;
                    }
                    if (valid) {
                        data.typeMapping.put(key, types);
                    }
                }
            }
        }

        if (tag.contains("EvolutionMapping")) {
            CompoundTag evosTag = tag.getCompound("EvolutionMapping");
            for (String key : evosTag.getAllKeys()) {
                String value = evosTag.getString(key);
                // Empty evolution targets are skipped, so the key stays absent.
                if (value != null && !value.isEmpty()) {
                    data.evolutionMapping.put(key, value);
                }
            }
        }

        if (tag.contains("LearnsetMapping")) {
            CompoundTag learnsetsTag = tag.getCompound("LearnsetMapping");
            for (String key : learnsetsTag.getAllKeys()) {
                // Learnset entries are taken as RandomizedLearnset.load returns them, with no
                // filtering here.
                data.learnsetMapping.put(key, RandomizedLearnset.load(learnsetsTag.getCompound(key)));
            }
        }

        if (tag.contains("StarterOptions")) {
            CompoundTag startersTag = tag.getCompound("StarterOptions");
            for (String key : startersTag.getAllKeys()) {
                data.starterOptions.put(key, loadStrings(startersTag.getCompound(key)));
            }
        }

        if (tag.contains("StarterTypes")) {
            CompoundTag starterTypesTag = tag.getCompound("StarterTypes");
            for (String key : starterTypesTag.getAllKeys()) {
                // Converts the list back to the String[] form that starterTypes holds; the length
                // is whatever Count was saved, with no one-or-two limit applied.
                data.starterTypes.put(key, loadStrings(starterTypesTag.getCompound(key)).toArray(new String[0]));
            }
        }

        if (tag.contains("StarterAbilities")) {
            CompoundTag starterAbilitiesTag = tag.getCompound("StarterAbilities");
            for (String key : starterAbilitiesTag.getAllKeys()) {
                // Unlike evolutionMapping, empty ability strings are stored as they are.
                data.starterAbilities.put(key, starterAbilitiesTag.getString(key));
            }
        }

        if (tag.contains("StarterMoves")) {
            CompoundTag starterMovesTag = tag.getCompound("StarterMoves");
            for (String key : starterMovesTag.getAllKeys()) {
                data.starterMoves.put(key, loadStrings(starterMovesTag.getCompound(key)));
            }
        }

        // Migrate data saved by older versions
        if (loadedVersion < CURRENT_DATA_VERSION) {
            // Only older data is migrated; a tag with a newer version is loaded as is and keeps
            // that version in dataVersion.
            migrateData(data, loadedVersion);
        }

        return data;
    }

    /**
     * Migrates data from older versions to the current version.
     */
    private static void migrateData(PlayerRandomizerData data, int fromVersion) {
        // Runs after load has read every field and raises dataVersion to CURRENT_DATA_VERSION.
        data.dataVersion = CURRENT_DATA_VERSION;
    }
}
