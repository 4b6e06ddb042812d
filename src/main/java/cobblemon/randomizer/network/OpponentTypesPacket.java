/*
 * Carries a map from string keys to arrays of type names from server to client. It writes a count
 * followed by each key and its array, and reads that layout back into a new HashMap. On the
 * client, handleClient replaces the stored opponent types with the packet's contents.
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
 * N - O - T - I - C - E
 * <p>
 * This is sent from server -> client
 */
public record OpponentTypesPacket(Map<String, String[]> opponentTypes) implements CustomPacketPayload {
    public static final Type<OpponentTypesPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_randomizer", "opponent_types"));

    public static final StreamCodec<FriendlyByteBuf, OpponentTypesPacket> CODEC =
        StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );

    public static void write(FriendlyByteBuf buf, OpponentTypesPacket packet) {
        // Wire layout: varint entry count, then per entry the key string, a varint array length
        // and that many strings; e.g. {"a":["fire","flying"]} becomes 1, "a", 2, "fire", "flying".
        buf.writeVarInt(packet.opponentTypes.size());
        // Map iteration order is unspecified, but read does not depend on order.
        for (Map.Entry<String, String[]> entry : packet.opponentTypes.entrySet()) {
            buf.writeUtf(entry.getKey());
            String[] types = entry.getValue();
            buf.writeVarInt(types.length);
            for (String type : types) {
                buf.writeUtf(type);
            }
        }
    }

    public static OpponentTypesPacket read(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // A key repeated on the wire would overwrite the earlier entry, though a map written by
        // write cannot contain duplicates.
        Map<String, String[]> opponentTypes = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String uuid = buf.readUtf();
            int typeCount = buf.readVarInt();
            // A zero count gives an empty array, not null, so an entry with no types still
            // round-trips.
            String[] types = new String[typeCount];
            for (int j = 0; j < typeCount; j++) {
                types[j] = buf.readUtf();
            }
            opponentTypes.put(uuid, types);
        }
        return new OpponentTypesPacket(opponentTypes);
    }

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * N - O - T - I - C - E
     * <p>
     * This is sent from server -> client
     */
    public void handleClient() {
        // Clear old data and set new
        RandomizerClient.clearOpponentPokemonTypes();
        // The earlier clear means keys missing from this packet do not survive from a previous
        // one.
        for (Map.Entry<String, String[]> entry : opponentTypes.entrySet()) {
            RandomizerClient.setOpponentPokemonTypes(entry.getKey(), entry.getValue());
        }
    }
}
