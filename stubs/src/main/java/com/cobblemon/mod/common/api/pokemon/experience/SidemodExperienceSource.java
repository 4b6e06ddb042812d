// Stand-in for Cobblemon's SidemodExperienceSource: experience given by something outside battles (here, the console).
package com.cobblemon.mod.common.api.pokemon.experience;

/** Experience granted by a named outside source. */
public record SidemodExperienceSource(String sidemodId) implements ExperienceSource {
}
