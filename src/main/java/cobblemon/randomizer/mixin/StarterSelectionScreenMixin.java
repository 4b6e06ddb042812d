/*
 * When a randomizer run is active, this mixin rewrites the starter selection screen's category
 * list at the start of init so each category shows the species the server sent for it. The init
 * hook checks RandomizerClient state first: the run must be active, a one-shot skip flag must be
 * clear, and starter options must have arrived. modifyCategories then turns each server name into
 * a registry id, looks up its Species, attaches aspects and builds a RenderablePokemon. A category
 * with no server list, or whose names all fail to resolve, is kept as it was.
 */
package cobblemon.randomizer.mixin;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.client.RandomizerClient;
import cobblemon.randomizer.util.PokemonRandomizer;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.startselection.StarterSelectionScreen;
import com.cobblemon.mod.common.config.starter.RenderableStarterCategory;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into the starter selection screen to replace the starters of each
 * category with the starter options received from the server.
 */
@Mixin(StarterSelectionScreen.class)
public abstract class StarterSelectionScreenMixin extends Screen {

    /**
     * The screen's own category list. It is changed in place with clear and addAll rather than
     * reassigned, so the screen keeps using the same list object.
     */
    @Shadow(remap = false)
    private List<RenderableStarterCategory> categories;

    /**
     * Needed only so the mixin can extend Screen; the mixin itself is never constructed.
     */
    protected StarterSelectionScreenMixin(Component title) {
        super(title);
    }

    /**
     * Injected at the head of init, so the rest of the screen's init already sees the replaced
     * categories.
     */
    @Inject(method = "init()V", at = @At("HEAD"))
    private void onInitHead(CallbackInfo ci) {
        if (!RandomizerClient.isRunActive()) {
            return;
        }

        // The flag is consumed here. When it is set, this one init is left unchanged and the flag
        // is reset, so a later init runs the replacement again.
        if (RandomizerClient.isStarterScreenAlreadyRandomized()) {
            RandomizerClient.setStarterScreenAlreadyRandomized(false);
            return;
        }

        // If options have not arrived yet, the screen keeps Cobblemon's default starters.
        if (!RandomizerClient.hasStarterOptions()) {
            CobblemonRandomizer.LOGGER.warn("No starter options received from server yet, using default starter screen");
            return;
        }

        modifyCategories();
    }

    private void modifyCategories() {
        try {
            if (categories == null || categories.isEmpty()) {
                CobblemonRandomizer.LOGGER.warn("No categories found to modify");
                return;
            }

            // Read once before the loop, so every category uses the same setting.
            boolean randomStarterTypes = RandomizerClient.isRandomStarterTypes();

            List<RenderableStarterCategory> newCategories = new ArrayList<>();
            for (RenderableStarterCategory originalCategory : categories) {
                // Server options are looked up by the lowercased name, for example "Kanto" becomes
                // "kanto"; the original casing is kept for the rebuilt category.
                String categoryName = originalCategory.getName().toLowerCase();
                List<String> starterNames = RandomizerClient.getStarterOptionsForCategory(categoryName);

                if (starterNames == null || starterNames.isEmpty()) {
                    newCategories.add(originalCategory);
                    CobblemonRandomizer.LOGGER.debug("No server starters for {}, keeping original", categoryName);
                    continue;
                }

                List<RenderablePokemon> renderableStarters = new ArrayList<>();
                for (String speciesName : starterNames) {
                    // The name is normalised into a registry-style id by lowercasing it, stripping
                    // separators and quote marks, and mapping é and the gender symbols. For
                    // example, "Mr. Mime" becomes "mrmime", "Nidoran♀" becomes "nidoranf",
                    // "Flabébé" becomes "flabebe" and "Ho-Oh" becomes "hooh".
                    String resourceId = speciesName.toLowerCase()
                            .replace("-", "")
                            .replace(" ", "")
                            .replace(".", "")
                            .replace("'", "")
                            .replace("\u2019", "")  // Right single quotation mark
                            .replace("\u2018", "")  // Left single quotation mark
                            .replace(":", "")
                            .replace("\u00e9", "e") // é → e
                            .replace("\u2640", "f") // ♀ → f
                            .replace("\u2642", "m"); // ♂ → m

                    Species species = PokemonSpecies.INSTANCE.getByName(resourceId);
                    // An unresolved name is skipped, so the category shows fewer starters than the
                    // server sent.
                    if (species == null) {
                        CobblemonRandomizer.LOGGER.warn("Could not find species: {} (tried: {})", speciesName, resourceId);
                        continue;
                    }

                    // Aspects are chosen from both the species and the category name, so the same
                    // species may get different aspects in different categories.
                    Set<String> aspects = PokemonRandomizer.getRegionalStarterAspects(species, categoryName);
                    RenderablePokemon renderable = new RenderablePokemon(
                            species,
                            aspects,
                            ItemStack.EMPTY
                    );
                    renderableStarters.add(renderable);

                    // The mapping is keyed by the original server name, not the normalised id.
                    if (randomStarterTypes) {
                        String[] types = RandomizerClient.getStarterTypesForSpecies(speciesName);
                        if (types != null) {
                            RandomizerClient.setTypeMapping(speciesName, types);
                            CobblemonRandomizer.LOGGER.debug("Set type mapping for starter {}: {}", speciesName, String.join("/", types));
                        }
                    }
                }

                if (renderableStarters.isEmpty()) {
                    // All names failed to resolve — keep original starters rather than showing nothing
                    newCategories.add(originalCategory);
                    continue;
                }

                // The name and display name are kept; only the starter list is replaced.
                newCategories.add(new RenderableStarterCategory(
                        originalCategory.getName(),
                        originalCategory.getDisplayName(),
                        renderableStarters
                ));
            }

            categories.clear();
            categories.addAll(newCategories);

        } catch (Exception e) {
            // All new categories are built before the list is touched, so an exception thrown
            // during building leaves the original categories in place.
            CobblemonRandomizer.LOGGER.error("Failed to modify categories: {}", e.getMessage(), e);
        }
    }
}
