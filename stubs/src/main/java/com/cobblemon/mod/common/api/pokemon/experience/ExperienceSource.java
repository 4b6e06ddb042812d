// Stand-in for Cobblemon's ExperienceSource: where experience given to a Pokemon comes from.
package com.cobblemon.mod.common.api.pokemon.experience;

/** A source of experience (battle, candy, command, another mod). */
public interface ExperienceSource {
}
