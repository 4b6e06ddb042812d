package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FormData.class, remap = false)
public abstract class FormDataTypeMixin {
    
    @Shadow public abstract Species getSpecies();
    @Shadow public abstract String getName();
    
    /**
     * Intercept getPrimaryType() to return randomized type when applicable.
     * Only active on the client side.
     */
    @Inject(
        method = "getPrimaryType()Lcom/cobblemon/mod/common/api/types/ElementalType;",
        at = @At("RETURN"),
        cancellable = true
    )
    private void onGetPrimaryType(CallbackInfoReturnable<ElementalType> cir) {
        // Only intercept on client side
        if (!CobblemonRandomizer.isClientSide()) {
            // On the server the type from FormData is returned unchanged.
            return;
        }
        
        // Don't modify special forms
        if (isSpecialForm()) {
            return;
        }
        
        // Get randomized types for this form
        String[] randomTypes = getRandomizedTypesForForm();
        
        // The first randomized name is lowercased before lookup; an unknown name keeps the
        // original primary type.
        if (randomTypes != null && randomTypes.length > 0) {
            // Return primary type
            ElementalType randomType = ElementalTypes.INSTANCE.get(randomTypes[0].toLowerCase());
            if (randomType != null) {
                cir.setReturnValue(randomType);
            }
        }
    }
    
    /**
     * Intercept getSecondaryType() to return randomized secondary type when applicable.
     */
    @Inject(
        method = "getSecondaryType()Lcom/cobblemon/mod/common/api/types/ElementalType;",
        at = @At("RETURN"),
        cancellable = true
    )
    private void onGetSecondaryType(CallbackInfoReturnable<ElementalType> cir) {
        // Only intercept on client side
        if (!CobblemonRandomizer.isClientSide()) {
            return;
        }
        
        // Don't modify special forms
        if (isSpecialForm()) {
            return;
        }
        
        // Get randomized types for this form
        String[] randomTypes = getRandomizedTypesForForm();
        
        // An array with one entry, or an empty one, forces the secondary type to null, so a
        // dual-typed form shows as single-typed.
        if (randomTypes != null) {
            // Return secondary type if it exists
            if (randomTypes.length > 1) {
                // An unknown second name keeps the original secondary type.
                ElementalType randomType = ElementalTypes.INSTANCE.get(randomTypes[1].toLowerCase());
                if (randomType != null) {
                    cir.setReturnValue(randomType);
                }
            } else {
                // Randomized types have only one type, so there is no secondary type
                cir.setReturnValue(null);
            }
        }
    }
    
    /**
     * Check if this form is a special form that shouldn't have types modified.
     */
    private boolean isSpecialForm() {
        try {
            String formName = getName();
            if (formName == null) return false;
            
            // Matching is by substring, so any form name merely containing one of these words is
            // skipped too.
            String lowerName = formName.toLowerCase();
            
            // Don't modify Mega, Gigantamax, etc.
            return lowerName.contains("mega") ||
                   lowerName.contains("gmax") ||
                   lowerName.contains("gigantamax") ||
                   lowerName.contains("primal") ||
                   lowerName.contains("ultra") ||
                   lowerName.contains("eternamax") ||
                   lowerName.contains("terastal") ||
                   lowerName.contains("stellar");
        } catch (Exception e) {
            // A failure to read the name counts as not special, so randomized types still apply.
            return false;
        }
    }
    
    /**
     * Get randomized types for this form from the RandomizerClient.
     * Returns null if randomized types are not available or not enabled.
     */
    private String[] getRandomizedTypesForForm() {
        // RandomizerClient is reached by name and reflection on every call; a missing class or
        // method, or a non-boolean result, yields null and leaves the types unchanged.
        try {
            Species species = getSpecies();
            if (species == null) return null;
            
            String speciesName = species.getName();
            
            // Get randomizer state via reflection
            Class<?> clientClass = Class.forName("cobblemon.randomizer.client.RandomizerClient");
            
            // Check if any type randomization is enabled
            boolean runActive = (boolean) clientClass.getMethod("isRunActive").invoke(null);
            boolean randomTypes = (boolean) clientClass.getMethod("isRandomTypes").invoke(null);
            boolean randomWildTypes = (boolean) clientClass.getMethod("isRandomWildTypes").invoke(null);
            boolean randomStarterTypes = (boolean) clientClass.getMethod("isRandomStarterTypes").invoke(null);
            
            // Types are returned only while a run is active and at least one of the three type
            // toggles is on. The lookup passes only the species name, not the form name.
            if (!runActive || (!randomTypes && !randomWildTypes && !randomStarterTypes)) {
                return null;
            }
            
            // Get the randomized types for this species
            return (String[]) clientClass.getMethod("getTypesForCurrentViewedPokemon", String.class)
                .invoke(null, speciesName);
            
        } catch (Exception e) {
            // Randomizer not loaded or other error
            return null;
        }
    }
}
