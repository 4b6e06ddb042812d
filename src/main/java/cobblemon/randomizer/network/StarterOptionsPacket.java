/*
 * Carries randomized starter choices from server to client as two maps: region category to species
 * display names, and species display name to type strings. The codec writes both maps as
 * count-prefixed UTF strings, and read rebuilds them in the same order, so the two methods must
 * change together. On arrival, handleClient stores the maps in RandomizerClient. If a starter
 * selection screen is open, it then builds Cobblemon categories on the client thread and swaps in
 * a new screen created by reflection.
 */
package cobblemon.randomizer.network;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.client.RandomizerClient;
import cobblemon.randomizer.util.PokemonRandomizer;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.config.starter.RenderableStarterCategory;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * categoryStarters keys are matched against the lowercase region names in
 * buildRandomizedCategories; starterTypes keys are the same display names listed in
 * categoryStarters, not converted ids.
 */
public record StarterOptionsPacket(Map<String, List<String>> categoryStarters, Map<String, String[]> starterTypes) implements CustomPacketPayload {

    /**
     * Channel id under which this payload is registered and matched on both sides.
     */
    public static final Type<StarterOptionsPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_randomizer", "starter_options"));

    public static final StreamCodec<FriendlyByteBuf, StarterOptionsPacket> CODEC =
        StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );

    /**
     * Layout is a varint entry count, then for each entry its key, a varint value count and that
     * many strings. For example, {"kanto": ["Bulbasaur", "Mew"]} writes 1, "kanto", 2,
     * "Bulbasaur", "Mew", and the type map follows. HashMap iteration order does not matter
     * because read stores into maps again.
     */
    public static void write(FriendlyByteBuf buf, StarterOptionsPacket packet) {
        buf.writeVarInt(packet.categoryStarters.size());
        for (Map.Entry<String, List<String>> entry : packet.categoryStarters.entrySet()) {
            buf.writeUtf(entry.getKey());
            buf.writeVarInt(entry.getValue().size());
            for (String species : entry.getValue()) {
                buf.writeUtf(species);
            }
        }

        // The type map starts right after the last category string with no marker, so read finds
        // it only by consuming exactly the counts written above.
        buf.writeVarInt(packet.starterTypes.size());
        for (Map.Entry<String, String[]> entry : packet.starterTypes.entrySet()) {
            buf.writeUtf(entry.getKey());
            buf.writeVarInt(entry.getValue().length);
            for (String type : entry.getValue()) {
                buf.writeUtf(type);
            }
        }
    }

    /**
     * Must consume fields in exactly the order write produced them; any mismatch shifts every
     * later read.
     */
    public static StarterOptionsPacket read(FriendlyByteBuf buf) {
        int categoryCount = buf.readVarInt();

        Map<String, List<String>> categoryStarters = new HashMap<>();
        for (int i = 0; i < categoryCount; i++) {
            String category = buf.readUtf();
            int speciesCount = buf.readVarInt();
            List<String> species = new ArrayList<>();
            for (int j = 0; j < speciesCount; j++) {
                species.add(buf.readUtf());
            }
            // A repeated category key replaces the earlier list, so the last occurrence wins.
            categoryStarters.put(category, species);
        }

        int typeCount = buf.readVarInt();
        Map<String, String[]> starterTypes = new HashMap<>();
        for (int i = 0; i < typeCount; i++) {
            String species = buf.readUtf();
            int typeLen = buf.readVarInt();
            // Array length comes straight from the written count, so an empty type list yields a
            // zero-length array rather than null.
            String[] types = new String[typeLen];
            for (int j = 0; j < typeLen; j++) {
                types[j] = buf.readUtf();
            }
            starterTypes.put(species, types);
        }

        return new StarterOptionsPacket(categoryStarters, starterTypes);
    }

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * -- N - O - T - I - C - E --
     * <p>
     * This is to be sent from server -> client
     * If the starter selection screen is open, it is reopened with the randomized categories
     */
    public void handleClient() {
        // Stored before the screen check, so the options are kept even when no starter screen is
        // open.
        RandomizerClient.setStarterOptions(categoryStarters, starterTypes);
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            String screenClassName = mc.screen.getClass().getName();
            // Matched by a substring of the fully qualified class name, so any screen class whose
            // name contains this text qualifies.
            if (screenClassName.contains("StarterSelectionScreen")) {
                // The rebuild and screen swap are queued onto the client main thread.
                mc.execute(() -> {
                    try {
                        List<RenderableStarterCategory> newCategories = buildRandomizedCategories();
                        if (newCategories != null && !newCategories.isEmpty()) {
                            // Set before the reflective construction, so the flag stays true even
                            // if building the screen below throws.
                            RandomizerClient.setStarterScreenAlreadyRandomized(true);
                            // Create new StarterSelectionScreen with our categories
                            Class<?> screenClass = Class.forName("com.cobblemon.mod.common.client.gui.startselection.StarterSelectionScreen");
                            // Needs a public constructor taking a single List; if it is missing,
                            // the exception is logged and the current screen stays open.
                            Constructor<?> constructor = screenClass.getConstructor(List.class);
                            Object newScreen = constructor.newInstance(newCategories);
                            mc.setScreen((Screen) newScreen);
                        } else CobblemonRandomizer.LOGGER.warn("Failed to build randomized categories");
                    } catch (Exception e) { CobblemonRandomizer.LOGGER.error("Failed to reopen starter screen: {}", e.getMessage(), e); }
                });
            }
        }
    }

    /**
     * Returns categories in the fixed region order below. It returns an empty list when nothing
     * resolves and null on an exception; handleClient treats both as failure.
     */
    private List<RenderableStarterCategory> buildRandomizedCategories() {
        try {
            List<RenderableStarterCategory> result = new ArrayList<>();

            // Order: Kanto, Johto, Hoenn, Sinnoh, Unova, Kalos, Alola, Galar, Paldea, Hisui
            String[] categoryOrder = {
                "kanto", "johto", "hoenn", "sinnoh", "unova",
                "kalos", "alola", "galar", "paldea", "hisui"
            };

            // Parallel to categoryOrder: index i pairs a category with its label key, so both
            // arrays must keep the same length and order. Categories sent but not listed here are
            // never shown.
            String[] displayNameKeys = {
                "screen.cobblemon_randomizer.region.kanto",
                "screen.cobblemon_randomizer.region.johto",
                "screen.cobblemon_randomizer.region.hoenn",
                "screen.cobblemon_randomizer.region.sinnoh",
                "screen.cobblemon_randomizer.region.unova",
                "screen.cobblemon_randomizer.region.kalos",
                "screen.cobblemon_randomizer.region.alola",
                "screen.cobblemon_randomizer.region.galar",
                "screen.cobblemon_randomizer.region.paldea",
                "screen.cobblemon_randomizer.region.hisui"
            };

            for (int i = 0; i < categoryOrder.length; i++) {
                String category = categoryOrder[i];
                List<String> starterNames = categoryStarters.get(category);

                if (starterNames != null && !starterNames.isEmpty() ) {
                    List<RenderablePokemon> renderableStarters = new ArrayList<>();

                    for (String speciesName : starterNames) {
                        // resource identifier (lowercase, no spaces, no special dashes)
                        String resourceId = convertToResourceId(speciesName);

                        // Get species by name from PokemonSpecies registry
                        Species species = PokemonSpecies.getByName(resourceId);

                        // Names that do not resolve are skipped, so a category can end up with
                        // fewer starters than were sent.
                        if (species == null) {
                            CobblemonRandomizer.LOGGER.warn("Could not find species: {} (tried: {})", speciesName, resourceId);
                            continue;
                        }

                        RenderablePokemon renderable = new RenderablePokemon(
                            species,
                            PokemonRandomizer.getRegionalStarterAspects(species, category),
                            ItemStack.EMPTY
                        );
                        renderableStarters.add(renderable);

                        // Store type mapping
                        String[] types = starterTypes.get(speciesName);
                        if (types != null) {
                            RandomizerClient.setTypeMapping(speciesName, types);
                        }
                    }

                    // A category whose names all failed to resolve is dropped entirely instead of
                    // appearing empty.
                    if (!renderableStarters.isEmpty()) {
                        // Translated when the list is built, using the client language active at
                        // that moment.
                        String displayName = Component.translatable(displayNameKeys[i]).getString();
                        result.add(new RenderableStarterCategory(category, displayName, renderableStarters));
                    }
                } else {
                    CobblemonRandomizer.LOGGER.debug("No starters for category {}, skipping", category);
                }
            }

            return result;
        } catch (Exception e) {
            CobblemonRandomizer.LOGGER.error("Failed to build randomized categories: {}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Converts a Pokemon species display name to a resource identifier format
     * <p>
     * • Converts to lowercase
     * <p>
     * • Removes spaces, and some special characters
     * @param displayName Pokemon species display name
     * @return Resource identifier string
     */
    private static String convertToResourceId(String displayName) {
        // Only the characters listed are changed, and other accents pass through unchanged. For
        // example, "Nidoran♀" becomes "nidoran♀" and then "nidoranf". toLowerCase uses the default
        // locale.
        return displayName
            .toLowerCase()
            .replace("-", "")       // "Ho-Oh" -> "hooh"
            .replace(" ", "")       // "mr. mime" -> "mr.mime"
            .replace(".", "")       // "mr.mime" -> "mrmime"
            .replace("'", "")       // In case of "Farfetch'd"
            .replace("’", "")
            .replace("‘", "")
            .replace(":", "")       // In case of "Type: Null"
            .replace("é", "e")      // In case of "Flabébé"
            .replace("♀", "f")      // In case of "Nidoran♀"
            .replace("♂", "m");     // In case of "Nidoran♂"
    }
}
