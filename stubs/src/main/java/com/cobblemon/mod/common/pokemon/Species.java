// Stand-in for Cobblemon's Species: a species, its forms, base stats, growth rate and labels.
package com.cobblemon.mod.common.pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;

/** A species such as Bulbasaur (id "bulbasaur", national dex number 1). */
public class Species {
    private final String id;
    private final int nationalPokedexNumber;
    private final String name;
    private final FormData standardForm;
    private final List<FormData> alternateForms = new ArrayList<>();
    private final HashSet<String> labels;
    private final Map<Stats, Integer> baseStats;
    private final ExperienceGroup experienceGroup;

    public Species(String id, int nationalPokedexNumber, String name, FormData standardForm, HashSet<String> labels,
            Map<Stats, Integer> baseStats, ExperienceGroup experienceGroup) {
        this.id = id;
        this.nationalPokedexNumber = nationalPokedexNumber;
        this.name = name;
        this.standardForm = standardForm;
        this.labels = labels;
        this.baseStats = Map.copyOf(baseStats);
        this.experienceGroup = experienceGroup;
        standardForm.setSpecies(this);
    }

    /** The name as shown, e.g. "Tapu Koko". */
    public String getName() {
        return name;
    }

    /** The lower-case id, e.g. "tapukoko". */
    public String showdownId() {
        return id;
    }

    public int getNationalPokedexNumber() {
        return nationalPokedexNumber;
    }

    public FormData getStandardForm() {
        return standardForm;
    }

    /** The standard form followed by the alternate ones; empty when the species has no alternate form. */
    public List<FormData> getForms() {
        if (alternateForms.isEmpty()) {
            return List.of();
        }
        List<FormData> forms = new ArrayList<>();
        forms.add(standardForm);
        forms.addAll(alternateForms);
        return Collections.unmodifiableList(forms);
    }

    /** The last form all of whose aspects the Pokemon has, else the standard form. */
    public FormData getForm(Set<String> aspects) {
        FormData found = standardForm;
        for (FormData form : alternateForms) {
            if (aspects.containsAll(form.getAspects())) {
                found = form;
            }
        }
        return found;
    }

    public HashSet<String> getLabels() {
        return labels;
    }

    public Map<Stats, Integer> getBaseStats() {
        return baseStats;
    }

    public ExperienceGroup getExperienceGroup() {
        return experienceGroup;
    }

    /** The standard form's evolutions. */
    public Set<Evolution> getEvolutions() {
        return standardForm.getEvolutions();
    }

    /** What the standard form evolves from, or null for a basic species. */
    public PreEvolution getPreEvolution() {
        return standardForm.getPreEvolution();
    }

    /** Adds an alternate form (while loading). */
    public void addForm(FormData form) {
        form.setSpecies(this);
        alternateForms.add(form);
    }
}
