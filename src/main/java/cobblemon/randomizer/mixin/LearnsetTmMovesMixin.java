package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.RandomizerEventHandler;
import cobblemon.randomizer.data.RandomizedLearnset;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.util.PokemonContextHolder;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to inject randomized moves into Learnset.getTmMoves().
 * This dynamically adds randomized TM moves to the list returned by Cobblemon's move tutor.
 */
@Mixin(value = Learnset.class, remap = false, priority = 900)
public class LearnsetTmMovesMixin {

    /**
     * Inject into getTmMoves() to add our randomized moves to the list.
     */
    @Inject(method = "getTmMoves()Ljava/util/List;", at = @At("RETURN"), cancellable = true)
    private void onGetTmMoves(CallbackInfoReturnable<List<MoveTemplate>> cir) {
        // Only do work if any player has random moves enabled
        if (!RandomizerDataManager.hasAnyPlayerWithRandomMoves()) {
            return;
        }
        
        try {
            // Look up the Pokemon registered for this Learnset
            Learnset learnset = (Learnset) (Object) this;
            // The mapping registered for this exact Learnset is preferred; the current context is
            // only a fallback.
            Pokemon pokemon = 
                PokemonContextHolder.getPokemonForLearnset(learnset);
            
            if (pokemon == null) {
                // Fallback to the current Pokemon context
                pokemon = PokemonContextHolder.getPokemonContext();
            }
            
            if (pokemon == null) {
                return;
            }
            
            // Pokemon with a custom learnset are not randomized here
            if (RandomizerEventHandler.hasCustomLearnset(pokemon)) {
                // Pokemon with a custom learnset get the list exactly as returned.
                return;
            }
            
            String pokemonUUID = pokemon.getUuid().toString();
            
            // Try to get mappings from client first (if on client side)
            Map<String, String> moveMappings = null;
            
            if (CobblemonRandomizer.isClientSide()) {
                try {
                    Class<?> clientClass = Class.forName("cobblemon.randomizer.client.RandomizerClient");
                    boolean randomMoves = (boolean) clientClass.getMethod("isRandomMoves").invoke(null);
                    
                    // A false flag ends the method on the client with no server-side fallback;
                    // that fallback runs only if no mapping comes back or reflection fails.
                    if (!randomMoves) {
                        // Random moves not enabled, don't add extra moves
                        return;
                    }
                    
                    // The mapping is keyed by the Pokemon's UUID string.
                    Map<String, String> mapping = (Map<String, String>) clientClass.getMethod("getLearnsetMapping", String.class)
                        .invoke(null, pokemonUUID);
                    
                    if (mapping != null && !mapping.isEmpty()) {
                        moveMappings = mapping;
                    }
                } catch (Exception e) {
                    // Client randomizer methods not available
                }
            }
            
            // If client didn't provide mappings, try server-side data
            if (moveMappings == null) {
                RandomizedLearnset randomizedLearnset = 
                    RandomizerEventHandler.getRandomizedLearnset(pokemon);
                
                if (randomizedLearnset != null && randomizedLearnset.hasMappings()) {
                    moveMappings = randomizedLearnset.getMoveMapping();
                }
            }
            
            // Only the mapping values are added; keys are ignored. Names are looked up as given,
            // without lowercasing.
            if (moveMappings != null && !moveMappings.isEmpty()) {
                // Get the original move list
                List<MoveTemplate> originalTmMoves = cir.getReturnValue();
                
                // Create a new list with both original and randomized moves
                Set<MoveTemplate> allMoves = new HashSet<>(originalTmMoves);
                
                // Add all randomized moves
                for (Map.Entry<String, String> mapping : moveMappings.entrySet()) {
                    String randomizedMoveName = mapping.getValue();
                    MoveTemplate randomizedMove = Moves.INSTANCE.getByName(randomizedMoveName);
                    
                    if (randomizedMove != null && !allMoves.contains(randomizedMove)) {
                        allMoves.add(randomizedMove);
                    }
                }
                
                // Only replace if we actually added moves
                if (allMoves.size() > originalTmMoves.size()) {
                    // Replacement happens only when the set outgrows the original list, e.g. 10
                    // original moves plus 2 new distinct ones gives 12 > 10. The new list is built
                    // from a set, so order is not kept.
                    cir.setReturnValue(new ArrayList<>(allMoves));
                }
            }
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to add randomized TM moves: {}", e.getMessage(), e);
        }
    }
}
