// Stand-in for Minecraft's LocalPlayer: the client's own player, which shows system messages in its chat.
package net.minecraft.client.player;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private final UUID uuid;
    private final Consumer<Component> chat;

    public LocalPlayer(UUID uuid, Consumer<Component> chat) {
        this.uuid = uuid;
        this.chat = chat;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void sendSystemMessage(Component message) {
        chat.accept(message);
    }
}
