/*
 * Drives a started game through the console to check how the mod changes what Cobblemon does with
 * starters, wild spawns, captures, evolutions, level-up moves, types and the mod's own commands.
 * Each test opens a fresh game on one loader, turns on options with startRun, and then reads the
 * printed chat, party and screen lines with regular expressions. Where a line alone can't prove a
 * result, the test reads the mod's or Cobblemon's objects by reflection through TestGame. Random
 * results are either retried in bounded loops or checked as sets, so one unlucky roll doesn't fail
 * a test.
 */
package cobblemon.randomizer;

import static cobblemon.randomizer.TestGame.find;
import static cobblemon.randomizer.TestGame.invoke;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 7-12 and 14-16, from the start, with the mod's mixins applied: what Cobblemon does and how the mod answers. */
class CobblemonJobsTest {
    /**
     * Species the wild-spawn test must never see, even though it asks for Mewtwo on every spawn;
     * names are compared exactly as the console prints them, spaces included.
     */
    private static final Set<String> LEGENDARIES = Set.of("Mewtwo", "Mew", "Lugia", "Celebi", "Rayquaza", "Jirachi",
            "Dialga", "Victini", "Xerneas", "Tapu Koko", "Magearna", "Zacian", "Koraidon");

    /**
     * JUnit gives each test its own empty world directory, so saved runs never leak from one test
     * into the next.
     */
    @TempDir
    Path world;

    @Test
    void randomStartersOfTheGenerationArriveWithTheirTypesAbilityAndMoves() throws Exception {
        TestGame game = new TestGame("fabric", world);
        // One step from the default "All" generation; the johto assertion below relies on this
        // being generation 1.
        game.click(">");
        game.startRun("Basic Starters Only", "Random Starter Types", "Random Starter Abilities", "Random Starter Moves");

        String screen = game.run("starter", "screen");
        // The options come from the client's own state, so they are what was synced to the player,
        // not what the screen text suggests.
        @SuppressWarnings("unchecked")
        List<String> kanto = (List<String>) game.call("cobblemon.randomizer.client.RandomizerClient",
                "getStarterOptionsForCategory", "kanto");
        assertEquals(3, kanto.size(), screen);
        assertEquals(3, new HashSet<>(kanto).size());
        // Null, not an empty list, is how the client reports a region that has no randomized
        // options.
        assertNull(game.call("cobblemon.randomizer.client.RandomizerClient", "getStarterOptionsForCategory", "johto"),
                "generation 1 only randomizes Kanto");
        // Pattern.quote keeps a species name with regex characters from breaking the match; the
        // group holds "Name - Types", the way the starter screen shows the first option.
        String shown = find(screen, "\\] > (" + java.util.regex.Pattern.quote(kanto.get(0)) + " - [A-Za-z/]+)");
        // Player data is keyed by UUID, which is read from the host's player object loaded by the
        // game's class loader.
        Object data = game.call("cobblemon.randomizer.data.RandomizerDataManager", "getPlayerData",
                invoke(invoke(game.call("host.Game", "get"), "player"), "getUUID"));
        @SuppressWarnings("unchecked")
        List<String> generatedMoves = ((java.util.Map<String, List<String>>) invoke(data, "getStarterMoves")).get(kanto.get(0));

        // The restart comes before the choice, so the choice can only succeed if the options were
        // saved and reloaded.
        String chosen = game.run("restart", "choose kanto 1", "party");
        assertTrue(chosen.contains("[chat] You received " + kanto.get(0) + " as your starter!"), "options survive a restart: " + chosen);
        // Takes the types after " - ", for example "Charmander - Fire/Ice" gives "Fire/Ice".
        String types = shown.substring(shown.indexOf(" - ") + 3);
        assertTrue(chosen.contains("1: " + kanto.get(0) + " Lv.5 [" + types + "]"), shown + "\n" + chosen);
        // Only a subset is required, because the party shows the moves the starter actually knows,
        // which may be fewer than were generated.
        List<String> moves = List.of(find(chosen, "1: .* moves=([a-z,]+) ").split(","));
        assertTrue(generatedMoves.containsAll(moves), "the pre-generated moves " + generatedMoves + ": " + moves);
    }

    @Test
    void wildSpawnsAreRandomNonLegendaryWithTypesAbilityMovesAndItem() throws Exception {
        TestGame game = new TestGame("neoforge", world);
        game.startRun("Random Spawns", "Random Wild Types", "Random Wild Abilities", "Random Wild Moves", "Random Wild Held Items");

        Set<String> species = new HashSet<>();
        // Twelve spawns are enough that the species check below would rarely fail by chance, while
        // every spawn still faces the legendary check.
        for (int i = 0; i < 12; i++) {
            String spawned = game.run("spawn mewtwo 30");
            // The lazy group stops before an optional parenthesized suffix, so the name can hold
            // spaces.
            String name = find(spawned, ": wild (.+?)(?: \\(.*\\))? Lv\\.30");
            assertFalse(LEGENDARIES.contains(name), spawned);
            species.add(name);
            // Four moves on every spawn shows the wild moveset was filled in completely.
            assertEquals(4, find(spawned, " moves=([a-z,]+) ").split(",").length, spawned);
            assertTrue(find(spawned, " item=(\\S+)").startsWith("cobblemon:"), spawned);
        }
        // More than one species across twelve spawns shows the species is rolled for each spawn,
        // not once for the whole run.
        assertTrue(species.size() > 1, "random species: " + species);
    }

    @Test
    void capturesKeepWildTypesAndAbilityAndRandomCapturesTransform() throws Exception {
        TestGame game = new TestGame("fabric", world);
        game.startRun("Random Wild Types", "Random Wild Abilities");
        String wild = game.run("spawn growlithe 10");
        String party = game.run("capture w1", "party");
        // The " [types] ability=x" part of the wild line must appear unchanged on the captured
        // Growlithe's party line.
        assertEquals(find(wild, "( \\[.*\\] ability=\\S+)"), find(party, "1: Growlithe Lv\\.10( \\[.*\\] ability=\\S+)"), party);

        // Reopens the config screen, so Random Wild Captures can be turned on and the run started
        // again.
        game.run("/randomizer config");
        game.click("Random Wild Captures");
        game.click("Start Run");
        String transformed = "";
        // Transforming is random, so the loop tries spawns w2 to w5 at most; if none transforms,
        // find below fails the test.
        for (int i = 2; i < 6 && !transformed.contains("transformed into"); i++) {
            game.run("spawn growlithe 10");
            transformed = game.run("capture w" + i, "party");
        }
        String into = find(transformed, "The captured Growlithe transformed into (.+)!");
        // The transformed species keeps the captured level of 10.
        assertTrue(transformed.contains(": " + into + " Lv.10 ["), transformed);
    }

    @Test
    void evolutionsCarryTypesRandomEvolutionsKeepTheStageAndOwnerlessOnesSkipCobblemonsBody() throws Exception {
        TestGame game = new TestGame("neoforge", world);
        game.startRun("Random Starter Types");
        // Slot 1 evolves normally with only starter types on, and the Fire/Ice typing given to it
        // must carry over to Charmeleon.
        String carried = game.run("/givepokemonr charmander 20 random fire ice", "evolve 1", "party");
        assertTrue(carried.contains("1: Charmeleon Lv.20 [Fire/Ice]"), carried);

        game.run("/randomizer config");
        game.startRun("Random Evolutions");
        String evolved = "";
        int slot = 1;
        // Slot 1 holds Charmeleon, so each try gives a new Bulbasaur to slots 2 through 5 until a
        // random evolution prints.
        while (!evolved.contains("Your Bulbasaur evolved into") && slot < 5) {
            slot++;
            evolved = game.run("/givepokemonr bulbasaur 20 random dragon", "evolve " + slot, "party");
        }
        String into = find(evolved, "Your Bulbasaur evolved into (.+)!");
        assertNotEquals("Ivysaur", into);
        assertTrue(evolved.contains(slot + ": " + into + " Lv.20 [Dragon]"), evolved);
        // Cobblemon looks up species by lower-case name without spaces, so "Mr Mime" would become
        // "mrmime".
        Object species = game.call("com.cobblemon.mod.common.api.pokemon.PokemonSpecies", "getByName",
                into.toLowerCase().replace(" ", ""));
        // The random target must sit at evolution stage 1, the same stage the mod gives a first
        // evolution such as Ivysaur.
        assertEquals(1, game.call("cobblemon.randomizer.util.PokemonRandomizer", "getEvolutionStage", species));

        // The Rattata evolves while still wild and ownerless, and is captured only afterwards.
        String wild = game.run("spawn rattata 20", "evolve w1", "capture w1", "party");
        assertTrue(wild.contains("Rattata evolved into Raticate!"), wild);
        // The captured Raticate's line must not list scaryface; the assertion message ties this to
        // the mixin applying only the evolution result.
        assertFalse(find(wild, "(\\d: Raticate Lv\\.20 .*)").contains("scaryface"), "EvolutionMixin applies the result only: " + wild);
    }

    @Test
    void levelUpsLearnFromTheCustomLearnsetWhichReplacesTheFormsMovesAndFillsTheBench() throws Exception {
        TestGame game = new TestGame("fabric", world);
        game.startRun("Random Wild Moves");
        // The last argument asks for the custom learnset, and the large experience grant levels
        // the Squirtle past many of its level-up moves.
        String given = game.run("/givepokemonr squirtle 5 random random random custom", "exp 1 200000", "party");
        // The level is matched loosely because the experience grant decides the final level.
        String moves = find(given, "1: Squirtle Lv\\.\\d+ .* moves=([a-z,]+) ");
        String bench = find(given, "1: Squirtle .* bench=([a-z,]+) ");
        assertEquals(4, moves.split(",").length, given);
        // At least five benched moves shows every custom move up to the new level was learned, not
        // just the four that fit the moveset.
        assertTrue(bench.split(",").length >= 5, "every custom move up to the level: " + given);

        Object pokemon = firstPartyPokemon(game);
        // The learnset is read from the live form, so this checks that the custom learnset
        // replaced the form's moves.
        Object learnset = invoke(invoke(pokemon, "getForm"), "getMoves");
        @SuppressWarnings("unchecked")
        List<Object> tms = (List<Object>) invoke(learnset, "getTmMoves");
        assertEquals(10, tms.size(), "the custom learnset's TM moves replace the form's");
        Set<?> accessible = (Set<?>) invoke(pokemon, "getAllAccessibleMoves");
        // The accessible set must be exactly the active moves plus the bench, with nothing taken
        // from the form's own learnset.
        assertEquals(moves.split(",").length + bench.split(",").length, accessible.size());
    }

    @Test
    void ownedAndWildPokemonReportTheirRandomizedTypesAndTheSummaryDrawsThem() throws Exception {
        TestGame game = new TestGame("neoforge", world);
        game.startRun("Random Wild Types");
        Set<String> wildTypes = new HashSet<>();
        // Five wild Squirtles; dropping the natural "Water" result must leave at least one other
        // typing.
        for (int i = 0; i < 5; i++) {
            wildTypes.add(find(game.run("spawn squirtle 10"), "Squirtle Lv\\.10 \\[(.*?)\\]"));
        }
        wildTypes.remove("Water");
        assertFalse(wildTypes.isEmpty(), "wild Squirtles report random types");

        String owned = game.run("/givepokemonr squirtle 10 random dragon fairy", "party");
        assertTrue(owned.contains("1: Squirtle Lv.10 [Dragon/Fairy]"), owned);
        String summary = game.run("summary 1", "screen");
        // The summary screen shows the types spaced around the slash, unlike the party line's
        // "Dragon/Fairy".
        assertTrue(summary.contains("Type: Dragon / Fairy"), summary);
    }

    @Test
    void givePokemonCommandGivesTheRequestedPokemonAndRefusesUnknownSpecies() throws Exception {
        TestGame game = new TestGame("fabric", world);
        game.startRun();
        // The arguments are species, level, ability and types, as the confirmation message repeats
        // them.
        String given = game.run("/givepokemonr bulbasaur 12 intimidate fire", "party");
        assertTrue(given.contains("[chat] Gave you Bulbasaur at level 12 with ability intimidate with types fire"), given);
        assertTrue(given.contains("1: Bulbasaur Lv.12 [Fire] ability=intimidate"), given);
        // An unknown species gets a chat refusal instead of a Pokémon.
        assertTrue(game.run("/givepokemonr missingno 5").contains("[chat] Unknown species: missingno"));
    }

    @Test
    void spawnCommandsPutThePokemonInTheWorldAndRefuseUnknownSpecies() throws Exception {
        TestGame game = new TestGame("neoforge", world);
        game.startRun();
        // With no wild options on, the spawned Squirtle keeps its natural Water typing.
        assertTrue(game.run("/pokespawnr squirtle 15").contains(": wild Squirtle Lv.15 [Water]"));
        String at = game.run("/pokespawnatr 5 64 -3 totodile 8 overgrow random random leftovers true");
        assertTrue(at.contains(": wild Totodile Lv.8 [") && at.contains("] ability=overgrow "), at);
        // Coordinates given as integers are printed back as the position the Pokémon was placed
        // at.
        assertTrue(at.contains("item=cobblemon:leftovers") && at.contains(" at (5.0, 64.0, -3.0)"), at);
        assertTrue(game.run("/pokespawnr missingno 5").contains("[chat] Unknown species: missingno"));
    }

    @Test
    void randomizeRerollsAPartySlotAndRefusesAnEmptyOne() throws Exception {
        TestGame game = new TestGame("fabric", world);
        game.startRun();
        String rolled = game.run("/givepokemonr bulbasaur 10", "/randomize 1 types ability", "party");
        // The mod reports the types in lower case, as "first/second".
        String types = find(rolled, "Randomized Bulbasaur in slot 1: types (\\w+/\\w+), ability \\w+");
        String[] names = types.split("/");
        // Builds the party's form: each name capitalized, and a repeated type shown once, so
        // "fire/fire" gives "Fire" and "grass/ice" gives "Grass/Ice".
        String shown = names[0].substring(0, 1).toUpperCase() + names[0].substring(1)
                + (names[0].equals(names[1]) ? "" : "/" + names[1].substring(0, 1).toUpperCase() + names[1].substring(1));
        assertTrue(rolled.contains("1: Bulbasaur Lv.10 [" + shown + "] ability=" + find(rolled, "ability (\\w+)")), rolled);
        // Slot 6 is empty because only one Pokémon was given.
        assertTrue(game.run("/randomize 6 types").contains("[chat] There is no Pokemon in slot 6."));
    }

    /**
     * Reaches Cobblemon's party storage for the host's player and returns slot index 0 (party slot
     * 1), all through reflection on game-loaded classes.
     */
    private static Object firstPartyPokemon(TestGame game) throws Exception {
        Object storage = invoke(game.field("com.cobblemon.mod.common.Cobblemon", "INSTANCE"), "getStorage");
        Object player = invoke(game.call("host.Game", "get"), "player");
        return invoke(invoke(storage, "getParty", player), "get", 0);
    }
}
