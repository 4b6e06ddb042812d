/*
 * Client entry point for the randomizer on Fabric. It marks the shared code as client-side,
 * initializes client state, then routes server-to-client packets to their handlers. Each receiver
 * queues its work through the client's executor, so screens and synced data are touched on the
 * main client thread. A disconnect hook clears client data, and a static helper sends the
 * run-start packet to the server.
 */
package cobblemon.randomizer.fabric.client;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.client.RandomizerClient;
import cobblemon.randomizer.client.gui.RandomizerConfigScreen;
import cobblemon.randomizer.network.OpenConfigScreenPacket;
import cobblemon.randomizer.network.OpponentTypesPacket;
import cobblemon.randomizer.network.StartRunPacket;
import cobblemon.randomizer.network.StarterOptionsPacket;
import cobblemon.randomizer.network.SyncDataPacket;
import cobblemon.randomizer.network.WildTypesPacket;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

public class CobblemonRandomizerFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Mark as client-side
        CobblemonRandomizer.setClientSide(true);

        RandomizerClient.init();

        // Register packet receivers
        ClientPlayNetworking.registerGlobalReceiver(OpenConfigScreenPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                Minecraft.getInstance().setScreen(new RandomizerConfigScreen());
            });
        });

        // Each of the four data packets below applies its own contents through handleClient.
        ClientPlayNetworking.registerGlobalReceiver(SyncDataPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                packet.handleClient();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(StarterOptionsPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                packet.handleClient();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(WildTypesPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                packet.handleClient();
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(OpponentTypesPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                packet.handleClient();
            });
        });

        // Clearing on disconnect keeps data synced from one server from lingering into the next
        // session.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            client.execute(() -> RandomizerClient.resetAllClientData());
        });
    }

    /**
     * With no active connection, the packet is silently dropped instead of sent.
     */
    public static void sendStartRunPacket(StartRunPacket packet) {
        if (Minecraft.getInstance().getConnection() != null) {
            ClientPlayNetworking.send(packet);
        }
    }
}
