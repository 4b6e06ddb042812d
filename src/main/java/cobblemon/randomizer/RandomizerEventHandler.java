/*
 * Rewrites Pokemon through Cobblemon server events for players who have an active randomizer run,
 * covering wild spawns, trainer battle copies, captures, evolutions and moves learned on level-up.
 * Spawn randomization writes types into persistent NBT and the wildPokemonTypes cache, and capture
 * drains those caches into the player's type mapping under a species name plus UUID key. Evolution
 * copies type and learnset entries from the source species key to the evolved or randomly chosen
 * species key. Moves come from a per-Pokemon custom learnset stored in persistent NBT, which is
 * replayed into the bench after level-ups, captures and evolutions. Registry and ability access
 * mostly goes through reflection, and many steps are handed to the server's execute queue.
 */
package cobblemon.randomizer;

import cobblemon.randomizer.data.CustomLearnset;
import cobblemon.randomizer.data.PlayerRandomizerData;
import cobblemon.randomizer.data.RandomizedLearnset;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.data.RandomizerSettings;
import cobblemon.randomizer.util.PokemonRandomizer;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent;
import com.cobblemon.mod.common.api.events.starter.StarterChosenEvent;
import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.BenchedMoves;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.StorePosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Handles Cobblemon events to apply randomization
 */
public class RandomizerEventHandler {
    /**
     * Persistent NBT flag that applyWildEncounterRandomization sets on its first pass over a
     * Pokemon. Any later call for the same Pokemon, from the spawn event or from the direct
     * encounter path, then returns early instead of randomizing again.
     */
    private static final String WILD_SPAWN_RANDOMIZED_TAG = "randomizer_wild_spawn_randomized";
    /**
     * Persistent NBT boolean key that, when true, makes shouldPreserveEncounterSpecies keep the
     * spawned species. Types, abilities, moves and held items are still randomized for such
     * encounters.
     */
    private static final String RAID_ENCOUNTER_TAG = "raid";
    /**
     * Second persistent NBT boolean key with the same species-preserving effect as the raid key.
     */
    private static final String ULTRA_WORMHOLE_BOSS_TAG = "ultra_wormholes_boss";
    /**
     * Entity tag, checked on the entity's tag set rather than in the Pokemon's NBT, that also
     * preserves the species of a direct encounter.
     */
    private static final String ULTRA_WORMHOLE_ENTITY_TAG = "ultra_wormholes_boss_entity";
    /**
     * Wild Pokemon UUID to randomized type names. Spawn randomization and generateWildPokemonTypes
     * fill it, and getWildPokemonTypes reads it. Capture consumes the entry, and a battle victory
     * drops the entries of non-player losers. Like the other three maps it is a ConcurrentHashMap,
     * so it rejects null keys and values.
     */
    private static final Map<UUID, String[]> wildPokemonTypes = new ConcurrentHashMap<>();
    /**
     * Wild Pokemon UUID to the name of its randomized ability, with the same fill and cleanup
     * points as the types map. Capture uses it to reapply that ability to the caught Pokemon.
     */
    private static final Map<UUID, String> wildPokemonAbilities = new ConcurrentHashMap<>();
    /**
     * Wild Pokemon UUID to the UUID of the player whose settings decide it.
     * shouldRandomizeWildTypes reads it, and in this class only the two generateWild methods write
     * to it.
     */
    private static final Map<UUID, UUID> wildPokemonBattlePlayer = new ConcurrentHashMap<>();
    /**
     * Battle clone UUID to the types rolled for it in onBattleStartedPost. Types are kept here
     * instead of on the Pokemon, and clearBattleCloneTypes removes them when the battle is won or
     * fled.
     */
    private static final Map<UUID, String[]> battleCloneTypes = new ConcurrentHashMap<>();

    /**
     * Registers every handler with Cobblemon's event bus. Each priority sets where the handler
     * runs relative to other subscribers of that event. Capture and spawn use the highest
     * priority, and battle victory and flee cleanup use a low one.
     */
    public static void init() {
        CobblemonEvents.STARTER_CHOSEN.subscribe(Priority.HIGH, RandomizerEventHandler::onStarterChosen);
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.HIGHEST, RandomizerEventHandler::onPokemonCaptured);
        CobblemonEvents.EVOLUTION_COMPLETE.subscribe(Priority.HIGH, RandomizerEventHandler::onEvolutionComplete);
        CobblemonEvents.BATTLE_STARTED_POST.subscribe(Priority.HIGH, RandomizerEventHandler::onBattleStartedPost);
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.LOW, RandomizerEventHandler::onBattleVictory);
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.LOW, RandomizerEventHandler::onBattleFled);
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.subscribe(Priority.HIGH, RandomizerEventHandler::onExperienceGainedPost);
        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(Priority.HIGHEST, RandomizerEventHandler::onPokemonSpawn);
    }

    /**
     * Finds the first player participant with an active run and applies only that player's trainer
     * settings. They go to the Pokemon of every actor that has no player UUIDs. It returns right
     * after that player, so in a battle with several run-active players the first one met in actor
     * order decides for all of them.
     */
    private static Unit onBattleStartedPost(BattleStartedEvent.Post event) {
        PokemonBattle battle = event.getBattle();
        for (BattleActor playerActor : battle.getActors()) {
            for (UUID playerUUID : playerActor.getPlayerUUIDs()) {
                PlayerRandomizerData data = RandomizerDataManager.getPlayerDataIfExists(playerUUID);
                if (data == null || !data.isRunActive()) continue;
                RandomizerSettings settings = data.getSettings();

                for (BattleActor actor : battle.getActors()) {
                    // An actor with at least one player UUID is a player side and is skipped,
                    // which leaves NPC and wild actors.
                    if (actor.getPlayerUUIDs().iterator().hasNext()) continue;

                    for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                        Pokemon original = battlePokemon.getOriginalPokemon();
                        // Wild Pokemon are skipped because the spawn path already randomized them;
                        // only owned, non-wild NPC Pokemon get the trainer settings.
                        if (original == null || original.isWild()) continue;
                        // All changes below go to getEffectedPokemon rather than to
                        // getOriginalPokemon, so the original object read above is never modified
                        // here.
                        Pokemon clone = battlePokemon.getEffectedPokemon();

                        if (settings.isRandomTrainerSpecies()) {
                            // getRandomSpeciesForCapture picks uniformly from every species and
                            // does not look at the name passed in, so a trainer's Pokemon can
                            // become any species, legendaries included.
                            Species randomSpecies = getRandomSpeciesForCapture(data, clone.getSpecies().getName());
                            if (randomSpecies != null) clone.setSpecies(randomSpecies);
                        }
                        // The rolled types are stored in battleCloneTypes under the clone's UUID
                        // rather than set on the Pokemon. Code that resolves types in battle has
                        // to call getBattleCloneTypes.
                        if (settings.isRandomTrainerTypes()) setBattleCloneTypes(clone, generateBattleRandomTypes(clone, settings));
                        if (settings.isRandomTrainerAbilities()) randomizePokemonAbility(clone);
                        // Gives the clone a freshly generated custom learnset in its NBT and
                        // rebuilds its moveset from it, using the same level-based move count as
                        // wild spawns.
                        if (settings.isRandomTrainerMoves()) randomizeBattlePokemonMoves(clone);
                        if (settings.isRandomTrainerHeldItems()) randomizeBattlePokemonHeldItem(clone);
                    }
                }
                // Stops after the first run-active player, so no other player's settings are
                // applied in this battle.
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Generates random types for a wild Pokemon
     */
    @Deprecated
    public static String[] generateWildPokemonTypes(Pokemon pokemon, ServerPlayer player) {
        // Returns null when there is no player, the player has no data, the run is inactive or
        // random wild types are off. Otherwise it returns this wild Pokemon's types, generating
        // and caching them on the first call.
        if (player == null) return null;
        
        PlayerRandomizerData data = RandomizerDataManager.getPlayerDataIfExists(player.getUUID());
        if (data == null || !data.isRunActive() || !data.getSettings().isRandomWildTypes()) {
            return null;
        }

        UUID pokemonUUID = pokemon.getUuid();
        
        // A cached result is returned unchanged, so repeated calls for the same wild Pokemon give
        // stable types; only the player link is moved to the latest caller.
        if (wildPokemonTypes.containsKey(pokemonUUID)) {
            wildPokemonBattlePlayer.put(pokemonUUID, player.getUUID());
            return wildPokemonTypes.get(pokemonUUID);
        }
        
        Random random = new Random();
        // The base types come from the species form, so a change to the Pokemon's current types
        // does not feed into the roll.
        String[] originalTypes = getOriginalTypesFromForm(pokemon);
        String[] randomTypes = PokemonRandomizer.getRandomTypes(
                random,
                data.getSettings().isTypesKeepOneType(),
                originalTypes,
                data.getSettings().getTypesRandomCount()
        );
        
        // The types and the player link are cached together, which lets shouldRandomizeWildTypes
        // later find the governing player by the Pokemon's UUID.
        wildPokemonTypes.put(pokemonUUID, randomTypes);
        wildPokemonBattlePlayer.put(pokemonUUID, player.getUUID());
        
        return randomTypes;
    }

    /**
     * Generates a random ability for a wild Pokemon
     */
    @Deprecated
    public static String generateWildPokemonAbility(Pokemon pokemon, ServerPlayer player) {
        // Applies a random ability to the wild Pokemon and caches its name. Later calls return the
        // cached name without rolling again. Any reflection failure is logged and turned into
        // null, and nothing is cached in that case.
        if (player == null) return null;
        
        PlayerRandomizerData data = RandomizerDataManager.getPlayerDataIfExists(player.getUUID());
        if (data == null || !data.isRunActive() || !data.getSettings().isRandomWildAbilities()) {
            return null;
        }

        UUID pokemonUUID = pokemon.getUuid();
        
        if (wildPokemonAbilities.containsKey(pokemonUUID)) {
            wildPokemonBattlePlayer.put(pokemonUUID, player.getUUID());
            return wildPokemonAbilities.get(pokemonUUID);
        }
        
        try {
            // Reaches the Kotlin object singleton through its static INSTANCE field and reads the
            // registry list with all().
            Class<?> abilitiesClass = Class.forName("com.cobblemon.mod.common.api.abilities.Abilities");
            Field instanceField = abilitiesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);
            Method allMethod = instance.getClass().getMethod("all");
            List<Object> allAbilities = (List<Object>) allMethod.invoke(instance);
            
            if (allAbilities == null || allAbilities.isEmpty()) {
                return null;
            }
            
            // The DUMMY entry is excluded by equality, and any name containing a dot or an
            // underscore is also filtered out.
            Field dummyField = abilitiesClass.getDeclaredField("DUMMY");
            dummyField.setAccessible(true);
            Object dummyAbility = dummyField.get(instance);
            // getName is resolved once from the first element's class and reused for all elements.
            // Invoking it on an object of another class throws, the filter's catch returns false,
            // and that element is dropped.
            Method getNameMethod = allAbilities.get(0).getClass().getMethod("getName");
            allAbilities = allAbilities.stream()
                    .filter(a -> {
                        if (a.equals(dummyAbility)) return false;
                        try {
                            String name = (String) getNameMethod.invoke(a);
                            if (name.contains(".") || name.contains("_")) return false;
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    })
                    .collect(Collectors.toList());
            
            if (allAbilities.isEmpty()) {
                return null;
            }
            
            Random random = new Random();
            Object randomAbilityTemplate = allAbilities.get(random.nextInt(allAbilities.size()));
            String abilityName = (String) getNameMethod.invoke(randomAbilityTemplate);
            
            Object newAbility = null;
            // Tries a no-argument create first. If that method does not exist, it falls back to
            // create(boolean, Priority) with false and Priority.LOWEST. Any other exception goes
            // to the outer catch and the method returns null.
            try {
                Method createMethod = randomAbilityTemplate.getClass().getMethod("create");
                newAbility = createMethod.invoke(randomAbilityTemplate);
            } catch (NoSuchMethodException e) {
                Class<?> priorityClass = Class.forName("com.cobblemon.mod.common.api.Priority");
                Field lowestField = priorityClass.getField("LOWEST");
                Object lowestPriority = lowestField.get(null);
                Method createMethod = randomAbilityTemplate.getClass().getMethod("create", boolean.class, priorityClass);
                newAbility = createMethod.invoke(randomAbilityTemplate, false, lowestPriority);
            }
            
            // updateAbility is looked up with the Ability class, loaded by name, as its parameter
            // type, so the call matches the declared signature whatever subclass create returned.
            Method updateAbilityMethod = pokemon.getClass().getMethod("updateAbility",
                    Class.forName("com.cobblemon.mod.common.api.abilities.Ability"));
            updateAbilityMethod.invoke(pokemon, newAbility);
            
            // The name is cached only after updateAbility has succeeded, so a failed apply leaves
            // no cache entry and a later call rolls again.
            wildPokemonAbilities.put(pokemonUUID, abilityName);
            wildPokemonBattlePlayer.put(pokemonUUID, player.getUUID());
            
            CobblemonRandomizer.LOGGER.debug("Generated random ability for wild {}: {}", 
                pokemon.getSpecies().getName(), abilityName);
            
            return abilityName;
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to generate wild Pokemon ability: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Event handler for victory - clean up wild Pokemon data for losers without players
     */
    private static Unit onBattleVictory(BattleVictoryEvent event) {
        // Cleans up after a won battle. For each losing actor with no player UUIDs, it removes all
        // three wild-cache entries of every original Pokemon. Entries of non-player winners stay
        // in place. A null battle returns early, before any cleanup.
        PokemonBattle battle = event.getBattle();
        if (battle == null) return Unit.INSTANCE;
        
        for (BattleActor loser : event.getLosers()) {
            if (loser.getPlayerUUIDs().iterator().hasNext()) continue;
            
            for (BattlePokemon battlePokemon : loser.getPokemonList()) {
                Pokemon pokemon = battlePokemon.getOriginalPokemon();
                if (pokemon != null) {
                    UUID pokemonUUID = pokemon.getUuid();
                    wildPokemonTypes.remove(pokemonUUID);
                    wildPokemonAbilities.remove(pokemonUUID);
                    wildPokemonBattlePlayer.remove(pokemonUUID);
                }
            }
        }
        
        // Clone types are removed for every actor, winners and losers alike, because the clones
        // are finished once the battle ends.
        clearBattleCloneTypes(battle);
        return Unit.INSTANCE;
    }

    /**
     * A fled battle clears only the clone types, so a wild Pokemon that the player ran from keeps
     * its cached types, ability and player link.
     */
    private static Unit onBattleFled(BattleFledEvent event) {
        if (event.getBattle() != null) {
            clearBattleCloneTypes(event.getBattle());
        }
        return Unit.INSTANCE;
    }

    /**
     * Teaches the custom learnset moves of the levels gained after gaining experience
     */
    private static Unit onExperienceGainedPost(ExperienceGainedEvent.Post event) {
        // Teaches moves from the custom learnset for each level gained, then rebuilds the bench.
        // Pokemon without a custom learnset in their NBT go to handleOldLearnsetSystem instead.
        // Every exception, including the null-pokemon case, is caught and logged so the event
        // chain continues.
        try {
            Pokemon pokemon = event.getPokemon();
            if (pokemon == null) {
                return Unit.INSTANCE;
            }
            
            if (!hasCustomLearnset(pokemon)) {
                return handleOldLearnsetSystem(event);
            }
            
            CustomLearnset customLearnset = getCustomLearnset(pokemon);
            if (customLearnset == null) {
                return Unit.INSTANCE;
            }
            
            Set<MoveTemplate> learnedMoves = event.getLearnedMoves();
            // Nothing happens when learnedMoves is null or the level did not rise. For example, a
            // previous level of 9 with a current level of 9 returns here.
            if (learnedMoves == null || pokemon.getLevel() <= event.getPreviousLevel()) {
                return Unit.INSTANCE;
            }
            
            int currentLevel = pokemon.getLevel();
            
            CobblemonRandomizer.LOGGER.debug("Pokemon {} gained experience, current level: {}", 
                pokemon.getSpecies().getName(), currentLevel);
            
            MoveSet moveSet = pokemon.getMoveSet();
            BenchedMoves benchedMoves = pokemon.getBenchedMoves();
            
            Map<Integer, String> levelUpMoves = customLearnset.getLevelUpMoves();
            // The label lets the duplicate checks in the inner loops skip straight to the next
            // level.
            levels:
            for (int level = event.getPreviousLevel() + 1; level <= currentLevel; level++) {
                if (!levelUpMoves.containsKey(level)) {
                    CobblemonRandomizer.LOGGER.debug("No moves to learn at level {}", level);
                    continue;
                }
                
                String moveName = levelUpMoves.get(level);
                
                // Custom learnset names are lowercased before the registry lookup. An unknown name
                // is logged and that level is skipped.
                MoveTemplate moveTemplate = Moves.getByName(moveName.toLowerCase());
                
                if (moveTemplate == null) {
                    CobblemonRandomizer.LOGGER.warn("Could not find move template for: {}", moveName);
                    continue;
                }
                
                // The duplicate check is case-insensitive and covers the active moveset first,
                // then the bench, so a known move is never added a second time.
                for (Move move : moveSet.getMoves()) {
                    if (move != null && move.getName().equalsIgnoreCase(moveName)) {
                        CobblemonRandomizer.LOGGER.debug("Move {} already in moveset", moveName);
                        continue levels;
                    }
                }
                for (BenchedMove benchedMove : benchedMoves) {
                    if (benchedMove.getMoveTemplate().getName().equalsIgnoreCase(moveName)) {
                        CobblemonRandomizer.LOGGER.debug("Move {} already in bench", moveName);
                        continue levels;
                    }
                }
                
                // A new move fills a free moveset slot when there is one; otherwise it goes to the
                // bench.
                if (moveSet.hasSpace()) {
                    moveSet.add(moveTemplate.create());
                } else {
                    benchedMoves.add(new BenchedMove(moveTemplate, 0));
                }
            }
            
            try {
                MinecraftServer server = CobblemonRandomizer.getServer();
                if (server != null) {
                    // The moveset sync is submitted through server.execute when a server is
                    // available and run directly otherwise. Any failure only produces a warning.
                    server.execute(() -> moveSet.update());
                } else {
                    moveSet.update();
                }
            } catch (Exception e) {
                CobblemonRandomizer.LOGGER.warn("Failed to sync moves: {}", e.getMessage());
            }
            
            // Rebuilds the whole bench from the custom learnset up to the current level, so the
            // bench reflects every unlocked move that is not in the active moveset, not just this
            // event's additions.
            populateBenchedMovesFromCustomLearnset(pokemon);
            
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("onExperienceGainedPost: error: {}", e.getMessage(), e);
        }
        
        return Unit.INSTANCE;
    }
    
    /**
     * Handles Pokemon without a custom learnset by benching the randomized versions of learned moves
     */
    private static Unit handleOldLearnsetSystem(ExperienceGainedEvent.Post event) {
        // Fallback for Pokemon without a custom learnset. Each move the event reports as learned
        // is translated through the RandomizedLearnset stored under the lowercase species plus
        // UUID key, and the result is benched unless the Pokemon already knows it. The method
        // returns early when no moves were learned or no mapping exists.
        try {
            Pokemon pokemon = event.getPokemon();
            Set<MoveTemplate> learnedMoves = event.getLearnedMoves();
            
            if (learnedMoves == null || learnedMoves.isEmpty()) {
                return Unit.INSTANCE;
            }
            
            RandomizedLearnset randomizedLearnset = getRandomizedLearnset(pokemon);
            
            if (randomizedLearnset == null || !randomizedLearnset.hasMappings()) {
                return Unit.INSTANCE;
            }
            
            MoveSet moveSet = pokemon.getMoveSet();
            BenchedMoves benchedMoves = pokemon.getBenchedMoves();
            
            // Collects the lowercase names of active and benched moves. Each new addition is also
            // added to the set, so two originals that map to the same random move bench it only
            // once.
            Set<String> currentMoveNames = new HashSet<>();
            for (Move move : moveSet.getMoves()) {
                if (move != null) {
                    currentMoveNames.add(move.getName().toLowerCase());
                }
            }
            for (BenchedMove benchedMove : benchedMoves) {
                currentMoveNames.add(benchedMove.getMoveTemplate().getName().toLowerCase());
            }
            
            for (MoveTemplate originalTemplate : learnedMoves) {
                String originalName = originalTemplate.getName();
                String randomizedName = randomizedLearnset.getRandomizedMove(originalName);
                
                if (currentMoveNames.contains(randomizedName.toLowerCase())) {
                    continue;
                }
                
                // A randomized name that the Moves registry does not know is skipped without a
                // warning.
                MoveTemplate randomizedTemplate = Moves.getByName(randomizedName);
                
                if (randomizedTemplate != null) {
                    benchedMoves.add(new BenchedMove(randomizedTemplate, 0));
                    currentMoveNames.add(randomizedName.toLowerCase());
                }
            }
            
            try {
                MinecraftServer server = CobblemonRandomizer.getServer();
                if (server != null) {
                    // Only the bench is synced here; the active moveset is not touched on this
                    // path.
                    server.execute(() -> benchedMoves.update());
                } else {
                    benchedMoves.update();
                }
            } catch (Exception e) {
            }
            
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("handleOldLearnsetSystem: error: {}", e.getMessage());
        }
        
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unused")
    private static void cleanupBattleWildTypes(BattlePokemon battlePokemon) {
    }

    @SuppressWarnings("unused")
    private static void cleanupBattleWildTypes(PokemonBattle battle) {
    }

    /**
     * Gets the randomized types for a wild Pokemon (if any)
     */
    public static String[] getWildPokemonTypes(UUID pokemonUUID) {
        // Plain cache lookup by UUID. Unlike the Pokemon overload it does not look at NBT, so it
        // returns null for an entry that is no longer cached.
        return wildPokemonTypes.get(pokemonUUID);
    }

    /**
     * Gets wild Pokemon types, checking the Pokemon's NBT first and the cache as a fallback.
     */
    public static String[] getWildPokemonTypes(Pokemon pokemon) {
        // Prefers the types stored in persistent NBT at spawn and falls back to the UUID cache.
        // For example, NBT holding only randomizer_type1 = fire gives ["fire"]. Whatever is found
        // in NBT is written back into the cache so later UUID-only lookups succeed.
        if (pokemon == null) {
            return null;
        }
        
        CompoundTag persistentData = pokemon.getPersistentData();
        if (persistentData.contains("randomizer_type1")) {
            String type1 = persistentData.getString("randomizer_type1");
            String type2 = persistentData.contains("randomizer_type2") 
                    ? persistentData.getString("randomizer_type2") : null;
            String[] types = (type2 != null) ? new String[]{type1, type2} : new String[]{type1};
            
            wildPokemonTypes.put(pokemon.getUuid(), types); // Re-cache it
            return types;
        }
        
        return wildPokemonTypes.get(pokemon.getUuid());
    }

    /**
     * Checks if types should be randomized for a wild Pokemon.
     */
    public static boolean shouldRandomizeWildTypes(UUID pokemonUUID) {
        // True only when a governing player was recorded for this UUID and that player's run is
        // active with random wild types enabled. Pokemon randomized only at spawn have no recorded
        // player, so they return false.
        UUID playerUUID = wildPokemonBattlePlayer.get(pokemonUUID);
        if (playerUUID == null) {
            return false;
        }
        
        PlayerRandomizerData data = RandomizerDataManager.getPlayerDataIfExists(playerUUID);
        if (data == null) {
            return false;
        }
        
        return data.isRunActive() && data.getSettings().isRandomWildTypes();
    }

    /**
     * Clears the random types for a wild Pokemon after battle ends
     */
    public static void clearWildPokemonTypes(UUID pokemonUUID) {
        // Drops all three wild-cache entries for the UUID at once, so types, ability and player
        // link never outlive each other through this path.
        wildPokemonTypes.remove(pokemonUUID);
        wildPokemonAbilities.remove(pokemonUUID);
        wildPokemonBattlePlayer.remove(pokemonUUID);
    }

    /**
     * Stores random types for a battle clone Pokemon
     */
    public static void setBattleCloneTypes(Pokemon clonePokemon, String[] types) {
        // Ignores a null Pokemon, a null UUID and null or empty type arrays, so the map only ever
        // holds non-empty arrays.
        if (clonePokemon == null || clonePokemon.getUuid() == null || types == null || types.length == 0) {
            return;
        }
        battleCloneTypes.put(clonePokemon.getUuid(), types);
    }

    /**
     * Gets the stored random types for a battle clone Pokemon
     */
    public static String[] getBattleCloneTypes(Pokemon clonePokemon) {
        // Returns null for a null Pokemon or UUID, and also when no types were rolled for this
        // clone.
        if (clonePokemon == null || clonePokemon.getUuid() == null) {
            return null;
        }
        return battleCloneTypes.get(clonePokemon.getUuid());
    }

    /**
     * Clears battle clone types when a battle ends
     */
    private static void clearBattleCloneTypes(PokemonBattle battle) {
        // Removes the stored types of every effected Pokemon in the battle, skipping null entries
        // and null UUIDs along the way.
        if (battle == null) {
            return;
        }
        
        for (BattleActor actor : battle.getActors()) {
            for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                if (battlePokemon != null && 
                    battlePokemon.getEffectedPokemon() != null && 
                    battlePokemon.getEffectedPokemon().getUuid() != null) {
                    battleCloneTypes.remove(battlePokemon.getEffectedPokemon().getUuid());
                }
            }
        }
    }

    /**
     * Sets the randomizer type for a wild Pokemon
     */
    public static void setWildPokemonTypes(UUID pokemonUUID, String[] types) {
        // A null or empty array is ignored, and an existing entry is replaced. A null UUID would
        // make the ConcurrentHashMap throw a NullPointerException.
        if (types != null && types.length > 0) {
            wildPokemonTypes.put(pokemonUUID, types);
        }
    }

    /**
     * Starter selection is only logged here; any starter randomization happens outside these
     * handlers.
     */
    private static Unit onStarterChosen(StarterChosenEvent event) {
        CobblemonRandomizer.LOGGER.debug("Starter chosen event fired");
        return Unit.INSTANCE;
    }

    /**
     * Only server-side players are handled. Without an active run, the wild caches are cleared and
     * nothing else happens. Otherwise the wild types and ability are saved, the caches are
     * cleared, and then one of two paths runs: a full species swap handed to the server when
     * random captures roll a different species, or an in-place update that records the types,
     * reapplies the ability, syncs the client and rebuilds the bench.
     */
    private static Unit onPokemonCaptured(PokemonCapturedEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return Unit.INSTANCE;

        Pokemon pokemon = event.getPokemon();
        UUID pokemonUUID = pokemon.getUuid();
        
        PlayerRandomizerData data = RandomizerDataManager.getPlayerDataIfExists(player.getUUID());
        if (data == null || !data.isRunActive()) {
            // All three entries are removed here only when a types entry exists for the Pokemon.
            if (wildPokemonTypes.containsKey(pokemonUUID)) {
                wildPokemonTypes.remove(pokemonUUID);
                wildPokemonAbilities.remove(pokemonUUID);
                wildPokemonBattlePlayer.remove(pokemonUUID);
            }
            return Unit.INSTANCE;
        }

        RandomizerSettings settings = data.getSettings();
        String originalSpecies = pokemon.getSpecies().getName();
        
        // The cached values are read into locals before the cache is cleared, so both paths below
        // can still use them.
        String[] preservedWildTypes = null;
        if (wildPokemonTypes.containsKey(pokemonUUID)) {
            preservedWildTypes = wildPokemonTypes.get(pokemonUUID);
            CobblemonRandomizer.LOGGER.debug("Preserving wild types for captured {}: {}", 
                pokemon.getSpecies().getName(), String.join("/", preservedWildTypes));
        }
        
        String preservedWildAbility = null;
        if (wildPokemonAbilities.containsKey(pokemonUUID)) {
            preservedWildAbility = wildPokemonAbilities.get(pokemonUUID);
            CobblemonRandomizer.LOGGER.debug("Preserving wild ability for captured {}: {}", 
                pokemon.getSpecies().getName(), preservedWildAbility);
        }
        
        // The cache entries are removed whatever happens next, so a caught Pokemon never keeps
        // wild-cache state.
        wildPokemonTypes.remove(pokemonUUID);
        wildPokemonAbilities.remove(pokemonUUID);
        wildPokemonBattlePlayer.remove(pokemonUUID);

        if (settings.isRandomWildCaptures()) {
            Species randomSpecies = getRandomSpeciesForCapture(data, originalSpecies);
            // A null result or the same species falls through to the in-place path below.
            if (randomSpecies != null && !randomSpecies.getName().equals(originalSpecies)) {
                
                // Values the lambda needs are copied into final locals because Java lambdas can
                // only capture effectively final variables.
                final int originalLevel = pokemon.getLevel();
                final boolean wasShiny = pokemon.getShiny();
                final String[] finalPreservedWildTypes = preservedWildTypes;
                final String finalPreservedWildAbility = preservedWildAbility;
                
                // The swap is handed to the player's server through execute. Its body looks the
                // Pokemon up by UUID in the party and then the PC, and gives up with a warning if
                // neither holds it.
                player.getServer().execute(() -> {
                    try {
                        PokemonStoreManager storage = 
                            Cobblemon.INSTANCE.getStorage();

                        PlayerPartyStore party =
                            storage.getParty(player);
                        PCStore pc =
                            storage.getPC(player);

                        Pokemon capturedPokemon = party.get(pokemonUUID);
                        PokemonStore targetStore = party;
                        StorePosition targetPosition = null;

                        if (capturedPokemon == null) {
                            capturedPokemon = pc.get(pokemonUUID);
                            targetStore = pc;
                        }

                        if (capturedPokemon == null) {
                            CobblemonRandomizer.LOGGER.warn("Could not find captured Pokemon {} in party or PC", pokemonUUID);
                            return;
                        }
                        
                        // Store coordinates give the slot to reuse; without them there is no
                        // position to put the replacement, so the swap aborts before anything is
                        // changed.
                        var storeCoords = capturedPokemon.getStoreCoordinates().get();
                        if (storeCoords == null) {
                            CobblemonRandomizer.LOGGER.warn("Captured Pokemon {} has no store coordinates after capture", pokemonUUID);
                            return;
                        }
                        targetPosition = storeCoords.getPosition();
                        
                        // The held item is read before removal so it can be moved onto the
                        // replacement.
                        ItemStack preservedHeldItem = capturedPokemon.heldItem();

                        // The old Pokemon has to leave its slot before set places the replacement
                        // at the same position. A failed removal aborts and leaves the caught
                        // Pokemon as it was.
                        if (!targetStore.remove(capturedPokemon)) {
                            CobblemonRandomizer.LOGGER.warn("Failed to remove captured Pokemon {} from its store before transform", pokemonUUID);
                            return;
                        }
                        
                        // The replacement keeps the original level and shininess. It is healed and
                        // marked with the capturing player as original trainer.
                        Pokemon newPokemon = PokemonRandomizer.createPokemon(randomSpecies, originalLevel);
                        if (newPokemon != null) {
                            
                            if (wasShiny) newPokemon.setShiny(true);
                            
                            newPokemon.heal();
                            
                            newPokemon.setOriginalTrainer(player.getUUID());
                            newPokemon.refreshOriginalTrainer();
                            
                            // The saved wild types are written under the new species name plus the
                            // replacement's own UUID, the key format the type mapping uses
                            // everywhere else. When there are no saved types and random wild types
                            // are on, fresh types are rolled instead.
                            if (finalPreservedWildTypes != null) {
                                String newUniqueKey = randomSpecies.getName() + "_" + newPokemon.getUuid().toString();
                                Map<String, String[]> newTypeMapping = data.getTypeMapping();
                                newTypeMapping.put(newUniqueKey, finalPreservedWildTypes);
                                RandomizerDataManager.savePlayerData(data.getPlayerUUID());
                                CobblemonRandomizer.LOGGER.debug("Applied preserved wild types to new Pokemon: {}", String.join("/", finalPreservedWildTypes));
                            } else if (settings.isRandomWildTypes()) {
                                applyRandomTypes(newPokemon, data);
                            }
                            
                            // The saved ability is looked up by name through Abilities.get and
                            // created with the same two-step create fallback as the other ability
                            // paths. A failure is logged and does not stop the swap.
                            if (finalPreservedWildAbility != null) {
                                try {
                                    Class<?> abilitiesClassForNew = Class.forName("com.cobblemon.mod.common.api.abilities.Abilities");
                                    Field instanceFieldForNew = abilitiesClassForNew.getDeclaredField("INSTANCE");
                                    Object instanceForNew = instanceFieldForNew.get(null);
                                    Method getByNameMethodForNew = instanceForNew.getClass().getMethod("get", String.class);
                                    Object abilityTemplateForNew = getByNameMethodForNew.invoke(instanceForNew, finalPreservedWildAbility);
                                    
                                    if (abilityTemplateForNew != null) {
                                        Object newAbilityForNew = null;
                                        try {
                                            Method createMethodForNew = abilityTemplateForNew.getClass().getMethod("create");
                                            newAbilityForNew = createMethodForNew.invoke(abilityTemplateForNew);
                                        } catch (NoSuchMethodException e) {
                                            Class<?> priorityClassForNew = Class.forName("com.cobblemon.mod.common.api.Priority");
                                            Field lowestFieldForNew = priorityClassForNew.getField("LOWEST");
                                            Object lowestPriorityForNew = lowestFieldForNew.get(null);
                                            Method createMethodForNew2 = abilityTemplateForNew.getClass().getMethod("create", boolean.class, priorityClassForNew);
                                            newAbilityForNew = createMethodForNew2.invoke(abilityTemplateForNew, false, lowestPriorityForNew);
                                        }
                                        
                                        Method updateAbilityMethodForNew = newPokemon.getClass().getMethod("updateAbility",
                                                Class.forName("com.cobblemon.mod.common.api.abilities.Ability"));
                                        updateAbilityMethodForNew.invoke(newPokemon, newAbilityForNew);
                                        
                                        CobblemonRandomizer.LOGGER.debug("Applied preserved wild ability to new Pokemon: {}", finalPreservedWildAbility);
                                    }
                                } catch (Exception e) {
                                    CobblemonRandomizer.LOGGER.error("Failed to apply preserved wild ability: {}", e.getMessage());
                                }
                            } else if (settings.isRandomWildAbilities()) {
                                applyRandomAbility(newPokemon, data);
                            }
                            
                            if (settings.isRandomWildMoves()) {
                                randomizeWildPokemonMoves(newPokemon);
                            }
                            
                            // A held item carried over from the caught Pokemon takes priority; a
                            // random item is given only when there was none and random wild held
                            // items are on.
                            if (!preservedHeldItem.isEmpty()) {
                                newPokemon.swapHeldItem(preservedHeldItem, false, false);
                            } else if (settings.isRandomWildHeldItems()) {
                                randomizeWildPokemonHeldItem(newPokemon);
                            }

                            // The replacement goes into the exact slot the caught Pokemon left, in
                            // the same store, whether that is the party or the PC.
                            targetStore.set(targetPosition, newPokemon);

                            try {
                                newPokemon.getMoveSet().update();
                            } catch (Exception syncEx) {
                                CobblemonRandomizer.LOGGER.warn("Could not sync moveset: {}", syncEx.getMessage());
                            }

                            // The bench is rebuilt only after the replacement sits in its store,
                            // from the custom learnset that randomizeWildPokemonMoves just wrote.
                            if (settings.isRandomWildMoves()) {
                                populateBenchedMovesFromCustomLearnset(newPokemon);
                            }
                            
                            // The chat message uses a translation key, with the caught species and
                            // the new species as arguments.
                            player.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.transform", 
                                originalSpecies, randomSpecies.getName()));
                            
                            CobblemonRandomizer.sendDataToClient(player);
                        }
                    } catch (Exception e) {
                        CobblemonRandomizer.LOGGER.error("Failed to transform Pokemon: {}", e.getMessage(), e);
                    }
                });
                
                // Returning here skips the in-place path, which would otherwise also apply the
                // saved values to the removed Pokemon.
                return Unit.INSTANCE;
            }
        }
        
        // In-place path: the saved types are stored under the caught species name plus its UUID.
        // For example, species name X and UUID U give the key X_U, which evolution later looks up.
        if (preservedWildTypes != null) {
            String uniqueKey = originalSpecies + "_" + pokemonUUID.toString();
            Map<String, String[]> typeMapping = data.getTypeMapping();
            typeMapping.put(uniqueKey, preservedWildTypes);
            RandomizerDataManager.savePlayerData(data.getPlayerUUID());
            CobblemonRandomizer.LOGGER.debug("Applied preserved wild types: {}", String.join("/", preservedWildTypes));
        }
        
        // The saved ability is recreated by name and applied to the caught Pokemon itself.
        // Failures are logged, and the client sync below still runs.
        if (preservedWildAbility != null) {
            try {
                Class<?> abilitiesClass = Class.forName("com.cobblemon.mod.common.api.abilities.Abilities");
                Field instanceField = abilitiesClass.getDeclaredField("INSTANCE");
                Object instance = instanceField.get(null);
                Method getByNameMethod = instance.getClass().getMethod("get", String.class);
                
                Object abilityTemplate = getByNameMethod.invoke(instance, preservedWildAbility);
                if (abilityTemplate != null) {
                    Object newAbility = null;
                    try {
                        Method createMethod = abilityTemplate.getClass().getMethod("create");
                        newAbility = createMethod.invoke(abilityTemplate);
                    } catch (NoSuchMethodException e) {
                        Class<?> priorityClass = Class.forName("com.cobblemon.mod.common.api.Priority");
                        Field lowestField = priorityClass.getField("LOWEST");
                        Object lowestPriority = lowestField.get(null);
                        Method createMethod = abilityTemplate.getClass().getMethod("create", boolean.class, priorityClass);
                        newAbility = createMethod.invoke(abilityTemplate, false, lowestPriority);
                    }
                    
                    Method updateAbilityMethod = pokemon.getClass().getMethod("updateAbility",
                            Class.forName("com.cobblemon.mod.common.api.abilities.Ability"));
                    updateAbilityMethod.invoke(pokemon, newAbility);
                    
                    CobblemonRandomizer.LOGGER.debug("Applied preserved wild ability: {}", preservedWildAbility);
                }
            } catch (Exception e) {
                CobblemonRandomizer.LOGGER.error("Failed to apply preserved wild ability: {}", e.getMessage());
            }
        }

        CobblemonRandomizer.sendDataToClient(player);

        // With random wild moves on, the bench is rebuilt from the custom learnset that spawn
        // randomization wrote into the Pokemon's NBT.
        if (settings.isRandomWildMoves()) {
            MinecraftServer server = CobblemonRandomizer.getServer();
            if (server != null) {
                server.execute(() -> populateBenchedMovesFromCustomLearnset(pokemon));
            } else {
                populateBenchedMovesFromCustomLearnset(pokemon);
            }
        }

        return Unit.INSTANCE;
    }

    /**
     * Only Pokemon whose owner has an active run are handled. Type entries are keyed by species
     * name plus UUID, and learnset entries by lowercase species name plus UUID. Without random
     * evolutions, or when the random roll is empty or matches the real evolution, both entries are
     * copied to the evolved species key. Otherwise a species swap is handed to the server twice,
     * nested, and the entries are rekeyed to the random species.
     */
    private static Unit onEvolutionComplete(EvolutionCompleteEvent event) {
        Pokemon pokemon = event.getPokemon();
        Pokemon sourcePokemon = event.getSourcePokemon();
        
        UUID ownerUUID = pokemon.getOwnerUUID();
        PlayerRandomizerData data = null;
        if (ownerUUID != null) {
            data = RandomizerDataManager.getPlayerDataIfExists(ownerUUID);
        }
        
        if (data == null || !data.isRunActive()) return Unit.INSTANCE;
        
        RandomizerSettings settings = data.getSettings();
        String pokemonUUID = pokemon.getUuid().toString();
        String sourceSpeciesName = sourcePokemon.getSpecies().getName();
        String evolvedSpeciesName = pokemon.getSpecies().getName();
        
        String[] preservedTypes = null;
        // The source entries are looked up only when some type or move randomization setting is
        // on; otherwise both stay null and nothing is copied.
        if (settings.isRandomTypes() || settings.isRandomWildTypes() || settings.isRandomStarterTypes()) {
            String sourceUniqueKey = sourceSpeciesName + "_" + pokemonUUID;
            Map<String, String[]> typeMapping = data.getTypeMapping();
            preservedTypes = typeMapping.get(sourceUniqueKey);
        }
        
        RandomizedLearnset preservedLearnset = null;
        if (settings.isRandomMoves() || settings.isRandomWildMoves() || settings.isRandomStarterMoves()) {
            String sourceLearnsetKey = sourceSpeciesName.toLowerCase() + "_" + pokemonUUID;
            Map<String, RandomizedLearnset> learnsetMapping = data.getLearnsetMapping();
            preservedLearnset = learnsetMapping.get(sourceLearnsetKey);
        }
        
        // Plain evolution: the evolved Pokemon inherits its pre-evolution's types and learnset
        // under the new species key.
        if (!settings.isRandomEvolutions()) {
            boolean updated = false;
            
            if (preservedTypes != null) {
                String evolvedUniqueKey = evolvedSpeciesName + "_" + pokemonUUID;
                Map<String, String[]> typeMapping = data.getTypeMapping();
                typeMapping.put(evolvedUniqueKey, preservedTypes);
                updated = true;
            }
            
            if (preservedLearnset != null) {
                String evolvedLearnsetKey = evolvedSpeciesName.toLowerCase() + "_" + pokemonUUID;
                Map<String, RandomizedLearnset> learnsetMapping = data.getLearnsetMapping();
                
                try {
                    // The learnset gets mappings for the evolved form's new moves before it is
                    // stored. The same object is then stored under the evolved key while the
                    // source key still holds it, so both keys share one learnset.
                    expandLearnsetForEvolution(pokemon, preservedLearnset);
                } catch (Exception e) {
                    CobblemonRandomizer.LOGGER.error("Failed to expand learnset during evolution: {}", e.getMessage());
                }
                
                learnsetMapping.put(evolvedLearnsetKey, preservedLearnset);
                updated = true;
            }
            
            if (updated) {
                RandomizerDataManager.savePlayerData(data.getPlayerUUID());
                
                if (ownerUUID != null) {
                    // A client sync is only scheduled when a mapping actually changed, and it goes
                    // through server.execute.
                    CobblemonRandomizer.getServer().execute(() -> {
                        try {
                            syncToOwner(pokemon, ownerUUID);
                        } catch (Exception e) {
                            CobblemonRandomizer.LOGGER.warn("Failed to sync after evolution: {}", e.getMessage());
                        }
                    });
                }
            }
            
            return Unit.INSTANCE;
        }

        // The random target must have exactly the stage number getEvolutionStage gives the evolved
        // species, so stage structure is kept.
        int evolvedStage = PokemonRandomizer.getEvolutionStage(pokemon.getSpecies());

        String originalEvolvedName = pokemon.getSpecies().getName();

        Species randomSpecies = getRandomSpeciesForEvolution(data, sourceSpeciesName, evolvedStage);
        // A roll that produces no species, or the species it was already evolving into, is treated
        // like a plain evolution.
        if (randomSpecies == null || randomSpecies.getName().equals(originalEvolvedName)) {
            
            boolean updated = false;
            
            if (preservedTypes != null) {
                String evolvedUniqueKey = evolvedSpeciesName + "_" + pokemonUUID;
                Map<String, String[]> typeMapping = data.getTypeMapping();
                typeMapping.put(evolvedUniqueKey, preservedTypes);
                updated = true;
            }
            
            if (preservedLearnset != null) {
                String evolvedLearnsetKey = evolvedSpeciesName.toLowerCase() + "_" + pokemonUUID;
                Map<String, RandomizedLearnset> learnsetMapping = data.getLearnsetMapping();
                
                try {
                    expandLearnsetForEvolution(pokemon, preservedLearnset);
                } catch (Exception e) {
                    CobblemonRandomizer.LOGGER.error("Failed to expand learnset during evolution: {}", e.getMessage());
                }
                
                learnsetMapping.put(evolvedLearnsetKey, preservedLearnset);
                updated = true;
            }
            
            if (updated) {
                RandomizerDataManager.savePlayerData(data.getPlayerUUID());
                
                if (ownerUUID != null) {
                    CobblemonRandomizer.getServer().execute(() -> {
                        try {
                            syncToOwner(pokemon, ownerUUID);
                        } catch (Exception e) {
                            CobblemonRandomizer.LOGGER.warn("Failed to sync after evolution: {}", e.getMessage());
                        }
                    });
                }
            }
            
            return Unit.INSTANCE;
        }

        final String[] finalPreservedTypes = preservedTypes;
        final PlayerRandomizerData finalData = data;

        // A ServerPlayer is needed for the server handle and the chat message. It is searched for
        // three ways in turn: among observers of the Pokemon's own store, among observers of the
        // owner's party through reflection, and in the server's online player list.
        ServerPlayer serverPlayer = null;
        
        try {
            var storeCoords = pokemon.getStoreCoordinates().get();
            if (storeCoords != null) {
                PokemonStore<?> store = storeCoords.getStore();
                for (ServerPlayer player : store.getObservingPlayers()) {
                    if (player.getUUID().equals(ownerUUID)) {
                        serverPlayer = player;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.debug("Could not find player via store coords: {}", e.getMessage());
        }
        
        if (serverPlayer == null && ownerUUID != null) {
            try {
                PokemonStoreManager storage = Cobblemon.INSTANCE.getStorage();
                Method getPartyMethod = storage.getClass().getMethod("getParty", UUID.class);
                Object party = getPartyMethod.invoke(storage, ownerUUID);
                if (party != null) {
                    Method getObservingMethod = party.getClass().getMethod("getObservingPlayers");
                    @SuppressWarnings("unchecked")
                    Iterable<ServerPlayer> observers = (Iterable<ServerPlayer>) getObservingMethod.invoke(party);
                    for (ServerPlayer player : observers) {
                        if (player.getUUID().equals(ownerUUID)) {
                            serverPlayer = player;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                CobblemonRandomizer.LOGGER.debug("Could not find player via Cobblemon storage: {}", e.getMessage());
            }
        }
        
        if (serverPlayer == null && ownerUUID != null) {
            try {
                MinecraftServer server = CobblemonRandomizer.getServer();
                if (server != null) {
                    serverPlayer = server.getPlayerList().getPlayer(ownerUUID);
                }
            } catch (Exception e) {
                CobblemonRandomizer.LOGGER.debug("Could not find player via cached server: {}", e.getMessage());
            }
        }
        
        // Without a player, the mappings are copied to the evolved key without learnset expansion
        // and the species stays as it evolved.
        if (serverPlayer == null) {
            CobblemonRandomizer.LOGGER.warn("Could not find player for evolution, skipping random evolution but preserving data");
            
            boolean updated = false;
            
            if (preservedTypes != null) {
                String evolvedUniqueKey = evolvedSpeciesName + "_" + pokemonUUID;
                Map<String, String[]> typeMapping = data.getTypeMapping();
                typeMapping.put(evolvedUniqueKey, preservedTypes);
                updated = true;
            }
            
            if (preservedLearnset != null) {
                String evolvedLearnsetKey = evolvedSpeciesName.toLowerCase() + "_" + pokemonUUID;
                Map<String, RandomizedLearnset> learnsetMapping = data.getLearnsetMapping();
                learnsetMapping.put(evolvedLearnsetKey, preservedLearnset);
                updated = true;
            }
            
            if (updated) {
                RandomizerDataManager.savePlayerData(data.getPlayerUUID());
            }
            
            return Unit.INSTANCE;
        }
        
        final ServerPlayer finalPlayer = serverPlayer;
        
        // The work is passed through server.execute twice, nested, and its outer failures are
        // logged.
        finalPlayer.getServer().execute(() -> {
            finalPlayer.getServer().execute(() -> {
                try {
                    // Ownership is checked again inside the task because the Pokemon may have
                    // changed hands between scheduling and running.
                    if (pokemon.getOwnerUUID() == null || !pokemon.getOwnerUUID().equals(ownerUUID)) {
                        CobblemonRandomizer.LOGGER.warn("Pokemon owner changed during evolution delay, skipping randomization");
                        return;
                    }
                    
                    // Store and position are read before removal so the fallback set below can put
                    // the Pokemon back in the same slot.
                    var storeCoords = pokemon.getStoreCoordinates().get();
                    if (storeCoords == null) {
                        CobblemonRandomizer.LOGGER.warn("Pokemon has no store coordinates, cannot safely change species");
                        return;
                    }
                    
                    PokemonStore<?> store = storeCoords.getStore();
                    StorePosition position = storeCoords.getPosition();

                    // Removal goes through reflection. A failure is only warned about and the
                    // species change still goes ahead.
                    try {
                        Method removeMethod = store.getClass().getMethod("remove", Pokemon.class);
                        removeMethod.invoke(store, pokemon);
                    } catch (Exception removeEx) {
                        CobblemonRandomizer.LOGGER.warn("Could not remove Pokemon from store: {}", removeEx.getMessage());
                    }

                    // The species is changed on the same object, so the UUID stays the same and
                    // the UUID-based mapping keys still match it.
                    pokemon.setSpecies(randomSpecies);

                    // Experience is reset to the exact threshold of the current level in the new
                    // species' growth group. Keeping the old total could mean a different level
                    // under a different group, so only progress within the level is lost.
                    try {
                        int currentLevel = pokemon.getLevel();
                        ExperienceGroup experienceGroup = randomSpecies.getExperienceGroup();
                        int expForLevel = experienceGroup.getExperience(currentLevel);
                        
                        // Tries setExperience(int, boolean) first and falls back to writing the
                        // private experience field directly.
                        try {
                            Method setExpMethod = pokemon.getClass().getMethod("setExperience", int.class, boolean.class);
                            setExpMethod.invoke(pokemon, expForLevel, false);
                        } catch (NoSuchMethodException e) {
                            try {
                                Field field = pokemon.getClass().getDeclaredField("experience");
                                field.setAccessible(true);
                                field.set(pokemon, expForLevel);
                            } catch (Exception e2) {
                                CobblemonRandomizer.LOGGER.warn("Could not set experience field: {}", e2.getMessage());
                            }
                        }
                        
                        CobblemonRandomizer.LOGGER.debug("Reset experience to {} for level {} with new species {}", 
                            expForLevel, currentLevel, randomSpecies.getName());
                    } catch (Exception expEx) {
                        CobblemonRandomizer.LOGGER.warn("Could not recalculate experience: {}", expEx.getMessage());
                    }

                    // Without a custom learnset, the moveset is rebuilt from the new form's
                    // level-up moves up to the current level, keeping the last four in the order
                    // the returned set iterates. For example, six qualifying moves give entries 2
                    // through 5.
                    if (!hasCustomLearnset(pokemon)) {
                        try {
                            MoveSet moveSet = pokemon.getMoveSet();
                            
                            moveSet.clear();
                            
                            FormData form = pokemon.getForm();
                            Learnset learnset = form.getMoves();
                            Set<MoveTemplate> levelUpMoves = 
                                learnset.getLevelUpMovesUpTo(pokemon.getLevel());
                            
                            ArrayList<MoveTemplate> moveList = 
                                new ArrayList<>(levelUpMoves);
                            int startIdx = Math.max(0, moveList.size() - 4);
                            for (int i = startIdx; i < moveList.size() && moveSet.getMoves().size() < 4; i++) {
                                MoveTemplate moveTemplate = moveList.get(i);
                                if (moveTemplate != null) {
                                    moveSet.add(moveTemplate.create());
                                }
                            }
                            
                            // If no level-up move qualifies, up to four moves are taken from the
                            // form's level-up list up to level 100 instead.
                            if (moveSet.getMoves().isEmpty()) {
                                Set<MoveTemplate> allMoves = 
                                    learnset.getLevelUpMovesUpTo(100);
                                for (MoveTemplate moveTemplate : allMoves) {
                                    if (moveTemplate != null && moveSet.getMoves().size() < 4) {
                                        moveSet.add(moveTemplate.create());
                                    }
                                }
                            }
                        } catch (Exception moveEx) {
                            CobblemonRandomizer.LOGGER.warn("Could not reinitialize moves: {}", moveEx.getMessage());
                        }
                    } else {
                        // With a custom learnset, the active moves are kept and only the bench is
                        // rebuilt for the new species.
                        populateBenchedMovesFromCustomLearnset(pokemon);
                        try {
                            MoveSet moveSet = pokemon.getMoveSet();
                            moveSet.update();
                        } catch (Exception e) {
                        }
                    }

                    pokemon.heal();
                    
                    // The saved types move to the random species' key. Fresh types are rolled only
                    // when there were none and general random types are on.
                    if ((finalData.getSettings().isRandomTypes() || finalData.getSettings().isRandomWildTypes() || finalData.getSettings().isRandomStarterTypes()) && finalPreservedTypes != null) {
                        String newUniqueKey = randomSpecies.getName() + "_" + pokemon.getUuid().toString();
                        Map<String, String[]> typeMapping = finalData.getTypeMapping();
                        typeMapping.put(newUniqueKey, finalPreservedTypes);
                        CobblemonRandomizer.LOGGER.debug("[EvolutionComplete] Preserved random types {} for evolved {} (from {})", 
                            String.join("/", finalPreservedTypes), randomSpecies.getName(), sourceSpeciesName);
                    } else if (finalData.getSettings().isRandomTypes()) {
                        applyRandomTypes(pokemon, finalData);
                    }
                    
                    if (finalData.getSettings().isRandomAbilities()) {
                        applyRandomAbility(pokemon, finalData);
                    }
                    
                    
                    // The learnset entry is moved from the source species key to the random
                    // species key, and the source key is removed.
                    if (finalData.getSettings().isRandomMoves() || finalData.getSettings().isRandomWildMoves() || finalData.getSettings().isRandomStarterMoves()) {
                        String sourceLearnsetKey = sourceSpeciesName.toLowerCase() + "_" + pokemonUUID;
                        Map<String, RandomizedLearnset> learnsetMapping = finalData.getLearnsetMapping();
                        RandomizedLearnset preservedLearnsetObj = learnsetMapping.get(sourceLearnsetKey);
                        
                        if (preservedLearnsetObj != null) {
                            String newLearnsetKey = randomSpecies.getName().toLowerCase() + "_" + pokemonUUID;
                            learnsetMapping.put(newLearnsetKey, preservedLearnsetObj);
                            
                            if (learnsetMapping.containsKey(sourceLearnsetKey)) {
                                learnsetMapping.remove(sourceLearnsetKey);
                            }
                        } else if (!hasCustomLearnset(pokemon)) {
                        }
                    }
                    
                    // The player's data is saved before the Pokemon is put back in its store.
                    RandomizerDataManager.savePlayerData(finalData.getPlayerUUID());
                    
                    // add(Pokemon) returns it through the store's own placement, so its slot can
                    // differ from before. set at the saved position is used only if calling add
                    // fails.
                    try {
                        Method addMethod = store.getClass().getMethod("add", Pokemon.class);
                        addMethod.invoke(store, pokemon);
                        CobblemonRandomizer.LOGGER.debug("Re-added Pokemon to store after species change");
                    } catch (Exception addEx) {
                        CobblemonRandomizer.LOGGER.error("Could not re-add Pokemon to store: {}", addEx.getMessage());
                        try {
                            Method setMethod = store.getClass().getMethod("set", StorePosition.class, Pokemon.class);
                            setMethod.invoke(store, position, pokemon);
                            CobblemonRandomizer.LOGGER.debug("Re-added Pokemon to store using set() at position {}", position);
                        } catch (Exception setEx) {
                            CobblemonRandomizer.LOGGER.error("Could not re-add Pokemon using set(): {}", setEx.getMessage());
                        }
                    }
                    
                    finalPlayer.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.evolve", 
                        sourceSpeciesName, randomSpecies.getName()));
                    
                    CobblemonRandomizer.LOGGER.debug("Evolution randomized: {} -> {} (was going to be {}) via species change", 
                        sourceSpeciesName, randomSpecies.getName(), originalEvolvedName);
                    
                    // The client sync is handed to server.execute once more after the swap has
                    // finished.
                    finalPlayer.getServer().execute(() -> {
                        try {
                            CobblemonRandomizer.sendDataToClient(finalPlayer);
                        } catch (Exception syncEx) {
                            CobblemonRandomizer.LOGGER.warn("Could not sync data to client: {}", syncEx.getMessage());
                        }
                    });
                } catch (Exception e) {
                    CobblemonRandomizer.LOGGER.error("Failed to randomize evolution: {}", e.getMessage(), e);
                }
            });
        });
        
        return Unit.INSTANCE;
    }
    
    /**
     * Picks a random non-legendary species of the given evolution stage
     */
    private static Species getRandomSpeciesForEvolution(PlayerRandomizerData data, String sourceSpecies, int targetStage) {
        // Picks uniformly among species whose evolution stage equals targetStage and that are
        // neither legendary nor mythical. Returns null when none qualify, and the caller then
        // treats the evolution as plain.
        Random random = new Random();

        List<Species> candidates = PokemonRandomizer.getAllSpecies().stream()
                .filter(s -> PokemonRandomizer.getEvolutionStage(s) == targetStage)
                .filter(s -> !PokemonRandomizer.isLegendaryOrMythical(s))
                .collect(Collectors.toList());

        if (candidates.isEmpty()) {
            return null;
        }
        
        return candidates.get(random.nextInt(candidates.size()));
    }

    private static Species getRandomSpeciesForCapture(PlayerRandomizerData data, String originalSpecies) {
        // Uniform pick over every species with no filtering, so the result can be legendary or the
        // original species; callers check for the latter by name.
        Random random = new Random();
        List<Species> allSpecies = PokemonRandomizer.getAllSpecies();
        if (allSpecies.isEmpty()) return null;
        return allSpecies.get(random.nextInt(allSpecies.size()));
    }
    
    /**
     * Sync Pokemon data to owner (helper for async operations)
     */
    private static void syncToOwner(Pokemon pokemon, UUID ownerUUID) {
        // Sends randomizer data to the owner if the owner is among the observers of the Pokemon's
        // current store. A Pokemon outside any store, or an owner who is not observing it, gets no
        // sync.
        try {
            var storeCoords = pokemon.getStoreCoordinates().get();
            if (storeCoords != null) {
                PokemonStore<?> store = storeCoords.getStore();
                for (ServerPlayer player : store.getObservingPlayers()) {
                    if (player.getUUID().equals(ownerUUID)) {
                        CobblemonRandomizer.sendDataToClient(player);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.warn("Could not sync to owner: {}", e.getMessage());
        }
    }
    
    /**
     * Generates random types for a Pokemon and stores them in the player's type mapping
     */
    @Deprecated
    private static void applyRandomTypes(Pokemon pokemon, PlayerRandomizerData data) {
        // Rolls types from the form's base types and stores them under species name plus UUID in
        // the player's type mapping, then saves. The log shows the first eight characters of the
        // UUID.
        String speciesName = pokemon.getSpecies().getName();

        Random random = new Random();

        String[] originalTypes = getOriginalTypesFromForm(pokemon);
        String[] types = PokemonRandomizer.getRandomTypes(
                random,
                data.getSettings().isTypesKeepOneType(),
                originalTypes,
                data.getSettings().getTypesRandomCount()
        );

        String uniqueKey = speciesName + "_" + pokemon.getUuid().toString();
        Map<String, String[]> typeMapping = data.getTypeMapping();
        typeMapping.put(uniqueKey, types);

        RandomizerDataManager.savePlayerData(data.getPlayerUUID());
        
        CobblemonRandomizer.LOGGER.debug("Generated random types for {} ({}): {} -> {}", 
                speciesName, 
                pokemon.getUuid().toString().substring(0, 8),
                String.join("/", originalTypes),
                String.join("/", types));
    }

    /**
     * Apply random ability to a Pokemon without saving a mapping
     * Uses Cobblemon's Abilities registry for valid abilities
     */
    @Deprecated
    private static void applyRandomAbility(Pokemon pokemon, PlayerRandomizerData data) {
        // Same registry filtering and create fallback as generateWildPokemonAbility, but nothing
        // is cached. Failures are logged with their stack trace and leave the ability unchanged.
        try {
            Class<?> abilitiesClass = Class.forName("com.cobblemon.mod.common.api.abilities.Abilities");
            
            Field instanceField = abilitiesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);
            Method allMethod = instance.getClass().getMethod("all");
            @SuppressWarnings("unchecked")
            List<Object> allAbilities = (List<Object>) allMethod.invoke(instance);
            
            if (allAbilities == null || allAbilities.isEmpty()) {
                CobblemonRandomizer.LOGGER.warn("No abilities found to randomize");
                return;
            }
            
            Field dummyField = abilitiesClass.getDeclaredField("DUMMY");
            dummyField.setAccessible(true);
            Object dummyAbility = dummyField.get(instance);
            Method getNameMethod = allAbilities.get(0).getClass().getMethod("getName");
            allAbilities = allAbilities.stream()
                    .filter(a -> {
                        if (a.equals(dummyAbility)) return false;
                        try {
                            String name = (String) getNameMethod.invoke(a);
                            if (name.contains(".") || name.contains("_")) return false;
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    })
                    .collect(Collectors.toList());
            
            if (allAbilities.isEmpty()) {
                CobblemonRandomizer.LOGGER.warn("No valid abilities found for randomization");
                return;
            }

            Random random = new Random();
            Object randomAbilityTemplate = allAbilities.get(random.nextInt(allAbilities.size()));

            Object newAbility = null;
            try {
                Method createMethod = randomAbilityTemplate.getClass().getMethod("create");
                newAbility = createMethod.invoke(randomAbilityTemplate);
            } catch (NoSuchMethodException e) {
                Class<?> priorityClass = Class.forName("com.cobblemon.mod.common.api.Priority");
                Field lowestField = priorityClass.getField("LOWEST");
                Object lowestPriority = lowestField.get(null);
                Method createMethod = randomAbilityTemplate.getClass().getMethod("create", boolean.class, priorityClass);
                newAbility = createMethod.invoke(randomAbilityTemplate, false, lowestPriority);
            }
            
            Method updateAbilityMethod = pokemon.getClass().getMethod("updateAbility",
                    Class.forName("com.cobblemon.mod.common.api.abilities.Ability"));
            updateAbilityMethod.invoke(pokemon, newAbility);
            
            // The name is read after the ability has been applied and is used only for logging.
            String abilityName = (String) getNameMethod.invoke(randomAbilityTemplate);
            CobblemonRandomizer.LOGGER.debug("Randomized ability for {}: {}", pokemon.getSpecies().getName(), abilityName);
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to randomize ability: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Rebuilds moves from a RandomizedLearnset stored under the bare UUID string. An existing
     * mapping is reused; otherwise every move in the form's level-up, egg, TM and tutor lists is
     * mapped to a random registry move, the map is saved, the moveset is rebuilt and the bench is
     * refreshed.
     */
    @Deprecated
    private static void applyRandomMoves(Pokemon pokemon, PlayerRandomizerData data) {
        try {
            String pokemonKey = pokemon.getUuid().toString();

            RandomizedLearnset existingLearnset = data.getLearnsetMapping().get(pokemonKey);

            if (existingLearnset != null && existingLearnset.hasMappings()) {
                updateMovesetFromLearnset(pokemon, existingLearnset);
                return;
            }

            Class<?> movesClass = Class.forName("com.cobblemon.mod.common.api.moves.Moves");
            Field instanceField = movesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);

            Method allMethod = instance.getClass().getMethod("all");
            @SuppressWarnings("unchecked")
            Collection<Object> allMoveTemplates = (Collection<Object>) allMethod.invoke(instance);

            if (allMoveTemplates == null || allMoveTemplates.isEmpty()) {
                return;
            }

            Method getNameMethod = allMoveTemplates.iterator().next().getClass().getMethod("getName");

            List<Object> moveList = new ArrayList<>();
            for (Object moveTemplate : allMoveTemplates) {
                String name = (String) getNameMethod.invoke(moveTemplate);
                if (!name.contains(".") && !name.contains("_")) {
                    moveList.add(moveTemplate);
                }
            }
            
            // If filtering by dots and underscores empties the list, the whole registry is used
            // instead.
            if (moveList.isEmpty()) {
                moveList = new ArrayList<>(allMoveTemplates);
            }
            
            Random random = new Random();
            RandomizedLearnset randomizedLearnset = new RandomizedLearnset();

            FormData form = pokemon.getForm();
            Learnset learnset = form.getMoves();
            
            Set<String> allLearnsetMoves = new HashSet<>();

            Map<Integer, List<MoveTemplate>> levelUpMoves = learnset.getLevelUpMoves();
            for (Map.Entry<Integer, List<MoveTemplate>> entry : levelUpMoves.entrySet()) {
                for (MoveTemplate move : entry.getValue()) {
                    allLearnsetMoves.add(move.getName().toLowerCase());
                }
            }

            for (MoveTemplate move : learnset.getEggMoves()) {
                allLearnsetMoves.add(move.getName().toLowerCase());
            }

            for (MoveTemplate move : learnset.getTmMoves()) {
                allLearnsetMoves.add(move.getName().toLowerCase());
            }

            for (MoveTemplate move : learnset.getTutorMoves()) {
                allLearnsetMoves.add(move.getName().toLowerCase());
            }
            
            Set<String> usedRandomMoves = new HashSet<>();
            
            for (String originalMove : allLearnsetMoves) {
                // Up to 100 draws look for a target not yet used. If all of them hit used moves,
                // the fallback below accepts a repeated target, which happens when the learnset
                // has more moves than the filtered registry.
                int attempts = 0;
                while (attempts < 100) {
                    attempts++;
                    Object randomMoveTemplate = moveList.get(random.nextInt(moveList.size()));
                    String randomMoveName = (String) getNameMethod.invoke(randomMoveTemplate);
                    if (!usedRandomMoves.contains(randomMoveName.toLowerCase())) {
                        randomizedLearnset.setMoveMapping(originalMove, randomMoveName);
                        usedRandomMoves.add(randomMoveName.toLowerCase());
                        break;
                    }
                }
                if (!randomizedLearnset.getMoveMapping().containsKey(originalMove)) {
                    Object randomMoveTemplate = moveList.get(random.nextInt(moveList.size()));
                    String randomMoveName = (String) getNameMethod.invoke(randomMoveTemplate);
                    randomizedLearnset.setMoveMapping(originalMove, randomMoveName);
                }
            }

            data.getLearnsetMapping().put(pokemonKey, randomizedLearnset);
            RandomizerDataManager.savePlayerData(data.getPlayerUUID());
            
            MoveSet moveSet = pokemon.getMoveSet();
            
            List<Move> currentMoves = moveSet.getMoves();
            int moveCount = 0;
            for (Move move : currentMoves) {
                if (move != null) moveCount++;
            }
            // The move count is at least one, so a Pokemon with an empty moveset still gets one
            // move.
            if (moveCount == 0) moveCount = 1; 

            moveSet.clear();
            
            Set<MoveTemplate> levelUpMovesUpTo = learnset.getLevelUpMovesUpTo(pokemon.getLevel());
            List<String> movesToAdd = new ArrayList<>();
            for (MoveTemplate move : levelUpMovesUpTo) {
                String randomMoveName = randomizedLearnset.getRandomizedMove(move.getName());
                if (!movesToAdd.contains(randomMoveName.toLowerCase())) {
                    movesToAdd.add(randomMoveName);
                }
            }
            
            // Keeps the last moveCount translated level-up moves, capped at four. For example,
            // seven names with a count of three give entries 4, 5 and 6.
            int startIdx = Math.max(0, movesToAdd.size() - moveCount);
            for (int i = startIdx; i < movesToAdd.size() && moveSet.getMoves().size() < 4; i++) {
                String moveName = movesToAdd.get(i);
                MoveTemplate moveTemplate = Moves.getByName(moveName);
                if (moveTemplate != null) {
                    moveSet.add(moveTemplate.create());
                }
            }
            
            // If lookups failed and the moveset is short, it is topped up from the mapping's
            // values in map iteration order, skipping moves it already has.
            if (moveSet.getMoves().size() < moveCount) {
                for (String randomMoveName : randomizedLearnset.getMoveMapping().values()) {
                    if (moveSet.getMoves().size() >= moveCount) break;
                    
                    boolean alreadyHas = false;
                    for (Move move : moveSet.getMoves()) {
                        if (move != null && move.getName().equalsIgnoreCase(randomMoveName)) {
                            alreadyHas = true;
                            break;
                        }
                    }
                    if (!alreadyHas) {
                        MoveTemplate moveTemplate = Moves.getByName(randomMoveName);
                        if (moveTemplate != null) {
                            moveSet.add(moveTemplate.create());
                        }
                    }
                }
            }
            
            try {
                moveSet.update();
            } catch (Exception e) {
            }
            
            populateBenchedMovesFromCustomLearnset(pokemon);

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to randomize moves: {}", e.getMessage(), e);
        }
    }

    /**
     * The rebuild is submitted through server.execute when a server exists, and run directly
     * otherwise.
     */
    private static void populateBenchedMovesFromCustomLearnset(Pokemon pokemon) {
        MinecraftServer server = CobblemonRandomizer.getServer();
        if (server != null) {
            server.execute(() -> populateBenchedMovesFromCustomLearnsetInternal(pokemon));
        } else {
            populateBenchedMovesFromCustomLearnsetInternal(pokemon);
        }
    }
    
    /**
     * Rebuilds the bench from scratch: every custom learnset level-up move at or below the current
     * level that is not in the active moveset, with case-insensitive duplicates removed. It
     * returns early without a custom learnset or a bench. Three clearing strategies are tried in
     * order before the new list is added.
     */
    private static void populateBenchedMovesFromCustomLearnsetInternal(Pokemon pokemon) {
        try {
            if (!hasCustomLearnset(pokemon)) {
                return;
            }
            
            CustomLearnset customLearnset = getCustomLearnset(pokemon);
            if (customLearnset == null) {
                return;
            }
            
            BenchedMoves benchedMoves = pokemon.getBenchedMoves();
            if (benchedMoves == null) {
                return;
            }
            
            MoveSet moveSet = pokemon.getMoveSet();
            Set<String> currentMoveNames = new HashSet<>();
            for (var move : moveSet.getMoves()) {
                if (move != null) {
                    currentMoveNames.add(move.getName().toLowerCase());
                }
            }
            
            List<BenchedMove> movesToAdd = new ArrayList<>();
            Set<String> addedMoves = new HashSet<>();
            
            int currentLevel = pokemon.getLevel();
            for (Map.Entry<Integer, String> entry : customLearnset.getLevelUpMoves().entrySet()) {
                int level = entry.getKey();
                String moveName = entry.getValue();
                
                // For example, at level 22 with the 1, 5, 10 … 50 schedule, the moves at levels 1,
                // 5, 10, 15 and 20 qualify, minus any already active.
                if (level > currentLevel || currentMoveNames.contains(moveName.toLowerCase()) 
                    || addedMoves.contains(moveName.toLowerCase())) {
                    continue;
                }
                
                MoveTemplate moveTemplate = Moves.getByName(moveName.toLowerCase());
                
                if (moveTemplate != null) {
                    movesToAdd.add(new BenchedMove(moveTemplate, 0));
                    addedMoves.add(moveName.toLowerCase());
                }
            }
            
            // First strategy: find the first declared field whose type looks like a List or
            // Collection. It is replaced with a new instance built through a no-argument
            // constructor, or, if that fails, cleared in place.
            boolean cleared = false;
            int originalSize = 0;
            try {
                for (BenchedMove move : benchedMoves) {
                    originalSize++;
                }
                
                Field[] fields = benchedMoves.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if (field.getType().getName().contains("List") || 
                        field.getType().getName().contains("Collection") ||
                        List.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        Object backingList = field.get(benchedMoves);
                        if (backingList != null) {
                            try {
                                Object newList = backingList.getClass().getDeclaredConstructor().newInstance();
                                field.set(benchedMoves, newList);
                                cleared = true;
                                break;
                            } catch (Exception e2) {
                                if (backingList instanceof Collection) {
                                    ((Collection<?>) backingList).clear();
                                    cleared = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CobblemonRandomizer.LOGGER.warn("Reflection clear/replace attempt failed: {}", e.getMessage());
            }
            
            if (cleared) {
                int afterClearSize = 0;
                for (BenchedMove move : benchedMoves) {
                    afterClearSize++;
                }
            }
            
            // Second strategy: inside doWithoutEmitting, every template is removed. The templates
            // are copied into a list first so the bench is not changed while it is being iterated.
            if (!cleared) {
                try {
                    Method doWithoutEmittingMethod = benchedMoves.getClass().getMethod("doWithoutEmitting", 
                        Function0.class);
                    doWithoutEmittingMethod.invoke(benchedMoves, (Function0<Unit>) () -> {
                        List<MoveTemplate> templatesToRemove = new ArrayList<>();
                        for (BenchedMove move : benchedMoves) {
                            templatesToRemove.add(move.getMoveTemplate());
                        }
                        for (MoveTemplate template : templatesToRemove) {
                            benchedMoves.remove(template);
                        }
                        return Unit.INSTANCE;
                    });
                    cleared = true;
                } catch (Exception e) {
                    CobblemonRandomizer.LOGGER.warn("Template remove attempt failed: {}", e.getMessage());
                }
            }
            
            // Third strategy: clear() inside doWithoutEmitting.
            if (!cleared) {
                try {
                    Method doWithoutEmittingMethod = benchedMoves.getClass().getMethod("doWithoutEmitting", 
                        Function0.class);
                    doWithoutEmittingMethod.invoke(benchedMoves, (Function0<Unit>) () -> {
                        benchedMoves.clear();
                        return Unit.INSTANCE;
                    });
                    cleared = true;
                } catch (Exception e) {
                    CobblemonRandomizer.LOGGER.warn("clear() in doWithoutEmitting failed: {}", e.getMessage());
                }
            }
            
            if (!cleared) {
                CobblemonRandomizer.LOGGER.error("Failed to clear benched moves - all attempts failed!");
            }
            
            // The new moves are added inside doWithoutEmitting when that method can be called, and
            // one by one directly otherwise.
            try {
                Method doWithoutEmittingMethod = benchedMoves.getClass().getMethod("doWithoutEmitting", 
                    Function0.class);
                doWithoutEmittingMethod.invoke(benchedMoves, (Function0<Unit>) () -> {
                    for (BenchedMove move : movesToAdd) {
                        benchedMoves.add(move);
                    }
                    return Unit.INSTANCE;
                });
            } catch (Exception e) {
                for (BenchedMove move : movesToAdd) {
                    benchedMoves.add(move);
                }
            }
            
            int finalSize = 0;
            for (BenchedMove move : benchedMoves) {
                finalSize++;
            }
            
            try {
                MinecraftServer server = CobblemonRandomizer.getServer();
                if (server != null) {
                    // A single bench update is submitted through server.execute when a server
                    // exists, and run directly otherwise.
                    server.execute(() -> benchedMoves.update());
                } else {
                    benchedMoves.update();
                }
            } catch (Exception e) {
            }
            
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to randomize benched moves: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Rebuilds the moveset from a randomized move mapping
     */
    private static void updateMovesetFromLearnset(Pokemon pokemon, RandomizedLearnset randomizedLearnset) {
        // Rebuilds the moveset from an existing RandomizedLearnset: it keeps the current move
        // count (at least one), takes the last translated level-up moves up to that count and at
        // most four, tops up from the mapping values if lookups failed, then syncs and refreshes
        // the bench.
        try {
            MoveSet moveSet = pokemon.getMoveSet();
            
            List<Move> currentMoves = moveSet.getMoves();
            int moveCount = 0;
            for (Move move : currentMoves) {
                if (move != null) moveCount++;
            }
            if (moveCount == 0) moveCount = 1;
            
            FormData form = pokemon.getForm();
            Learnset learnset = form.getMoves();
            
            moveSet.clear();
            
            Set<MoveTemplate> levelUpMovesUpTo = learnset.getLevelUpMovesUpTo(pokemon.getLevel());
            List<String> movesToAdd = new ArrayList<>();
            for (MoveTemplate move : levelUpMovesUpTo) {
                String randomMoveName = randomizedLearnset.getRandomizedMove(move.getName());
                if (!movesToAdd.contains(randomMoveName.toLowerCase())) {
                    movesToAdd.add(randomMoveName);
                }
            }
            
            int startIdx = Math.max(0, movesToAdd.size() - moveCount);
            for (int i = startIdx; i < movesToAdd.size() && moveSet.getMoves().size() < 4; i++) {
                String moveName = movesToAdd.get(i);
                MoveTemplate moveTemplate = Moves.getByName(moveName);
                if (moveTemplate != null) {
                    moveSet.add(moveTemplate.create());
                }
            }
            
            if (moveSet.getMoves().size() < moveCount) {
                for (String randomMoveName : randomizedLearnset.getMoveMapping().values()) {
                    if (moveSet.getMoves().size() >= moveCount) break;
                    boolean alreadyHas = false;
                    for (Move move : moveSet.getMoves()) {
                        if (move != null && move.getName().equalsIgnoreCase(randomMoveName)) {
                            alreadyHas = true;
                            break;
                        }
                    }
                    if (!alreadyHas) {
                        MoveTemplate moveTemplate = Moves.getByName(randomMoveName);
                        if (moveTemplate != null) {
                            moveSet.add(moveTemplate.create());
                        }
                    }
                }
            }
            
            try {
                moveSet.update();
            } catch (Exception e) {
            }
            
            populateBenchedMovesFromCustomLearnset(pokemon);
            
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to update moveset from learnset: {}", e.getMessage(), e);
        }
    }

    @SuppressWarnings("unused")
    private static String[] getOriginalTypes(Pokemon pokemon) {
        return getOriginalTypesFromForm(pokemon);
    }

    /**
     * Generates random types for a Pokemon in battle.
     */
    public static String[] generateBattleRandomTypes(Pokemon pokemon, RandomizerSettings settings) {
        // Returns null for a null Pokemon or null settings. Otherwise it rolls types from the
        // form's base types with the settings' keep-one and count options, without storing them.
        if (pokemon == null || settings == null) {
            return null;
        }
        
        Random random = new Random();
        String[] originalTypes = getOriginalTypesFromForm(pokemon);
        return PokemonRandomizer.getRandomTypes(
                random,
                settings.isTypesKeepOneType(),
                originalTypes,
                settings.getTypesRandomCount()
        );
    }

    /**
     * Gets the randomized learnset for a Pokemon.
     */
    public static RandomizedLearnset getRandomizedLearnset(Pokemon pokemon) {
        // Returns null when the Pokemon has no owner, the owner has no data or no active run, or
        // no move randomization setting is on. Otherwise it looks up the lowercase species name
        // plus UUID key.
        if (pokemon == null) {
            return null;
        }
        
        UUID ownerUUID = pokemon.getOwnerUUID();
        if (ownerUUID == null) {
            return null;
        }
        
        PlayerRandomizerData data = RandomizerDataManager.getPlayerDataIfExists(ownerUUID);
        if (data == null || !data.isRunActive()) {
            return null;
        }
        
        RandomizerSettings settings = data.getSettings();
        if (!settings.isRandomMoves() && !settings.isRandomWildMoves() && !settings.isRandomStarterMoves()) {
            return null;
        }
        
        String pokemonKey = pokemon.getSpecies().getName().toLowerCase() + "_" + pokemon.getUuid().toString();
        return data.getLearnsetMapping().get(pokemonKey);
    }
    
    /**
     * Expand a Pokemon's learnset after evolution to include new moves from the evolved form.
     * This preserves existing move mappings while adding missing moves with new random mappings.
     */
    private static void expandLearnsetForEvolution(Pokemon pokemon, RandomizedLearnset randomizedLearnset) {
        // Adds mappings for moves the evolved form can learn that the learnset does not cover yet,
        // across level-up, evolution, egg, TM and tutor lists. Existing mappings are never
        // changed. The learnset is modified in place and all errors are logged.
        try {
            FormData form = pokemon.getForm();
            Learnset formLearnset = form.getMoves();
            
            Set<String> newMoves = new HashSet<>();
            
            Map<Integer, List<MoveTemplate>> levelUpMoves = formLearnset.getLevelUpMoves();
            for (Map.Entry<Integer, List<MoveTemplate>> entry : levelUpMoves.entrySet()) {
                for (MoveTemplate move : entry.getValue()) {
                    String moveName = move.getName().toLowerCase();
                    if (!randomizedLearnset.getMoveMapping().containsKey(moveName)) {
                        newMoves.add(moveName);
                    }
                }
            }
            
            for (MoveTemplate move : formLearnset.getEvolutionMoves()) {
                String moveName = move.getName().toLowerCase();
                if (!randomizedLearnset.getMoveMapping().containsKey(moveName)) {
                    newMoves.add(moveName);
                }
            }
            
            for (MoveTemplate move : formLearnset.getEggMoves()) {
                String moveName = move.getName().toLowerCase();
                if (!randomizedLearnset.getMoveMapping().containsKey(moveName)) {
                    newMoves.add(moveName);
                }
            }

            for (MoveTemplate move : formLearnset.getTmMoves()) {
                String moveName = move.getName().toLowerCase();
                if (!randomizedLearnset.getMoveMapping().containsKey(moveName)) {
                    newMoves.add(moveName);
                }
            }

            for (MoveTemplate move : formLearnset.getTutorMoves()) {
                String moveName = move.getName().toLowerCase();
                if (!randomizedLearnset.getMoveMapping().containsKey(moveName)) {
                    newMoves.add(moveName);
                }
            }
            
            if (newMoves.isEmpty()) {
                return;
            }
            
            Class<?> movesClass = Class.forName("com.cobblemon.mod.common.api.moves.Moves");
            Field instanceField = movesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);
            
            Method allMethod = instance.getClass().getMethod("all");
            @SuppressWarnings("unchecked")
            Collection<Object> allMoveTemplates = (Collection<Object>) allMethod.invoke(instance);
            
            if (allMoveTemplates == null || allMoveTemplates.isEmpty()) {
                return;
            }
            
            Method getNameMethod = allMoveTemplates.iterator().next().getClass().getMethod("getName");
            
            List<Object> moveList = new ArrayList<>();
            for (Object moveTemplate : allMoveTemplates) {
                String name = (String) getNameMethod.invoke(moveTemplate);
                if (!name.contains(".") && !name.contains("_")) {
                    moveList.add(moveTemplate);
                }
            }
            
            // Unlike applyRandomMoves, an empty filtered registry means no new mappings at all,
            // not a fall back to the whole registry.
            if (moveList.isEmpty()) {
                return;
            }
            
            // Targets already used by existing mappings are marked as taken, so new moves map to
            // unused targets when 100 draws find one and to a repeated target otherwise.
            Set<String> usedRandomMoves = new HashSet<>();
            for (String randomMove : randomizedLearnset.getMoveMapping().values()) {
                usedRandomMoves.add(randomMove.toLowerCase());
            }
            
            Random random = new Random();
            for (String newMove : newMoves) {
                int attempts = 0;
                while (attempts < 100) {
                    attempts++;
                    Object randomMoveTemplate = moveList.get(random.nextInt(moveList.size()));
                    String randomMoveName = (String) getNameMethod.invoke(randomMoveTemplate);
                    
                    if (!usedRandomMoves.contains(randomMoveName.toLowerCase())) {
                        randomizedLearnset.setMoveMapping(newMove, randomMoveName);
                        usedRandomMoves.add(randomMoveName.toLowerCase());
                        break;
                    }
                }
                
                if (!randomizedLearnset.getMoveMapping().containsKey(newMove)) {
                    Object randomMoveTemplate = moveList.get(random.nextInt(moveList.size()));
                    String randomMoveName = (String) getNameMethod.invoke(randomMoveTemplate);
                    randomizedLearnset.setMoveMapping(newMove, randomMoveName);
                }
            }
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to expand learnset for evolution: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Populates benched moves from the custom learnset of a starter Pokemon
     */
    public static void populateBenchedMovesForStarter(Pokemon pokemon) {
        // Starter entry point to the same bench rebuild used after level-ups, captures and
        // evolutions.
        populateBenchedMovesFromCustomLearnset(pokemon);
    }
    
    /**
     * Generates a custom learnset for a Pokemon:
     * tackle at level 1, one move every 5 levels up to level 50, plus TM and egg moves
     */
    public static CustomLearnset generateCustomLearnset(Pokemon pokemon, Random random) {
        // Builds up to 26 distinct moves: tackle at level 1, one move at each of levels 5 to 50 in
        // steps of 5, ten TM moves and five egg moves. A species listed in
        // EVOLUTION_MOVE_REQUIREMENTS gets its move at level 5. An empty registry gives an empty
        // learnset, and an exception also gives an empty learnset.
        try {
            CustomLearnset customLearnset = new CustomLearnset();
            
            Class<?> movesClass = Class.forName("com.cobblemon.mod.common.api.moves.Moves");
            Field instanceField = movesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);
            
            Method allMethod = instance.getClass().getMethod("all");
            @SuppressWarnings("unchecked")
            Collection<Object> allMoveTemplates = (Collection<Object>) allMethod.invoke(instance);
            
            if (allMoveTemplates == null || allMoveTemplates.isEmpty()) {
                return customLearnset;
            }
            
            Method getNameMethod = allMoveTemplates.iterator().next().getClass().getMethod("getName");
            
            List<String> validMoves = new ArrayList<>();
            for (Object moveTemplate : allMoveTemplates) {
                String name = (String) getNameMethod.invoke(moveTemplate);
                if (!name.contains(".") && !name.contains("_")) {
                    validMoves.add(name);
                }
            }
            
            if (validMoves.isEmpty()) {
                return customLearnset;
            }
            
            Set<String> usedMoves = new HashSet<>();
            
            // Tackle is added unconditionally and marked as used, so no random draw repeats it.
            customLearnset.addLevelUpMove(1, "tackle");
            usedMoves.add("tackle");
            
            Set<String> evolutionRequiredMoves = getEvolutionRequiredMoves(pokemon);
            boolean hasEvolutionMoveAtLevel5 = false;
            
            // The species' listed move takes the level-5 slot. For example, aipom gets doublehit
            // at 5 and random moves at 10 through 50.
            if (!evolutionRequiredMoves.isEmpty()) {
                for (String moveName : evolutionRequiredMoves) {
                    if (!usedMoves.contains(moveName.toLowerCase())) {
                        customLearnset.addLevelUpMove(5, moveName);
                        usedMoves.add(moveName.toLowerCase());
                        hasEvolutionMoveAtLevel5 = true;
                        break;  
                    }
                }
            }
            
            int[] levels = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50};
            for (int level : levels) {
                if (level == 5 && hasEvolutionMoveAtLevel5) {
                    continue;
                }
                
                // When no unused move is found, that level is left without a move, and so are the
                // TM and egg slots below.
                String move = getRandomUnusedMove(validMoves, usedMoves, random);
                if (move != null) {
                    customLearnset.addLevelUpMove(level, move);
                    usedMoves.add(move.toLowerCase());
                }
            }
            
            for (int i = 0; i < 10; i++) {
                String move = getRandomUnusedMove(validMoves, usedMoves, random);
                if (move != null) {
                    customLearnset.addTmMove(move);
                    usedMoves.add(move.toLowerCase());
                }
            }
            
            for (int i = 0; i < 5; i++) {
                String move = getRandomUnusedMove(validMoves, usedMoves, random);
                if (move != null) {
                    customLearnset.addEggMove(move);
                    usedMoves.add(move.toLowerCase());
                }
            }
            
            return customLearnset;
            
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to generate custom learnset: {}", e.getMessage(), e);
            return new CustomLearnset();
        }
    }
    
    /**
     * Makes up to 100 random draws with replacement and returns the first name that is not already
     * used, compared in lowercase. It returns null and warns when every draw hits a used move. The
     * caller makes sure validMoves is not empty.
     */
    private static String getRandomUnusedMove(List<String> validMoves, Set<String> usedMoves, Random random) {
        int attempts = 0;
        while (attempts < 100) {
            attempts++;
            String move = validMoves.get(random.nextInt(validMoves.size()));
            
            if (!usedMoves.contains(move.toLowerCase())) {
                return move;
            }
        }
        
        CobblemonRandomizer.LOGGER.warn("Could not find unused move after 100 attempts. Used moves: {}", usedMoves.size());
        return null;
    }
    
    /**
     * Maps a lowercase species name to the move generateCustomLearnset places at level 5 for it.
     * The double-brace initializer creates an anonymous HashMap subclass.
     */
    private static final Map<String, String> EVOLUTION_MOVE_REQUIREMENTS = new HashMap<String, String>() {{
        put("aipom", "doublehit");
        put("applin", "dragoncheer");
        put("basculin", "wavecrash");
        put("bonsly", "mimic");
        put("bounsweet", "stomp");
        put("clobbopus", "taunt");
        put("dipplin", "dragoncheer");
        put("dunsparce", "hyperdrill");
        put("eevee", "");
        put("girafarig", "twinbeam");
        put("lickitung", "rollout");
        put("mankey", "ragefist");
        put("primeape", "ragefist");
        put("mimejr", "mimic");
        put("piloswine", "ancientpower");
        put("poipole", "dragonpulse");
        put("qwilfish", "barbbarrage");
        put("stantler", "psyshieldbash");
        put("steenee", "stomp");
        put("swinub", "ancientpower");
        put("tangela", "ancientpower");
        put("yanma", "ancientpower");
    }};
    
    /**
     * Returns a set with at most one move name. Species that are missing from the map, or whose
     * entry is empty, give an empty set.
     */
    private static Set<String> getEvolutionRequiredMoves(Pokemon pokemon) {
        Set<String> requiredMoves = new HashSet<>();
        
        String speciesName = pokemon.getSpecies().getName().toLowerCase();
        
        String requiredMove = EVOLUTION_MOVE_REQUIREMENTS.get(speciesName);
        if (requiredMove != null && !requiredMove.isEmpty()) {
            requiredMoves.add(requiredMove);
        }
        
        return requiredMoves;
    }
    
    /**
     * Stores the learnset's NBT form in the Pokemon's persistent data, replacing any earlier one.
     * hasCustomLearnset and getCustomLearnset read this same key.
     */
    public static void applyCustomLearnset(Pokemon pokemon, CustomLearnset customLearnset) {
        CompoundTag persistentData = pokemon.getPersistentData();
        persistentData.put("randomizer_custom_learnset", customLearnset.toNBT());
    }
    
    /**
     * Returns null for a null Pokemon, null persistent data or a missing key. Otherwise it decodes
     * a fresh CustomLearnset from the stored compound on each call.
     */
    public static CustomLearnset getCustomLearnset(Pokemon pokemon) {
        if (pokemon == null) {
            return null;
        }
        
        CompoundTag persistentData = pokemon.getPersistentData();
        if (persistentData == null) {
            return null;
        }
        
        if (persistentData.contains("randomizer_custom_learnset")) {
            return CustomLearnset.fromNBT(persistentData.getCompound("randomizer_custom_learnset"));
        }
        
        return null;
    }
    
    /**
     * Checks only that the key is present, not whether it decodes; callers therefore still test
     * getCustomLearnset for null.
     */
    public static boolean hasCustomLearnset(Pokemon pokemon) {
        if (pokemon == null) {
            return false;
        }
        
        CompoundTag persistentData = pokemon.getPersistentData();
        if (persistentData == null) {
            return false;
        }
        
        return persistentData.contains("randomizer_custom_learnset");
    }
    
    /**
     * Gets the original types from the Pokemon's form data
     */
    private static String[] getOriginalTypesFromForm(Pokemon pokemon) {
        // Reads base types from the species form, not from any override on the Pokemon. A
        // single-type form gives a one-element array, and any exception gives ["normal"].
        try {
            FormData form = pokemon.getForm();
            ElementalType primaryType = form.getPrimaryType();
            ElementalType secondaryType = form.getSecondaryType();
            
            if (secondaryType != null) {
                return new String[]{primaryType.getName(), secondaryType.getName()};
            } else {
                return new String[]{primaryType.getName()};
            }
        } catch (Exception e) {
            return new String[]{"normal"};
        }
    }
    
    /**
     * Handles direct wild encounter spawns, keeping the species of raid and wormhole boss encounters.
     */
    public static void handleDirectWildEncounterSpawn(PokemonEntity pokemonEntity) {
        // Direct encounter entry point. Raid and wormhole-boss encounters keep their species but
        // still get types, abilities, moves and held items randomized.
        try {
            boolean preserveSpecies = shouldPreserveEncounterSpecies(pokemonEntity);
            applyWildEncounterRandomization(pokemonEntity, !preserveSpecies);
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to process direct wild encounter spawn: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Event handler for Cobblemon's POKEMON_ENTITY_SPAWN event.
     */
    private static Unit onPokemonSpawn(
            SpawnEvent<PokemonEntity> event) {
        // Spawn event entry point. Species randomization is always allowed here, and errors are
        // logged so the spawn itself goes ahead.
        try {
            applyWildEncounterRandomization(event.getEntity(), true);
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to randomize spawn: {}", e.getMessage(), e);
        }
        return Unit.INSTANCE;
    }
    
    /**
     * Unified method to apply randomization to a Pokemon entity spawn.
     * Used by both the spawn event and direct wild encounter spawns.
     */
    private static void applyWildEncounterRandomization(PokemonEntity pokemonEntity, boolean allowSpeciesRandomization) {
        // Server side only. Skips non-wild Pokemon, entities in battle and battle clones. Each
        // setting counts if any player with an active run has it on, so one player's choice
        // affects every spawn. Legendary exclusion comes from the last such player with random
        // spawns in iteration order.
        if (pokemonEntity == null || pokemonEntity.level().isClientSide()) {
            return;
        }
        
        Pokemon pokemon = pokemonEntity.getPokemon();
        if (pokemon == null) {
            return;
        }
        
        if (!pokemon.isWild() || pokemonEntity.isBattling() || pokemon.isBattleClone()) {
            return;
        }
        
        CompoundTag persistentData = pokemon.getPersistentData();
        if (persistentData != null && persistentData.getBoolean(WILD_SPAWN_RANDOMIZED_TAG)) {
            return;
        }
        
        // The Pokemon is marked before the settings are checked, so one that spawns while every
        // option is off stays as it is even if options are turned on later.
        if (persistentData != null) {
            persistentData.putBoolean(WILD_SPAWN_RANDOMIZED_TAG, true);
        }
        
        boolean randomSpawnsEnabled = false;
        boolean excludeLegendariesSetting = true;
        boolean randomWildMovesEnabled = false;
        boolean randomWildTypesEnabled = false;
        boolean randomWildAbilitiesEnabled = false;
        boolean randomWildHeldItemsEnabled = false;
        
        for (PlayerRandomizerData data : RandomizerDataManager.getAllPlayerData()) {
            if (data.isRunActive()) {
                RandomizerSettings settings = data.getSettings();
                if (settings.isRandomSpawns()) {
                    randomSpawnsEnabled = true;
                    excludeLegendariesSetting = settings.isSpawnsNoLegendaries();
                }
                if (settings.isRandomWildMoves()) {
                    randomWildMovesEnabled = true;
                }
                if (settings.isRandomWildTypes()) {
                    randomWildTypesEnabled = true;
                }
                if (settings.isRandomWildAbilities()) {
                    randomWildAbilitiesEnabled = true;
                }
                if (settings.isRandomWildHeldItems()) {
                    randomWildHeldItemsEnabled = true;
                }
            }
        }
        
        if (!randomSpawnsEnabled && !randomWildMovesEnabled && !randomWildTypesEnabled && !randomWildAbilitiesEnabled && !randomWildHeldItemsEnabled) {
            return;
        }
        
        if (randomSpawnsEnabled && allowSpeciesRandomization) {
            final boolean excludeLegendaries = excludeLegendariesSetting;
            // Candidates exclude names containing a dot or an underscore, species with a national
            // dex number of zero or less, and, when excluded, legendaries and mythicals.
            List<Species> candidateSpecies = PokemonSpecies.INSTANCE.getSpecies().stream()
                    .filter(species -> {
                        String name = species.getName();
                        if (name.contains(".") || name.contains("_")) {
                            return false;
                        }
                        if (species.getNationalPokedexNumber() <= 0) {
                            return false;
                        }
                        if (excludeLegendaries && PokemonRandomizer.isLegendaryOrMythical(species)) {
                            return false;
                        }
                        return true;
                    })
                    .collect(Collectors.toList());
            
            if (!candidateSpecies.isEmpty()) {
                Random random = new Random();
                Species randomSpecies = candidateSpecies.get(random.nextInt(candidateSpecies.size()));
                Species originalSpecies = pokemon.getSpecies();
                pokemon.setSpecies(randomSpecies);
                
                CobblemonRandomizer.LOGGER.debug("Randomized spawn: {} -> {}", 
                        originalSpecies.getName(), randomSpecies.getName());
            }
        }
        
        // The species is changed first, so the type, ability, move and item steps below all work
        // on the new species.
        if (randomWildTypesEnabled) {
            randomizeWildPokemonTypesAtSpawn(pokemon);
        }
        
        if (randomWildAbilitiesEnabled) {
            randomizeWildPokemonAbilitiesAtSpawn(pokemon);
        }
        
        if (randomWildMovesEnabled) {
            randomizeWildPokemonMoves(pokemon);
        }
        
        if (randomWildHeldItemsEnabled) {
            randomizeWildPokemonHeldItem(pokemon);
        }
    }
    
    /**
     * Checks if a direct wild encounter spawn should preserve its species.
     */
    private static boolean shouldPreserveEncounterSpecies(PokemonEntity pokemonEntity) {
        // True when either persistent NBT flag is set or the entity carries the wormhole entity
        // tag. A null Pokemon gives false, so its species can be randomized.
        Pokemon pokemon = pokemonEntity.getPokemon();
        if (pokemon == null) {
            return false;
        }
        
        CompoundTag persistentData = pokemon.getPersistentData();
        if (persistentData != null && (persistentData.getBoolean(RAID_ENCOUNTER_TAG) || 
                                       persistentData.getBoolean(ULTRA_WORMHOLE_BOSS_TAG))) {
            return true;
        }
        
        return pokemonEntity.getTags().contains(ULTRA_WORMHOLE_ENTITY_TAG);
    }
    
    /**
     * Randomizes moves for wild Pokemon using the custom learnset system
     */
    private static void randomizeWildPokemonMoves(Pokemon pokemon) {
        // Writes a freshly generated custom learnset into NBT, replacing any earlier one, then
        // fills the moveset with the latest moves unlocked at the current level. The count is 1
        // below level 5, 2 below 10, 3 below 15 and 4 otherwise, capped by how many moves are
        // available. Errors are logged.
        try {
            Random random = new Random();
            
            CustomLearnset customLearnset = generateCustomLearnset(pokemon, random);
            applyCustomLearnset(pokemon, customLearnset);
            
            MoveSet moveSet = pokemon.getMoveSet();
            moveSet.clear();
            
            int level = pokemon.getLevel();
            List<String> availableMoves = customLearnset.getMovesUpToLevel(level);
            
            int moveCount;
            if (level < 5) {
                moveCount = 1;
            } else if (level < 10) {
                moveCount = 2;
            } else if (level < 15) {
                moveCount = 3;
            } else {
                moveCount = 4;
            }
            
            moveCount = Math.min(moveCount, availableMoves.size());
            
            // Takes the last entries in getMovesUpToLevel order. For example, at level 12 the
            // count is three, so if tackle, the level-5 move and the level-10 move are the only
            // unlocked moves, all three are used.
            int startIndex = Math.max(0, availableMoves.size() - moveCount);
            for (int i = startIndex; i < availableMoves.size(); i++) {
                String moveName = availableMoves.get(i);
                MoveTemplate moveTemplate = Moves.getByName(moveName.toLowerCase());
                if (moveTemplate != null) {
                    moveSet.add(moveTemplate.create());
                }
            }
            
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to randomize wild Pokemon moves: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Battle clones get the same treatment as wild Pokemon, including a custom learnset written
     * into their NBT.
     */
    public static void randomizeBattlePokemonMoves(Pokemon pokemon) {
        randomizeWildPokemonMoves(pokemon);
    }
    
    /**
     * Randomizes held item for wild Pokemon
     */
    private static void randomizeWildPokemonHeldItem(Pokemon pokemon) {
        // Rebuilds the candidate list from the item registry on every call. Only the two listed
        // namespaces are kept, then the explicit exclusion set and the substring patterns are
        // removed, and one of the remaining items is picked uniformly. The stack, count 1, is
        // written straight into the heldItem field through reflection.
        try {
            DefaultedRegistry<Item> registry = BuiltInRegistries.ITEM;
            
            Set<String> excludedItems = Set.of(
                "rare_candy", "exp_candy", "medicinal_leek", "tm_material", "link_cable",
                "cracked_pot", "chipped_pot", "sweet_apple", "tart_apple",
                "galarica_cuff", "galarica_wreath",

                "black_augurite", "peat_block", "auspicious_armor", "malicious_armor",
                "masterpiece_teacup", "unremarkable_teacup", "cornerstone_mask",
                "wellspring_mask", "hearthflame_mask", "metal_alloy", "scroll_of_darkness",
                
                "potion", "super_potion", "hyper_potion", "max_potion", "full_restore",
                "revive", "max_revive", "ether", "max_ether", "elixir", "max_elixir",
                "antidote", "paralyze_heal", "awakening", "burn_heal", "ice_heal", "full_heal",
                
                "fresh_water", "soda_pop", "lemonade", "moomoo_milk",
                "energy_powder", "energy_root", "heal_powder", "revival_herb",
                
                "vivichoke",
                "mulch", "surprise_mulch", "loamy_mulch", "coarse_mulch",
                "peat_mulch", "rich_mulch", "sandy_mulch",
                
                "exp_share",
                
                "superb_remedy", "fine_remedy", "remedy",

                "hp_up", "protein", "iron", "calcium", "zinc", "carbos",
                "pp_up", "pp_max",

                "adamant_mint", "bold_mint", "brave_mint", "calm_mint", "careful_mint",
                "gentle_mint", "hasty_mint", "impish_mint", "jolly_mint", "lax_mint",
                "lonely_mint", "mild_mint", "modest_mint", "naive_mint", "naughty_mint",
                "quiet_mint", "rash_mint", "relaxed_mint", "sassy_mint", "serious_mint", "timid_mint",
                
                "ability_capsule", "ability_patch", "bottle_cap", "gold_bottle_cap",
                
                "sacred_ash",
 
                "pewter_crunchies", "rage_candy_bar", "lava_cookie", "old_gateau",
                "casteliacone", "lumiose_galette", "shalour_sable", "big_malasada",
                "region_berry", "harvest_berry", "poke_snack", "smoke_ball",
                
                "razor_claw", "razor_fang", "lagging_tail",

                "data_monitor", "pc", "maxies_glasses", "archies_glasses",

                "likos_pendant", "prism_scale", "relic_coin", "relic_coin_pouch", "relic_coin_sack",
                
                "ancient_poke_ball", "ancient_great_ball", "ancient_ultra_ball",
                "ancient_heavy_ball", "ancient_feather_ball", "ancient_wing_ball",
                "ancient_jet_ball", "ancient_leaden_ball", "ancient_gigaton_ball", "ancient_origin_ball"
            );
            
            List<Item> usefulItems = new ArrayList<>();
            
            registry.forEach(item -> {
                ResourceLocation id = registry.getKey(item);
                if (id != null) {
                    String namespace = id.getNamespace();
                    String path = id.getPath();
                    
                    if (!namespace.equals("cobblemon") && !namespace.equals("mega_showdown")) {
                        return;
                    }
                    
                    if (excludedItems.contains(path)) {
                        return;
                    }
                    
                    // These are substring tests, so they are broad. Any path containing "ball",
                    // "unit" or "case" anywhere is excluded, not only items whose path is exactly
                    // that word.
                    if (path.contains("fossil") || path.contains("_ore") || 
                        path.contains("_block") || path.contains("evolution_") ||
                        path.contains("_seed") || path.contains("_spice") ||
                        path.contains("campfire_pot") || path.endsWith("_pot") ||
                        path.contains("mochi") || path.contains("tumblestone") ||
                        path.contains("_shard") || path.contains("griseous_core") ||
                        path.contains("_wood") || path.contains("_stairs") ||
                        path.contains("_plaque") || path.contains("saccharine") ||
                        path.contains("_leaf") || path.endsWith("_rod") ||
                        path.contains("aprijuice") || path.contains("_sweet") ||
                        path.contains("roasted_") || path.contains("apricorn") ||
                        path.startsWith("x_") || path.contains("_feather") ||
                        path.startsWith("power_") || path.contains("_candy") ||
                        path.contains("_pouch") || path.contains("_ring") ||
                        path.contains("gracidea") || path.contains("unit") ||
                        path.contains("_plate") || path.contains("_memory") ||
                        path.contains("galarica") || path.contains("_drive") ||
                        path.contains("_crystal") || path.contains("_tiara") ||
                        path.contains("case") || path.contains("_bottle") ||
                        path.contains("_pendant") || path.endsWith("ium_z") ||
                        path.contains("hearty") || path.contains("pottery") ||
                        path.contains("_sherd") || path.contains("mega_") ||
                        path.contains("_stone") || path.contains("pokedex") ||
                        path.contains("zygarde") || path.contains("mulch") ||
                        path.contains("keystone") || path.contains("dynamax") ||
                        path.contains("_chest") || path.contains("archie") ||
                        path.contains("sandwich") || path.contains("ball")) {
                        return;
                    }
                    
                    usefulItems.add(item);
                }
            });
            
            if (!usefulItems.isEmpty()) {
                Random random = new Random();
                Item randomItem = usefulItems.get(random.nextInt(usefulItems.size()));
                ItemStack itemStack = new ItemStack(randomItem, 1);
                
                // Writing the field directly bypasses Cobblemon's held item setter. Only a missing
                // field is caught here, and other reflection errors go to the outer catch.
                try {
                    Class<?> pokemonClass = pokemon.getClass();
                    Field heldItemField = pokemonClass.getDeclaredField("heldItem");
                    heldItemField.setAccessible(true);
                    heldItemField.set(pokemon, itemStack);
                    
                    CobblemonRandomizer.LOGGER.debug("Randomized held item for wild {}: {}", 
                        pokemon.getSpecies().getName(), 
                        registry.getKey(randomItem));
                } catch (NoSuchFieldException e) {
                    CobblemonRandomizer.LOGGER.error("Could not access heldItem field", e);
                }
            }
            
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to randomize wild Pokemon held item: {}", e.getMessage(), e);
        }
    }

    public static void randomizeBattlePokemonHeldItem(Pokemon pokemon) {
        randomizeWildPokemonHeldItem(pokemon);
    }
    
    /**
     * Randomizes types for wild Pokemon at spawn
     */
    private static void randomizeWildPokemonTypesAtSpawn(Pokemon pokemon) {
        // Uses the settings of the first player in getAllPlayerData order whose run is active with
        // random wild types on. It rolls from the Pokemon's current types, which already reflect a
        // species change made at spawn, then caches the result and writes it into NBT as
        // randomizer_type1 and, when present, randomizer_type2.
        try {
            PlayerRandomizerData data = null;
            for (PlayerRandomizerData d : RandomizerDataManager.getAllPlayerData()) {
                if (d.isRunActive() && d.getSettings().isRandomWildTypes()) {
                    data = d;
                    break;
                }
            }
            
            if (data == null) {
                return;
            }
            
            RandomizerSettings settings = data.getSettings();
            Random random = new Random();
            // A single-type Pokemon gives a null second element, which is passed to getRandomTypes
            // as it is.
            String[] originalTypes = new String[]{
                pokemon.getPrimaryType().getName(),
                pokemon.getSecondaryType() != null ? pokemon.getSecondaryType().getName() : null
            };
            
            String[] randomTypes = PokemonRandomizer.getRandomTypes(
                random,
                settings.isTypesKeepOneType(),
                originalTypes,
                settings.getTypesRandomCount()
            );
            
            // A null or empty roll leaves both the cache and the NBT unchanged.
            if (randomTypes != null && randomTypes.length > 0) {
                wildPokemonTypes.put(pokemon.getUuid(), randomTypes);
                
                CompoundTag persistentData = pokemon.getPersistentData();
                persistentData.putString("randomizer_type1", randomTypes[0]);
                if (randomTypes.length > 1 && randomTypes[1] != null) {
                    persistentData.putString("randomizer_type2", randomTypes[1]);
                }
                
                CobblemonRandomizer.LOGGER.debug("Randomized wild types at spawn for {}: {} (stored in NBT)", 
                    pokemon.getSpecies().getName(), 
                    String.join("/", randomTypes));
            }
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to randomize wild types at spawn: {}", e.getMessage(), e);
        }
    }

    /**
     * Randomizes abilities for wild Pokemon at spawn
     */
    public static void randomizeWildPokemonAbilitiesAtSpawn(Pokemon pokemon) {
        // Randomizes the ability and then caches whatever ability the Pokemon has afterwards. If
        // randomization failed, the cached name is the Pokemon's existing ability.
        randomizePokemonAbility(pokemon);
        
        try {
            if (pokemon != null && pokemon.getAbility() != null) {
                wildPokemonAbilities.put(pokemon.getUuid(), pokemon.getAbility().getName());
                CobblemonRandomizer.LOGGER.debug("Randomized wild ability at spawn for {}: {}", 
                    pokemon.getSpecies().getName(), 
                    pokemon.getAbility().getName());
            }
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to cache randomized wild ability at spawn: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Randomizes a Pokemon's ability
     */
    public static void randomizePokemonAbility(Pokemon pokemon) {
        // Unlike the other ability paths, the filter removes only null, empty and DUMMY names
        // (case-insensitive), so names containing dots or underscores can be chosen. The
        // updateAbility lookup uses the created instance's runtime class as its parameter type
        // instead of the Ability class. Errors are logged and leave the ability unchanged.
        try {
            Class<?> abilitiesClass = Class.forName("com.cobblemon.mod.common.api.abilities.Abilities");
            Field instanceField = abilitiesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);
            
            Method allMethod = instance.getClass().getMethod("all");
            @SuppressWarnings("unchecked")
            Collection<Object> allAbilities = (Collection<Object>) allMethod.invoke(instance);
            
            if (allAbilities == null || allAbilities.isEmpty()) {
                return;
            }
            
            Method getNameMethod = allAbilities.iterator().next().getClass().getMethod("getName");
            
            List<Object> validAbilities = allAbilities.stream()
                    .filter(ability -> {
                        try {
                            String abilityName = (String) getNameMethod.invoke(ability);
                            return abilityName != null && 
                                   !abilityName.equalsIgnoreCase("DUMMY") &&
                                   !abilityName.isEmpty();
                        } catch (Exception e) {
                            return false;
                        }
                    })
                    .collect(Collectors.toList());
            
            if (validAbilities.isEmpty()) {
                return;
            }
            
            Random random = new Random();
            Object randomAbilityTemplate = validAbilities.get(random.nextInt(validAbilities.size()));
            
            Object abilityInstance;
            try {
                Method createMethod = randomAbilityTemplate.getClass().getMethod("create");
                abilityInstance = createMethod.invoke(randomAbilityTemplate);
            } catch (NoSuchMethodException e) {
                Class<?> priorityClass = Class.forName("com.cobblemon.mod.common.api.Priority");
                Field lowestField = priorityClass.getDeclaredField("LOWEST");
                Object lowestPriority = lowestField.get(null);
                
                Method createMethod = randomAbilityTemplate.getClass()
                        .getMethod("create", boolean.class, priorityClass);
                abilityInstance = createMethod.invoke(randomAbilityTemplate, false, lowestPriority);
            }
            
            Method updateAbilityMethod = pokemon.getClass()
                    .getMethod("updateAbility", abilityInstance.getClass());
            updateAbilityMethod.invoke(pokemon, abilityInstance);
            
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to randomize Pokemon ability: {}", e.getMessage(), e);
        }
    }
}
