// Stand-in for Cobblemon's FormData: one form of a species (its types, abilities, learnset, labels, aspects, evolutions).
package com.cobblemon.mod.common.pokemon;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.types.ElementalType;

/** A form; the standard one is named "Normal" and has no aspects. */
public class FormData {
    private final String name;
    private final List<String> aspects;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    private final List<AbilityTemplate> abilities;
    private final AbilityTemplate hiddenAbility;
    private final Set<String> labels;
    private final Set<Evolution> evolutions = new LinkedHashSet<>();
    private Species species;
    private Learnset moves;
    private PreEvolution preEvolution;

    public FormData(String name, List<String> aspects, ElementalType primaryType, ElementalType secondaryType,
            List<AbilityTemplate> abilities, AbilityTemplate hiddenAbility, Set<String> labels) {
        this.name = name;
        this.aspects = List.copyOf(aspects);
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.abilities = List.copyOf(abilities);
        this.hiddenAbility = hiddenAbility;
        this.labels = labels;
    }

    public String getName() {
        return name;
    }

    public Species getSpecies() {
        return species;
    }

    /** The aspects that select this form, e.g. ["alolan"]. */
    public List<String> getAspects() {
        return aspects;
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    /** The second type, or null for a single-typed form. */
    public ElementalType getSecondaryType() {
        return secondaryType;
    }

    /** The form's regular abilities (the hidden one apart). */
    public List<AbilityTemplate> getAbilities() {
        return abilities;
    }

    /** The hidden ability, or null. */
    public AbilityTemplate getHiddenAbility() {
        return hiddenAbility;
    }

    /** The form's learnset; a form without its own uses its species' standard one. */
    public Learnset getMoves() {
        return moves != null ? moves : species.getStandardForm().moves;
    }

    public Set<String> getLabels() {
        return labels;
    }

    public Set<Evolution> getEvolutions() {
        return Collections.unmodifiableSet(evolutions);
    }

    /** The form this one evolves from, or null. */
    public PreEvolution getPreEvolution() {
        return preEvolution;
    }

    /** Showdown's id for the species in this form, e.g. "raticatealola". */
    public String showdownId() {
        String base = species.showdownId();
        return aspects.isEmpty() ? base : base + name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    void setSpecies(Species species) {
        this.species = species;
    }

    /** Gives the form its own learnset (while loading). */
    public void setMoves(Learnset moves) {
        this.moves = moves;
    }

    /** Adds an evolution (while loading). */
    public void addEvolution(Evolution evolution) {
        evolutions.add(evolution);
    }

    /** Links the form it evolves from (while loading). */
    public void setPreEvolution(PreEvolution preEvolution) {
        this.preEvolution = preEvolution;
    }
}
