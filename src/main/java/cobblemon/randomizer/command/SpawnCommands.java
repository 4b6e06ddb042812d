/*
 * Registers four operator-only commands that create Pokemon with chosen or random species, level,
 * ability, types, held item and learnset, plus one that rerolls an existing party slot.
 * givepokemonr adds the Pokemon to the caller's party, and pokespawnr and pokespawnatr place it as
 * an entity in the world. Each command tree funnels into one handler (givePokemon,
 * spawnPokemonInWorld or randomizePartySlot), and those handlers share resolveTypes, applyAbility
 * and applyHeldItem. Custom types are recorded in the player's randomizer data under a key of
 * species name, underscore and Pokemon UUID, and the player's data is then synced to their client.
 * When no player ran the command, the types go into the Pokemon's persistent data and the event
 * handler's wild-type table instead. Much of the Cobblemon access goes through reflection, so
 * lookup failures surface as caught exceptions, log lines and failure messages rather than
 * crashes.
 */
package cobblemon.randomizer.command;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.RandomizerEventHandler;
import cobblemon.randomizer.data.CustomLearnset;
import cobblemon.randomizer.data.PlayerRandomizerData;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.util.PokemonRandomizer;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Commands for spawning Pokemon with player-specific randomized attributes.
 * Also includes randomization of party slots to change species, types, or abilities.
 */
public class SpawnCommands {

    /**
     * Completion hints for the first type argument. Any word is accepted, and resolveTypes checks
     * it against PokemonRandomizer.ALL_TYPES or treats "random" as a uniform draw.
     */
    private static final List<String> TYPE_SUGGESTIONS = Arrays.asList(
        "random", "normal", "fire", "water", "electric", "grass", "ice",
        "fighting", "poison", "ground", "flying", "psychic", "bug",
        "rock", "ghost", "dragon", "dark", "steel", "fairy"
    );

    /**
     * Same list with "none" added. In resolveTypes, "none" makes the second slot empty and yields
     * a single-typed result.
     */
    private static final List<String> TYPE2_SUGGESTIONS = Arrays.asList(
        "random", "none", "normal", "fire", "water", "electric", "grass", "ice",
        "fighting", "poison", "ground", "flying", "psychic", "bug",
        "rock", "ghost", "dragon", "dark", "steel", "fairy"
    );

    /**
     * Only "custom" has an effect: givePokemon compares the argument case-insensitively against
     * it, so "default" or any other word keeps the normal learnset.
     */
    private static final List<String> CUSTOM_SUGGESTIONS = Arrays.asList(
        "custom", "default"
    );

    /**
     * Rebuilds the list from PokemonRandomizer.getAllSpecies on every completion request. Names
     * are lowercased to match the case-insensitive lookups in the handlers. The "random" keyword
     * that the spawn commands accept is not offered here.
     */
    private static final SuggestionProvider<CommandSourceStack> SPECIES_SUGGESTIONS = (context, builder) -> {
        List<String> speciesNames = PokemonRandomizer.getAllSpecies().stream()
                .map(Species::getName)
                .map(String::toLowerCase)
                .toList();
        return SharedSuggestionProvider.suggest(speciesNames, builder);
    };

    /**
     * Wraps the static list; SharedSuggestionProvider.suggest keeps only the entries that match
     * what the user has typed so far.
     */
    private static final SuggestionProvider<CommandSourceStack> TYPE_SUGGESTION_PROVIDER = (context, builder) -> {
        return SharedSuggestionProvider.suggest(TYPE_SUGGESTIONS, builder);
    };

    private static final SuggestionProvider<CommandSourceStack> TYPE2_SUGGESTION_PROVIDER = (context, builder) -> {
        return SharedSuggestionProvider.suggest(TYPE2_SUGGESTIONS, builder);
    };

    private static final SuggestionProvider<CommandSourceStack> CUSTOM_SUGGESTION_PROVIDER = (context, builder) -> {
        return SharedSuggestionProvider.suggest(CUSTOM_SUGGESTIONS, builder);
    };

    /**
     * Reads Cobblemon's ability registry reflectively through its static INSTANCE field and its
     * all() method, and offers each ability name in lowercase after "random". Any reflection
     * failure, such as a missing class, field or method, falls back to suggesting only "random".
     */
    private static final SuggestionProvider<CommandSourceStack> ABILITY_SUGGESTIONS = (context, builder) -> {
        try {
            Class<?> abilitiesClass = Class.forName("com.cobblemon.mod.common.api.abilities.Abilities");
            Field instanceField = abilitiesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);

            Method allMethod = instance.getClass().getMethod("all");
            @SuppressWarnings("unchecked")
            List<Object> allAbilities = (List<Object>) allMethod.invoke(instance);

            List<String> abilityNames = new ArrayList<>();
            abilityNames.add("random");

            for (Object ability : allAbilities) {
                // getName is looked up on each element's runtime class, so entries of different
                // classes still resolve. A null name would throw here and send the whole provider
                // to the fallback.
                Method getNameMethod = ability.getClass().getMethod("getName");
                String name = (String) getNameMethod.invoke(ability);
                abilityNames.add(name.toLowerCase());
            }

            return SharedSuggestionProvider.suggest(abilityNames, builder);
        } catch (Exception e) {
            return SharedSuggestionProvider.suggest(List.of("random"), builder);
        }
    };

    /**
     * Suggests the bare path of every registered item in the cobblemon and mega_showdown
     * namespaces, plus "random" and "none". Paths are offered without a namespace because
     * applyHeldItem tries those namespaces itself when resolving a plain name. This list is much
     * broader than the filtered pool that applyHeldItem draws from for "random".
     */
    private static final SuggestionProvider<CommandSourceStack> HELD_ITEM_SUGGESTIONS = (context, builder) -> {
        List<String> itemNames = new ArrayList<>();
        itemNames.add("random");
        itemNames.add("none");

        DefaultedRegistry<Item> registry = BuiltInRegistries.ITEM;
        registry.forEach(item -> {
            ResourceLocation id = registry.getKey(item);
            if (id != null) {
                String namespace = id.getNamespace();
                if (namespace.equals("cobblemon") || namespace.equals("mega_showdown")) {
                    itemNames.add(id.getPath());
                }
            }
        });

        return SharedSuggestionProvider.suggest(itemNames, builder);
    };

    /**
     * Offers the three keywords that randomizePartySlot searches for. The argument is a greedy
     * string, so several keywords can be typed together even though each suggestion is a single
     * word.
     */
    private static final SuggestionProvider<CommandSourceStack> RANDOMIZE_OPTIONS_SUGGESTIONS = (context, builder) -> {
        return SharedSuggestionProvider.suggest(
            Arrays.asList("species", "ability", "types"), builder
        );
    };

    /**
     * Registers all four commands on the dispatcher, and each one requires permission level 2. The
     * three helpers register pokespawnr, pokespawnatr and randomize, while givepokemonr is built
     * inline below.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        registerPokespawnr(dispatcher);
        registerPokespawnatr(dispatcher);
        registerRandomizeSlot(dispatcher);

        // Each argument node has its own executes, so the command can stop after any argument; the
        // remaining values become null or false, and level defaults to 5. The command's argument
        // order is species, level, ability, type1, type2, custom, but givePokemon takes type1,
        // type2, then ability, so the lambdas reorder them. Example: "givepokemonr eevee 20 random
        // fire" calls givePokemon(ctx, 20, "fire", null, "random", false).
        dispatcher.register(Commands.literal("givepokemonr")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("species", StringArgumentType.word())
                .suggests(SPECIES_SUGGESTIONS)
                .executes(ctx -> givePokemon(ctx, 5, null, null, null, false))
                .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                    .executes(ctx -> givePokemon(ctx,
                        IntegerArgumentType.getInteger(ctx, "level"), null, null, null, false))
                    .then(Commands.argument("ability", StringArgumentType.word())
                        .suggests(ABILITY_SUGGESTIONS)
                        .executes(ctx -> givePokemon(ctx,
                            IntegerArgumentType.getInteger(ctx, "level"), null,
                                null, StringArgumentType.getString(ctx, "ability"), false))
                        .then(Commands.argument("type1", StringArgumentType.word())
                            .suggests(TYPE_SUGGESTION_PROVIDER)
                            .executes(ctx -> givePokemon(ctx,
                                IntegerArgumentType.getInteger(ctx, "level"),
                                StringArgumentType.getString(ctx, "type1"), null,
                                StringArgumentType.getString(ctx, "ability"), false))
                            .then(Commands.argument("type2", StringArgumentType.word())
                                .suggests(TYPE2_SUGGESTION_PROVIDER)
                                .executes(ctx -> givePokemon(ctx,
                                    IntegerArgumentType.getInteger(ctx, "level"),
                                    StringArgumentType.getString(ctx, "type1"),
                                    StringArgumentType.getString(ctx, "type2"),
                                    StringArgumentType.getString(ctx, "ability"), false))
                                .then(Commands.argument("custom", StringArgumentType.word())
                                    .suggests(CUSTOM_SUGGESTION_PROVIDER)
                                    .executes(ctx -> givePokemon(ctx,
                                        IntegerArgumentType.getInteger(ctx, "level"),
                                        StringArgumentType.getString(ctx, "type1"),
                                        StringArgumentType.getString(ctx, "type2"),
                                        StringArgumentType.getString(ctx, "ability"),
                                        StringArgumentType.getString(ctx, "custom").equalsIgnoreCase("custom"))))))))));
    }

    /**
     * Handles givepokemonr: it finds the species, builds the Pokemon, records any custom types,
     * applies the ability and optional custom learnset, and adds the Pokemon to the caller's
     * party. Only a player can run it, because both the type mapping and the party belong to the
     * caller. It returns 1 on success and 0 on any handled failure, and Brigadier reports that
     * number as the command result.
     */
    private static int givePokemon(CommandContext<CommandSourceStack> ctx, int level,
                                     String type1Arg, String type2Arg, String abilityName, boolean useCustomLearnset) {
        try {
            String speciesName = StringArgumentType.getString(ctx, "species");

            CommandSourceStack source = ctx.getSource();
            if (!(source.getEntity() instanceof ServerPlayer player)) {
                source.sendFailure(Component.translatable("message.cobblemon_randomizer.spawn.must_be_player"));
                return 0;
            }

            // Find the species
            Species species = null;
            // Linear, case-insensitive scan. The first match wins, so two species with the same
            // name resolve to whichever comes first in getAllSpecies.
            for (Species s : PokemonRandomizer.getAllSpecies()) {
                if (s.getName().equalsIgnoreCase(speciesName)) {
                    species = s;
                    break;
                }
            }

            if (species == null) {
                source.sendFailure(Component.translatable("message.cobblemon_randomizer.spawn.unknown_species", speciesName));
                return 0;
            }

            // Create the Pokemon
            Pokemon pokemon = PokemonRandomizer.createPokemon(species, level);
            if (pokemon == null) {
                source.sendFailure(Component.translatable("message.cobblemon_randomizer.spawn.create_failed"));
                return 0;
            }

            // Resolve types
            String[] customTypes = resolveTypes(type1Arg, type2Arg, pokemon);

            // Types are recorded before the party add because the mapping key needs the UUID of
            // this exact Pokemon instance. A null array means no usable type1 was given, and no
            // mapping is written.
            if (customTypes != null && customTypes.length > 0) {
                PlayerRandomizerData data = RandomizerDataManager.getPlayerData(player.getUUID());
                // The key is the species display name, an underscore, and the Pokemon's UUID.
                // spawnPokemonInWorld and randomizePartySlot build the same format, so any change
                // to it must be made in all three places.
                String uniqueKey = species.getName() + "_" + pokemon.getUuid().toString();
                data.getTypeMapping().put(uniqueKey, customTypes);
                // The player's data is written immediately after each mapping change rather than
                // batched.
                RandomizerDataManager.savePlayerData(player.getUUID());
            }

            // Apply ability
            if (abilityName != null && !abilityName.isEmpty() && !applyAbility(pokemon, abilityName)) {
                abilityName = null;
            }

            // Apply custom learnset if requested
            if (useCustomLearnset) {
                // A fresh, unseeded Random is created per call, so repeated commands produce
                // independent learnsets.
                Random random = new Random();
                // The same learnset object is generated, applied to the Pokemon, and then used to
                // choose the starting moves. setInitialMovesFromCustomLearnset must therefore run
                // after generation, with the level the Pokemon was created at.
                CustomLearnset customLearnset = RandomizerEventHandler.generateCustomLearnset(pokemon, random);
                RandomizerEventHandler.applyCustomLearnset(pokemon, customLearnset);
                setInitialMovesFromCustomLearnset(pokemon, level, customLearnset);
            }

            try {
                // Party storage is reached by reflection, with getParty(ServerPlayer) and
                // add(Pokemon) looked up on the runtime classes. Any exception in this block is
                // reported with the add_failed message instead of the generic error.
                Object storage = Cobblemon.INSTANCE.getStorage();
                Method getPartyMethod = storage.getClass().getMethod("getParty", ServerPlayer.class);
                Object party = getPartyMethod.invoke(storage, player);
                Method addMethod = party.getClass().getMethod("add", Pokemon.class);
                addMethod.invoke(party, pokemon);

                // Trigger move update after adding to party, deferred by two server tasks
                player.getServer().execute(() -> {
                    player.getServer().execute(() -> {
                        try {
                            pokemon.getMoveSet().update();
                        } catch (Exception e) {
                            // Ignore
                        }
                    });
                });

                // Send sync packet
                CobblemonRandomizer.sendDataToClient(player);

                // Builds one green line and adds a gray suffix for each extra that took effect.
                // The ability suffix shows the name as typed, so a random pick appears as "random"
                // rather than as the chosen ability.
                MutableComponent message = Component.translatable("message.cobblemon_randomizer.spawn.gave",
                        species.getName(), level)
                        .withStyle(ChatFormatting.GREEN);

                if (abilityName != null && !abilityName.isEmpty()) {
                    message.append(Component.translatable("message.cobblemon_randomizer.spawn.ability", abilityName)
                            .withStyle(ChatFormatting.GRAY));
                }

                if (customTypes != null && customTypes.length > 0) {
                    message.append(Component.translatable("message.cobblemon_randomizer.spawn.types",
                            String.join("/", customTypes))
                            .withStyle(ChatFormatting.GRAY));
                }

                if (useCustomLearnset) {
                    message.append(Component.translatable("message.cobblemon_randomizer.spawn.custom_learnset")
                            .withStyle(ChatFormatting.GRAY));
                }

                // Passing true to sendSuccess also broadcasts the feedback to other operators, not
                // only to the caller.
                source.sendSuccess(() -> message, true);
                return 1;

            } catch (Exception e) {
                source.sendFailure(Component.translatable("message.cobblemon_randomizer.spawn.add_failed", e.getMessage()));
                return 0;
            }

        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.translatable("message.cobblemon_randomizer.spawn.error", e.getMessage()));
            CobblemonRandomizer.LOGGER.error("Error in spawn command", e);
            return 0;
        }
    }

    /**
     * Turns the type1 and type2 arguments into an array of one or two type names, or into null
     * when nothing usable results. For example, ("fire","none") gives ["fire"], and
     * ("random","random") draws two types and rerolls the second while it equals the first.
     * ("foo","water") gives null: the unrecognised type1 leaves resolvedType1 null, so the second
     * type is never returned.
     */
    private static String[] resolveTypes(String type1Arg, String type2Arg, Pokemon pokemon) {
        if (type1Arg == null && type2Arg == null) {
            return null;
        }

        Random random = new Random();
        String resolvedType1 = null;
        String resolvedType2 = null;

        if (type1Arg != null) {
            if (type1Arg.equalsIgnoreCase("random")) {
                // "random" draws uniformly from ALL_TYPES and returns the entry exactly as the
                // array stores it, whereas explicit names are lowercased.
                resolvedType1 = PokemonRandomizer.ALL_TYPES[random.nextInt(PokemonRandomizer.ALL_TYPES.length)];
            } else if (isValidType(type1Arg)) {
                resolvedType1 = type1Arg.toLowerCase();
            }
        }

        // A type2 word that is not recognised matches none of the branches and leaves
        // resolvedType2 null, so it behaves the same as "none".
        if (type2Arg != null) {
            if (type2Arg.equalsIgnoreCase("none")) {
                resolvedType2 = null;
            } else if (type2Arg.equalsIgnoreCase("random")) {
                // The second type is drawn up to 20 times while it equals type1. If type1 is null,
                // equals(null) is false and a single draw is kept. If all 20 draws match, a
                // duplicate pair such as ["fire","fire"] is returned.
                int attempts = 0;
                do {
                    resolvedType2 = PokemonRandomizer.ALL_TYPES[random.nextInt(PokemonRandomizer.ALL_TYPES.length)];
                    attempts++;
                } while (resolvedType2.equals(resolvedType1) && attempts < 20);
            } else if (isValidType(type2Arg)) {
                resolvedType2 = type2Arg.toLowerCase();
            }
        }

        if (resolvedType1 != null && resolvedType2 != null) {
            return new String[]{resolvedType1, resolvedType2};
        } else if (resolvedType1 != null) {
            return new String[]{resolvedType1};
        }

        return null;
    }

    /**
     * Case-insensitive membership test against PokemonRandomizer.ALL_TYPES; if that array is
     * empty, every name is invalid.
     */
    private static boolean isValidType(String type) {
        for (String t : PokemonRandomizer.ALL_TYPES) {
            if (t.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the Pokemon's ability with the named one, or with a uniformly random ability other
     * than DUMMY when the name is "random". All of it goes through reflection on Cobblemon's
     * ability registry. It returns true once updateAbility has been invoked, and false if the
     * ability is not found or any reflective step throws. Errors are logged and never rethrown, so
     * callers carry on with the ability unchanged.
     */
    private static boolean applyAbility(Pokemon pokemon, String abilityName) {
        try {
            Class<?> abilitiesClass = Class.forName("com.cobblemon.mod.common.api.abilities.Abilities");
            Field instanceField = abilitiesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);

            Object abilityTemplate = null;

            if (abilityName.equalsIgnoreCase("random")) {
                Method allMethod = instance.getClass().getMethod("all");
                @SuppressWarnings("unchecked")
                List<Object> allAbilities = (List<Object>) allMethod.invoke(instance);

                // Filter out DUMMY ability
                Field dummyField = abilitiesClass.getDeclaredField("DUMMY");
                dummyField.setAccessible(true);
                Object dummyAbility = dummyField.get(instance);

                allAbilities = allAbilities.stream()
                        .filter(a -> !a.equals(dummyAbility))
                        .collect(Collectors.toList());

                if (!allAbilities.isEmpty()) {
                    abilityTemplate = allAbilities.get(new Random().nextInt(allAbilities.size()));
                }
            } else {
                // get(String) receives the lowercased name, and a null result is handled just
                // below as "not found".
                Method getMethod = instance.getClass().getMethod("get", String.class);
                abilityTemplate = getMethod.invoke(instance, abilityName.toLowerCase());
            }

            if (abilityTemplate == null) {
                CobblemonRandomizer.LOGGER.warn("Could not find ability: {}", abilityName);
                return false;
            }

            // Two creation signatures are supported: a no-argument create and, only when that
            // method does not exist, create(boolean, Priority) called with false and
            // Priority.LOWEST. An exception thrown by the first create itself is not a
            // NoSuchMethodException, so it goes to the outer catch instead of the fallback.
            Object newAbility = null;
            try {
                Method createMethod = abilityTemplate.getClass().getMethod("create");
                newAbility = createMethod.invoke(abilityTemplate);
            } catch (NoSuchMethodException e) {
                Class<?> priorityClass = Class.forName("com.cobblemon.mod.common.api.Priority");
                Object lowestPriority = priorityClass.getField("LOWEST").get(null);

                Method createMethod = abilityTemplate.getClass().getMethod(
                    "create", boolean.class, priorityClass);
                newAbility = createMethod.invoke(abilityTemplate, false, lowestPriority);
            }

            // The method is looked up by its declared parameter type, Ability, loaded by name. The
            // runtime class of newAbility would not match the declared signature.
            Method updateAbilityMethod = pokemon.getClass().getMethod(
                    "updateAbility",
                    Class.forName("com.cobblemon.mod.common.api.abilities.Ability"));
            updateAbilityMethod.invoke(pokemon, newAbility);

            Method getNameMethod = abilityTemplate.getClass().getMethod("getName");
            String name = (String) getNameMethod.invoke(abilityTemplate);
            return true;

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to apply ability {}: {}", abilityName, e.getMessage());
            return false;
        }
    }

    /**
     * Clears the moveset and refills it with the last qualifying level-up moves, meaning those
     * learned at or below the given level. It keeps 1, 2, 3 or 4 moves for levels below 5, below
     * 10, below 15, and 15 or above. Example: at level 12, entries iterating as 1:tackle, 6:ember,
     * 9:bite, 11:roar, 20:flamethrower give four candidates, and the last three (ember, bite,
     * roar) are kept. The kept moves are the highest-level ones only if getLevelUpMoves iterates
     * in ascending level.
     */
    private static void setInitialMovesFromCustomLearnset(Pokemon pokemon, int level, CustomLearnset customLearnset) {
        try {
            MoveSet moveSet = pokemon.getMoveSet();
            // Clearing comes first, so if no listed move resolves, or an exception is thrown
            // partway through, the Pokemon ends up with fewer moves or none.
            moveSet.clear();

            Map<Integer, String> levelUpMoves = customLearnset.getLevelUpMoves();

            List<String> movesToLearn = new ArrayList<>();
            for (Map.Entry<Integer, String> entry : levelUpMoves.entrySet()) {
                // Map keys are levels, so each level contributes at most one move to the
                // candidates.
                if (entry.getKey() <= level) {
                    movesToLearn.add(entry.getValue());
                }
            }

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

            // Math.max keeps the start index at zero when fewer moves qualify than moveCount. For
            // example, two candidates at level 20 keeps both.
            int startIndex = Math.max(0, movesToLearn.size() - moveCount);
            List<String> initialMoves = movesToLearn.subList(startIndex, movesToLearn.size());

            for (String moveName : initialMoves) {
                // Move names are lowercased before the lookup. Unknown names are skipped without
                // notice, so the moveset can end up smaller than moveCount.
                MoveTemplate moveTemplate = Moves.getByName(moveName.toLowerCase());
                if (moveTemplate != null) {
                    moveSet.add(moveTemplate.create());
                }
            }

        } catch (Exception e) {
            // A failure here is only logged; givePokemon still adds the Pokemon to the party.
            CobblemonRandomizer.LOGGER.error("Failed to set initial moves: {}", e.getMessage());
        }
    }

    /**
     * pokespawnr spawns at the caller's position. Its arguments are species, level, ability,
     * type1, type2, helditem, no_ai, which already match spawnPokemonInWorld's parameter order.
     * The position is passed as null, so the handler searches for standing room. Level defaults to
     * 5, and the species word may be "random".
     */
    private static void registerPokespawnr(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pokespawnr")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("species", StringArgumentType.word())
                .suggests(SPECIES_SUGGESTIONS)
                .executes(ctx -> spawnPokemonInWorld(ctx, null, 5, null, null, null, null, false))
                .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                    .executes(ctx -> spawnPokemonInWorld(ctx, null,
                        IntegerArgumentType.getInteger(ctx, "level"), null, null, null, null, false))
                    .then(Commands.argument("ability", StringArgumentType.word())
                        .suggests(ABILITY_SUGGESTIONS)
                        .executes(ctx -> spawnPokemonInWorld(ctx, null,
                            IntegerArgumentType.getInteger(ctx, "level"),
                            StringArgumentType.getString(ctx, "ability"), null, null, null, false))
                        .then(Commands.argument("type1", StringArgumentType.word())
                            .suggests(TYPE_SUGGESTION_PROVIDER)
                            .executes(ctx -> spawnPokemonInWorld(ctx, null,
                                IntegerArgumentType.getInteger(ctx, "level"),
                                StringArgumentType.getString(ctx, "ability"),
                                StringArgumentType.getString(ctx, "type1"), null, null, false))
                            .then(Commands.argument("type2", StringArgumentType.word())
                                .suggests(TYPE2_SUGGESTION_PROVIDER)
                                .executes(ctx -> spawnPokemonInWorld(ctx, null,
                                    IntegerArgumentType.getInteger(ctx, "level"),
                                    StringArgumentType.getString(ctx, "ability"),
                                    StringArgumentType.getString(ctx, "type1"),
                                    StringArgumentType.getString(ctx, "type2"), null, false))
                                .then(Commands.argument("helditem", StringArgumentType.word())
                                    .suggests(HELD_ITEM_SUGGESTIONS)
                                    .executes(ctx -> spawnPokemonInWorld(ctx, null,
                                        IntegerArgumentType.getInteger(ctx, "level"),
                                        StringArgumentType.getString(ctx, "ability"),
                                        StringArgumentType.getString(ctx, "type1"),
                                        StringArgumentType.getString(ctx, "type2"),
                                        StringArgumentType.getString(ctx, "helditem"), false))
                                    .then(Commands.argument("no_ai", BoolArgumentType.bool())
                                        .executes(ctx -> spawnPokemonInWorld(ctx, null,
                                            IntegerArgumentType.getInteger(ctx, "level"),
                                            StringArgumentType.getString(ctx, "ability"),
                                            StringArgumentType.getString(ctx, "type1"),
                                            StringArgumentType.getString(ctx, "type2"),
                                            StringArgumentType.getString(ctx, "helditem"),
                                            BoolArgumentType.getBool(ctx, "no_ai")))))))))));
    }

    /**
     * Same tree as pokespawnr, preceded by a position argument. Vec3Argument resolves it relative
     * to the source, including tilde and caret notation, and it is used unchanged, which skips the
     * ground search.
     */
    private static void registerPokespawnatr(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pokespawnatr")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("pos", Vec3Argument.vec3())
                .then(Commands.argument("species", StringArgumentType.word())
                    .suggests(SPECIES_SUGGESTIONS)
                    .executes(ctx -> spawnPokemonInWorld(ctx,
                        Vec3Argument.getVec3(ctx, "pos"), 5, null, null, null, null, false))
                    .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> spawnPokemonInWorld(ctx,
                            Vec3Argument.getVec3(ctx, "pos"),
                            IntegerArgumentType.getInteger(ctx, "level"), null, null, null, null, false))
                        .then(Commands.argument("ability", StringArgumentType.word())
                            .suggests(ABILITY_SUGGESTIONS)
                            .executes(ctx -> spawnPokemonInWorld(ctx,
                                Vec3Argument.getVec3(ctx, "pos"),
                                IntegerArgumentType.getInteger(ctx, "level"),
                                StringArgumentType.getString(ctx, "ability"), null, null, null, false))
                            .then(Commands.argument("type1", StringArgumentType.word())
                                .suggests(TYPE_SUGGESTION_PROVIDER)
                                .executes(ctx -> spawnPokemonInWorld(ctx,
                                    Vec3Argument.getVec3(ctx, "pos"),
                                    IntegerArgumentType.getInteger(ctx, "level"),
                                    StringArgumentType.getString(ctx, "ability"),
                                    StringArgumentType.getString(ctx, "type1"), null, null, false))
                                .then(Commands.argument("type2", StringArgumentType.word())
                                    .suggests(TYPE2_SUGGESTION_PROVIDER)
                                    .executes(ctx -> spawnPokemonInWorld(ctx,
                                        Vec3Argument.getVec3(ctx, "pos"),
                                        IntegerArgumentType.getInteger(ctx, "level"),
                                        StringArgumentType.getString(ctx, "ability"),
                                        StringArgumentType.getString(ctx, "type1"),
                                        StringArgumentType.getString(ctx, "type2"), null, false))
                                    .then(Commands.argument("helditem", StringArgumentType.word())
                                        .suggests(HELD_ITEM_SUGGESTIONS)
                                        .executes(ctx -> spawnPokemonInWorld(ctx,
                                            Vec3Argument.getVec3(ctx, "pos"),
                                            IntegerArgumentType.getInteger(ctx, "level"),
                                            StringArgumentType.getString(ctx, "ability"),
                                            StringArgumentType.getString(ctx, "type1"),
                                            StringArgumentType.getString(ctx, "type2"),
                                            StringArgumentType.getString(ctx, "helditem"), false))
                                        .then(Commands.argument("no_ai", BoolArgumentType.bool())
                                            .executes(ctx -> spawnPokemonInWorld(ctx,
                                                Vec3Argument.getVec3(ctx, "pos"),
                                                IntegerArgumentType.getInteger(ctx, "level"),
                                                StringArgumentType.getString(ctx, "ability"),
                                                StringArgumentType.getString(ctx, "type1"),
                                                StringArgumentType.getString(ctx, "type2"),
                                                StringArgumentType.getString(ctx, "helditem"),
                                                BoolArgumentType.getBool(ctx, "no_ai"))))))))))));
    }

    /**
     * Command: /randomize <slot> [options] - randomize a Pokemon in party slot 1-6
     */
    private static void registerRandomizeSlot(CommandDispatcher<CommandSourceStack> dispatcher) {
        // options is a greedy string, so everything after the slot forms one argument. Brigadier
        // rejects slots outside 1 to 6 before the handler runs.
        dispatcher.register(Commands.literal("randomize")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                .executes(ctx -> randomizePartySlot(ctx, IntegerArgumentType.getInteger(ctx, "slot"), ""))
                .then(Commands.argument("options", StringArgumentType.greedyString())
                    .suggests(RANDOMIZE_OPTIONS_SUGGESTIONS)
                    .executes(ctx -> randomizePartySlot(ctx,
                        IntegerArgumentType.getInteger(ctx, "slot"),
                        StringArgumentType.getString(ctx, "options"))))));
    }

    /**
     * Overload without a held item and with AI left on; it delegates to the full version.
     */
    private static int spawnPokemonInWorld(CommandContext<CommandSourceStack> ctx, Vec3 specifiedPos, int level,
                                            String abilityName, String type1Arg, String type2Arg) {
        return spawnPokemonInWorld(ctx, specifiedPos, level, abilityName, type1Arg, type2Arg, null, false);
    }

    /**
     * Handles both spawn commands. It picks a position, resolves or randomly draws a species,
     * builds a PokemonEntity from a Cobblemon properties string, and finalizes it as a command
     * spawn. It then applies types, ability, held item and the no-AI flag before adding the entity
     * to the world. Unlike givePokemon, it also runs with no player source and stores types
     * differently in that case. It returns 1 only after addFreshEntity succeeds.
     */
    private static int spawnPokemonInWorld(CommandContext<CommandSourceStack> ctx, Vec3 specifiedPos, int level,
                                            String abilityName, String type1Arg, String type2Arg, String heldItemName, boolean disableAi) {
        try {
            String speciesName = StringArgumentType.getString(ctx, "species");

            CommandSourceStack source = ctx.getSource();
            ServerPlayer player = null;
            if (source.getEntity() instanceof ServerPlayer) {
                player = (ServerPlayer) source.getEntity();
            }

            Vec3 spawnPos;
            // Ground search when no position is given: it starts one block above the source's
            // floored Y, checks nine heights, and takes the first air block sitting on a solid
            // block. Example: a source at y=64.3 checks y=65 through 73, and if 65 is air with
            // stone at 64, spawnY is 65. If no height qualifies, spawnY stays at startY+1.
            if (specifiedPos == null) {
                Vec3 sourcePos = source.getPosition();
                ServerLevel world = source.getLevel();

                int searchX = (int) Math.floor(sourcePos.x);
                int searchZ = (int) Math.floor(sourcePos.z);
                int startY = (int) Math.floor(sourcePos.y);
                int spawnY = startY + 1;

                for (int y = startY + 1; y < startY + 10; y++) {
                    BlockPos blockPos = new BlockPos(searchX, y, searchZ);
                    BlockPos blockBelow = new BlockPos(searchX, y - 1, searchZ);
                    BlockState blockState = world.getBlockState(blockPos);
                    BlockState blockBelowState = world.getBlockState(blockBelow);

                    if (blockState.isAir() && !blockBelowState.isAir() && blockBelowState.isSolid()) {
                        spawnY = y;
                        break;
                    }
                }

                // Only the height is snapped; X and Z keep the source's fractional coordinates.
                spawnPos = new Vec3(sourcePos.x, spawnY, sourcePos.z);
            } else {
                spawnPos = specifiedPos;
            }

            Species species;
            if (!speciesName.equalsIgnoreCase("random")) {
                species = null;
                for (Species s : PokemonRandomizer.getAllSpecies()) {
                    if (s.getName().equalsIgnoreCase(speciesName)) {
                        species = s;
                        break;
                    }
                }

                if (species == null) {
                    source.sendFailure(Component.translatable("message.cobblemon_randomizer.spawn.unknown_species", speciesName));
                    return 0;
                }
            } else {
                // "random" draws uniformly from getAllSpecies. An empty list would make nextInt
                // throw, and that exception lands in the outer catch.
                List<Species> allSpecies = PokemonRandomizer.getAllSpecies();
                species = allSpecies.get(new Random().nextInt(allSpecies.size()));
            }

            // The properties string is the species' showdown id followed by " level=N", parsed
            // with space and "=" as separators. Ability, types and item are applied afterwards on
            // the created Pokemon, not through this string.
            StringBuilder propertiesStr = new StringBuilder(species.showdownId());
            propertiesStr.append(" level=").append(level);

            PokemonProperties properties = PokemonProperties.Companion.parse(propertiesStr.toString(), " ", "=");
            ServerLevel world = source.getLevel();
            // createEntity only constructs the entity for this level. It is not in the world until
            // addFreshEntity below, so every change before that is made on an unspawned entity.
            PokemonEntity pokemonEntity = properties.createEntity(world);

            // Keeps the entity's current yaw and pitch and changes only its position.
            pokemonEntity.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, pokemonEntity.getYRot(), pokemonEntity.getXRot());

            // Set spawn direction
            try {
                Class<?> pokemonEntityClass = PokemonEntity.class;
                Class<?> companionClass = Class.forName("com.cobblemon.mod.common.entity.pokemon.PokemonEntity$Companion");

                Field companionField = pokemonEntityClass.getDeclaredField("Companion");
                Object companion = companionField.get(null);

                Method spawnDirectionMethod = companionClass.getMethod("getSPAWN_DIRECTION");
                Object spawnDirection = spawnDirectionMethod.invoke(companion);

                pokemonEntity.getEntityData().set(
                    (EntityDataAccessor<Float>) spawnDirection,
                    pokemonEntity.getRandom().nextFloat() * 360f);
            } catch (Exception e) {
                // Ignore
            }

            // finalizeSpawn runs the spawn initialisation with MobSpawnType.COMMAND and the local
            // difficulty at the spawn block. The null argument means there is no prior group data.
            BlockPos blockPos = new BlockPos((int) spawnPos.x, (int) spawnPos.y, (int) spawnPos.z);
            pokemonEntity.finalizeSpawn(world, world.getCurrentDifficultyAt(blockPos),
                    MobSpawnType.COMMAND, null);

            Pokemon pokemon = pokemonEntity.getPokemon();
            String[] customTypes = resolveTypes(type1Arg, type2Arg, pokemon);

            // With a player source, types go into that player's mapping under the same
            // species-and-UUID key that givePokemon uses. Without one, they go into the Pokemon's
            // persistent data as randomizer_type1, plus randomizer_type2 for a pair, and into
            // RandomizerEventHandler's wild-type table keyed by UUID.
            if (customTypes != null && customTypes.length > 0 && player != null) {
                PlayerRandomizerData data = RandomizerDataManager.getPlayerData(player.getUUID());
                String uniqueKey = species.getName() + "_" + pokemon.getUuid().toString();
                data.getTypeMapping().put(uniqueKey, customTypes);
                RandomizerDataManager.savePlayerData(player.getUUID());
            } else if (customTypes != null && customTypes.length > 0 && player == null) {
                CompoundTag persistentData = pokemon.getPersistentData();
                persistentData.putString("randomizer_type1", customTypes[0]);
                if (customTypes.length > 1) {
                    persistentData.putString("randomizer_type2", customTypes[1]);
                }
                RandomizerEventHandler.setWildPokemonTypes(pokemon.getUuid(), customTypes);
            }

            // The boolean result of applyAbility is not checked here, so an unknown ability only
            // logs a warning and the spawn continues.
            if (abilityName != null && !abilityName.isEmpty()) {
                applyAbility(pokemon, abilityName);
            }

            // An empty name or "none" skips the item. Everything else, including "random", goes to
            // applyHeldItem, which logs rather than fails when an item is not found.
            if (heldItemName != null && !heldItemName.isEmpty() && !heldItemName.equalsIgnoreCase("none")) {
                applyHeldItem(pokemon, heldItemName, source);
            }

            if (disableAi) {
                pokemonEntity.setNoAi(true);
            }

            // addFreshEntity returns false when the level does not accept the entity, and that
            // case is reported as a failure with return value 0.
            if (!world.addFreshEntity(pokemonEntity)) {
                source.sendFailure(Component.translatable("message.cobblemon_randomizer.spawn.entity_failed"));
                return 0;
            }

            // Only player sources receive a sync; for other sources the types live on the Pokemon
            // and in the event handler.
            if (player != null) {
                CobblemonRandomizer.sendDataToClient(player);
            }

            return 1;

        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.translatable("message.cobblemon_randomizer.spawn.error_spawning", e.getMessage()));
            CobblemonRandomizer.LOGGER.error("Error in pokespawnr command", e);
            return 0;
        }
    }

    /**
     * Randomize a Pokemon in a party slot based on the specified options.
     */
    private static int randomizePartySlot(CommandContext<CommandSourceStack> ctx, int slot, String options) {
        // Options are matched as substrings of the lowercased text, so "species types",
        // "types,species" and "subspecies" all turn on the same switches. With no keyword, the
        // command only reports the slot's current species and ability. The steps run species, then
        // types, then ability, so types and ability land on the replacement Pokemon when the
        // species changes.
        try {
            CommandSourceStack source = ctx.getSource();
            if (!(source.getEntity() instanceof ServerPlayer player)) {
                source.sendFailure(Component.translatable("message.cobblemon_randomizer.command.players_only"));
                return 0;
            }

            // Get party using reflection
            Object storage = Cobblemon.INSTANCE.getStorage();
            Method getPartyMethod = storage.getClass().getMethod("getParty", ServerPlayer.class);
            Object party = getPartyMethod.invoke(storage, player);

            Method getMethod = party.getClass().getMethod("get", int.class);
            // Command slots are 1-based and party indexes are 0-based, so slot 3 reads index 2. An
            // empty slot returns null and is reported as a failure.
            Pokemon pokemon = (Pokemon) getMethod.invoke(party, slot - 1);
            if (pokemon == null) {
                source.sendFailure(Component.translatable("message.cobblemon_randomizer.randomize.empty_slot", slot));
                return 0;
            }

            String optionsLower = options.toLowerCase();
            boolean randomizeSpecies = optionsLower.contains("species");
            boolean randomizeAbility = optionsLower.contains("ability");
            boolean randomizeTypes = optionsLower.contains("types");

            if (!randomizeSpecies && !randomizeAbility && !randomizeTypes) {
                String currentSpecies = pokemon.getSpecies().getName();
                String currentAbility = pokemon.getAbility().getName();
                source.sendSuccess(() -> Component.translatable(
                        "message.cobblemon_randomizer.randomize.current",
                        slot, currentSpecies, currentAbility)
                        .withStyle(ChatFormatting.YELLOW), false);
                return 1;
            }

            Random random = new Random();
            MutableComponent changes = Component.empty();
            boolean hasChanges = false;

            if (randomizeSpecies) {
                List<Species> allSpecies = PokemonRandomizer.getAllSpecies();
                // The new Pokemon is built from the species and the old level alone. Of the old
                // Pokemon's data, only the original trainer id and name are copied over here.
                Species newSpecies = allSpecies.get(random.nextInt(allSpecies.size()));
                int currentLevel = pokemon.getLevel();

                String originalTrainer = pokemon.getOriginalTrainer();
                String originalTrainerName = pokemon.getOriginalTrainerName();

                Pokemon newPokemon = PokemonRandomizer.createPokemon(newSpecies, currentLevel);

                // If createPokemon returns null, the species step is skipped without a message,
                // and the later steps apply to the original Pokemon.
                if (newPokemon != null) {
                    if (originalTrainer != null) {
                        newPokemon.setOriginalTrainer(originalTrainer);
                    }
                    if (originalTrainerName != null) {
                        newPokemon.setOriginalTrainerName(originalTrainerName);
                    }

                    // Remove old and put the new one in the same slot
                    Method removeMethod = party.getClass().getMethod("remove", Pokemon.class);
                    removeMethod.invoke(party, pokemon);
                    Method setMethod = party.getClass().getMethod("set", int.class, Pokemon.class);
                    setMethod.invoke(party, slot - 1, newPokemon);
                    pokemon = newPokemon;

                    changes.append(Component.translatable(
                            "message.cobblemon_randomizer.randomize.change.species", newSpecies.getName()));
                    hasChanges = true;
                }
            }

            if (randomizeTypes) {
                // This always produces a pair. type2 is redrawn up to 20 times while it equals
                // type1, and unlike resolveTypes there is no single-type outcome.
                String type1 = PokemonRandomizer.ALL_TYPES[random.nextInt(PokemonRandomizer.ALL_TYPES.length)];
                String type2 = PokemonRandomizer.ALL_TYPES[random.nextInt(PokemonRandomizer.ALL_TYPES.length)];
                int attempts = 0;
                while (type1.equals(type2) && attempts < 20) {
                    type2 = PokemonRandomizer.ALL_TYPES[random.nextInt(PokemonRandomizer.ALL_TYPES.length)];
                    attempts++;
                }

                String[] newTypes = {type1, type2};
                PlayerRandomizerData data = RandomizerDataManager.getPlayerData(player.getUUID());
                // The key uses the current species and UUID, so after a species change it points
                // at the replacement. Entries stored under the old Pokemon's key stay as they
                // were.
                String uniqueKey = pokemon.getSpecies().getName() + "_" + pokemon.getUuid().toString();
                data.getTypeMapping().put(uniqueKey, newTypes);
                RandomizerDataManager.savePlayerData(player.getUUID());

                // The comma goes in only when an earlier part was added, so the final text reads
                // like "species X, types A/B, ability Y" without a leading separator.
                if (hasChanges) changes.append(", ");
                changes.append(Component.translatable(
                        "message.cobblemon_randomizer.randomize.change.types", type1, type2));
                hasChanges = true;
            }

            // The ability draw excludes DUMMY and any name containing a dot or an underscore. The
            // chosen ability is created with the same two create signatures that applyAbility
            // supports.
            if (randomizeAbility) {
                Class<?> abilitiesClass = Class.forName("com.cobblemon.mod.common.api.abilities.Abilities");
                Field instanceField = abilitiesClass.getDeclaredField("INSTANCE");
                Object instance = instanceField.get(null);
                Method allMethod = instance.getClass().getMethod("all");
                @SuppressWarnings("unchecked")
                List<Object> allAbilities = (List<Object>) allMethod.invoke(instance);

                Field dummyField = abilitiesClass.getDeclaredField("DUMMY");
                dummyField.setAccessible(true);
                Object dummyAbility = dummyField.get(instance);

                // getName is looked up once, on the first element's class, and reused for every
                // element. This requires a non-empty registry list, and any element whose call
                // throws is filtered out.
                Method getNameMethod = allAbilities.get(0).getClass().getMethod("getName");
                allAbilities = allAbilities.stream()
                        .filter(a -> {
                            if (a.equals(dummyAbility)) return false;
                            try {
                                String name = (String) getNameMethod.invoke(a);
                                return !name.contains(".") && !name.contains("_");
                            } catch (Exception e) {
                                return false;
                            }
                        })
                        .collect(Collectors.toList());

                if (!allAbilities.isEmpty()) {
                    Object abilityTemplate = allAbilities.get(random.nextInt(allAbilities.size()));
                    Object newAbility;
                    try {
                        Method createMethod = abilityTemplate.getClass().getMethod("create");
                        newAbility = createMethod.invoke(abilityTemplate);
                    } catch (NoSuchMethodException e) {
                        Class<?> priorityClass = Class.forName("com.cobblemon.mod.common.api.Priority");
                        Object lowestPriority = priorityClass.getField("LOWEST").get(null);
                        Method createMethod = abilityTemplate.getClass().getMethod(
                            "create", boolean.class, priorityClass);
                        newAbility = createMethod.invoke(abilityTemplate, false, lowestPriority);
                    }

                    Method updateAbilityMethod = pokemon.getClass().getMethod(
                            "updateAbility",
                            Class.forName("com.cobblemon.mod.common.api.abilities.Ability"));
                    updateAbilityMethod.invoke(pokemon, newAbility);

                    String abilityName = (String) getNameMethod.invoke(abilityTemplate);
                    if (hasChanges) changes.append(", ");
                    changes.append(Component.translatable(
                            "message.cobblemon_randomizer.randomize.change.ability", abilityName));
                    hasChanges = true;
                }
            }

            // Send sync and update moves
            CobblemonRandomizer.sendDataToClient(player);
            pokemon.getMoveSet().update();

            // Variables need to be effectively final for lambda
            final String finalSpeciesName = pokemon.getSpecies().getName();
            source.sendSuccess(() -> Component.translatable(
                    "message.cobblemon_randomizer.randomize.success",
                    finalSpeciesName, slot, changes)
                    .withStyle(ChatFormatting.GREEN), true);

            return 1;

        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.translatable("message.cobblemon_randomizer.randomize.error", e.getMessage()));
            CobblemonRandomizer.LOGGER.error("Error in randomize command", e);
            return 0;
        }
    }


    /**
     * Gives the Pokemon a new one-item stack, either a random pick from a filtered registry list
     * or a named item. The stack is written straight into the Pokemon's heldItem field through
     * reflection. If the item is not found, or any step fails, the method only logs.
     */
    private static void applyHeldItem(Pokemon pokemon, String itemName, CommandSourceStack source) {
        try {
            DefaultedRegistry<Item> registry = BuiltInRegistries.ITEM;
            Item item = null;

            if (itemName.equalsIgnoreCase("random")) {
                // These exact-path exclusions are combined with the substring, prefix and suffix
                // rules below. An item is a candidate only if it passes every one of them.
                Set<String> excludedItems = Set.of(
                    "poke_ball", "great_ball", "ultra_ball", "master_ball", "premier_ball", "safari_ball",
                    "fast_ball", "level_ball", "lure_ball", "heavy_ball", "love_ball", "friend_ball",
                    "moon_ball", "sport_ball", "park_ball", "net_ball", "dive_ball", "nest_ball",
                    "repeat_ball", "timer_ball", "luxury_ball", "dusk_ball", "heal_ball", "quick_ball",
                    "cherish_ball", "dream_ball", "beast_ball", "strange_ball", "feather_ball", "wing_ball",
                    "jet_ball", "leaden_ball", "gigaton_ball", "origin_ball", "rare_candy", "exp_candy",
                    "medicinal_leek", "tm_material", "link_cable", "cracked_pot", "chipped_pot",
                    "sweet_apple", "tart_apple", "galarica_cuff", "galarica_wreath", "black_augurite",
                    "peat_block", "auspicious_armor", "malicious_armor", "masterpiece_teacup",
                    "unremarkable_teacup", "cornerstone_mask", "wellspring_mask", "hearthflame_mask",
                    "metal_alloy", "scroll_of_darkness", "potion", "super_potion", "hyper_potion",
                    "max_potion", "full_restore", "revive", "max_revive", "ether", "max_ether",
                    "elixir", "max_elixir", "antidote", "paralyze_heal", "awakening", "burn_heal",
                    "ice_heal", "full_heal", "fresh_water", "soda_pop", "lemonade", "moomoo_milk",
                    "energy_powder", "energy_root", "heal_powder", "revival_herb", "vivichoke",
                    "mulch", "surprise_mulch", "loamy_mulch", "coarse_mulch", "peat_mulch",
                    "rich_mulch", "sandy_mulch", "red_apricorn", "blue_apricorn", "yellow_apricorn",
                    "green_apricorn", "pink_apricorn", "white_apricorn", "black_apricorn", "exp_share",
                    "superb_remedy", "fine_remedy", "remedy", "hp_up", "protein", "iron", "calcium",
                    "zinc", "carbos", "pp_up", "pp_max", "adamant_mint", "bold_mint", "brave_mint",
                    "calm_mint", "careful_mint", "gentle_mint", "hasty_mint", "impish_mint", "jolly_mint",
                    "lax_mint", "lonely_mint", "mild_mint", "modest_mint", "naive_mint", "naughty_mint",
                    "quiet_mint", "rash_mint", "relaxed_mint", "sassy_mint", "serious_mint", "timid_mint",
                    "ability_capsule", "ability_patch", "bottle_cap", "gold_bottle_cap", "sacred_ash",
                    "pewter_crunchies", "rage_candy_bar", "lava_cookie", "old_gateau", "casteliacone",
                    "lumiose_galette", "shalour_sable", "big_malasada", "region_berry", "harvest_berry",
                    "poke_snack", "smoke_ball", "razor_claw", "razor_fang", "lagging_tail", "data_monitor",
                    "pc", "maxies_glasses", "archies_glasses", "likos_pendant", "prism_scale",
                    "relic_coin", "relic_coin_pouch", "relic_coin_sack"
                );

                // The candidate list is rebuilt by scanning the whole item registry on every call.
                // Several rules are broad substrings; for example, "ball" removes any path
                // containing those letters, and so do "unit" and "case".
                List<Item> usefulItems = new ArrayList<>();
                registry.forEach(registryItem -> {
                    ResourceLocation id = registry.getKey(registryItem);
                    if (id != null) {
                        String namespace = id.getNamespace();
                        String path = id.getPath();
                        if ((namespace.equals("cobblemon") || namespace.equals("mega_showdown"))
                            && !excludedItems.contains(path)
                            && !path.contains("fossil")
                            && !path.contains("_ore")
                            && !path.contains("_block")
                            && !path.contains("evolution_")
                            && !path.contains("_seed")
                            && !path.contains("_spice")
                            && !path.contains("campfire_pot")
                            && !path.endsWith("_pot")
                            && !path.contains("mochi")
                            && !path.contains("tumblestone")
                            && !path.contains("_shard")
                            && !path.contains("griseous_core")
                            && !path.contains("_wood")
                            && !path.contains("_stairs")
                            && !path.contains("_plaque")
                            && !path.contains("saccharine")
                            && !path.contains("_leaf")
                            && !path.endsWith("_rod")
                            && !path.contains("aprijuice")
                            && !path.contains("_sweet")
                            && !path.contains("roasted_")
                            && !path.contains("apricorn")
                            && !path.startsWith("x_")
                            && !path.contains("_feather")
                            && !path.startsWith("power_")
                            && !path.contains("_candy")
                            && !path.contains("_pouch")
                            && !path.contains("_ring")
                            && !path.contains("gracidea")
                            && !path.contains("unit")
                            && !path.contains("_plate")
                            && !path.contains("_memory")
                            && !path.contains("galarica")
                            && !path.contains("_drive")
                            && !path.contains("_crystal")
                            && !path.contains("_tiara")
                            && !path.contains("case")
                            && !path.contains("_bottle")
                            && !path.contains("_pendant")
                            && !path.endsWith("ium_z")
                            && !path.contains("hearty")
                            && !path.contains("pottery")
                            && !path.contains("_sherd")
                            && !path.contains("mega_")
                            && !path.contains("_stone")
                            && !path.contains("pokedex")
                            && !path.contains("zygarde")
                            && !path.contains("mulch")
                            && !path.contains("keystone")
                            && !path.contains("dynamax")
                            && !path.contains("_chest")
                            && !path.contains("archie")
                            && !path.contains("sandwich")
                            && !path.contains("ball")
                            && !path.contains("pasture")) {
                            usefulItems.add(registryItem);
                        }
                    }
                });

                // If every item is filtered out, item stays null and the warning below is logged.
                if (!usefulItems.isEmpty()) {
                    item = usefulItems.get(new Random().nextInt(usefulItems.size()));
                }
            } else {
                // A plain name is looked up as a cobblemon path, then mega_showdown, then
                // minecraft, and the first match wins. Only after all three miss is the text
                // parsed as a full namespace:path id.
                ResourceLocation cobblemonId = ResourceLocation.fromNamespaceAndPath("cobblemon", itemName);
                if (registry.containsKey(cobblemonId)) {
                    item = registry.get(cobblemonId);
                } else {
                    ResourceLocation megaShowdownId = ResourceLocation.fromNamespaceAndPath("mega_showdown", itemName);
                    if (registry.containsKey(megaShowdownId)) {
                        item = registry.get(megaShowdownId);
                    } else {
                        ResourceLocation minecraftId = ResourceLocation.fromNamespaceAndPath("minecraft", itemName);
                        if (registry.containsKey(minecraftId)) {
                            item = registry.get(minecraftId);
                        } else {
                            try {
                                ResourceLocation customId = ResourceLocation.parse(itemName);
                                if (registry.containsKey(customId)) {
                                    item = registry.get(customId);
                                }
                            } catch (Exception e) {
                                // Invalid format
                            }
                        }
                    }
                }
            }

            if (item == null) {
                CobblemonRandomizer.LOGGER.warn("Could not find item: {}", itemName);
                return;
            }

            ItemStack itemStack = new ItemStack(item, 1);

            try {
                // Writes the field directly, bypassing any setter. setAccessible is needed because
                // getDeclaredField also returns non-public fields. A missing field is logged with
                // a stack trace, and other reflection errors go to the outer catch.
                Field heldItemField = pokemon.getClass().getDeclaredField("heldItem");
                heldItemField.setAccessible(true);
                heldItemField.set(pokemon, itemStack);
            } catch (NoSuchFieldException e) {
                CobblemonRandomizer.LOGGER.error("Could not access heldItem field", e);
            }

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to apply held item {}: {}", itemName, e.getMessage());
        }
    }
}
