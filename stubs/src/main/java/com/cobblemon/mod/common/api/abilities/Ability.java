// Stand-in for Cobblemon's Ability: the ability a Pokemon has, made from an AbilityTemplate.
package com.cobblemon.mod.common.api.abilities;

/** One Pokemon's instance of an ability. */
public class Ability {
    private final AbilityTemplate template;

    public Ability(AbilityTemplate template) {
        this.template = template;
    }

    public AbilityTemplate getTemplate() {
        return template;
    }

    public String getName() {
        return template.getName();
    }
}
