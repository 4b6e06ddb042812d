package cobblemon.randomizer.mixin;

import cobblemon.randomizer.RandomizerEventHandler;
import cobblemon.randomizer.data.RandomizedLearnset;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.pokemon.Pokemon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = Pokemon.class, remap = false)
public abstract class PokemonMovesMixin {

    /**
     * Intercept add(Move) call within addExperience method.
     * This is where moves are learned when leveling up through experience.
     * The signature is: MoveSet.add(Lcom/cobblemon/mod/common/api/moves/Move;)Z
     */
    @Redirect(
            method = "addExperience(Lcom/cobblemon/mod/common/api/pokemon/experience/ExperienceSource;I)Lcom/cobblemon/mod/common/pokemon/AddExperienceResult;",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/api/moves/MoveSet;add(Lcom/cobblemon/mod/common/api/moves/Move;)Z")
    )
    private boolean redirectAddMoveOnLevelUp(MoveSet moveSet, Move move) {
        Pokemon pokemon = (Pokemon) (Object) this;

        // Swap the move if we have a randomized learnset
        Move swappedMove = swapMoveIfRandomized(pokemon, move);

        // Add the swapped move (or original if not swapped)
        return moveSet.add(swappedMove);
    }

    /**
     * Intercept add(Move) call within exchangeMove method.
     */
    @Redirect(
            method = "exchangeMove(Lcom/cobblemon/mod/common/api/moves/MoveTemplate;Lcom/cobblemon/mod/common/api/moves/MoveTemplate;)Z",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/api/moves/MoveSet;add(Lcom/cobblemon/mod/common/api/moves/Move;)Z")
    )
    private boolean redirectAddMoveOnExchange(MoveSet moveSet, Move move) {
        Pokemon pokemon = (Pokemon) (Object) this;

        // Swap the move if we have a randomized learnset
        Move swappedMove = swapMoveIfRandomized(pokemon, move);

        // Add the swapped move (or original if not swapped)
        return moveSet.add(swappedMove);
    }

    /**
     * Helper to swap a move if the Pokemon has a randomized learnset.
     */
    private Move swapMoveIfRandomized(Pokemon pokemon, Move originalMove) {
        try {
            if (originalMove == null) {
                return originalMove;
            }

            // Only owned Pokemon get swapped moves
            if (pokemon.getOwnerUUID() == null) {
                return originalMove;
            }

            // Get learnset from cache
            RandomizedLearnset randomizedLearnset = RandomizerEventHandler.getRandomizedLearnset(pokemon);
            if (randomizedLearnset == null || !randomizedLearnset.hasMappings()) {
                return originalMove;
            }

            // Get original move template name and look up randomized name
            String originalMoveName = originalMove.getTemplate().getName();
            String swappedMoveName = randomizedLearnset.getRandomizedMove(originalMoveName);

            if (swappedMoveName.equalsIgnoreCase(originalMoveName)) {
                return originalMove; // No swap needed
            }

            // Get new move template and create new Move instance
            MoveTemplate newTemplate = Moves.getByName(swappedMoveName);
            if (newTemplate == null) {
                return originalMove;
            }

            return newTemplate.create();

        } catch (Exception e) {
            return originalMove;
        }
    }
}
