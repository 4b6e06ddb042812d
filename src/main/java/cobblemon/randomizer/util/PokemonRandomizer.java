/*
 * Static helpers that load Cobblemon's species registry once and build random picks from it.
 * getSpeciesByGeneration filters the cached list by national dex range, adds regional forms from
 * other generations, or returns only Hisuian species, and getRandomStarters and getRandomEvolution
 * narrow that pool further. They use the classification helpers: legendary labels with a
 * dex-number fallback, evolution stage, and base stat total. Type, ability and move draws use only
 * the Random the caller passes in, and the ability and move lookups fall back to fixed names on
 * failure. createPokemon builds a healed Pokemon with up to four level-up moves.
 */
package cobblemon.randomizer.util;

import cobblemon.randomizer.CobblemonRandomizer;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

public class PokemonRandomizer {
    /**
     * Inclusive national dex bounds, indexed by generation minus one, so generation 3 reads row 2
     * and keeps dex 252 through 386.
     */
    private static final int[][] GEN_RANGES = {
            {1, 151},    // Gen 1: Kanto
            {152, 251},  // Gen 2: Johto
            {252, 386},  // Gen 3: Hoenn
            {387, 493},  // Gen 4: Sinnoh
            {494, 649},  // Gen 5: Unova
            {650, 721},  // Gen 6: Kalos
            {722, 809},  // Gen 7: Alola
            {810, 905},  // Gen 8: Galar
            {906, 1025}  // Gen 9: Paldea
    };

    /**
     * The eighteen lowercase type ids that getRandomType draws from with equal odds.
     */
    public static final String[] ALL_TYPES = {
            "normal", "fire", "water", "electric", "grass", "ice",
            "fighting", "poison", "ground", "flying", "psychic", "bug",
            "rock", "ghost", "dragon", "dark", "steel", "fairy"
    };

    /**
     * Filled on the first getAllSpecies call and never cleared, so the species set stays fixed
     * from then on.
     */
    private static List<Species> cachedAllSpecies = null;

    /**
     * Every call after the first returns the same list instance. If the registry read fails, an
     * empty list is cached, and later calls return it without retrying.
     */
    public static List<Species> getAllSpecies() {
        if (cachedAllSpecies == null) {
            try {
                cachedAllSpecies = new ArrayList<>();
                Collection<Species> species = PokemonSpecies.INSTANCE.getSpecies();
                for (Species s : species) {
                    cachedAllSpecies.add(s);
                }
            } catch (Exception e) {
                CobblemonRandomizer.LOGGER.error("Failed to get species list: {}", e.getMessage());
                cachedAllSpecies = new ArrayList<>();
            }
        }
        return cachedAllSpecies;
    }

    public static List<Species> getSpeciesByGeneration(int generation) {
        List<Species> all = getAllSpecies();

        // -1 is a special value meaning Hisuian forms only, and it bypasses the dex ranges
        // entirely. A species is added at most once, at its first matching form.
        if (generation == -1) {
            // Return ONLY species with Hisuian forms - check multiple property types
            List<Species> hisuianForms = new ArrayList<>();

            for (Species species : all) {
                boolean foundHisuian = false;

                // Check all forms for this species
                List<FormData> forms = species.getForms();
                // Each form is checked by name, then labels, then aspects, and the first hit
                // breaks out of the form loop.
                for (FormData form : forms) {
                    // Check form name
                    String formName = form.getName().toLowerCase();
                    if (formName.contains("hisui")) {
                        CobblemonRandomizer.LOGGER.debug("Found Hisuian form: {} - {}", species.getName(), form.getName());
                        hisuianForms.add(species);
                        foundHisuian = true;
                        break;
                    }

                    // Check labels
                    Set<String> formLabels = form.getLabels();
                    if (formLabels != null) {
                        for (String label : formLabels) {
                            String labelLower = label.toLowerCase();
                            if (labelLower.contains("hisuian") || labelLower.equals("hisuian_form")) {
                                CobblemonRandomizer.LOGGER.debug("Found Hisuian by form label: {} - {} (label: {})",
                                        species.getName(), form.getName(), label);
                                hisuianForms.add(species);
                                foundHisuian = true;
                                break;
                            }
                        }
                        // This break is needed as well as the inner one, or the same species could
                        // be added again from its aspects or a later form.
                        if (foundHisuian) break;
                    }

                    // Check aspects
                    List<String> aspects = form.getAspects();
                    if (aspects != null) {
                        for (String aspect : aspects) {
                            String aspectLower = aspect.toLowerCase();
                            if (aspectLower.contains("hisui")) {
                                CobblemonRandomizer.LOGGER.debug("Found Hisuian by aspect: {} - {} (aspect: {})",
                                        species.getName(), form.getName(), aspect);
                                hisuianForms.add(species);
                                foundHisuian = true;
                                break;
                            }
                        }
                        if (foundHisuian) break;
                    }
                }
            }

            CobblemonRandomizer.LOGGER.warn("Found {} Hisuian forms total", hisuianForms.size());
            return hisuianForms;
        }

        // Zero, other negatives and anything past the table, such as 10, fall back to the whole
        // species list without filtering.
        if (generation <= 0 || generation > GEN_RANGES.length) {
            return all;
        }

        int minDex = GEN_RANGES[generation - 1][0];
        int maxDex = GEN_RANGES[generation - 1][1];

        List<Species> generationSpecies = all.stream()
                .filter(s -> {
                    int dex = s.getNationalPokedexNumber();
                    return dex >= minDex && dex <= maxDex;
                })
                .collect(Collectors.toList());

        // Only these generations pull in regional variants. For generations 1 to 6 the plain
        // dex-range list is returned.
        String region = switch (generation) {
            case 7 -> "alola";
            case 8 -> "galar";
            case 9 -> "paldea";
            default -> null;
        };

        if (region == null) {
            return generationSpecies;
        }

        // The LinkedHashSet keeps the generation's own species first and in order, then appends
        // species from any generation that have a matching regional form, without duplicates. For
        // example, generation 7 yields dex 722 to 809 followed by older species that have an
        // Alolan form.
        LinkedHashSet<Species> speciesWithRegionalForms = new LinkedHashSet<>(generationSpecies);

        for (Species species : all) {
            Set<String> aspects = getRegionalStarterAspects(species, region);
            if (!aspects.isEmpty()) {
                speciesWithRegionalForms.add(species);
            }
        }

        return new ArrayList<>(speciesWithRegionalForms);
    }

    /**
     * Filtering happens before shuffling, so count applies to survivors only. Asking for 3 when 2
     * pass returns 2, and an empty pool returns an empty list rather than null.
     */
    public static List<Species> getRandomStarters(int generation, int count, boolean noLegendaries, boolean basicOnly, Random random) {
        List<Species> candidates = getSpeciesByGeneration(generation);

        // Filter based on criteria
        candidates = candidates.stream()
                .filter(s -> {
                    if (noLegendaries && isLegendaryOrMythical(s)) return false;
                    if (basicOnly && !isBasicPokemon(s)) return false;
                    return true;
                })
                .collect(Collectors.toList());

        if (candidates.isEmpty()) {
            CobblemonRandomizer.LOGGER.warn("No valid starter candidates found!");
            return new ArrayList<>();
        }

        // Shuffle and pick starters
        List<Species> shuffled = new ArrayList<>(candidates);
        Collections.shuffle(shuffled, random);

        // The list is shuffled first, so taking the leading entries gives distinct species with no
        // repeats.
        return shuffled.stream().limit(count).collect(Collectors.toList());
    }

    /**
     * Labels are lowercased and matched as substrings, so any label containing one of these words
     * counts. If no label matches, or reading labels throws, the dex-number table decides instead.
     */
    public static boolean isLegendaryOrMythical(Species species) {
        try {
            // Check the labels from both the species and its standard form
            HashSet<String> speciesLabels = species.getLabels();
            Set<String> formLabels = species.getStandardForm().getLabels();

            // Combine both label sets
            Set<String> allLabels = new HashSet<>();
            if (speciesLabels != null) {
                for (String label : speciesLabels) {
                    allLabels.add(label.toLowerCase());
                }
            }
            if (formLabels != null) {
                for (String label : formLabels) {
                    allLabels.add(label.toLowerCase());
                }
            }

            // Check for legendary/mythical labels
            for (String label : allLabels) {
                // Substring matching means a label like sub_legendary also returns true.
                if (label.contains("legendary") ||
                        label.contains("mythical") ||
                        label.contains("ultra_beast") ||
                        label.contains("paradox") ||
                        label.contains("restricted")) {
                    return true;
                }
            }

            // Fallback: Check for known restricted Pokemon by dex number range
            int dex = species.getNationalPokedexNumber();
            return isKnownRestricted(dex);

        } catch (Exception e) {
            // Use the dex number fallback
            int dex = species.getNationalPokedexNumber();
            return isKnownRestricted(dex);
        }
    }

    // Helper method for known restricted Pokemon
    private static boolean isKnownRestricted(int dex) {
        // Kanto
        if (dex >= 144 && dex <= 146) return true;
        // A hard-coded dex table used when labels give no answer. Any number outside these ranges
        // is treated as unrestricted.
        if (dex >= 150 && dex <= 151) return true;

        // Johto
        if (dex >= 243 && dex <= 245) return true;
        if (dex >= 249 && dex <= 251) return true;

        // Hoenn
        if (dex >= 377 && dex <= 386) return true;

        // Sinnoh
        if (dex >= 480 && dex <= 493) return true;

        // Unova
        if (dex >= 638 && dex <= 649) return true;

        // Kalos
        if (dex >= 716 && dex <= 721) return true;

        // Alola
        if (dex >= 785 && dex <= 800) return true;
        if (dex >= 793 && dex <= 799) return true;
        if (dex >= 803 && dex <= 806) return true;

        // Alola individual entries
        if (dex == 801) return true;
        if (dex == 802) return true;
        if (dex == 807) return true;
        if (dex == 808) return true;
        if (dex == 809) return true;

        // Galar
        if (dex >= 888 && dex <= 890) return true;
        if (dex >= 891 && dex <= 898) return true;
        if (dex == 893) return true;

        // Paldea
        if (dex >= 1001 && dex <= 1010) return true;
        if (dex >= 1014 && dex <= 1017) return true;
        if (dex >= 1020 && dex <= 1025) return true;

        // Paradox Pokemon range (984-995)
        if (dex >= 984 && dex <= 995) return true;

        // Everything not caught by a range above, including dex 0 and negatives, ends up here.
        return false;
    }

    /**
     * A species counts as fully evolved when it has no listed evolutions. Errors also count as
     * fully evolved, so a lookup failure never excludes a species from that side.
     */
    public static boolean isFullyEvolved(Species species) {
        try {
            Set<Evolution> evolutions = species.getEvolutions();
            return evolutions == null || evolutions.isEmpty();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * A species is basic when it has no pre-evolution. A lookup error also returns true, so
     * basicOnly filtering keeps species it cannot inspect.
     */
    public static boolean isBasicPokemon(Species species) {
        try {
            PreEvolution preEvolution = species.getPreEvolution();
            return preEvolution == null;
        } catch (Exception e) {
            return true;
        }
    }

    public static String getRandomType(Random random) {
        return ALL_TYPES[random.nextInt(ALL_TYPES.length)];
    }

    /**
     * typeCount 1 forces one type, 2 forces two distinct types, and 0 lets chance decide. With
     * keepOneOriginal and a non-empty originalTypes, one original type is kept and any second type
     * is drawn fresh, so a typeCount of 0 can only give two types when the species already had
     * two.
     */
    public static String[] getRandomTypes(Random random, boolean keepOneOriginal, String[] originalTypes, int typeCount) {
        if (keepOneOriginal && originalTypes != null && originalTypes.length > 0) {
            String kept = originalTypes[random.nextInt(originalTypes.length)];

            // With typeCount 0 this is a coin flip, but it is only honoured when the original had
            // two types; a mono-type species with typeCount 0 always stays mono-type.
            boolean addSecondaryType = typeCount == 2 ||
                    (typeCount == 0 && random.nextBoolean() && originalTypes.length > 1);

            if (addSecondaryType) {
                String newType;
                // The retry loop ends because eighteen types exist, so a draw different from the
                // kept one is always possible.
                do {
                    newType = getRandomType(random);
                } while (newType.equals(kept));
                return new String[]{kept, newType};
            } else {
                return new String[]{kept};
            }
        }

        String type1 = getRandomType(random);
        boolean dualType;

        if (typeCount == 1) {
            dualType = false;
        } else if (typeCount == 2) {
            dualType = true;
        } else {
            // When typeCount is not 1 or 2, about 60 percent of draws come out dual-typed.
            dualType = random.nextFloat() < 0.6f;
        }

        if (dualType) {
            String type2;
            do {
                type2 = getRandomType(random);
            } while (type2.equals(type1));
            return new String[]{type1, type2};
        }

        return new String[]{type1};
    }

    /**
     * Shorthand for typeCount 0, where chance decides between one and two types.
     */
    public static String[] getRandomTypes(Random random, boolean keepOneOriginal, String[] originalTypes) {
        return getRandomTypes(random, keepOneOriginal, originalTypes, 0);
    }

    /**
     * Filters narrow the whole species pool in turn, first to the same stage and then to stats
     * within 100, before the current species is removed by name. If nothing survives, the input
     * species is returned unchanged, so callers never get null here.
     */
    public static Species getRandomEvolution(Species currentSpecies, boolean sameStage,
                                             boolean similarBST, Random random) {
        List<Species> candidates = getAllSpecies();

        if (sameStage) {
            int currentStage = getEvolutionStage(currentSpecies);
            candidates = candidates.stream()
                    .filter(s -> getEvolutionStage(s) == currentStage)
                    .collect(Collectors.toList());
        }

        if (similarBST) {
            int currentBST = getBaseStatTotal(currentSpecies);
            // The tolerance is inclusive on both sides, so a current total of 318 accepts
            // candidates from 218 to 418.
            int tolerance = 100;

            candidates = candidates.stream()
                    .filter(s -> {
                        int bst = getBaseStatTotal(s);
                        return Math.abs(bst - currentBST) <= tolerance;
                    })
                    .collect(Collectors.toList());
        }

        candidates = candidates.stream()
                .filter(s -> !s.getName().equals(currentSpecies.getName()))
                .collect(Collectors.toList());

        if (candidates.isEmpty()) {
            return currentSpecies;
        }

        return candidates.get(random.nextInt(candidates.size()));
    }

    /**
     * Counts pre-evolution steps: 0 for a basic species, 1 for one step, and 2 for two or more,
     * since deeper chains are not walked. Errors report 0.
     */
    public static int getEvolutionStage(Species species) {
        try {
            PreEvolution preEvolution = species.getPreEvolution();
            if (preEvolution == null) {
                return 0;
            }

            PreEvolution evolvesFrom = preEvolution.getSpecies().getPreEvolution();

            if (evolvesFrom == null) {
                return 1;
            }

            return 2;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sums every base stat value. For example, 45+49+49+65+65+45 gives 318. Any error returns 300
     * so the BST filter still has a number to compare.
     */
    public static int getBaseStatTotal(Species species) {
        try {
            var stats = species.getBaseStats();
            int total = 0;
            for (var stat : stats.values()) {
                total += stat;
            }
            return total;
        } catch (Exception e) {
            return 300;
        }
    }

    public static Pokemon createPokemon(Species species, int level) {
        return createPokemon(species, level, Collections.emptySet());
    }

    /**
     * Species is set first because forced aspects, level and the learnset all depend on it. Any
     * failure outside the move block is logged and turns the result into null, so callers must
     * null-check.
     */
    public static Pokemon createPokemon(Species species, int level, Set<String> forcedAspects) {
        try {
            Pokemon pokemon = new Pokemon();
            pokemon.setSpecies(species);

            if (forcedAspects != null && !forcedAspects.isEmpty()) {
                pokemon.setForcedAspects(new HashSet<>(forcedAspects));
            }

            pokemon.setLevel(level);

            // Initialize default moves based on level curve
            try {
                var moveSet = pokemon.getMoveSet();
                // Starting from an empty move set means only the moves picked below end up on the
                // Pokemon.
                moveSet.clear();

                var form = pokemon.getForm();
                var learnset = form.getMoves();
                var levelUpMoves = learnset.getLevelUpMovesUpTo(level);

                // Add the last 4 moves learned up to this level (or whatever is available)
                List<MoveTemplate> moveList = new ArrayList<>(levelUpMoves);
                // This keeps the four most recently learned moves. With 7 moves available,
                // startIdx is 3 and indices 3 to 6 are added; with 2 moves, startIdx is 0 and both
                // are added.
                int startIdx = Math.max(0, moveList.size() - 4);

                // The size check also caps the set at four. Null templates are skipped, which can
                // leave fewer than four moves.
                for (int i = startIdx; i < moveList.size() && moveSet.getMoves().size() < 4; i++) {
                    MoveTemplate moveTemplate = moveList.get(i);
                    if (moveTemplate != null) {
                        moveSet.add(moveTemplate.create());
                    }
                }

                // If we still don't have moves, try to add any level-up moves up to level 100
                if (moveSet.getMoves().isEmpty()) {
                    // This fallback covers species whose first level-up move comes after the
                    // requested level. It takes the earliest moves up to level 100, up to four.
                    var allMoves = learnset.getLevelUpMovesUpTo(100);
                    for (MoveTemplate moveTemplate : allMoves) {
                        if (moveTemplate != null && moveSet.getMoves().size() < 4) {
                            moveSet.add(moveTemplate.create());
                        }
                    }
                }

                CobblemonRandomizer.LOGGER.debug("Initialized {} moves for {} at level {}",
                        moveSet.getMoves().size(), species.getName(), level);

            } catch (Exception moveEx) {
                CobblemonRandomizer.LOGGER.warn("Could not initialize moves for {}: {}",
                        species.getName(), moveEx.getMessage());

                // Try alternative approach using pokemon's initializeMoveset method
                try {
                    // The reflective fallback runs only when the learnset path throws. Only a
                    // missing one-argument method leads to the no-argument try, while other
                    // reflection errors here reach the outer catch and make the whole call return
                    // null.
                    var initMethod = pokemon.getClass().getMethod("initializeMoveset", boolean.class);
                    initMethod.invoke(pokemon, true);
                } catch (NoSuchMethodException e) {
                    // Try without parameters
                    try {
                        var initMethod = pokemon.getClass().getMethod("initializeMoveset");
                        initMethod.invoke(pokemon);
                    } catch (Exception e2) {
                        CobblemonRandomizer.LOGGER.warn("Could not call initializeMoveset: {}", e2.getMessage());
                    }
                }
            }

            // Healing comes after level and moves are set, so the returned Pokemon starts at full
            // health for its final state.
            pokemon.heal();
            return pokemon;

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to create Pokemon: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Returns a fresh copy of the matching form's aspects, or an empty set when there is no
     * matching form or region. getSpeciesByGeneration treats a non-empty result as the species
     * having that regional form.
     */
    public static Set<String> getRegionalStarterAspects(Species species, String category) {
        FormData form = getRegionalStarterForm(species, category);
        if (form == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(form.getAspects());
    }

    /**
     * Returns the first form, in the species' own order, that has the region's exact label
     * (ignoring case) or an aspect containing the region name. Labels and aspects are checked
     * within each form before moving on to the next.
     */
    public static FormData getRegionalStarterForm(Species species, String category) {
        String region = normalizeRegion(category);
        if (species == null || region == null) {
            return null;
        }

        String regionalLabel = switch (region) {
            case "alola" -> "alolan_form";
            case "galar" -> "galarian_form";
            case "paldea" -> "paldean_form";
            case "hisui" -> "hisuian_form";
            // An empty label never equals a real label here, so matching for that case rests on
            // aspects alone.
            default -> "";
        };

        for (FormData form : species.getForms()) {
            if (form.getLabels() != null) {
                for (String label : form.getLabels()) {
                    if (regionalLabel.equalsIgnoreCase(label)) {
                        return form;
                    }
                }
            }

            for (String aspect : form.getAspects()) {
                if (aspect.toLowerCase(Locale.ROOT).contains(region)) {
                    return form;
                }
            }
        }

        return null;
    }

    /**
     * Maps any text containing a region name to its short key, checked in this order, so a string
     * with both alola and galar gives alola. Unrecognised or null input gives null, which makes
     * getRegionalStarterForm return null.
     */
    private static String normalizeRegion(String category) {
        if (category == null) return null;
        String key = category.toLowerCase(Locale.ROOT);

        if (key.contains("alola")) return "alola";
        if (key.contains("galar")) return "galar";
        if (key.contains("paldea")) return "paldea";
        if (key.contains("hisui") || key.contains("hisuian")) return "hisui";
        return null;
    }

    public static String getRandomAbilityName(Random random) {
        try {
            // The ability registry is reached by reflection, and any failure along the way ends in
            // the outer catch, which returns overgrow.
            Class<?> abilitiesClass = Class.forName("com.cobblemon.mod.common.api.abilities.Abilities");
            Field instanceField = abilitiesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);

            Method allMethod = instance.getClass().getMethod("all");
            Collection<Object> allAbilities = (Collection<Object>) allMethod.invoke(instance);

            if (allAbilities == null || allAbilities.isEmpty()) {
                return "overgrow";
            }

            // The getName method is taken from the first ability's class and reused for all of
            // them. An ability it cannot be invoked on throws inside the loop and is just skipped.
            Method getNameMethod = allAbilities.iterator().next().getClass().getMethod("getName");

            List<Object> validAbilities = new ArrayList<>();
            for (Object ability : allAbilities) {
                try {
                    String abilityName = (String) getNameMethod.invoke(ability);
                    // Null, empty and DUMMY names (in any letter case) are dropped, so they can
                    // never be picked.
                    if (abilityName != null && !abilityName.equalsIgnoreCase("DUMMY") && !abilityName.isEmpty()) {
                        validAbilities.add(ability);
                    }
                } catch (Exception e) {
                    continue;
                }
            }

            if (validAbilities.isEmpty()) {
                return "overgrow";
            }

            // Every remaining ability has the same chance of being picked.
            Object randomAbility = validAbilities.get(random.nextInt(validAbilities.size()));
            return (String) getNameMethod.invoke(randomAbility);

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to get random ability: {}", e.getMessage());
            return "overgrow";
        }
    }

    /**
     * Returns up to count distinct move names in shuffled order. Each fallback path returns the
     * same four fixed names whatever count is, and that list has a fixed size, so callers cannot
     * add to or remove from it.
     */
    public static List<String> getRandomMoves(Random random, int count) {
        try {
            Class<?> movesClass = Class.forName("com.cobblemon.mod.common.api.moves.Moves");
            Field instanceField = movesClass.getDeclaredField("INSTANCE");
            Object instance = instanceField.get(null);

            Method allMethod = instance.getClass().getMethod("all");
            Collection<Object> allMoves = (Collection<Object>) allMethod.invoke(instance);

            if (allMoves == null || allMoves.isEmpty()) {
                return Arrays.asList("tackle", "growl", "scratch", "leer");
            }

            // As with abilities, the name getter comes from the first move's class, and moves it
            // cannot read are skipped.
            Method getNameMethod = allMoves.iterator().next().getClass().getMethod("getName");

            List<String> moveNames = new ArrayList<>();
            for (Object move : allMoves) {
                try {
                    String moveName = (String) getNameMethod.invoke(move);
                    if (moveName != null && !moveName.isEmpty()) {
                        moveNames.add(moveName);
                    }
                } catch (Exception e) {
                    continue;
                }
            }

            if (moveNames.isEmpty()) {
                return Arrays.asList("tackle", "growl", "scratch", "leer");
            }

            Collections.shuffle(moveNames, random);
            // Asking for more than the number of moves simply returns all of them, shuffled.
            return moveNames.stream().limit(count).collect(Collectors.toList());

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to get random moves: {}", e.getMessage());
            return Arrays.asList("tackle", "growl", "scratch", "leer");
        }
    }
}
