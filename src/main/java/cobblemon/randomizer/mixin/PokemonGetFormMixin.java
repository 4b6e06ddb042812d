/*
 * After each Pokemon.getForm() returns, pairs the returned FormData with the Pokemon that produced
 * it via PokemonContextHolder.registerFormData. Unlike the HEAD hook, this runs without checking
 * any player setting. Errors are logged and swallowed so the form still reaches the caller.
 */
package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.util.PokemonContextHolder;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Pokemon.class, remap = false)
public class PokemonGetFormMixin {

    @Inject(method = "getForm()Lcom/cobblemon/mod/common/pokemon/FormData;", at = @At("RETURN"))
    private void onGetForm(CallbackInfoReturnable<FormData> cir) {
        try {
            FormData formData = cir.getReturnValue();
            Pokemon pokemon = (Pokemon) (Object) this;

            // A null form is skipped, so only real FormData instances get registered.
            if (formData != null && pokemon != null) {
                PokemonContextHolder.registerFormData(formData, pokemon);
            }

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("[PokemonGetFormMixin] Error: {}", e.getMessage());
        }
    }
}
