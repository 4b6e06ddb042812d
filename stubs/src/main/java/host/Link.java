// The stand-in host's in-memory connection between the client and the server: every payload is encoded with the
// codec registered for its direction, decoded on the other end and handed to the handler registered there.
package host;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class Link {
    private static final Map<ResourceLocation, StreamCodec<? super RegistryFriendlyByteBuf, ?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, StreamCodec<? super RegistryFriendlyByteBuf, ?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, BiConsumer<CustomPacketPayload, ServerPlayer>> SERVER_HANDLERS = new HashMap<>();
    private static final Map<ResourceLocation, Consumer<CustomPacketPayload>> CLIENT_HANDLERS = new HashMap<>();

    private Link() {
    }

    public static <T extends CustomPacketPayload> void registerToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        TO_SERVER.put(type.id(), codec);
    }

    public static <T extends CustomPacketPayload> void registerToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        TO_CLIENT.put(type.id(), codec);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void onServer(CustomPacketPayload.Type<T> type, BiConsumer<T, ServerPlayer> handler) {
        SERVER_HANDLERS.put(type.id(), (payload, player) -> handler.accept((T) payload, player));
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void onClient(CustomPacketPayload.Type<T> type, Consumer<T> handler) {
        CLIENT_HANDLERS.put(type.id(), payload -> handler.accept((T) payload));
    }

    /** Sends a payload from the server to the player's client. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        // The payload is encoded, decoded and handled right away on the calling thread; Minecraft
        // sends it over netty and handles it later.
        CustomPacketPayload received = cross(TO_CLIENT, payload);
        Consumer<CustomPacketPayload> handler = CLIENT_HANDLERS.get(payload.type().id());
        if (handler != null && Minecraft.getInstance().getConnection() != null) {
            handler.accept(received);
        }
    }

    /** Sends a payload from the client to the server, as the connected player. */
    public static void toServer(CustomPacketPayload payload) {
        CustomPacketPayload received = cross(TO_SERVER, payload);
        BiConsumer<CustomPacketPayload, ServerPlayer> handler = SERVER_HANDLERS.get(payload.type().id());
        ServerPlayer player = Game.get().player();
        if (handler != null && player != null) {
            handler.accept(received, player);
        }
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload cross(Map<ResourceLocation, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        ByteBuf bytes = Unpooled.buffer();
        // Each buffer is built from bytes alone, while Minecraft's RegistryFriendlyByteBuf also
        // takes the registry access.
        codec.encode(new RegistryFriendlyByteBuf(bytes), payload);
        CustomPacketPayload decoded = codec.decode(new RegistryFriendlyByteBuf(bytes));
        if (bytes.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + bytes.readableBytes() + " bytes unread");
        }
        return decoded;
    }
}
