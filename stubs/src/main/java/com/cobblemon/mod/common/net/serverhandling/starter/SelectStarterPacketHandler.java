// Stand-in for Cobblemon's SelectStarterPacketHandler: gives the player the starter they picked.
package com.cobblemon.mod.common.net.serverhandling.starter;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.starter.StarterChosenEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.storage.player.GeneralPlayerData;
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager;
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreTypes;
import com.cobblemon.mod.common.config.starter.StarterCategory;
import com.cobblemon.mod.common.net.messages.server.SelectStarterPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.world.gamerules.CobblemonGameRules;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Handles a starter pick on the server. */
public class SelectStarterPacketHandler {
    /**
     * Unless the player already has a starter: makes the category's starter (level 5; shiny under doShinyStarters),
     * posts STARTER_CHOSEN, puts it in the party, and marks the starter chosen in the player's data.
     */
    public void handle(SelectStarterPacket packet, MinecraftServer server, ServerPlayer player) {
        PlayerInstancedDataStoreManager manager = Cobblemon.INSTANCE.getPlayerDataManager();
        GeneralPlayerData data = manager.getGenericData(player);
        if (data.getStarterSelected()) {
            player.sendSystemMessage(Component.literal("You have already chosen a starter.").withStyle(ChatFormatting.RED));
            return;
        }
        StarterCategory category = Cobblemon.INSTANCE.getStarterConfig().find(packet.getCategoryName());
        if (category == null || packet.getSelected() < 0 || packet.getSelected() >= category.getPokemon().size()) {
            return;
        }
        PokemonProperties properties = category.getPokemon().get(packet.getSelected());
        Pokemon pokemon = properties.create();
        if (player.level().getGameRules().getBoolean(CobblemonGameRules.SHINY_STARTERS)) {
            pokemon.setShiny(true);
        }
        // Here the party add and data update always follow, whatever handlers do. In Cobblemon, a
        // handler that cancels this event stops the starter from being given.
        CobblemonEvents.STARTER_CHOSEN.post(new StarterChosenEvent(player, properties, pokemon));
        Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
        data.setStarterSelected(true);
        data.setStarterUUID(pokemon.getUuid());
        manager.saveSingle(data, PlayerInstancedDataStoreTypes.GENERAL);
        data.sendToPlayer(player);
    }
}
