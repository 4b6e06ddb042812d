/*
 * Redirects each Pokemon.showdownId() call inside BattleRegistry.packTeam so that a Pokemon with
 * randomized types is packed under a custom species id. The lookup order is: battle-clone types
 * first; then, for an ownerless Pokemon, its cached wild types; then, for an owned Pokemon, the
 * owner's type mapping, keyed first by species plus UUID and then by species alone. The custom id
 * is used only when BattleCustomSpeciesRegistry reports it as registered. Otherwise, and on any
 * exception, the original id is returned.
 */
package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.RandomizerEventHandler;
import cobblemon.randomizer.data.PlayerRandomizerData;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.util.BattleCustomSpeciesRegistry;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Map;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = BattleRegistry.class, remap = false)
public class PackTeamMixin {

    @Redirect(
            method = "packTeam(Ljava/util/List;)Ljava/lang/String;",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/pokemon/Pokemon;showdownId()Ljava/lang/String;"
            )
    )
    private static String redirectShowdownId(Pokemon pokemon) {
        String originalId = pokemon.showdownId();

        try {
            if (pokemon == null) return originalId;

            // Battle-clone types win over any owner or wild lookup, so a clone keeps its assigned
            // types whoever owns it.
            String[] randomTypes = RandomizerEventHandler.getBattleCloneTypes(pokemon);
            if (randomTypes != null && randomTypes.length > 0) {
                return cobblemon_randomizer$getRegisteredCustomIdOrOriginal(originalId, pokemon, randomTypes);
            }

            UUID ownerUUID = pokemon.getOwnerUUID();

            // If no player has random types, an ownerless Pokemon cannot be randomized, so the
            // wild cache is never consulted.
            if (ownerUUID == null && !RandomizerDataManager.hasAnyPlayerWithRandomTypes()) {
                return originalId;
            }

            // Cleared so the clone lookup above cannot leak into the owner or wild branches below.
            randomTypes = null;

            if (ownerUUID == null) {
                randomTypes = RandomizerEventHandler.getWildPokemonTypes(pokemon);

                if (randomTypes == null || randomTypes.length == 0) {
                    CobblemonRandomizer.LOGGER.warn("PackTeam: No cached types found, using original ID");
                    return originalId;
                }
            } else {
                PlayerRandomizerData data = RandomizerDataManager.getPlayerDataIfExists(ownerUUID);
                if (data == null) return originalId;
                if (!data.isRunActive()) return originalId;

                String speciesName = pokemon.getSpecies().getName();
                String pokemonUUID = pokemon.getUuid().toString();

                Map<String, String[]> typeMapping = data.getTypeMapping();
                if (typeMapping == null) return originalId;

                // For species Pikachu the per-Pokemon key is "Pikachu_" plus the UUID string. If
                // that entry is absent, the species-wide "Pikachu" entry is used instead.
                String uniqueKey = speciesName + "_" + pokemonUUID;
                randomTypes = typeMapping.get(uniqueKey);

                if (randomTypes == null) {
                    randomTypes = typeMapping.get(speciesName);
                }
            }

            if (randomTypes == null || randomTypes.length == 0) {
                return originalId;
            }

            return cobblemon_randomizer$getRegisteredCustomIdOrOriginal(originalId, pokemon, randomTypes);

        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error(
                    "PackTeam: Error getting custom species ID for {}: {}",
                    pokemon != null ? pokemon.getSpecies().getName() : "null",
                    e.getMessage(),
                    e
            );
            return originalId;
        }
    }

    /**
     * The caller never receives an id that BattleCustomSpeciesRegistry does not know, so packTeam
     * falls back to the stock species when a custom one was never registered.
     */
    private static String cobblemon_randomizer$getRegisteredCustomIdOrOriginal(String originalId, Pokemon pokemon, String[] randomTypes) {
        String customId = cobblemon_randomizer$createCustomId(originalId, pokemon, randomTypes);

        if (BattleCustomSpeciesRegistry.isRegistered(customId)) {
            return customId;
        }

        return originalId;
    }

    /**
     * Any null or empty type aborts and returns the original id. Example: "pikachu" with types
     * Fire and Water gives "pikachurandfirewater". The final pass strips every non-alphanumeric
     * character and lowercases the result.
     */
    private static String cobblemon_randomizer$createCustomId(String originalId, Pokemon pokemon, String[] randomTypes) {
        for (String type : randomTypes) {
            if (type == null || type.isEmpty()) {
                CobblemonRandomizer.LOGGER.warn(
                        "Invalid type in randomTypes for {}, using original ID",
                        pokemon.getSpecies().getName()
                );
                return originalId;
            }
        }

        String typesSuffix = String.join("", randomTypes).toLowerCase();
        String customId = originalId + "rand" + typesSuffix;

        return customId.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
    }
}
