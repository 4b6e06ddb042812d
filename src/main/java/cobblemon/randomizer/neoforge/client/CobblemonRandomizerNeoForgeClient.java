/*
 * Client-side glue for the randomizer on NeoForge. It registers a config screen factory, sends a
 * start-run packet to the server when connected, opens the config screen on demand and clears
 * client randomizer data on logout. The disconnect handler is only subscribed once
 * registerConfigScreen runs.
 */
package cobblemon.randomizer.neoforge.client;

import cobblemon.randomizer.client.RandomizerClient;
import cobblemon.randomizer.client.gui.RandomizerConfigScreen;
import cobblemon.randomizer.network.StartRunPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class CobblemonRandomizerNeoForgeClient {
    public static void registerConfigScreen() {
        // The factory ignores both the Minecraft instance and the parent screen it is given, so
        // the screen it opens holds no reference back to the screen it came from.
        ModLoadingContext.get().registerExtensionPoint(
            IConfigScreenFactory.class,
            () -> (mc, parent) -> new RandomizerConfigScreen()
        );
        // Register client disconnect handler
        NeoForge.EVENT_BUS.register(new ClientEventHandler());
    }


    public static void sendStartRunPacket(StartRunPacket packet) {
        // With no active connection the packet is dropped silently rather than sent.
        if (Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(packet);
        }
    }


    public static void openConfigScreen() {
        Minecraft.getInstance().setScreen(new RandomizerConfigScreen());
    }


    public static class ClientEventHandler {
        @SubscribeEvent
        public void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
            // Fires on logout, so opponent types and other client state from one session do not
            // carry into the next world or server.
            RandomizerClient.resetAllClientData();
        }
    }
}
