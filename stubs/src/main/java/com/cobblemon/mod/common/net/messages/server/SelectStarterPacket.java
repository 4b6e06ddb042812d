// Stand-in for Cobblemon's SelectStarterPacket: the client tells the server which starter the player picked.
package com.cobblemon.mod.common.net.messages.server;

import com.cobblemon.mod.common.net.serverhandling.starter.SelectStarterPacketHandler;
import host.Game;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The category's name and the index (0-based) of the starter picked in it. */
public class SelectStarterPacket {
    private final String categoryName;
    private final int selected;

    public SelectStarterPacket(String categoryName, int selected) {
        this.categoryName = categoryName;
        this.selected = selected;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Sends the packet from the client to the server of the stand-in's game: encoded, decoded there, and handled
     * on the server thread for the connected player.
     */
    public void sendToServer() {
        Game game = Game.get();
        if (game == null || game.server() == null || game.player() == null) {
            return;
        }
        MinecraftServer server = game.server();
        ServerPlayer player = game.player();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buffer.writeUtf(categoryName);
        buffer.writeVarInt(selected);
        server.execute(() -> new SelectStarterPacketHandler().handle(
                new SelectStarterPacket(buffer.readUtf(), buffer.readVarInt()), server, player));
    }
}
