// Stand-in for Minecraft's RegistryFriendlyByteBuf: the play-phase buffer (the game's registry access is not modelled).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer play payloads are encoded on. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
