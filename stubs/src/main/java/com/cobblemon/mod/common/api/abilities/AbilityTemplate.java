// Stand-in for Cobblemon's AbilityTemplate: an ability of the Abilities registry.
package com.cobblemon.mod.common.api.abilities;

/** An ability by id, e.g. "overgrow"; {@link #create()} gives a Pokemon its instance of it. */
public class AbilityTemplate {
    private final String name;

    public AbilityTemplate(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A new instance of this ability for one Pokemon. */
    public Ability create() {
        return new Ability(this);
    }
}
