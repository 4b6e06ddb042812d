package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.util.PokemonContextHolder;

import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Registers the Learnset returned by getMoves() against the current Pokemon context,
 * so the Pokemon can later be looked up from the Learnset.
 */
@Mixin(value = FormData.class, remap = false)
public class FormDataMovesMixin {

    /**
     * Not cancellable, so this only observes; the returned Learnset is never replaced here.
     */
    @Inject(method = "getMoves()Lcom/cobblemon/mod/common/api/pokemon/moves/Learnset;", at = @At("RETURN"))
    private void onGetMovesReturn(CallbackInfoReturnable<Learnset> cir) {
        // Only do work if any player has random moves enabled
        if (!RandomizerDataManager.hasAnyPlayerWithRandomMoves()) {
            // With no player using random moves, no mapping is registered at all.
            return;
        }
        
        // Get the returned Learnset and try to map it to the current Pokemon context
        try {
            Learnset learnset = cir.getReturnValue();
            Pokemon pokemon = 
                PokemonContextHolder.getPokemonContext();
            // Only the current context is used, with no FormData fallback; without a context
            // nothing is registered, and exceptions are dropped without logging.
            if (learnset != null && pokemon != null) {
                PokemonContextHolder.registerLearnset(learnset, pokemon);
                CobblemonRandomizer.LOGGER.debug("Registered Learnset mapping for Pokemon: {}", pokemon.getSpecies().getName());
            }
        } catch (Exception e) {
            // Silently fail
        }
    }
}
