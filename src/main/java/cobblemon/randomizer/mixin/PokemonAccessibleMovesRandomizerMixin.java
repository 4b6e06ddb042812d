/*
 * Replaces the result of Pokemon.getAllAccessibleMoves with a move set built from the owner's
 * randomized learnset, but only when that owner has an active run with some move randomization
 * enabled. The hook runs at the head of the method and finds an owner UUID from the Pokemon's
 * store. On the client it falls back to the local player. Every failed check returns without
 * setting a value, so the original method computes its own result. When a value is set, the
 * original method is cancelled and the set holds current, benched and remapped learnable moves.
 */
package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.data.PlayerRandomizerData;
import cobblemon.randomizer.data.RandomizedLearnset;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.data.RandomizerSettings;

import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.reactive.SettableObservable;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.api.storage.StoreCoordinates;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to intercept getAllAccessibleMoves() and return randomized learnset.
 */
@Mixin(value = Pokemon.class, remap = false)
public class PokemonAccessibleMovesRandomizerMixin {

    /**
     * Intercept getAllAccessibleMoves() to return randomized moves.
     */
    @Inject(
            method = "getAllAccessibleMoves()Ljava/util/Set;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void onGetAllAccessibleMoves(CallbackInfoReturnable<Set<MoveTemplate>> cir) {
        // Each branch calls setReturnValue as its final step, so any exception caught below leaves
        // the original method to run unchanged.
        try {
            Pokemon pokemon = (Pokemon) (Object) this;

            // Get player UUID from StoreCoordinates (works for both Party and PC)
            UUID playerUUID = null;

            SettableObservable<StoreCoordinates<?>> storeCoordinates = pokemon.getStoreCoordinates();
            // The coordinates are null when the Pokemon is not held in a store, which leaves the
            // UUID unset.
            if (storeCoordinates.get() != null) {
                PokemonStore<?> store = storeCoordinates.get().getStore();
                // The store's UUID is used as the player key for the randomizer data lookup.
                playerUUID = store.getUuid();
            }

            // Fallback for client-side
            if (playerUUID == null && CobblemonRandomizer.isClientSide()) {
                try {
                    Minecraft minecraft = Minecraft.getInstance();
                    if (minecraft.player != null) {
                        playerUUID = minecraft.player.getUUID();
                    }
                } catch (Exception e) {
                    CobblemonRandomizer.LOGGER.warn("[AccessibleMoves] Failed to get client player: {}", e.getMessage());
                    return; // Let original method run
                }
            }

            if (playerUUID == null) {
                return; // Let original method run
            }

            // Check if player has run with randomizers
            PlayerRandomizerData data = RandomizerDataManager.getPlayerDataIfExists(playerUUID);
            // Players with no saved data, or whose run is not active, keep the unmodified
            // behaviour.
            if (data == null || !data.isRunActive()) {
                return; // Let original method run
            }

            // Check if we have randomized moves
            RandomizerSettings settings = data.getSettings();
            if (settings == null) {
                CobblemonRandomizer.LOGGER.warn("[AccessibleMoves] No settings found");
                return;
            }

            // Any one of the three flags is enough to take over. With all three off, the normal
            // learnset applies.
            boolean anyMoveRandomization = settings.isRandomMoves()
                    || settings.isRandomWildMoves()
                    || settings.isRandomStarterMoves();

            if (!anyMoveRandomization) {
                return; // Let original method run
            }

            // Get randomized learnset
            String pokemonKey = pokemon.getSpecies().getName().toLowerCase()
                    + "_" + pokemon.getUuid().toString();

            // Mapping keys join the lowercased species name and the Pokemon's UUID with an
            // underscore, so a Pikachu gives "pikachu_" followed by its UUID. A change of species
            // changes the key and misses the stored mapping.
            RandomizedLearnset randomizedLearnset = data.getLearnsetMapping().get(pokemonKey);

            if (randomizedLearnset != null) {
                // A set merges moves that appear in more than one source, such as a known move
                // that is also a level-up move.
                Set<MoveTemplate> accessibleMoves = new HashSet<>();

                // Current moveset
                for (Move move : pokemon.getMoveSet().getMoves()) {
                    if (move != null) {
                        accessibleMoves.add(move.getTemplate());
                    }
                }

                // Current benched moves
                for (BenchedMove benchedMove : pokemon.getBenchedMoves()) {
                    accessibleMoves.add(benchedMove.getMoveTemplate());
                }

                // Level-up moves up to the current level and evolution moves of the current form, as the learnset maps them
                Learnset learnset = pokemon.getForm().getMoves();
                Set<MoveTemplate> learnableMoves = new HashSet<>(learnset.getLevelUpMovesUpTo(pokemon.getLevel()));
                learnableMoves.addAll(learnset.getEvolutionMoves());
                for (MoveTemplate move : learnableMoves) {
                    // Each learnset move name is mapped through the randomized learnset. If Moves
                    // has no template for the mapped name, the original move is kept so that
                    // nothing is silently dropped.
                    MoveTemplate randomizedMove = Moves.getByName(randomizedLearnset.getRandomizedMove(move.getName()));
                    accessibleMoves.add(randomizedMove != null ? randomizedMove : move);
                }

                // Setting a return value on the cancellable callback skips the original method
                // body entirely.
                cir.setReturnValue(accessibleMoves);
            } else {
                // No learnset mapping found - return current moveset (may be in evolution)
                Set<MoveTemplate> accessibleMoves = new HashSet<>();
                // Without a mapping, only moves the Pokemon already knows or has benched are
                // offered, so no new learnset moves become available.
                for (Move move : pokemon.getMoveSet().getMoves()) {
                    if (move != null) {
                        accessibleMoves.add(move.getTemplate());
                    }
                }
                for (BenchedMove benchedMove : pokemon.getBenchedMoves()) {
                    accessibleMoves.add(benchedMove.getMoveTemplate());
                }
                CobblemonRandomizer.LOGGER.debug(
                        "No learnset mapping for {} (possibly during evolution), returning {} moves from current state",
                        pokemon.getSpecies().getName(),
                        accessibleMoves.size()
                );
                cir.setReturnValue(accessibleMoves);
            }

        } catch (Exception e) {
            // The stack trace is passed as the last argument so that it is logged along with the
            // message.
            CobblemonRandomizer.LOGGER.error("Error in getAllAccessibleMoves mixin: {}", e.getMessage(), e);
            // Original method will run
        }
    }
}
