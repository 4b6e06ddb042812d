// Stand-in for NeoForge's IPayloadContext: where a payload arrived and how to run work on that side's thread.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    void enqueueWork(Runnable task);

    /** The player who sent the payload, on the server. */
    Player player();
}
