// Stand-in for Cobblemon's CobblemonGameRules: the game rules Cobblemon adds.
package com.cobblemon.mod.common.world.gamerules;

import net.minecraft.world.level.GameRules;

/** Cobblemon's rules. */
public final class CobblemonGameRules {
    /** doShinyStarters: starters are shiny (off by default). */
    public static final GameRules.Key<GameRules.BooleanValue> SHINY_STARTERS =
            new GameRules.Key<>("doShinyStarters", false);

    private CobblemonGameRules() {
    }
}
