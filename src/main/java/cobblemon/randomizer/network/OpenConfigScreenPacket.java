/*
 * Empty payload, identified by its own channel id, whose arrival alone is the signal to open the
 * randomizer config screen.
 */
package cobblemon.randomizer.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

public record OpenConfigScreenPacket() implements CustomPacketPayload {
    public static final Type<OpenConfigScreenPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_randomizer", "open_config"));

    /**
     * The codec writes and reads nothing, so every encoded instance is zero bytes and every decode
     * yields a fresh empty record.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenConfigScreenPacket> CODEC =
        StreamCodec.of(
            (buf, packet) -> {}, // No data to write
            buf -> new OpenConfigScreenPacket() // No data to read
        );

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
