// Stand-in for Cobblemon's PokemonSpecies: the species registry, loaded from the stand-in's content file.
package com.cobblemon.mod.common.api.pokemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.data.StandInContent;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.evolution.variants.LevelUpEvolution;

/** Every species by id, in dex order of the content file. */
public final class PokemonSpecies {
    private static final Map<String, Species> BY_NAME = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();

    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    static {
        load();
    }

    private PokemonSpecies() {
    }

    /** The species of that id (e.g. "bulbasaur", any case), or null. */
    public static Species getByName(String name) {
        return name == null ? null : BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }

    public Collection<Species> getSpecies() {
        return Collections.unmodifiableCollection(BY_NAME.values());
    }

    /** A species picked at random. */
    public static Species random() {
        List<Species> all = new ArrayList<>(BY_NAME.values());
        // Picks from every loaded species, whereas Cobblemon's random() picks only among species
        // marked as implemented.
        return all.get(RANDOM.nextInt(all.size()));
    }

    private static void load() {
        for (StandInContent.Line line : StandInContent.records("species")) {
            String id = line.word(0);
            HashSet<String> labels = labels(line.word(7));
            FormData standard = form(line, "Normal", List.of(), line.word(3), line.word(4), labels);
            Species species = new Species(id, number(line, line.word(1)), line.word(2).replace('_', ' '),
                    standard, labels, stats(line, line.word(5)), experienceGroup(line, line.word(6)));
            if (BY_NAME.putIfAbsent(id, species) != null) {
                throw line.error("species listed twice");
            }
        }
        for (StandInContent.Line line : StandInContent.records("form")) {
            Species species = species(line, line.word(0));
            species.addForm(form(line, line.word(1), List.of(line.word(2)), line.word(3), line.word(4),
                    labels(line.word(5))));
        }
        Set<FormData> withLearnset = new HashSet<>();
        for (StandInContent.Line line : StandInContent.records("learnset")) {
            FormData form = subject(line, line.word(0));
            if (!withLearnset.add(form)) {
                throw line.error("second learnset for the same form");
            }
            form.setMoves(learnset(line));
        }
        for (StandInContent.Line line : StandInContent.records("evolve")) {
            FormData from = subject(line, line.word(0));
            int level = number(line, line.word(1));
            String result = String.join(" ", Arrays.copyOfRange(line.words(), 2, line.words().length));
            PokemonProperties properties = PokemonProperties.Companion.parse(result, " ", "=");
            Species target = species(line, properties.getSpecies());
            FormData into = target.getForm(properties.getAspects());
            if (!into.getAspects().containsAll(properties.getAspects())) {
                throw line.error(target.getName() + " has no form for " + properties.getAspects());
            }
            Evolution evolution = new LevelUpEvolution(properties, level);
            from.addEvolution(evolution);
            into.setPreEvolution(new PreEvolution(from.getSpecies(), from));
        }
        for (Species species : BY_NAME.values()) {
            if (!withLearnset.contains(species.getStandardForm())) {
                throw new IllegalStateException("No learnset for " + species.getName());
            }
        }
    }

    /** A form from TYPES and ABILITIES fields ("h:" marks the hidden ability). */
    private static FormData form(StandInContent.Line line, String name, List<String> aspects, String typeField,
            String abilityField, Set<String> labels) {
        String[] types = typeField.split("/");
        List<AbilityTemplate> abilities = new ArrayList<>();
        AbilityTemplate hidden = null;
        for (String entry : list(abilityField)) {
            boolean isHidden = entry.startsWith("h:");
            AbilityTemplate template = Abilities.INSTANCE.get(isHidden ? entry.substring(2) : entry);
            if (template == null) {
                throw line.error("unknown ability " + entry);
            }
            if (isHidden) {
                hidden = template;
            } else {
                abilities.add(template);
            }
        }
        if (abilities.isEmpty()) {
            abilities.add(Abilities.DUMMY);
        }
        return new FormData(name, aspects, type(line, types[0]), types.length > 1 ? type(line, types[1]) : null,
                abilities, hidden, labels);
    }

    private static Learnset learnset(StandInContent.Line line) {
        Learnset learnset = new Learnset();
        for (int i = 1; i < line.words().length; i++) {
            String field = line.words()[i];
            int at = field.indexOf('=');
            if (at < 0) {
                throw line.error("expected KIND=LIST, got " + field);
            }
            String kind = field.substring(0, at);
            for (String entry : list(field.substring(at + 1))) {
                switch (kind) {
                    case "level" -> {
                        int colon = entry.indexOf(':');
                        if (colon < 0) {
                            throw line.error("expected LEVEL:MOVE, got " + entry);
                        }
                        learnset.getLevelUpMoves()
                                .computeIfAbsent(number(line, entry.substring(0, colon)), k -> new ArrayList<>())
                                .add(move(line, entry.substring(colon + 1)));
                    }
                    case "tm" -> learnset.getTmMoves().add(move(line, entry));
                    case "egg" -> learnset.getEggMoves().add(move(line, entry));
                    case "tutor" -> learnset.getTutorMoves().add(move(line, entry));
                    case "evolution" -> learnset.getEvolutionMoves().add(move(line, entry));
                    default -> throw line.error("unknown learnset kind " + kind);
                }
            }
        }
        return learnset;
    }

    /** SPECIES or SPECIES:ASPECT to that form. */
    private static FormData subject(StandInContent.Line line, String text) {
        int colon = text.indexOf(':');
        if (colon < 0) {
            return species(line, text).getStandardForm();
        }
        Species species = species(line, text.substring(0, colon));
        String aspect = text.substring(colon + 1);
        FormData form = species.getForm(Set.of(aspect));
        if (!form.getAspects().contains(aspect)) {
            throw line.error(species.getName() + " has no form with aspect " + aspect);
        }
        return form;
    }

    private static Species species(StandInContent.Line line, String id) {
        Species species = getByName(id);
        if (species == null) {
            throw line.error("unknown species " + id);
        }
        return species;
    }

    private static MoveTemplate move(StandInContent.Line line, String id) {
        MoveTemplate move = Moves.getByName(id);
        if (move == null) {
            throw line.error("unknown move " + id);
        }
        return move;
    }

    private static ElementalType type(StandInContent.Line line, String name) {
        ElementalType type = ElementalTypes.INSTANCE.get(name);
        if (type == null) {
            throw line.error("unknown type " + name);
        }
        return type;
    }

    private static Map<Stats, Integer> stats(StandInContent.Line line, String field) {
        String[] values = field.split("/");
        if (values.length != Stats.values().length) {
            throw line.error("expected six stats, got " + field);
        }
        Map<Stats, Integer> stats = new EnumMap<>(Stats.class);
        for (Stats stat : Stats.values()) {
            stats.put(stat, number(line, values[stat.ordinal()]));
        }
        return stats;
    }

    private static ExperienceGroup experienceGroup(StandInContent.Line line, String name) {
        try {
            return ExperienceGroup.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw line.error("unknown experience group " + name);
        }
    }

    private static HashSet<String> labels(String field) {
        return new HashSet<>(list(field));
    }

    private static List<String> list(String field) {
        return field.equals("-") ? List.of() : List.of(field.split(","));
    }

    private static int number(StandInContent.Line line, String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw line.error("not a number: " + text);
        }
    }
}
