// Stand-in for Fabric API's ClientPlayNetworking: sends payloads to the server and receives its.
package net.fabricmc.fabric.api.client.networking.v1;

import host.Link;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /**
     * Returns void here; Fabric returns false when the type already has a receiver.
     */
    public static void send(CustomPacketPayload payload) {
        Link.toServer(payload);
    }

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        Link.onClient(type, payload -> handler.receive(payload, new Context(Minecraft.getInstance())));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }
}
