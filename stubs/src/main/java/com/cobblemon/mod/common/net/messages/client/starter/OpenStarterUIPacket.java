// Stand-in for Cobblemon's OpenStarterUIPacket: the server tells a player's client to open the starter screen.
package com.cobblemon.mod.common.net.messages.client.starter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.startselection.StarterSelectionScreen;
import com.cobblemon.mod.common.config.starter.RenderableStarterCategory;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** The starter categories to show. */
public class OpenStarterUIPacket {
    private final List<RenderableStarterCategory> categories;

    public OpenStarterUIPacket(List<RenderableStarterCategory> categories) {
        this.categories = List.copyOf(categories);
    }

    /**
     * Sends the packet to the player's client: it is encoded, decoded on the client, and handled on the client
     * thread by opening the starter selection screen. Nothing is sent when that player's client is not connected.
     */
    public void sendToPlayer(ServerPlayer player) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || !client.player.getUUID().equals(player.getUUID())) {
            return;
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        encode(buffer);
        client.execute(() -> client.setScreen(new StarterSelectionScreen(decode(buffer).categories)));
    }

    /** Writes each category's name, shown name and starters (species id, aspects, held item id). */
    public void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(categories.size());
        for (RenderableStarterCategory category : categories) {
            buffer.writeUtf(category.getName());
            buffer.writeUtf(category.getDisplayName());
            buffer.writeVarInt(category.getPokemon().size());
            for (RenderablePokemon pokemon : category.getPokemon()) {
                buffer.writeUtf(pokemon.getSpecies().showdownId());
                buffer.writeVarInt(pokemon.getAspects().size());
                for (String aspect : pokemon.getAspects()) {
                    buffer.writeUtf(aspect);
                }
                ItemStack held = pokemon.getHeldItem();
                buffer.writeUtf(held.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(held.getItem()).toString());
            }
        }
    }

    /** Reads what {@link #encode} wrote; starters of unknown species are dropped. */
    public static OpenStarterUIPacket decode(RegistryFriendlyByteBuf buffer) {
        List<RenderableStarterCategory> categories = new ArrayList<>();
        int categoryCount = buffer.readVarInt();
        for (int i = 0; i < categoryCount; i++) {
            String name = buffer.readUtf();
            String displayName = buffer.readUtf();
            List<RenderablePokemon> pokemon = new ArrayList<>();
            int pokemonCount = buffer.readVarInt();
            for (int j = 0; j < pokemonCount; j++) {
                Species species = PokemonSpecies.getByName(buffer.readUtf());
                Set<String> aspects = new LinkedHashSet<>();
                int aspectCount = buffer.readVarInt();
                for (int k = 0; k < aspectCount; k++) {
                    aspects.add(buffer.readUtf());
                }
                String item = buffer.readUtf();
                ItemStack held = item.isEmpty() ? ItemStack.EMPTY
                        : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)), 1);
                if (species != null) {
                    pokemon.add(new RenderablePokemon(species, aspects, held));
                }
            }
            categories.add(new RenderableStarterCategory(name, displayName, pokemon));
        }
        return new OpenStarterUIPacket(categories);
    }
}
