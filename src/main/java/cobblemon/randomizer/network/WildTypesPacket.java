/*
 * Sends a table from a string key, read back as a UUID, to one or more type names, and on the
 * client replaces the stored wild types with it. Its write and read share one layout: a VarInt
 * entry count, then per entry the key, a VarInt type count and each type string.
 */
package cobblemon.randomizer.network;

import cobblemon.randomizer.client.RandomizerClient;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Packet for syncing wild Pokemon types to client.
 * Maps Pokemon UUID to their randomized type(s).
 */
public record WildTypesPacket(
    Map<String, String[]> wildTypes
) implements CustomPacketPayload {

    /**
     * Channel id cobblemon_randomizer:wild_types, distinct from sync_data, so the two payloads are
     * routed to separate codecs.
     */
    public static final CustomPacketPayload.Type<WildTypesPacket> TYPE =
        new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_randomizer", "wild_types")
        );

    public static final StreamCodec<FriendlyByteBuf, WildTypesPacket> CODEC = StreamCodec.of(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    /**
     * The count is the raw map size, so every key, array and array element is expected to be
     * non-null for the stream to match what read consumes.
     */
    public static void write(FriendlyByteBuf buf, WildTypesPacket packet) {
        buf.writeVarInt(packet.wildTypes.size());
        for (Map.Entry<String, String[]> entry : packet.wildTypes.entrySet()) {
            buf.writeUtf(entry.getKey());
            String[] types = entry.getValue();
            buf.writeVarInt(types.length);
            for (String type : types) {
                buf.writeUtf(type);
            }
        }
    }

    public static WildTypesPacket read(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        Map<String, String[]> wildTypes = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String uuid = buf.readUtf();
            int typeCount = buf.readVarInt();
            // Sized from the sent count, so an entry with zero types decodes to an empty array.
            String[] types = new String[typeCount];
            for (int j = 0; j < typeCount; j++) {
                types[j] = buf.readUtf();
            }
            wildTypes.put(uuid, types);
        }
        return new WildTypesPacket(wildTypes);
    }

    @NotNull
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Client-side handler
    public void handleClient() {
        // Clearing first makes each packet a full replacement: keys missing from it drop their
        // earlier types on the client.
        RandomizerClient.clearWildPokemonTypes();
        for (Map.Entry<String, String[]> entry : wildTypes.entrySet()) {
            RandomizerClient.setWildPokemonTypes(entry.getKey(), entry.getValue());
        }
    }
}
