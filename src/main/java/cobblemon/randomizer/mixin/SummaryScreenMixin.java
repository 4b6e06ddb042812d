/*
 * Tracks which Pokemon the summary screen is showing and reports it to RandomizerClient only when
 * that changes. Each render compares the selected Pokemon's UUID and species name with the last
 * pair seen. On a difference it stores the new pair and calls
 * RandomizerClient.setCurrentViewedPokemon through reflection. Errors in either step are
 * swallowed, so rendering goes on.
 */
package cobblemon.randomizer.mixin;

import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into Summary to report the currently viewed Pokemon (species name
 * and UUID) to RandomizerClient whenever the selection changes.
 */
@Mixin(Summary.class)
public abstract class SummaryScreenMixin {

    /**
     * The last reported pair. It is null until the first report, so the first render with a
     * selection always reports. Species is compared as well, so a species change on the same UUID
     * is also reported.
     */
    @Unique private String cobblemon_randomizer$lastPokemonUUID = null;
    @Unique private String cobblemon_randomizer$lastPokemonSpecies = null;

    /**
     * Runs at the head of every render call; the comparison below limits reporting to once per
     * change.
     */
    @Inject(method = "render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", at = @At("HEAD"))
    private void cobblemon_randomizer$onRender(GuiGraphics context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        try {
            Summary self = (Summary) (Object) this;
            Pokemon pokemon = self.getSelectedPokemon$common();
            // No selection means nothing to report, and the stored pair stays as it was.
            if (pokemon == null) return;

            String currentUUID = pokemon.getUuid().toString();
            String currentSpecies = pokemon.getSpecies().getName();

            if (currentUUID.equals(cobblemon_randomizer$lastPokemonUUID) &&
                currentSpecies.equals(cobblemon_randomizer$lastPokemonSpecies)) {
                return;
            }
            cobblemon_randomizer$lastPokemonUUID = currentUUID;
            cobblemon_randomizer$lastPokemonSpecies = currentSpecies;

            cobblemon_randomizer$updateCurrentViewedPokemon(pokemon);
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Calls RandomizerClient.setCurrentViewedPokemon via reflection.
     */
    @Unique
    private void cobblemon_randomizer$updateCurrentViewedPokemon(Pokemon pokemon) {
        try {
            String speciesName = pokemon.getSpecies().getName();
            String pokemonUUID = pokemon.getUuid().toString();
            // The class and method are looked up by name on each call. A missing class or a
            // mismatched signature throws and is ignored. The method is static, so invoke gets a
            // null receiver.
            Class<?> clientClass = Class.forName("cobblemon.randomizer.client.RandomizerClient");
            clientClass.getMethod("setCurrentViewedPokemon", String.class, String.class)
                    .invoke(null, speciesName, pokemonUUID);
        } catch (Exception e) {
            // best-effort
        }
    }
}
