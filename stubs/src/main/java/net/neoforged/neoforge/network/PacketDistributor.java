// Stand-in for NeoForge's PacketDistributor: sends payloads to a player's client or to the server.
package net.neoforged.neoforge.network;

import host.Link;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Each payload goes separately through Link; NeoForge bundles several into one client packet.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Link.toClient(player, payload);
        for (CustomPacketPayload other : payloads) {
            Link.toClient(player, other);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Link.toServer(payload);
        for (CustomPacketPayload other : payloads) {
            Link.toServer(other);
        }
    }
}
