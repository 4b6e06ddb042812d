/*
 * Wraps Pokemon.setLevel with HEAD and RETURN hooks so that, when the level rises, moves tied to
 * each level passed are taught. HEAD stores the current level in a per-instance field. RETURN
 * reads and resets it, then uses the Pokemon's custom learnset if it has one, otherwise a
 * randomized learnset that maps the form's level-up moves to replacements. New moves fill free
 * move-set slots first and then go to the benched moves, skipping any move already held in either.
 * Both collections are updated once at the end.
 */
package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.RandomizerEventHandler;
import cobblemon.randomizer.data.CustomLearnset;
import cobblemon.randomizer.data.RandomizedLearnset;

import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.BenchedMoves;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to handle randomized moves when a Pokemon's level is set via setLevel.
 * Uses HEAD/RETURN injection to capture the old level before setLevel is called.
 */
@Mixin(value = Pokemon.class, remap = false)
public class PokemonLevelChangeMixin {

    /**
     * The value -1 means no level has been captured; any real level is zero or above.
     */
    @Unique
    private int cobblemon_randomizer$oldLevel = -1;

    /**
     * Capture the old level BEFORE setLevel is called.
     */
    @Inject(method = "setLevel(I)V", at = @At("HEAD"))
    private void beforeSetLevel(int level, CallbackInfo ci) {
        Pokemon pokemon = (Pokemon) (Object) this;
        // Read here, before the setLevel body runs, because by RETURN getLevel() already gives the
        // new level.
        cobblemon_randomizer$oldLevel = pokemon.getLevel();
    }

    /**
     * After setLevel completes, learn any randomized moves for the new level.
     */
    @Inject(method = "setLevel(I)V", at = @At("RETURN"))
    private void afterSetLevel(int newLevel, CallbackInfo ci) {
        try {
            Pokemon pokemon = (Pokemon) (Object) this;
            int oldLevel = cobblemon_randomizer$oldLevel;
            // Reset at once so a captured value never carries into a later call, even when this
            // call returns early or throws.
            cobblemon_randomizer$oldLevel = -1;

            // Skip if decreasing level or no old level captured
            if (oldLevel < 0 || newLevel <= oldLevel) {
                return;
            }

            // Priority 1: Custom Learnset
            if (RandomizerEventHandler.hasCustomLearnset(pokemon)) {
                learnMovesFromCustomLearnset(pokemon, oldLevel, newLevel);
            } else {
                // Priority 2: RandomizedLearnset
                RandomizedLearnset randomizedLearnset = RandomizerEventHandler.getRandomizedLearnset(pokemon);
                if (randomizedLearnset != null && randomizedLearnset.hasMappings()) {
                    learnMovesFromRandomizedLearnset(pokemon, oldLevel, newLevel, randomizedLearnset);
                }
            }
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Error in afterSetLevel: {}", e.getMessage(), e);
        }
    }

    @Unique
    private void learnMovesFromCustomLearnset(Pokemon pokemon, int oldLevel, int newLevel) {
        // A null learnset at this point means nothing is taught, even though hasCustomLearnset
        // reported one.
        CustomLearnset customLearnset = RandomizerEventHandler.getCustomLearnset(pokemon);
        if (customLearnset == null) return;

        Map<Integer, String> levelUpMoves = customLearnset.getLevelUpMoves();
        MoveSet moveSet = pokemon.getMoveSet();
        BenchedMoves benchedMoves = pokemon.getBenchedMoves();

        // Visits oldLevel+1 through newLevel inclusive. For example, 10 to 13 checks levels 11, 12
        // and 13, so a move at the old level is not relearned, and a multi-level jump teaches
        // every skipped level's move.
        for (int level = oldLevel + 1; level <= newLevel; level++) {
            if (levelUpMoves.containsKey(level)) {
                String moveName = levelUpMoves.get(level);
                // The lookup name is lowercased, while the duplicate checks below compare names
                // ignoring case.
                MoveTemplate moveTemplate = Moves.getByName(moveName.toLowerCase());
                if (moveTemplate != null) {
                    // Check if already has this move
                    boolean alreadyHas = false;
                    for (Move move : moveSet.getMoves()) {
                        if (move != null && move.getName().equalsIgnoreCase(moveName)) {
                            alreadyHas = true;
                            break;
                        }
                    }
                    if (!alreadyHas) {
                        for (BenchedMove benchedMove : benchedMoves) {
                            if (benchedMove.getMoveTemplate().getName().equalsIgnoreCase(moveName)) {
                                alreadyHas = true;
                                break;
                            }
                        }
                    }

                    if (alreadyHas) {
                        CobblemonRandomizer.LOGGER.debug("Move {} already learned, skipping", moveName);
                        // A move already held is skipped, and the loop moves on to the next level.
                        continue;
                    }

                    // Moves added on earlier levels count toward space, so once the set is full,
                    // later moves go to the bench.
                    if (moveSet.hasSpace()) {
                        moveSet.add(moveTemplate.create());
                    } else {
                        benchedMoves.add(new BenchedMove(moveTemplate, 0));
                    }
                } else {
                    // An unknown move name only logs a warning; the remaining levels are still
                    // processed.
                    CobblemonRandomizer.LOGGER.warn("Could not find move: {}", moveName);
                }
            }
        }

        // Called once after all additions. A failure here is only logged; moves already added stay
        // on the Pokemon.
        try {
            moveSet.update();
            benchedMoves.update();
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.warn("Failed to sync moves: {}", e.getMessage());
        }
    }

    @Unique
    private void learnMovesFromRandomizedLearnset(Pokemon pokemon, int oldLevel, int newLevel, RandomizedLearnset randomizedLearnset) {
        MoveSet moveSet = pokemon.getMoveSet();
        BenchedMoves benchedMoves = pokemon.getBenchedMoves();
        // Uses the form after setLevel has run; its level-up map may hold several moves per level,
        // and each one is replaced.
        FormData form = pokemon.getForm();
        Learnset learnset = form.getMoves();

        for (int level = oldLevel + 1; level <= newLevel; level++) {
            List<MoveTemplate> movesAtLevel = learnset.getLevelUpMoves().get(level);
            if (movesAtLevel == null || movesAtLevel.isEmpty()) continue;

            for (MoveTemplate originalMove : movesAtLevel) {
                String originalName = originalMove.getName();
                // The randomized learnset translates the form's original move name into its
                // replacement. That name is passed to Moves.getByName without lowercasing, unlike
                // the custom-learnset path.
                String randomizedName = randomizedLearnset.getRandomizedMove(originalName);

                MoveTemplate randomizedTemplate = Moves.getByName(randomizedName);
                // An unresolved replacement is skipped silently, with no warning.
                if (randomizedTemplate == null) continue;

                // Check if already has this move
                boolean alreadyHas = false;
                for (Move move : moveSet.getMoves()) {
                    if (move != null && move.getName().equalsIgnoreCase(randomizedName)) {
                        alreadyHas = true;
                        break;
                    }
                }
                if (!alreadyHas) {
                    for (BenchedMove benchedMove : benchedMoves) {
                        if (benchedMove.getMoveTemplate().getName().equalsIgnoreCase(randomizedName)) {
                            alreadyHas = true;
                            break;
                        }
                    }
                }

                // Moves added earlier in this loop are included in the check, so two original
                // moves that map to the same replacement teach it only once.
                if (!alreadyHas) {
                    if (moveSet.hasSpace()) {
                        moveSet.add(randomizedTemplate.create());
                    } else {
                        benchedMoves.add(new BenchedMove(randomizedTemplate, 0));
                    }
                }
            }
        }

        // Same sync as in the custom path: run once at the end, with a failure only logged.
        try {
            moveSet.update();
            benchedMoves.update();
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.warn("Failed to sync moves: {}", e.getMessage());
        }
    }
}
