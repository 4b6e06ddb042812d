/*
 * Tests PokemonRandomizer against the species in PokemonSpecies, and the custom learnsets that
 * RandomizerEventHandler builds. The areas covered are generation lists, starter picks, the
 * legendary check, random types, and evolution stages. Results are reduced to sets of showdown ids
 * through ids, so list order and repeated species don't affect the checks. Random methods run with
 * seeded Random objects across many seeds, and each property must hold for every seed. made builds
 * single-label species outside the registry so the legendary rules can be tested at chosen dex
 * numbers.
 */
package cobblemon.randomizer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.randomizer.RandomizerEventHandler;
import cobblemon.randomizer.data.CustomLearnset;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class PokemonRandomizerTest {

    /**
     * These are inclusive national dex bounds, indexed by gen - 1; for example, generation 4
     * covers 387 to 493.
     */
    private static final int[][] DEX = {{1, 151}, {152, 251}, {252, 386}, {387, 493}, {494, 649},
            {650, 721}, {722, 809}, {810, 905}, {906, 1025}};
    /**
     * In generations 7 to 9, a species also counts if any of its forms carries this label,
     * whatever its dex number.
     */
    private static final Map<Integer, String> REGIONAL = Map.of(7, "alolan_form", 8, "galarian_form", 9, "paldean_form");
    private static final Set<String> ALL_TYPES = Set.of(PokemonRandomizer.ALL_TYPES);

    @Test
    void generationsHoldTheirDexRangeTheirRegionalFormsAndHisuiAndOtherwiseEverything() {
        List<Species> all = List.copyOf(PokemonSpecies.INSTANCE.getSpecies());
        for (int gen = 1; gen <= 9; gen++) {
            int min = DEX[gen - 1][0], max = DEX[gen - 1][1];
            String label = REGIONAL.get(gen);
            // The expected set is built independently of the code under test; for generations 1 to
            // 6 the label is null, so only the dex range counts.
            Set<String> expected = ids(all.stream().filter(s -> (s.getNationalPokedexNumber() >= min
                    && s.getNationalPokedexNumber() <= max) || hasFormLabel(s, label)).toList());
            assertEquals(expected, ids(PokemonRandomizer.getSpeciesByGeneration(gen)), "generation " + gen);
        }
        assertTrue(ids(PokemonRandomizer.getSpeciesByGeneration(7)).containsAll(Set.of("rattata", "meowth")));
        assertTrue(ids(PokemonRandomizer.getSpeciesByGeneration(8)).containsAll(Set.of("meowth", "zigzagoon")));
        assertTrue(ids(PokemonRandomizer.getSpeciesByGeneration(9)).contains("wooper"));
        // Generation -1 is a fixed list of exactly these seven species and not a dex range.
        assertEquals(Set.of("growlithe", "arcanine", "typhlosion", "samurott", "zorua", "zoroark", "decidueye"),
                ids(PokemonRandomizer.getSpeciesByGeneration(-1)));
        // Both 0 and 10 lie just outside 1 to 9, and both expect every species.
        assertEquals(ids(all), ids(PokemonRandomizer.getSpeciesByGeneration(0)));
        assertEquals(ids(all), ids(PokemonRandomizer.getSpeciesByGeneration(10)));
    }

    @Test
    void startersLeaveOutLegendariesAndEvolvedSpeciesAndAreAtMostCountDistinctFromTheGeneration() {
        // A count of 50 is larger than the pool, so the whole filtered pool comes back; with only
        // the first flag on, the two legendaries drop out and fifteen species remain.
        assertEquals(Set.of("bulbasaur", "ivysaur", "venusaur", "charmander", "charmeleon", "charizard", "squirtle",
                "wartortle", "blastoise", "rattata", "raticate", "meowth", "persian", "growlithe", "arcanine"),
                ids(PokemonRandomizer.getRandomStarters(1, 50, true, false, new Random(1))));
        // With only the second flag on, every evolved species drops out but mewtwo and mew stay,
        // which leaves eight.
        assertEquals(Set.of("bulbasaur", "charmander", "squirtle", "rattata", "meowth", "growlithe", "mewtwo", "mew"),
                ids(PokemonRandomizer.getRandomStarters(1, 50, false, true, new Random(1))));
        Set<String> basicNonLegendary = Set.of("bulbasaur", "charmander", "squirtle", "rattata", "meowth", "growlithe");
        Set<String> seen = new HashSet<>();
        // With both filters on, six candidates remain. Each of the 30 seeds must pick three
        // distinct ones from them, and across all seeds every candidate must come up at least
        // once.
        for (int seed = 0; seed < 30; seed++) {
            List<Species> picked = PokemonRandomizer.getRandomStarters(1, 3, true, true, new Random(seed));
            assertEquals(3, ids(picked).size(), "three distinct starters");
            assertTrue(basicNonLegendary.containsAll(ids(picked)), ids(picked).toString());
            seen.addAll(ids(picked));
        }
        assertEquals(basicNonLegendary, seen);
        // labels count whatever the dex number; unlabelled species are judged by the dex ranges
        assertTrue(PokemonRandomizer.isLegendaryOrMythical(made(1, "legendary")));
        assertTrue(PokemonRandomizer.isLegendaryOrMythical(made(1, "mythical")));
        // The label is neither legendary nor mythical, so only the dex number decides; 144 counts
        // and 143, one below it, does not, which pins the lower edge of a range.
        assertTrue(PokemonRandomizer.isLegendaryOrMythical(made(144, "gen1")));
        assertFalse(PokemonRandomizer.isLegendaryOrMythical(made(143, "gen1")));
        assertTrue(PokemonRandomizer.isLegendaryOrMythical(made(1007, "gen9")));
        // ordinary lines beside the legendary dex blocks: Dratini, Tyranitar, Frigibax, Gholdengo, Dipplin, Hydrapple
        for (int dex : new int[] {147, 248, 996, 1000, 1011, 1019}) {
            // Each of these must test false, so the legendary ranges must skip these numbers and
            // not cover whole blocks.
            assertFalse(PokemonRandomizer.isLegendaryOrMythical(made(dex, "ordinary")), "dex " + dex);
        }
    }

    @Test
    void randomTypesFollowTheCountAndKeepAnOriginalType() {
        String[] fireFlying = {"fire", "flying"};
        assertEquals(Set.of(1), sizes(types(false, null, 1)));
        assertEquals(Set.of(2), sizes(types(false, null, 2)));
        // A count of 0 leaves the length free, so across 200 seeds both lengths must occur.
        assertEquals(Set.of(1, 2), sizes(types(false, null, 0)));
        // With an empty original there is nothing to keep, yet the requested count of two still
        // holds.
        assertEquals(Set.of(2), sizes(types(true, new String[0], 2)));
        for (int count = 0; count <= 2; count++) {
            List<String[]> kept = types(true, fireFlying, count);
            assertEquals(count == 0 ? Set.of(1, 2) : Set.of(count), sizes(kept), "typeCount " + count);
            // With keep on, the first type is always one of the original types, whatever the
            // count.
            kept.forEach(t -> assertTrue(Set.of(fireFlying).contains(t[0]), t[0] + " is not an original type"));
        }
        List<String[]> single = types(true, new String[] {"water"}, 0);
        // With count 0 and a single original type, the result stays at one type, while without
        // keep count 0 gives both lengths.
        assertEquals(Set.of(1), sizes(single), "a single-typed original stays single-typed");
        single.forEach(t -> assertEquals("water", t[0]));
    }

    @Test
    void evolutionStagesAndSameStageReplacements() {
        Species bulbasaur = PokemonSpecies.getByName("bulbasaur");
        Species ivysaur = PokemonSpecies.getByName("ivysaur");
        Species venusaur = PokemonSpecies.getByName("venusaur");
        assertEquals(0, PokemonRandomizer.getEvolutionStage(bulbasaur));
        assertEquals(1, PokemonRandomizer.getEvolutionStage(ivysaur));
        assertEquals(2, PokemonRandomizer.getEvolutionStage(venusaur));
        for (Species species : List.of(bulbasaur, ivysaur, venusaur)) {
            int stage = PokemonRandomizer.getEvolutionStage(species);
            for (int seed = 0; seed < 200; seed++) {
                // Across 200 seeds, the replacement is never the species itself and always sits at
                // the same evolution stage.
                Species other = PokemonRandomizer.getRandomEvolution(species, true, false, new Random(seed));
                assertNotEquals(species.showdownId(), other.showdownId());
                assertEquals(stage, PokemonRandomizer.getEvolutionStage(other), other.showdownId());
            }
        }
    }

    @Test
    void customLearnsetHasTackleAMoveEveryFiveLevelsTenTmsFiveEggMovesAllRealAndDistinct() {
        var pokemon = PokemonRandomizer.createPokemon(PokemonSpecies.getByName("bulbasaur"), 5);
        // The expected keys are level 1 plus 5, 10, ..., 50, eleven levels in all.
        Set<Integer> levels = new HashSet<>(List.of(1));
        IntStream.rangeClosed(1, 10).forEach(i -> levels.add(5 * i));
        for (int seed = 0; seed < 20; seed++) {
            CustomLearnset learnset = RandomizerEventHandler.generateCustomLearnset(pokemon, new Random(seed));
            assertEquals("tackle", learnset.getLevelUpMoves().get(1));
            assertEquals(levels, learnset.getLevelUpMoves().keySet());
            assertEquals(10, learnset.getTmMoves().size());
            assertEquals(5, learnset.getEggMoves().size());
            List<String> moves = new ArrayList<>(learnset.getLevelUpMoves().values());
            moves.addAll(learnset.getTmMoves());
            moves.addAll(learnset.getEggMoves());
            // The 11 level-up moves, 10 TM moves and 5 egg moves, 26 names in all, must have no
            // repeat across the three lists, and each must resolve through Moves.getByName.
            assertEquals(moves.size(), new HashSet<>(moves).size(), "a move is repeated: " + moves);
            moves.forEach(m -> assertNotNull(Moves.getByName(m), m + " is not a move"));
        }
    }

    private static Set<String> ids(List<Species> species) {
        // Sets of showdown ids let results be compared regardless of list order or repeated
        // species.
        return species.stream().map(Species::showdownId).collect(Collectors.toSet());
    }

    private static boolean hasFormLabel(Species species, String label) {
        // A null label, as in generations 1 to 6, never matches.
        return label != null && species.getForms().stream().anyMatch(f -> f.getLabels().contains(label));
    }

    /** An unregistered species with one label and the given dex number. */
    private static Species made(int dex, String label) {
        FormData form = new FormData("Normal", List.of(), ElementalTypes.INSTANCE.get("normal"), null, List.of(),
                null, Set.of(label));
        // The label goes on the form and on the species too, so the legendary check sees it
        // whichever of the two it reads.
        return new Species("made" + dex, dex, "Made", form, new HashSet<>(Set.of(label)), Map.of(), ExperienceGroup.SLOW);
    }

    /** The types of 200 seeds, each checked to be known types without a repeat. */
    private static List<String[]> types(boolean keep, String[] original, int count) {
        List<String[]> results = new ArrayList<>();
        for (int seed = 0; seed < 200; seed++) {
            // The arguments follow the order Random, keep, original, count; each seed gets its own
            // Random, so any failure can be repeated.
            String[] types = PokemonRandomizer.getRandomTypes(new Random(seed), keep, original, count);
            assertTrue(ALL_TYPES.containsAll(List.of(types)), List.of(types).toString());
            // A set smaller than the array means a type was picked twice.
            assertEquals(types.length, new HashSet<>(List.of(types)).size(), "repeated type " + List.of(types));
            results.add(types);
        }
        return results;
    }

    private static Set<Integer> sizes(List<String[]> types) {
        // This gives only the distinct lengths, for example {1, 2} when both one- and two-type
        // results appear.
        return types.stream().map(t -> t.length).collect(Collectors.toSet());
    }
}
