// Stand-in for Fabric API's ServerPlayNetworking: sends payloads to clients and receives theirs.
package net.fabricmc.fabric.api.networking.v1;

import host.Link;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Link.toClient(player, payload);
    }

    /**
     * Returns void here; Fabric returns false when the type already has a receiver.
     */
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        Link.onServer(type, (payload, player) -> handler.receive(payload, new Context(player.getServer(), player)));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
