/*
 * At the start of each Pokemon.getForm() call, records that Pokemon in PokemonContextHolder, but
 * only while some player has random moves enabled. The RETURN hook does nothing, so the stored
 * context stays until a later getForm call replaces it.
 */
package cobblemon.randomizer.mixin;

import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.util.PokemonContextHolder;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Pokemon.class, remap = false)
public class PokemonFormAccessMixin {

    @Inject(method = "getForm()Lcom/cobblemon/mod/common/pokemon/FormData;", at = @At("HEAD"))
    private void onGetForm(CallbackInfoReturnable<FormData> cir) {
        // Fast check: if no player has random moves enabled, skip everything
        if (!RandomizerDataManager.hasAnyPlayerWithRandomMoves()) {
            return;
        }

        // The mixin is merged into Pokemon, so at runtime this is the Pokemon whose form is being
        // read.
        Pokemon pokemon = (Pokemon) (Object) this;
        PokemonContextHolder.setPokemonContext(pokemon);
    }

    @Inject(method = "getForm()Lcom/cobblemon/mod/common/pokemon/FormData;", at = @At("RETURN"))
    private void onGetFormReturn(CallbackInfoReturnable<FormData> cir) {
        // Intentionally empty: the context is not cleared after each access.
    }
}
