/*
 * Runs each network payload through its own stream codec and checks that the round trip gives back
 * every record component. The payloads are written into one Netty buffer and then read back from
 * that same buffer, and every byte must be used up. roundTrip compares the components one at a
 * time through reflection. comparable turns String arrays into lists first, including arrays held
 * as map values, so they compare by content and not by identity.
 */
package cobblemon.randomizer.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.RecordComponent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Every payload's codec brings back each of its fields, in the order the other side reads them. */
class PayloadCodecTest {

    @Test
    void everyPayloadRoundTripsItsFields() throws Exception {
        // The booleans alternate and the two ints differ, so a codec that swaps two neighbouring
        // fields decodes a different value and the comparison fails.
        roundTrip(StartRunPacket.CODEC, new StartRunPacket(true, 2, false, true, false, true, false, true, false, true,
                false, true, false, true, 7, false, true, false, true, false, true));
        // The negative long is beyond int range, so its high bits and its sign must both survive;
        // the map of maps exercises the recursion in comparable.
        roundTrip(SyncDataPacket.CODEC, new SyncDataPacket(true, false, true, false, true, false, 9, -123456789012L,
                Map.of("Bulbasaur_1", new String[] {"fire", "ice"}, "Eevee", new String[] {"ghost"}), true,
                false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true,
                false, true, false, Map.of("bulbasaur_1", Map.of("tackle", "surf", "growl", "swordsdance"))));
        // Names with a space, a period or a hyphen check that each string comes back whole.
        roundTrip(StarterOptionsPacket.CODEC, new StarterOptionsPacket(
                Map.of("kanto", List.of("Eevee", "Mr. Mime", "Ho-Oh"), "hisui", List.of("Growlithe")),
                Map.of("Eevee", new String[] {"dark", "fairy"})));
        roundTrip(WildTypesPacket.CODEC, new WildTypesPacket(Map.of("Zubat", new String[] {"water"})));
        roundTrip(OpponentTypesPacket.CODEC, new OpponentTypesPacket(Map.of("Onix", new String[] {"grass", "steel"})));
        // A payload with no components must still encode and decode and leave no bytes behind.
        roundTrip(OpenConfigScreenPacket.CODEC, new OpenConfigScreenPacket());
    }

    private static <T extends Record> void roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T packet) throws Exception {
        ByteBuf bytes = Unpooled.buffer();
        // The encoder and the decoder wrap the same ByteBuf, so decoding starts at the reader
        // index, still zero, and sees exactly the bytes that were written.
        codec.encode(new RegistryFriendlyByteBuf(bytes), packet);
        T read = codec.decode(new RegistryFriendlyByteBuf(bytes));
        // Leftover bytes mean the decoder read fewer fields than the encoder wrote, even if the
        // fields it did read match.
        assertFalse(bytes.isReadable(), "bytes left after " + packet.getClass().getSimpleName());
        for (RecordComponent field : packet.getClass().getRecordComponents()) {
            // Each accessor is called on the original and on the decoded record in turn, because
            // the record's own equals would compare String arrays by reference.
            assertEquals(comparable(field.getAccessor().invoke(packet)), comparable(field.getAccessor().invoke(read)),
                    packet.getClass().getSimpleName() + "." + field.getName());
        }
    }

    /** Type arrays compare by content. */
    private static Object comparable(Object value) {
        // The map is rebuilt with converted values, so a Map<String, String[]> becomes a
        // Map<String, List<String>>; map equality ignores entry order.
        if (value instanceof Map<?, ?> map) {
            return map.entrySet().stream().collect(java.util.stream.Collectors.toMap(
                    Map.Entry::getKey, entry -> comparable(entry.getValue())));
        }
        return value instanceof String[] array ? Arrays.asList(array) : value;
    }
}
