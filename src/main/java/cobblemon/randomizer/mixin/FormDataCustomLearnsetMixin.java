/*
 * Replaces the learnset a FormData returns from getMoves with one built from a Pokemon's custom
 * learnset data, when such data exists. After the original method returns, it finds the Pokemon
 * first from PokemonContextHolder's current context, then from its FormData-to-Pokemon mapping. It
 * then asks RandomizerEventHandler whether that Pokemon has custom data and builds a fresh
 * Learnset from the stored move names. That learnset is registered against the Pokemon and swapped
 * in as the return value. Whenever a step finds nothing, the original return value is left in
 * place, and exceptions are logged rather than thrown.
 */
package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.RandomizerEventHandler;
import cobblemon.randomizer.data.CustomLearnset;
import cobblemon.randomizer.util.PokemonContextHolder;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to intercept FormData.getMoves() and inject custom/randomized learnsets.
 * This allows us to modify what moves a form/species can learn without editing JSON files.
 */
@Mixin(value = FormData.class, remap = false, priority = 1100)
public abstract class FormDataCustomLearnsetMixin {

    @Shadow public abstract Learnset getMoves();

    /**
     * Intercept getMoves() and inject custom learnset if available.
     */
    @Inject(
        method = "getMoves()Lcom/cobblemon/mod/common/api/pokemon/moves/Learnset;",
        at = @At("RETURN"),
        cancellable = true
    )
    private void onGetMoves(CallbackInfoReturnable<Learnset> cir) {
        // Any exception below is caught, so a failure leaves the caller with the original
        // learnset.
        try {
            // Try to get custom learnset from context
            Pokemon pokemon = PokemonContextHolder.getPokemonContext();
            
            if (pokemon == null) {
                // The cast goes through Object because, at compile time, the mixin class is not a
                // FormData subtype.
                FormData formData = (FormData)(Object)this;
                
                // Try to find Pokemon by FormData reference
                pokemon = PokemonContextHolder.getPokemonForFormData(formData);
                
                if (pokemon != null) {
                    CobblemonRandomizer.LOGGER.debug(
                        "[FormDataCustomLearnsetMixin] Found Pokemon from FormData mapping: {}",
                        pokemon.getSpecies().getName()
                    );
                }
            }
            
            if (pokemon == null) {
                CobblemonRandomizer.LOGGER.debug(
                    "[FormDataCustomLearnsetMixin] No Pokemon found - cannot apply custom learnset"
                );
                // Returning without setReturnValue keeps the learnset the original method
                // produced.
                return;
            }
            
            // Check if this Pokemon has a custom learnset
            if (!RandomizerEventHandler.hasCustomLearnset(pokemon)) {
                CobblemonRandomizer.LOGGER.debug(
                    "[FormDataCustomLearnsetMixin] Pokemon {} has no custom learnset",
                    pokemon.getSpecies().getName()
                );
                return;
            }
            
            CustomLearnset customLearnset = 
                RandomizerEventHandler.getCustomLearnset(pokemon);
            
            // This covers hasCustomLearnset reporting true while getCustomLearnset yields nothing;
            // the original learnset is kept in that case too.
            if (customLearnset == null) {
                CobblemonRandomizer.LOGGER.warn(
                    "[FormDataCustomLearnsetMixin] Pokemon {} has custom learnset flag but data is null!",
                    pokemon.getSpecies().getName()
                );
                return;
            }
            
            // Create wrapper Learnset from CustomLearnset
            Learnset original = cir.getReturnValue();
            // The original is passed only as the fallback if building fails. The result is then
            // registered so LearnsetTmMovesMixin-style lookups by Learnset can find this Pokemon.
            Learnset customLearnsetWrapper = createCustomLearnsetWrapper(customLearnset, original);
            
            // Register for later reverse lookup (Learnset → Pokemon)
            PokemonContextHolder.registerLearnset(customLearnsetWrapper, pokemon);
            
            // Replace return value with custom learnset
            cir.setReturnValue(customLearnsetWrapper);
            
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to apply custom learnset: {}", e.getMessage(), e);
        }
    }

    /**
     * Creates a Learnset from CustomLearnset data.
     * Returns the original learnset if construction fails.
     */
    private Learnset createCustomLearnsetWrapper(CustomLearnset customLearnset, Learnset original) {
        // Builds a new Learnset each call, so the shared learnset of the form is never mutated by
        // a Pokemon's custom data.
        try {
            // Create a NEW empty Learnset structure (don't modify the original!)
            Learnset learnset = new Learnset();
            
            CobblemonRandomizer.LOGGER.debug(
                "Creating custom learnset wrapper with {} level-up moves, {} TM moves, {} egg moves",
                customLearnset.getLevelUpMoves().size(),
                customLearnset.getTmMoves().size(),
                customLearnset.getEggMoves().size()
            );
            
            // Populate from CustomLearnset
            // Create level-up moves
            for (Map.Entry<Integer, String> entry : customLearnset.getLevelUpMoves().entrySet()) {
                // Names are lowercased before lookup, so a stored "Tackle" resolves as "tackle".
                MoveTemplate move = Moves.INSTANCE.getByName(entry.getValue().toLowerCase());
                if (move != null) {
                    // The list for a level is created on first use. Because the source map holds
                    // one name per level, each list built here gets at most one move.
                    List<MoveTemplate> moveList = 
                        learnset.getLevelUpMoves().computeIfAbsent(entry.getKey(), k -> new ArrayList<>());
                    moveList.add(move);
                } else {
                    // Unknown level-up names are logged and skipped, while unknown TM and egg
                    // names below are skipped without a log line.
                    CobblemonRandomizer.LOGGER.warn("Could not find move: {}", entry.getValue());
                }
            }
            
            // Set TM moves
            for (String moveName : customLearnset.getTmMoves()) {
                MoveTemplate move = Moves.INSTANCE.getByName(moveName.toLowerCase());
                if (move != null) {
                    // Names are added in source order with no duplicate check, so a repeated name
                    // in the TM list yields a repeated move.
                    learnset.getTmMoves().add(move);
                    CobblemonRandomizer.LOGGER.debug("Added TM move: {}", moveName);
                }
            }
            
            // Set egg moves
            for (String moveName : customLearnset.getEggMoves()) {
                MoveTemplate move = Moves.INSTANCE.getByName(moveName.toLowerCase());
                if (move != null) {
                    learnset.getEggMoves().add(move);
                    CobblemonRandomizer.LOGGER.debug("Added egg move: {}", moveName);
                }
            }
            
            // No evolution moves are added here, so that count reflects only what a new Learnset
            // starts with.
            CobblemonRandomizer.LOGGER.debug(
                "Final custom learnset: {} level entries, {} TM moves, {} egg moves, {} evolution moves",
                learnset.getLevelUpMoves().size(),
                learnset.getTmMoves().size(),
                learnset.getEggMoves().size(),
                learnset.getEvolutionMoves().size()
            );
            
            return learnset;
            
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to create custom learnset wrapper: {}", e.getMessage(), e);
            // Falling back to the original means a construction error behaves like having no
            // custom learnset, but the original still gets registered by the caller.
            return original;
        }
    }
}
