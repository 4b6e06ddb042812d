package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Evolution.class, remap = false)
public interface EvolutionMixin {

    @Shadow
    PokemonProperties getResult();

    /**
     * Intercept Cobblemon's evolutionMethod for Pokemon without an owner.
     * 
     * For those Pokemon the evolution result is applied directly and
     * the original method is skipped.
     */
    @Inject(
        method = "evolutionMethod(Lcom/cobblemon/mod/common/pokemon/Pokemon;)V",
        at = @At("HEAD"), 
        cancellable = true
    )
    default void onEvolutionMethod(Pokemon pokemon, CallbackInfo ci) {
        // Check if this Pokemon belongs to a player
        UUID ownerUUID = pokemon.getOwnerUUID();
        
        // Only ownerless Pokemon take this path; owned ones fall through to the original method
        // untouched.
        if (ownerUUID == null) {
            // No owner - wild Pokemon evolution
            String oldSpeciesName = pokemon.getSpecies().getName();
            
            CobblemonRandomizer.LOGGER.warn(
                "Handling evolution for {} without owner UUID (preventing Cobblemon crash)", 
                oldSpeciesName
            );
            
            // Apply evolution properties to the Pokemon instance
            try {
                // The result properties are applied in place on this same Pokemon instance, then
                // the original method is skipped.
                getResult().apply(pokemon);
                
                // Cancel the original method
                ci.cancel();
                
            } catch (Exception e) {
                CobblemonRandomizer.LOGGER.error(
                    "Failed to apply evolution: {}", 
                    e.getMessage()
                );
                // The original method is cancelled even when applying fails, so an ownerless
                // Pokemon never reaches it; the failure is logged with its message only, no stack
                // trace.
                ci.cancel();
            }
        }
        
        // If owner exists, continue with normal evolution flow
    }
}
