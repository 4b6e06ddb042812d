/*
 * Holds the randomizer's option flags as one primitive field per option, covering starters,
 * evolutions, wild and trainer Pokemon, types and spawns, and exposes them through plain getters
 * and setters. copy duplicates the fields into a fresh instance, while save and load turn them
 * into and back from a Minecraft CompoundTag under fixed string keys. copy, save and load each
 * name the same 26 fields one by one, so a field added to the class must be added to all three or
 * it is silently dropped when copying or persisting. A few deprecated accessors remain that read
 * as false and ignore writes.
 */
package cobblemon.randomizer.data;

import net.minecraft.nbt.CompoundTag;

/**
 * Each instance is mutable; copy is how to get an independent snapshot, which works because every
 * field is a boolean, int or long.
 */
public class RandomizerSettings {

    /**
     * Starter randomization starts enabled here, yet load reads false when the RandomStarters key
     * is absent, so this default only holds for instances built directly.
     */
    private boolean randomStarters = true;
    private boolean randomEvolutions = false;

    // Wild Pokemon
    private boolean randomWildCaptures = false;
    private boolean randomWildTypes = false;
    private boolean randomWildAbilities = false;
    private boolean randomWildMoves = false;
    private boolean randomWildHeldItems = false;

    // Trainer Pokemon
    private boolean randomTrainerSpecies = false;
    private boolean randomTrainerTypes = false;
    private boolean randomTrainerAbilities = false;
    private boolean randomTrainerMoves = false;
    private boolean randomTrainerHeldItems = false;

    /**
     * Plain int with no range check; 0 is both the initial value and what load yields when
     * StarterGeneration is missing.
     */
    private int starterGeneration = 0;
    private boolean startersFullyEvolved = false;
    /**
     * Starts true here, but load reads false for a tag lacking StartersNoLegendaries, unlike
     * spawnsNoLegendaries, which load checks with contains.
     */
    private boolean startersNoLegendaries = true;
    private boolean startersBasicOnly = false;

    // Seed for starter generation
    private long starterSeed = 0;

    // Starter customization
    private boolean randomStarterTypes = false;
    private boolean randomStarterAbilities = false;
    private boolean randomStarterMoves = false;

    /**
     * Starts true, but a tag without EvolutionsSameStage loads it as false.
     */
    private boolean evolutionsSameStage = true;
    private boolean evolutionsSimilarBST = false;

    private boolean typesKeepOneType = false;
    /**
     * Stored as an int with no bounds enforced anywhere in this class; the default and the
     * missing-key value are both 0.
     */
    private int typesRandomCount = 0;

    // Spawn randomization
    private boolean randomSpawns = false;       // Randomize what Pokemon spawn where
    /**
     * The only field whose constructor default also survives loading a tag that lacks its key.
     */
    private boolean spawnsNoLegendaries = true; // Exclude legendaries/mythicals from spawn randomization

    // Getters and setters
    public boolean isRandomStarters() {
        return randomStarters;
    }

    public void setRandomStarters(boolean randomStarters) {
        this.randomStarters = randomStarters;
    }

    public boolean isRandomEvolutions() {
        return randomEvolutions;
    }

    public void setRandomEvolutions(boolean randomEvolutions) {
        this.randomEvolutions = randomEvolutions;
    }

    /**
     * @deprecated Use isRandomWildTypes() instead.
     */
    @Deprecated
    public boolean isRandomTypes() {
        // Returns false whatever randomWildTypes holds, so callers still using this accessor
        // always see type randomization as off.
        return false;
    }

    /**
     * @deprecated Use setRandomWildTypes() instead.
     */
    @Deprecated
    public void setRandomTypes(boolean randomTypes) {
        // No-op
    }

    /**
     * @deprecated Use isRandomWildAbilities() instead.
     */
    @Deprecated
    public boolean isRandomAbilities() {
        // Returns false regardless of randomWildAbilities; the matching setter below stores
        // nothing.
        return false;
    }

    /**
     * @deprecated Use setRandomWildAbilities() instead.
     */
    @Deprecated
    public void setRandomAbilities(boolean randomAbilities) {
        // No-op
    }

    /**
     * @deprecated Use isRandomWildMoves() instead.
     */
    @Deprecated
    public boolean isRandomMoves() {
        // Returns false regardless of randomWildMoves, and setRandomMoves discards its argument,
        // so the old API cannot change any setting.
        return false;
    }

    /**
     * @deprecated Use setRandomWildMoves() instead.
     */
    @Deprecated
    public void setRandomMoves(boolean randomMoves) {
        // No-op
    }

    // Wild Pokemon getters/setters
    public boolean isRandomWildCaptures() {
        return randomWildCaptures;
    }

    public void setRandomWildCaptures(boolean randomWildCaptures) {
        this.randomWildCaptures = randomWildCaptures;
    }

    public boolean isRandomWildTypes() {
        return randomWildTypes;
    }

    public void setRandomWildTypes(boolean randomWildTypes) {
        this.randomWildTypes = randomWildTypes;
    }

    public boolean isRandomWildAbilities() {
        return randomWildAbilities;
    }

    public void setRandomWildAbilities(boolean randomWildAbilities) {
        this.randomWildAbilities = randomWildAbilities;
    }

    public boolean isRandomWildMoves() {
        return randomWildMoves;
    }

    public void setRandomWildMoves(boolean randomWildMoves) {
        this.randomWildMoves = randomWildMoves;
    }

    public boolean isRandomWildHeldItems() {
        return randomWildHeldItems;
    }

    public void setRandomWildHeldItems(boolean randomWildHeldItems) {
        this.randomWildHeldItems = randomWildHeldItems;
    }

    // Trainer Pokemon getters/setters
    public boolean isRandomTrainerSpecies() {
        return randomTrainerSpecies;
    }

    public void setRandomTrainerSpecies(boolean randomTrainerSpecies) {
        this.randomTrainerSpecies = randomTrainerSpecies;
    }

    public boolean isRandomTrainerTypes() {
        return randomTrainerTypes;
    }

    public void setRandomTrainerTypes(boolean randomTrainerTypes) {
        this.randomTrainerTypes = randomTrainerTypes;
    }

    public boolean isRandomTrainerAbilities() {
        return randomTrainerAbilities;
    }

    public void setRandomTrainerAbilities(boolean randomTrainerAbilities) {
        this.randomTrainerAbilities = randomTrainerAbilities;
    }

    public boolean isRandomTrainerMoves() {
        return randomTrainerMoves;
    }

    public void setRandomTrainerMoves(boolean randomTrainerMoves) {
        this.randomTrainerMoves = randomTrainerMoves;
    }

    public boolean isRandomTrainerHeldItems() {
        return randomTrainerHeldItems;
    }

    public void setRandomTrainerHeldItems(boolean randomTrainerHeldItems) {
        this.randomTrainerHeldItems = randomTrainerHeldItems;
    }

    public int getStarterGeneration() {
        return starterGeneration;
    }

    /**
     * Accepts any int, negatives included; the value is stored and later saved exactly as given.
     */
    public void setStarterGeneration(int starterGeneration) {
        this.starterGeneration = starterGeneration;
    }

    public boolean isStartersFullyEvolved() {
        return startersFullyEvolved;
    }

    public void setStartersFullyEvolved(boolean startersFullyEvolved) {
        this.startersFullyEvolved = startersFullyEvolved;
    }

    public boolean isStartersNoLegendaries() {
        return startersNoLegendaries;
    }

    public void setStartersNoLegendaries(boolean startersNoLegendaries) {
        this.startersNoLegendaries = startersNoLegendaries;
    }

    public boolean isStartersBasicOnly() {
        return startersBasicOnly;
    }

    public void setStartersBasicOnly(boolean startersBasicOnly) {
        this.startersBasicOnly = startersBasicOnly;
    }

    public long getStarterSeed() {
        return starterSeed;
    }

    /**
     * Any long is accepted; save writes it with putLong and load reads it with getLong, so the
     * full 64-bit value round-trips.
     */
    public void setStarterSeed(long starterSeed) {
        this.starterSeed = starterSeed;
    }

    public boolean isEvolutionsSameStage() {
        return evolutionsSameStage;
    }

    public void setEvolutionsSameStage(boolean evolutionsSameStage) {
        this.evolutionsSameStage = evolutionsSameStage;
    }

    public boolean isEvolutionsSimilarBST() {
        return evolutionsSimilarBST;
    }

    public void setEvolutionsSimilarBST(boolean evolutionsSimilarBST) {
        this.evolutionsSimilarBST = evolutionsSimilarBST;
    }

    public boolean isTypesKeepOneType() {
        return typesKeepOneType;
    }

    public void setTypesKeepOneType(boolean typesKeepOneType) {
        this.typesKeepOneType = typesKeepOneType;
    }

    public int getTypesRandomCount() {
        return typesRandomCount;
    }

    /**
     * No clamping: a negative or oversized count is stored and saved unchanged.
     */
    public void setTypesRandomCount(int typesRandomCount) {
        this.typesRandomCount = typesRandomCount;
    }

    public boolean isRandomSpawns() {
        return randomSpawns;
    }

    public void setRandomSpawns(boolean randomSpawns) {
        this.randomSpawns = randomSpawns;
    }

    public boolean isSpawnsNoLegendaries() {
        return spawnsNoLegendaries;
    }

    public void setSpawnsNoLegendaries(boolean spawnsNoLegendaries) {
        this.spawnsNoLegendaries = spawnsNoLegendaries;
    }

    public boolean isRandomStarterTypes() {
        return randomStarterTypes;
    }

    public void setRandomStarterTypes(boolean randomStarterTypes) {
        this.randomStarterTypes = randomStarterTypes;
    }

    public boolean isRandomStarterAbilities() {
        return randomStarterAbilities;
    }

    public void setRandomStarterAbilities(boolean randomStarterAbilities) {
        this.randomStarterAbilities = randomStarterAbilities;
    }

    public boolean isRandomStarterMoves() {
        return randomStarterMoves;
    }

    public void setRandomStarterMoves(boolean randomStarterMoves) {
        this.randomStarterMoves = randomStarterMoves;
    }

    /**
     * Builds a fresh instance and overwrites each of the 26 fields from this one, so the
     * constructor defaults have no effect on the result. Because every field is primitive, the
     * copy shares no state, and later setter calls on either object leave the other unchanged.
     */
    public RandomizerSettings copy() {
        RandomizerSettings copy = new RandomizerSettings();
        copy.randomStarters = this.randomStarters;
        copy.randomEvolutions = this.randomEvolutions;
        copy.randomWildCaptures = this.randomWildCaptures;
        copy.randomWildTypes = this.randomWildTypes;
        copy.randomWildAbilities = this.randomWildAbilities;
        copy.randomWildMoves = this.randomWildMoves;
        copy.randomWildHeldItems = this.randomWildHeldItems;
        copy.randomTrainerSpecies = this.randomTrainerSpecies;
        copy.randomTrainerTypes = this.randomTrainerTypes;
        copy.randomTrainerAbilities = this.randomTrainerAbilities;
        copy.randomTrainerMoves = this.randomTrainerMoves;
        copy.randomTrainerHeldItems = this.randomTrainerHeldItems;
        copy.starterGeneration = this.starterGeneration;
        copy.startersFullyEvolved = this.startersFullyEvolved;
        copy.startersNoLegendaries = this.startersNoLegendaries;
        copy.startersBasicOnly = this.startersBasicOnly;
        copy.starterSeed = this.starterSeed;
        copy.randomStarterTypes = this.randomStarterTypes;
        copy.randomStarterAbilities = this.randomStarterAbilities;
        copy.randomStarterMoves = this.randomStarterMoves;
        copy.evolutionsSameStage = this.evolutionsSameStage;
        copy.evolutionsSimilarBST = this.evolutionsSimilarBST;
        copy.typesKeepOneType = this.typesKeepOneType;
        copy.typesRandomCount = this.typesRandomCount;
        copy.randomSpawns = this.randomSpawns;
        copy.spawnsNoLegendaries = this.spawnsNoLegendaries;
        return copy;
    }

    /**
     * Writes each of the 26 fields under its own key: booleans with putBoolean, the two int
     * settings with putInt and the seed with putLong. The key RandomWildEncounters is never
     * written, so load's fallback for it only matters for tags that already contain it.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("RandomStarters", randomStarters);
        tag.putBoolean("RandomEvolutions", randomEvolutions);
        tag.putBoolean("RandomWildCaptures", randomWildCaptures);
        tag.putBoolean("RandomWildTypes", randomWildTypes);
        tag.putBoolean("RandomWildAbilities", randomWildAbilities);
        tag.putBoolean("RandomWildMoves", randomWildMoves);
        tag.putBoolean("RandomWildHeldItems", randomWildHeldItems);
        tag.putBoolean("RandomTrainerSpecies", randomTrainerSpecies);
        tag.putBoolean("RandomTrainerTypes", randomTrainerTypes);
        tag.putBoolean("RandomTrainerAbilities", randomTrainerAbilities);
        tag.putBoolean("RandomTrainerMoves", randomTrainerMoves);
        tag.putBoolean("RandomTrainerHeldItems", randomTrainerHeldItems);
        tag.putInt("StarterGeneration", starterGeneration);
        tag.putBoolean("StartersFullyEvolved", startersFullyEvolved);
        tag.putBoolean("StartersNoLegendaries", startersNoLegendaries);
        tag.putBoolean("StartersBasicOnly", startersBasicOnly);
        tag.putLong("StarterSeed", starterSeed);
        tag.putBoolean("RandomStarterTypes", randomStarterTypes);
        tag.putBoolean("RandomStarterAbilities", randomStarterAbilities);
        tag.putBoolean("RandomStarterMoves", randomStarterMoves);
        tag.putBoolean("EvolutionsSameStage", evolutionsSameStage);
        tag.putBoolean("EvolutionsSimilarBST", evolutionsSimilarBST);
        tag.putBoolean("TypesKeepOneType", typesKeepOneType);
        tag.putInt("TypesRandomCount", typesRandomCount);
        tag.putBoolean("RandomSpawns", randomSpawns);
        tag.putBoolean("SpawnsNoLegendaries", spawnsNoLegendaries);
        return tag;
    }

    /**
     * Starts from a new instance but then assigns every field from the tag, so for 25 of the 26
     * fields a missing key gives false or 0 rather than the constructor default. For example, a
     * tag lacking RandomStarters, StartersNoLegendaries or EvolutionsSameStage loads those as
     * false, although a new instance starts them as true.
     */
    public static RandomizerSettings load(CompoundTag tag) {
        RandomizerSettings settings = new RandomizerSettings();
        settings.randomStarters = tag.getBoolean("RandomStarters");
        settings.randomEvolutions = tag.getBoolean("RandomEvolutions");
        // Handle backwards compatibility: check both old and new naming
        settings.randomWildCaptures = tag.getBoolean("RandomWildCaptures") || tag.getBoolean("RandomWildEncounters");
        settings.randomWildTypes = tag.getBoolean("RandomWildTypes");
        settings.randomWildAbilities = tag.getBoolean("RandomWildAbilities");
        settings.randomWildMoves = tag.getBoolean("RandomWildMoves");
        settings.randomWildHeldItems = tag.getBoolean("RandomWildHeldItems");
        settings.randomTrainerSpecies = tag.getBoolean("RandomTrainerSpecies");
        settings.randomTrainerTypes = tag.getBoolean("RandomTrainerTypes");
        settings.randomTrainerAbilities = tag.getBoolean("RandomTrainerAbilities");
        settings.randomTrainerMoves = tag.getBoolean("RandomTrainerMoves");
        settings.randomTrainerHeldItems = tag.getBoolean("RandomTrainerHeldItems");
        // getInt yields 0 for a missing key, which matches the field's initial value.
        settings.starterGeneration = tag.getInt("StarterGeneration");
        settings.startersFullyEvolved = tag.getBoolean("StartersFullyEvolved");
        settings.startersNoLegendaries = tag.getBoolean("StartersNoLegendaries");
        settings.startersBasicOnly = tag.getBoolean("StartersBasicOnly");
        // A missing StarterSeed loads as 0, the same as the field's initial value.
        settings.starterSeed = tag.getLong("StarterSeed");
        settings.randomStarterTypes = tag.getBoolean("RandomStarterTypes");
        settings.randomStarterAbilities = tag.getBoolean("RandomStarterAbilities");
        settings.randomStarterMoves = tag.getBoolean("RandomStarterMoves");
        settings.evolutionsSameStage = tag.getBoolean("EvolutionsSameStage");
        settings.evolutionsSimilarBST = tag.getBoolean("EvolutionsSimilarBST");
        settings.typesKeepOneType = tag.getBoolean("TypesKeepOneType");
        // A tag without TypesRandomCount loads 0, matching the field default.
        settings.typesRandomCount = tag.getInt("TypesRandomCount");
        settings.randomSpawns = tag.getBoolean("RandomSpawns");
        // Example: a tag without the key makes contains false, so the flag becomes true; a tag
        // storing false yields false. Settings saved without this key therefore keep legendaries
        // out of spawn randomization.
        settings.spawnsNoLegendaries = tag.contains("SpawnsNoLegendaries") ?
                tag.getBoolean("SpawnsNoLegendaries") : true;
        return settings;
    }
}
