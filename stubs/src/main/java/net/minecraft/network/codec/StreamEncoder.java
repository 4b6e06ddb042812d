// Stand-in for Minecraft's StreamEncoder: writes a value onto a buffer.
package net.minecraft.network.codec;

/** Encodes {@code T} onto an {@code O}. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
