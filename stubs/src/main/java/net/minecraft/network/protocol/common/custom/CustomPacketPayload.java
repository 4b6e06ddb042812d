// Stand-in for Minecraft's CustomPacketPayload: a mod packet identified by its Type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A custom play payload. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The payload's channel id. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
