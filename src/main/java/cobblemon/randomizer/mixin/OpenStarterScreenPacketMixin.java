package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.data.PlayerRandomizerData;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.data.RandomizerSettings;
import cobblemon.randomizer.util.PokemonRandomizer;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.net.messages.client.starter.OpenStarterUIPacket;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to generate randomized starter options when the starter screen is opened.
 * We wrap sendToPlayer to pre-calculate starter options before the packet is sent.
 */
@Mixin(value = OpenStarterUIPacket.class, remap = false)
public class OpenStarterScreenPacketMixin {

    // Map category names to generation numbers
    private static final Map<String, Integer> CATEGORY_TO_GEN = new HashMap<>();
    
    static {
        CATEGORY_TO_GEN.put("kanto", 1);
        CATEGORY_TO_GEN.put("johto", 2);
        CATEGORY_TO_GEN.put("hoenn", 3);
        CATEGORY_TO_GEN.put("sinnoh", 4);
        CATEGORY_TO_GEN.put("unova", 5);
        CATEGORY_TO_GEN.put("kalos", 6);
        CATEGORY_TO_GEN.put("alola", 7);
        CATEGORY_TO_GEN.put("galar", 8);
        CATEGORY_TO_GEN.put("paldea", 9);
        // -1 never equals a selected generation above 0, so hisui is skipped whenever a specific
        // generation is chosen, and is otherwise passed as -1.
        CATEGORY_TO_GEN.put("hisui", -1); // Special regional variants
    }

    /**
     * Not cancelled, so the original packet is still sent, after the starter options have been
     * sent below.
     */
    @Inject(method = "sendToPlayer(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("HEAD"))
    private void onSendToPlayer(ServerPlayer player, CallbackInfo ci) {
        try {
            // Get player's randomizer data
            PlayerRandomizerData data = RandomizerDataManager.getPlayerData(player.getUUID());
            
            // Check if randomizer is active and starters should be random
            if (!data.isRunActive() || !data.getSettings().isRandomStarters()) {
                CobblemonRandomizer.LOGGER.debug("Randomizer not active or random starters disabled, skipping starter generation");
                return;
            }
            
            // If player already chose a starter, don't regenerate options
            if (data.hasChosenStarter()) {
                CobblemonRandomizer.LOGGER.debug("Player already chose starter, skipping");
                // Options generated earlier stay as they are once a starter is chosen.
                return;
            }
            
            // Clear existing options, types, abilities and moves
            data.getStarterOptions().clear();
            data.getStarterTypes().clear();
            data.getStarterAbilities().clear();
            data.getStarterMoves().clear();
            
            RandomizerSettings settings = data.getSettings();
            // A value of 0 or below means no filter, and every category gets options.
            int playerSelectedGen = settings.getStarterGeneration();
            boolean noLegendaries = settings.isStartersNoLegendaries();
            boolean basicOnly = settings.isStartersBasicOnly();
            
            // Get randomization toggles
            boolean randomTypes = settings.isRandomStarterTypes();
            boolean randomAbilities = settings.isRandomStarterAbilities();
            boolean randomMoves = settings.isRandomStarterMoves();
            
            // Unseeded, so reopening the screen before choosing yields different options each
            // time.
            Random random = new Random();
            
            // Categories to generate options for
            String[] categories = {"kanto", "johto", "hoenn", "sinnoh", "unova", "kalos", "alola", "galar", "paldea", "hisui"};
            
            for (String category : categories) {
                // Get the generation for this category
                Integer categoryGen = CATEGORY_TO_GEN.get(category);
                
                // If player selected a specific gen and this category doesn't match, skip it
                if (playerSelectedGen > 0 && categoryGen != null && categoryGen != playerSelectedGen) {
                    continue;
                }
                
                // Get 3 random Pokemon for this category
                int targetGen = categoryGen != null ? categoryGen : 0;
                // Three species are requested per category. The type, ability and move maps are
                // keyed by species name, so a species drawn in two categories keeps only the last
                // values generated.
                List<Species> randomStarters = PokemonRandomizer.getRandomStarters(
                    targetGen, 3, noLegendaries, basicOnly, random);
                
                List<String> speciesNames = new ArrayList<>();
                for (Species species : randomStarters) {
                    speciesNames.add(species.getName());
                    
                    // Generate types for this starter
                    if (randomTypes) {
                        // Try to get the regional starter form for this species
                        FormData regionalForm = PokemonRandomizer.getRegionalStarterForm(species, category);
                        
                        // If no regional form found, fall back to the standard form
                        if (regionalForm == null) {
                            // The standard form is the fallback when no regional starter form
                            // exists for this category.
                            regionalForm = species.getStandardForm();
                        }
                        
                        // Get original types from the regional form (or standard form as fallback)
                        ElementalType secondType = regionalForm.getSecondaryType();
                        // One name for a single-typed form, two for a dual-typed form.
                        String[] originalTypes;
                        if (secondType != null) {
                            originalTypes = new String[] {
                                regionalForm.getPrimaryType().getName(),
                                secondType.getName()
                            };
                        } else {
                            originalTypes = new String[] { regionalForm.getPrimaryType().getName() };
                        }
                        
                        // Generate randomized types from the original types
                        String[] randomizedTypes = PokemonRandomizer.getRandomTypes(random, false, originalTypes);
                        
                        data.getStarterTypes().put(species.getName(), randomizedTypes);
                        CobblemonRandomizer.LOGGER.debug("Generated starter types for {}: {}", 
                            species.getName(), String.join("/", randomizedTypes));
                    }
                    
                    // Generate ability for this starter
                    if (randomAbilities) {
                        String randomAbility = PokemonRandomizer.getRandomAbilityName(random);
                        data.getStarterAbilities().put(species.getName(), randomAbility);
                        CobblemonRandomizer.LOGGER.debug("Generated starter ability for {}: {}", 
                            species.getName(), randomAbility);
                    }
                    
                    // Generate moves for this starter
                    if (randomMoves) {
                        // Four random moves per starter.
                        List<String> randomMoveList = PokemonRandomizer.getRandomMoves(random, 4);
                        data.getStarterMoves().put(species.getName(), randomMoveList);
                        CobblemonRandomizer.LOGGER.debug("Generated starter moves for {}: {}", 
                            species.getName(), String.join(", ", randomMoveList));
                    }
                }
                
                data.getStarterOptions().put(category, speciesNames);
            }
            
            // Save player data
            RandomizerDataManager.savePlayerData(player.getUUID());
            
            // Send starter options to client
            CobblemonRandomizer.sendStarterOptionsToClient(player);
            
        } catch (Exception e) {
            // A failure midway leaves the maps partly filled in memory and unsaved; the original
            // packet is still sent.
            CobblemonRandomizer.LOGGER.error("Failed to generate starter options: {}", e.getMessage(), e);
        }
    }
}
