package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.RandomizerEventHandler;
import cobblemon.randomizer.data.PlayerRandomizerData;
import cobblemon.randomizer.data.RandomizerDataManager;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Map;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to intercept Pokemon type getter methods and return randomized types,
 * so that type-reliant systems treat randomized Pokemon as having their new types.
 */
@Mixin(value = Pokemon.class, remap = false)
public abstract class PokemonTypeMixin {
    
    /**
     * Intercepts getPrimaryType() to return the randomized type when one is available
     */
    @Inject(
        method = "getPrimaryType()Lcom/cobblemon/mod/common/api/types/ElementalType;",
        at = @At("RETURN"),
        cancellable = true
    )
    private void onGetPrimaryType(CallbackInfoReturnable<ElementalType> cir) {
        // The cast goes through Object because the mixin class is not declared as a Pokemon
        // subtype.
        Pokemon self = (Pokemon) (Object) this;
        
        // Never randomize special forms like Mega, Gmax, etc.
        if (isSpecialForm(self)) {
            return; // Keep original type for special forms
        }
        
        UUID ownerUUID = null;
        try {
            ownerUUID = self.getOwnerUUID();
        } catch (NullPointerException e) {
            // Owner lookup failed - keep the original type
            return;
        }
        
        // Get randomized types using centralized logic
        String[] randomTypes = getRandomizedTypes(self);
        // This runs at RETURN, so the original value is already set. It is replaced only when the
        // stored name resolves.
        if (randomTypes != null && randomTypes.length > 0) {
            // Randomized Pokemon - always return randomized type (even if wild)
            ElementalType randomType = ElementalTypes.INSTANCE.get(randomTypes[0].toLowerCase());
            // A name the registry does not know leaves the original primary type in place.
            if (randomType != null) {
                CobblemonRandomizer.LOGGER.debug("Returning randomized primary type: {} for {}", randomTypes[0], self.getSpecies().getName());
                cir.setReturnValue(randomType);
            }
        }
    }
    
    /**
     * Intercepts getSecondaryType() to return the randomized type when one is available
     */
    @Inject(
        method = "getSecondaryType()Lcom/cobblemon/mod/common/api/types/ElementalType;",
        at = @At("RETURN"),
        cancellable = true
    )
    private void onGetSecondaryType(CallbackInfoReturnable<ElementalType> cir) {
        Pokemon self = (Pokemon) (Object) this;
        
        // Never randomize special forms like Mega, Gmax, etc.
        if (isSpecialForm(self)) {
            return; // Keep original type for special forms
        }
        
        UUID ownerUUID = null;
        try {
            ownerUUID = self.getOwnerUUID();
        } catch (NullPointerException e) {
            // Owner lookup failed - keep the original type
            return;
        }
        
        // Get randomized types using centralized logic
        String[] randomTypes = getRandomizedTypes(self);
        // Any randomized result overrides the secondary type, even a single-type one, so a
        // dual-type species randomized to one type reports no secondary. Results here always have
        // at least one entry.
        if (randomTypes != null) {
            if (randomTypes.length > 1) {
                // Has secondary type
                ElementalType randomType = ElementalTypes.INSTANCE.get(randomTypes[1].toLowerCase());
                if (randomType != null) {
                    cir.setReturnValue(randomType);
                }
            } else {
                // Single-type, return null for secondary
                cir.setReturnValue(null);
            }
        }
    }
    
    /**
     * Check if this Pokemon is a special form that should NOT be randomized.
     * This includes Mega Evolutions, Gigantamax, Primal Reversion, etc.
     */
    private boolean isSpecialForm(Pokemon pokemon) {
        try {
            FormData form = pokemon.getForm();
            if (form == null) return false;
            
            String formName = form.getName();
            if (formName == null || formName.isEmpty()) return false;
            
            // Matching is by substring on the lowercased name, so "Mega-X" and "Gmax" both match,
            // as does any name containing one of these fragments.
            String lowerName = formName.toLowerCase();
            
            // Check for common special form indicators
            return lowerName.contains("mega") ||
                   lowerName.contains("gmax") ||
                   lowerName.contains("gigantamax") ||
                   lowerName.contains("primal") ||
                   lowerName.contains("ultra") ||
                   lowerName.contains("eternamax") ||
                   lowerName.contains("terastal") ||
                   lowerName.contains("stellar");
        } catch (Exception e) {
            // If form check fails, assume it's not special
            return false;
        }
    }
    
    /**
     * Get randomized types from available sources (battle clones, client cache, wild assignments, stored type mappings).
     * Returns null if no randomized types are available.
     */
    private String[] getRandomizedTypes(Pokemon pokemon) {
        try {
            if (pokemon == null) return null;
            
            var species = pokemon.getSpecies();
            if (species == null) return null;
            
            String speciesName = species.getName();
            if (speciesName == null) return null;
            
            var pokemonUuid = pokemon.getUuid();
            if (pokemonUuid == null) return null;
            
            // The key is per individual, not per species: species "Pikachu" with UUID 1234-… gives
            // "Pikachu_1234-…", so two Pikachu can hold different types.
            String uniqueKey = speciesName + "_" + pokemonUuid;
            
            // PRIORITY 1: Check for battle-swapped clone types first
            String[] battleCloneTypes = RandomizerEventHandler.getBattleCloneTypes(pokemon);
            if (isValidTypes(battleCloneTypes)) {
                return battleCloneTypes;
            }
            
            // PRIORITY 2: Try client-side cache (only when running on client with active run)
            if (CobblemonRandomizer.isClientSide()) {
                try {
                    // Reflection keeps this mixin free of a direct reference to the client class.
                    // A missing class or a failed call is swallowed, and the lookup goes on to
                    // server data.
                    Class<?> clientClass = Class.forName("cobblemon.randomizer.client.RandomizerClient");
                    boolean runActive = (boolean) clientClass.getMethod("isRunActive").invoke(null);
                    if (runActive) {
                        String[] clientTypes = (String[]) clientClass.getMethod("getTypesForSpecies", String.class)
                            .invoke(null, uniqueKey);
                        if (isValidTypes(clientTypes)) {
                            return clientTypes;
                        }
                    }
                } catch (Exception e) {
                    // Client class not available or reflection failed - fall through
                }
            }
            
            // PRIORITY 3: Server-side data
            var ownerUUID = pokemon.getOwnerUUID();
            // Wild Pokemon only read types already assigned elsewhere or in the shared mapping.
            // This branch always ends here and never consults a player's data.
            if (ownerUUID == null) {
                // Wild Pokemon - use types that have already been assigned, never assign new ones here
                try {
                    String[] wildTypes = RandomizerEventHandler.getWildPokemonTypes(pokemon);
                    if (isValidTypes(wildTypes)) {
                        return wildTypes;
                    }
                } catch (Exception e) {
                    // If check fails, fall through to the shared mapping
                }
                
                // Shared mapping stored under the all-zero UUID
                UUID serverUUID = new UUID(0L, 0L);
                PlayerRandomizerData serverData = 
                    RandomizerDataManager.getPlayerDataIfExists(serverUUID);
                
                if (serverData != null) {
                    Map<String, String[]> typeMapping = serverData.getTypeMapping();
                    if (typeMapping != null && typeMapping.containsKey(uniqueKey)) {
                        String[] types = typeMapping.get(uniqueKey);
                        if (isValidTypes(types)) {
                            return types;
                        }
                    }
                }
                return null;
            }
            
            // For owned Pokemon, use server-side logic with owner's UUID
            PlayerRandomizerData data = RandomizerDataManager.getPlayerDataIfExists(ownerUUID);
            // Owned Pokemon are randomized only while their owner's run is active, a check the
            // wild branch does not make.
            if (data != null && data.isRunActive()) {
                Map<String, String[]> typeMapping = data.getTypeMapping();
                if (typeMapping != null && typeMapping.containsKey(uniqueKey)) {
                    String[] types = typeMapping.get(uniqueKey);
                    if (isValidTypes(types)) {
                        return types;
                    }
                }
            }
            
            return null; // No randomized types available
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Validate that types array is not null, not empty, and contains no null or empty names.
     */
    private boolean isValidTypes(String[] types) {
        // A single null or empty name rejects the whole array, e.g. {"fire", ""}, so the next
        // source is consulted instead.
        if (types == null || types.length == 0) {
            return false;
        }
        
        for (String type : types) {
            if (type == null || type.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
