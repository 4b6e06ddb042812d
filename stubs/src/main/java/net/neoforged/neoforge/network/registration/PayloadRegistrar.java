// Stand-in for NeoForge's PayloadRegistrar: registers a payload's codec and its handler, per direction.
package net.neoforged.neoforge.network.registration;

import host.Link;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Link.registerToServer(type, codec);
        Link.onServer(type, (payload, player) -> handler.handle(payload, new Context(player)));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Link.registerToClient(type, codec);
        Link.onClient(type, payload -> handler.handle(payload, new Context(null)));
        return this;
    }

    /** Work for a payload from a player runs on the server thread; work for one from the server, on the client's. */
    private record Context(ServerPlayer sender) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            if (sender != null) {
                sender.getServer().execute(task);
            } else {
                Minecraft.getInstance().execute(task);
            }
        }

        @Override
        public Player player() {
            // Null for payloads sent to the client, where NeoForge's context gives the local
            // client player.
            return sender;
        }
    }
}
