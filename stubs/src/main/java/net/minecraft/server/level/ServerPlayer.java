// Stand-in for Minecraft's ServerPlayer: the server's view of a connected player.
package net.minecraft.server.level;

import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** Where system messages go: the connection to this player's client. */
    private final Consumer<Component> connection;

    public ServerPlayer(MinecraftServer server, GameProfile profile, Consumer<Component> connection) {
        super(server.overworld(), profile);
        this.server = server;
        this.connection = connection;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return server.overworld();
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.accept(message);
    }

    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }
}
