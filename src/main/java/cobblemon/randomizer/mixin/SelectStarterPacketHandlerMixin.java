/*
 * Replaces Cobblemon's starter-selection handling for players who have an active randomizer run
 * with random starters on. onHandle maps the packet's category and index to a species name stored
 * in the player's PlayerRandomizerData. It then builds a level 5 Pokémon and applies the stored
 * types, ability and moves that the settings enable. giveStarterToPlayer adds the Pokémon to the
 * party, and the handler then clears the pending starter maps, saves and cancels the original
 * handler. When a guard fails or an exception is caught, the method returns without cancelling, so
 * Cobblemon's own handler runs. Much of the Cobblemon access goes through reflection by method and
 * field name.
 */
package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.RandomizerEventHandler;
import cobblemon.randomizer.data.CustomLearnset;
import cobblemon.randomizer.data.PlayerRandomizerData;
import cobblemon.randomizer.data.RandomizedLearnset;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.data.RandomizerSettings;
import cobblemon.randomizer.util.PokemonRandomizer;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager;
import com.cobblemon.mod.common.net.messages.server.SelectStarterPacket;
import com.cobblemon.mod.common.net.serverhandling.starter.SelectStarterPacketHandler;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.world.gamerules.CobblemonGameRules;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap = false makes Mixin use the target class and method descriptor exactly as written, with no
 * name mapping applied.
 */
@Mixin(value = SelectStarterPacketHandler.class, remap = false)
public class SelectStarterPacketHandlerMixin {

    /**
     * Injecting at HEAD with cancellable = true runs this before the original body, so ci.cancel()
     * can stop Cobblemon from granting its own starter.
     */
    @Inject(
            method = "handle(Lcom/cobblemon/mod/common/net/messages/server/SelectStarterPacket;Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/server/level/ServerPlayer;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onHandle(
            SelectStarterPacket packet,
            MinecraftServer server,
            ServerPlayer player,
            CallbackInfo ci
    ) {
        PlayerRandomizerData data = RandomizerDataManager.getPlayerData(player.getUUID());

        // Players without an active run or with random starters off fall straight through to the
        // original handler.
        if (!data.isRunActive() || !data.getSettings().isRandomStarters()) {
            return;
        }

        // After a randomized starter has been granted, later packets are no longer intercepted and
        // go to the original handler.
        if (data.hasChosenStarter()) {
            return;
        }

        Map<String, List<String>> starterOptions = data.getStarterOptions();

        // A missing or empty option map means nothing was pre-generated for this player, so the
        // original handler is left to act.
        if (starterOptions == null || starterOptions.isEmpty()) {
            CobblemonRandomizer.LOGGER.warn("No pre-generated starter options for {}, letting original handler work", player.getName().getString());
            return;
        }

        // The packet's category label is reduced to the same key form as the starterOptions map,
        // for example "Kanto Starters" becomes "kanto".
        String categoryName = normalizeCategoryName(packet.getCategoryName());
        int selectedIndex = packet.getSelected();

        try {
            List<String> categoryStarters = starterOptions.get(categoryName);

            // Every failure below returns before ci.cancel(), so each one hands control back to
            // Cobblemon's own handler.
            if (categoryStarters == null || categoryStarters.isEmpty()) {
                CobblemonRandomizer.LOGGER.warn("No pre-generated starters for category: {}", categoryName);
                return;
            }

            // The index must lie within the stored list, so with three options only 0, 1 and 2 are
            // accepted; anything else is logged with the top valid index.
            if (selectedIndex < 0 || selectedIndex >= categoryStarters.size()) {
                CobblemonRandomizer.LOGGER.warn("Invalid starter index: {} (max: {})", selectedIndex, categoryStarters.size() - 1);
                return;
            }

            String chosenSpeciesName = categoryStarters.get(selectedIndex);
            // Turns a display name into a lookup id by lower-casing it, removing punctuation and
            // spaces, and spelling out accents and gender symbols. For example "Mr. Mime" becomes
            // "mrmime" and "Nidoran♀" becomes "nidoranf".
            String resourceId = chosenSpeciesName.toLowerCase()
                    .replace("-", "")
                    .replace(" ", "")
                    .replace(".", "")
                    .replace("'", "")
                    .replace("’", "")
                    .replace("‘", "")
                    .replace(":", "")
                    .replace("é", "e")
                    .replace("♀", "f")
                    .replace("♂", "m");

            // An unresolved id is logged under its display name, and the original handler then
            // runs.
            Species chosenSpecies = PokemonSpecies.getByName(resourceId);

            if (chosenSpecies == null) {
                CobblemonRandomizer.LOGGER.error("Could not find species: {}", chosenSpeciesName);
                return;
            }

            // The category key is passed along so the helper can choose region-specific aspects
            // for the created Pokémon.
            Set<String> starterAspects = PokemonRandomizer.getRegionalStarterAspects(chosenSpecies, categoryName);

            // The level is fixed at 5, which also sets how many moves applySpecificMoves keeps.
            Pokemon pokemon = PokemonRandomizer.createPokemon(chosenSpecies, 5, starterAspects);

            if (pokemon == null) {
                CobblemonRandomizer.LOGGER.error("Failed to create Pokemon for species: {}", chosenSpecies.getName());
                return;
            }

            // The world's shiny-starter game rule is honoured here because the original handler,
            // which would apply it, is cancelled.
            if (player.level().getGameRules().getBoolean(CobblemonGameRules.SHINY_STARTERS)) {
                pokemon.setShiny(true);
                CobblemonRandomizer.LOGGER.info("Applied doShinyStarters gamerule - starter {} is now shiny!", chosenSpecies.getName());
            }

            RandomizerSettings settings = data.getSettings();

            // Types are stored under two keys: the species name plus "_" plus the new Pokémon's
            // UUID, and the bare species name. For example, a starter named "Bulbasaur" gives
            // "Bulbasaur_" followed by its UUID.
            if (settings.isRandomStarterTypes()) {
                Map<String, String[]> starterTypes = data.getStarterTypes();
                String[] generatedTypes = starterTypes.get(chosenSpeciesName);

                if (generatedTypes != null) {
                    String uniqueKey = chosenSpeciesName + "_" + pokemon.getUuid().toString();
                    data.getTypeMapping().put(uniqueKey, generatedTypes);
                    data.getTypeMapping().put(chosenSpeciesName, generatedTypes);
                }
            }

            // The ability generated in advance for this species name is applied only when one
            // exists; applySpecificAbility logs its own failures.
            if (settings.isRandomStarterAbilities()) {
                Map<String, String> starterAbilities = data.getStarterAbilities();
                String generatedAbility = starterAbilities.get(chosenSpeciesName);

                if (generatedAbility != null) {
                    applySpecificAbility(pokemon, generatedAbility);
                }
            }

            // Stored move names replace the starting moveset only when moves were generated for
            // this species.
            if (settings.isRandomStarterMoves()) {
                Map<String, List<String>> starterMoves = data.getStarterMoves();
                List<String> generatedMoves = starterMoves.get(chosenSpeciesName);

                if (generatedMoves != null) {
                    applySpecificMoves(pokemon, generatedMoves, data);
                }
            }

            // giveStarterToPlayer catches and logs its own exceptions, so the steps below still
            // run if it fails.
            giveStarterToPlayer(player, pokemon, data, server);

            // Clearing all four pending maps uses up this offer, so the stored options cannot be
            // used again.
            data.getStarterOptions().clear();
            data.getStarterTypes().clear();
            data.getStarterAbilities().clear();
            data.getStarterMoves().clear();

            // The save persists the cleared maps together with any type mapping added above.
            RandomizerDataManager.savePlayerData(player.getUUID());

            // Cancelling stops Cobblemon's handler from granting a second starter.
            ci.cancel();

        } catch (Exception e) {
            // Because this catch does not cancel, the original handler still runs after an
            // unexpected error.
            CobblemonRandomizer.LOGGER.error("Error handling starter selection: {}", e.getMessage(), e);
        }
    }

    /**
     * The first region name found in the label wins, checked in this order; null becomes an empty
     * key.
     */
    private String normalizeCategoryName(String categoryName) {
        if (categoryName == null) return "";

        String key = categoryName.toLowerCase().trim();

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

        // Labels that match no known region keep only lowercase letters and digits, so "My
        // Region!" becomes "myregion".
        return key.replaceAll("[^a-z0-9]", "");
    }

    /**
     * Adds the Pokémon to the player's party, marks the starter as chosen, updates Cobblemon's own
     * player data, notifies the client and then schedules a moveset sync.
     */
    private void giveStarterToPlayer(ServerPlayer player, Pokemon pokemon, PlayerRandomizerData data, MinecraftServer server) {
        try {
            PokemonStoreManager storage = Cobblemon.INSTANCE.getStorage();

            // Get the party via reflection
            Method getPartyMethod = storage.getClass().getMethod("getParty", ServerPlayer.class);
            // Reflection resolves getParty by exact parameter type; a failure here reaches the
            // outer catch before anything is granted.
            Object party = getPartyMethod.invoke(storage, player);

            Method addMethod = party.getClass().getMethod("add", Pokemon.class);
            addMethod.invoke(party, pokemon);

            // The flag is set and saved right after the party add, so a later failure in
            // Cobblemon's data update cannot undo it.
            data.setHasChosenStarter(true);
            RandomizerDataManager.savePlayerData(player.getUUID());

            // Errors while updating Cobblemon's player data are only logged as warnings, and the
            // starter stays in the party.
            try {
                PlayerInstancedDataStoreManager playerDataManager = Cobblemon.INSTANCE.getPlayerDataManager();

                // Use reflection to get PlayerData
                Method getGenericDataMethod = playerDataManager.getClass().getMethod("getGenericData", ServerPlayer.class);
                Object playerData = getGenericDataMethod.invoke(playerDataManager, player);

                // Marking the starter as selected and recording its UUID keeps Cobblemon's own
                // starter state consistent with the randomized grant.
                Method setStarterSelectedMethod = playerData.getClass().getMethod("setStarterSelected", boolean.class);
                setStarterSelectedMethod.invoke(playerData, true);

                Method setStarterUUIDMethod = playerData.getClass().getMethod("setStarterUUID", UUID.class);
                setStarterUUIDMethod.invoke(playerData, pokemon.getUuid());

                // Look up PlayerInstancedDataStoreTypes.GENERAL
                Class<?> playerDataStoreTypes = Class.forName("com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreTypes");
                Field generalField = playerDataStoreTypes.getField("GENERAL");
                // GENERAL is a static field, so the receiver passed to get is null.
                Object generalType = generalField.get(null);

                // saveSingle takes the player data (by its superclass) and the data type
                Method saveSingleMethod = playerDataManager.getClass().getMethod("saveSingle",
                        playerData.getClass().getSuperclass(),
                        generalType.getClass());
                // getMethod matches declared parameter types exactly, so the lookup passes the
                // superclass of the runtime data class and the runtime class of the type constant.
                saveSingleMethod.invoke(playerDataManager, playerData, generalType);

                Method sendToPlayerMethod = playerData.getClass().getMethod("sendToPlayer", ServerPlayer.class);
                // This sends the updated Cobblemon player data to the client.
                sendToPlayerMethod.invoke(playerData, player);

            } catch (Exception e) {
                CobblemonRandomizer.LOGGER.warn("Could not update Cobblemon player data: {}", e.getMessage());
            }

            // The species name becomes an argument to the translated message.
            player.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.starter_received", pokemon.getSpecies().getName()));

            // This sends the randomizer's own per-player data to the client so it reflects the new
            // starter.
            CobblemonRandomizer.sendDataToClient(player);

            // Defer the moveset update through nested server tasks to force a sync
            UUID pokemonUUID = pokemon.getUuid();
            // The moveset update goes through three nested tasks on the server executor. The party
            // is captured from the enclosing scope, and the Pokémon is looked up again by UUID
            // when the last task runs.
            server.execute(() -> {
                server.execute(() -> {
                    server.execute(() -> {
                        try {
                            Method getByUuidMethod = party.getClass().getMethod("get", UUID.class);
                            Pokemon storedPokemon = (Pokemon) getByUuidMethod.invoke(party, pokemonUUID);

                            // If no Pokémon with that UUID is in the party when the task runs, the
                            // update is skipped.
                            if (storedPokemon != null) {
                                // Update movesets to trigger sync
                                storedPokemon.getMoveSet().update();
                            }

                        } catch (Exception e) {
                            CobblemonRandomizer.LOGGER.warn("Could not force Pokemon sync: {}", e.getMessage());
                        }
                    });
                });
            });

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to give starter Pokemon: {}", e.getMessage(), e);
        }
    }

    /**
     * Chooses a uniformly random ability from Cobblemon's registry, excluding DUMMY and names
     * containing "." or "_", and installs a fresh instance on the Pokémon.
     */
    private void applyRandomAbility(Pokemon pokemon) {
        try {
            Class<?> abilitiesClass = Class.forName("com.cobblemon.mod.common.api.abilities.Abilities");
            Field instanceField = abilitiesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);

            Method allMethod = instance.getClass().getMethod("all");
            List<?> allAbilities = (List<?>) allMethod.invoke(instance);

            // An empty or null registry leaves the ability unchanged.
            if (allAbilities == null || allAbilities.isEmpty()) return;

            Field dummyField = abilitiesClass.getDeclaredField("DUMMY");
            dummyField.setAccessible(true);
            Object dummyAbility = dummyField.get(instance);

            // The getName method is taken from the first entry's class and reused for every entry.
            Method getNameMethod = allAbilities.get(0).getClass().getMethod("getName");

            // Filter out DUMMY and abilities whose names contain "." or "_"
            allAbilities = allAbilities.stream()
                    .filter(a -> {
                        // Entries equal to DUMMY are dropped, and so is any entry whose name
                        // cannot be read.
                        if (a.equals(dummyAbility)) return false;
                        try {
                            String name = (String) getNameMethod.invoke(a);
                            return !name.contains(".") && !name.contains("_");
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
            // nextInt(size) gives an index from 0 to size - 1, so every remaining ability is
            // equally likely.
            Object randomAbilityTemplate = allAbilities.get(random.nextInt(allAbilities.size()));

            Object newAbility = null;
            // The no-argument create is tried first; if it does not exist, create(false,
            // Priority.LOWEST) is used instead.
            try {
                Method createMethod = randomAbilityTemplate.getClass().getMethod("create");
                newAbility = createMethod.invoke(randomAbilityTemplate);
            } catch (NoSuchMethodException e) {
                Class<?> priorityClass = Class.forName("com.cobblemon.mod.common.api.Priority");
                Object lowestPriority = priorityClass.getField("LOWEST").get(null);
                Method createMethod = randomAbilityTemplate.getClass().getMethod("create", boolean.class, priorityClass);
                newAbility = createMethod.invoke(randomAbilityTemplate, false, lowestPriority);
            }

            // updateAbility is looked up by the Ability class, so the new instance replaces the
            // current ability.
            Method updateAbilityMethod = pokemon.getClass().getMethod("updateAbility",
                    Class.forName("com.cobblemon.mod.common.api.abilities.Ability"));
            updateAbilityMethod.invoke(pokemon, newAbility);

            String abilityName = (String) getNameMethod.invoke(randomAbilityTemplate);

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to randomize ability: {}", e.getMessage(), e);
        }
    }

    /**
     * Looks up a stored ability name in lower case and installs a new instance of it; any failure,
     * including an unknown name, is logged and leaves the ability as it was.
     */
    private void applySpecificAbility(Pokemon pokemon, String abilityName) {
        try {
            Class<?> abilitiesClass = Class.forName("com.cobblemon.mod.common.api.abilities.Abilities");
            Field instanceField = abilitiesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);

            Method getOrExceptionMethod = instance.getClass().getMethod("getOrException", String.class);
            Object abilityTemplate = getOrExceptionMethod.invoke(instance, abilityName.toLowerCase());

            Object newAbility = null;
            // This uses the same two-step create fallback as applyRandomAbility.
            try {
                Method createMethod = abilityTemplate.getClass().getMethod("create");
                newAbility = createMethod.invoke(abilityTemplate);
            } catch (NoSuchMethodException e) {
                Class<?> priorityClass = Class.forName("com.cobblemon.mod.common.api.Priority");
                Object lowestPriority = priorityClass.getField("LOWEST").get(null);
                Method createMethod = abilityTemplate.getClass().getMethod("create", boolean.class, priorityClass);
                newAbility = createMethod.invoke(abilityTemplate, false, lowestPriority);
            }

            Method updateAbilityMethod = pokemon.getClass().getMethod("updateAbility",
                    Class.forName("com.cobblemon.mod.common.api.abilities.Ability"));
            updateAbilityMethod.invoke(pokemon, newAbility);

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to apply specific ability: {}", e.getMessage(), e);
        }
    }

    /**
     * Builds and applies a custom learnset, then empties the moveset and refills it from the end
     * of moveNames, keeping as many entries as the Pokémon's level allows.
     */
    private void applySpecificMoves(Pokemon pokemon, List<String> moveNames, PlayerRandomizerData data) {
        try {
            Random random = new Random();

            // The custom learnset is generated and applied before the moveset is rebuilt, and its
            // random source is not seeded.
            CustomLearnset customLearnset = RandomizerEventHandler.generateCustomLearnset(pokemon, random);
            RandomizerEventHandler.applyCustomLearnset(pokemon, customLearnset);

            MoveSet moveSet = pokemon.getMoveSet();
            // Clearing first means only the moves added below remain.
            moveSet.clear();

            int level = pokemon.getLevel();

            int moveCount;
            // Level brackets give 1 move below level 5, 2 below level 10, 3 below level 15 and 4
            // from level 15 on, so a level 5 starter gets 2.
            if (level < 5) moveCount = 1;
            else if (level < 10) moveCount = 2;
            else if (level < 15) moveCount = 3;
            else moveCount = 4;

            moveCount = Math.min(moveCount, moveNames.size());

            // Only the last moveCount names are used. With four names and moveCount 2, startIndex
            // is 2, so entries 2 and 3 are added; with one name, the count drops to 1 and entry 0
            // is used.
            int startIndex = Math.max(0, moveNames.size() - moveCount);
            for (int i = startIndex; i < moveNames.size(); i++) {
                String moveName = moveNames.get(i);
                try {
                    Class<?> movesClass = Class.forName("com.cobblemon.mod.common.api.moves.Moves");
                    Field instanceField = movesClass.getDeclaredField("INSTANCE");
                    Object instance = instanceField.get(null);

                    Method getByNameMethod = instance.getClass().getMethod("getByName", String.class);
                    Object moveTemplate = getByNameMethod.invoke(instance, moveName.toLowerCase());

                    // Names the registry does not know are skipped, which leaves fewer moves.
                    if (moveTemplate != null) {
                        Method createMethod = moveTemplate.getClass().getMethod("create");
                        Object moveInstance = createMethod.invoke(moveTemplate);

                        Method addMethod = moveSet.getClass().getMethod("add",
                                Class.forName("com.cobblemon.mod.common.api.moves.Move"));
                        addMethod.invoke(moveSet, moveInstance);
                    }
                } catch (Exception e) {
                    // A failed move is logged and the loop continues with the next name.
                    CobblemonRandomizer.LOGGER.warn("Failed to add move {}: {}", moveName, e.getMessage());
                }
            }

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to apply specific moves: {}", e.getMessage(), e);
        }
    }

    /**
     * Maps every move in the species' learnset to a random registry move, stores that mapping
     * under a per-Pokémon key and saves it, then rebuilds the moveset from the mapped level-up
     * moves.
     */
    private void applyRandomMoves(Pokemon pokemon, PlayerRandomizerData data) {
        try {
            // The key is the lower-cased species name, an underscore and the UUID, so each
            // individual Pokémon gets its own mapping.
            String pokemonKey = pokemon.getSpecies().getName().toLowerCase() + "_" +
                    pokemon.getUuid().toString();

            Class<?> movesClass = Class.forName("com.cobblemon.mod.common.api.moves.Moves");
            Field instanceField = movesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);

            Method allMethod = instance.getClass().getMethod("all");
            Collection<?> allMoveTemplates = (Collection<?>) allMethod.invoke(instance);

            if (allMoveTemplates == null || allMoveTemplates.isEmpty()) return;

            // getName is resolved on the first template's class and reused for all templates.
            Method getNameMethod = allMoveTemplates.iterator().next().getClass().getMethod("getName");

            List<Object> moveList = new ArrayList<>();
            for (Object moveTemplate : allMoveTemplates) {
                String name = (String) getNameMethod.invoke(moveTemplate);
                // Names containing "." or "_" are excluded; if that removes everything, the full
                // registry is used.
                if (!name.contains(".") && !name.contains("_")) {
                    moveList.add(moveTemplate);
                }
            }

            if (moveList.isEmpty()) {
                moveList = new ArrayList<>(allMoveTemplates);
            }

            Random random = new Random();
            RandomizedLearnset randomizedLearnset = new RandomizedLearnset();

            FormData form = pokemon.getForm();
            Learnset learnset = form.getMoves();

            // Level-up, egg, TM and tutor moves are merged into one lower-cased set, so a move
            // found in several sources is mapped once.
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
                int attempts = 0;
                // Up to 100 draws are tried to find a replacement not already used by another
                // original move.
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

                // If all 100 draws hit used names, one more random draw is accepted even if it
                // repeats.
                if (!randomizedLearnset.getMoveMapping().containsKey(originalMove)) {
                    Object randomMoveTemplate = moveList.get(random.nextInt(moveList.size()));
                    String randomMoveName = (String) getNameMethod.invoke(randomMoveTemplate);
                    randomizedLearnset.setMoveMapping(originalMove, randomMoveName);
                }
            }

            // The mapping is saved before the moveset changes, so it persists even if a later step
            // throws.
            data.getLearnsetMapping().put(pokemonKey, randomizedLearnset);
            RandomizerDataManager.savePlayerData(data.getPlayerUUID());

            MoveSet moveSet = pokemon.getMoveSet();

            List<Move> currentMoves = moveSet.getMoves();
            // The new moveset keeps as many moves as were present before, counting non-null slots,
            // with a floor of 1.
            int moveCount = 0;
            for (Move move : currentMoves) {
                if (move != null) moveCount++;
            }

            if (moveCount == 0) moveCount = 1;

            moveSet.clear();

            // Only level-up moves learnable at or below the current level are mapped into
            // candidates.
            Set<MoveTemplate> levelUpMovesUpTo = learnset.getLevelUpMovesUpTo(pokemon.getLevel());

            List<String> movesToAdd = new ArrayList<>();
            for (MoveTemplate move : levelUpMovesUpTo) {
                String randomMoveName = randomizedLearnset.getRandomizedMove(move.getName());
                if (!movesToAdd.contains(randomMoveName.toLowerCase())) {
                    movesToAdd.add(randomMoveName);
                }
            }

            // The newest candidates are kept: with five candidates and moveCount 4, entries 1 to 4
            // are added.
            int startIndex = Math.max(0, movesToAdd.size() - moveCount);
            for (int i = startIndex; i < movesToAdd.size(); i++) {
                String moveName = movesToAdd.get(i);
                Object moveTemplate = instance.getClass().getMethod("getByName", String.class)
                        .invoke(instance, moveName.toLowerCase());
                // Mapped names that the registry cannot resolve are skipped.
                if (moveTemplate != null) {
                    Method createMethod = moveTemplate.getClass().getMethod("create");
                    Object moveInstance = createMethod.invoke(moveTemplate);

                    Method addMethod = moveSet.getClass().getMethod("add",
                            Class.forName("com.cobblemon.mod.common.api.moves.Move"));
                    addMethod.invoke(moveSet, moveInstance);
                }
            }

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to randomize starter moves: {}", e.getMessage(), e);
        }
    }
}
