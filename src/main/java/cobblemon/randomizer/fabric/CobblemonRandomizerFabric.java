/*
 * Wires the mod's common code into the Fabric loader when the mod initializes. It first runs the
 * common init, then registers one client-to-server payload type and five server-to-client payload
 * types. Next it installs a sender that turns common-code requests into those payloads, and a
 * receiver for the client-to-server payload. Finally it hooks server start and stop, command
 * registration and player joins, and these handlers call back into the common code.
 */
package cobblemon.randomizer.fabric;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.data.PlayerRandomizerData;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.network.OpenConfigScreenPacket;
import cobblemon.randomizer.network.OpponentTypesPacket;
import cobblemon.randomizer.network.StartRunPacket;
import cobblemon.randomizer.network.StarterOptionsPacket;
import cobblemon.randomizer.network.SyncDataPacket;
import cobblemon.randomizer.network.WildTypesPacket;

import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

public class CobblemonRandomizerFabric implements ModInitializer {
    /**
     * Written once in onInitialize and read by the join handler and by isNuzlockeModPresent.
     */
    private static boolean nuzlockeModPresent = false;

    @Override
    public void onInitialize() {
        CobblemonRandomizer.init();
        // When this other mod is loaded, the join handler never opens the config screen for
        // players.
        nuzlockeModPresent = FabricLoader.getInstance().isModLoaded("cobblemon_nuzlocke");

        // Register payload types
        PayloadTypeRegistry.playC2S().register(StartRunPacket.TYPE, StartRunPacket.CODEC);
        // Each server-to-client payload must be registered here before ServerPlayNetworking.send
        // can encode it in the sender below.
        PayloadTypeRegistry.playS2C().register(OpenConfigScreenPacket.TYPE, OpenConfigScreenPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncDataPacket.TYPE, SyncDataPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(StarterOptionsPacket.TYPE, StarterOptionsPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(WildTypesPacket.TYPE, WildTypesPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(OpponentTypesPacket.TYPE, OpponentTypesPacket.CODEC);

        // Set up packet sender for common code
        CobblemonRandomizer.setPacketSender(new CobblemonRandomizer.PacketSender() {
            @Override
            public void sendOpenConfig(ServerPlayer player) {
                ServerPlayNetworking.send(player, new OpenConfigScreenPacket());
            }

            @Override
            public void sendSyncData(ServerPlayer player) {
                // The common code builds the whole sync payload for this player.
                ServerPlayNetworking.send(player, CobblemonRandomizer.createSyncDataPacket(player));
            }

            @Override
            public void sendStarterOptions(ServerPlayer player) {
                // Looks up the stored per-player data by UUID, and the packet carries both the
                // starter options and their types from it.
                PlayerRandomizerData data = RandomizerDataManager.getPlayerData(player.getUUID());
                ServerPlayNetworking.send(player, new StarterOptionsPacket(data.getStarterOptions(), data.getStarterTypes()));
            }

            @Override
            public void sendTypeMapping(ServerPlayer player, String species, String[] types) {
                // Not used
            }

            @Override
            public void sendWildTypes(ServerPlayer player, Map<String, String[]> wildTypes) {
                ServerPlayNetworking.send(player, new WildTypesPacket(wildTypes));
            }

            @Override
            public void sendOpponentTypes(ServerPlayer player, Map<String, String[]> opponentTypes) {
                ServerPlayNetworking.send(player, new OpponentTypesPacket(opponentTypes));
            }
        });

        // Register packet receivers
        ServerPlayNetworking.registerGlobalReceiver(StartRunPacket.TYPE, (packet, context) -> {
            // handle is queued with server.execute, so it runs as a task on the server thread,
            // where player and game state are read and changed.
            context.server().execute(() -> packet.handle(context.player()));
        });

        // Register event handlers
        ServerLifecycleEvents.SERVER_STARTING.register(server -> CobblemonRandomizer.onServerStarting(server));
        // The stopping hook ignores the server argument that the starting hook passes on.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> CobblemonRandomizer.onServerStopping());

        // The same registration runs for every environment, because the environment argument is
        // ignored.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            CobblemonRandomizer.registerCommands(dispatcher);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            // Deferred twice on the server thread before handling the join
            server.execute(() -> server.execute(() -> {
                CobblemonRandomizer.onPlayerJoin(player);
                // The prompt is sent only when the other mod is absent and the common code says
                // this player should be prompted.
                if (!nuzlockeModPresent && CobblemonRandomizer.shouldPromptForConfig(player)) {
                    CobblemonRandomizer.sendOpenConfigToClient(player);
                }
            }));
        });
    }

    /**
     * Returns false until onInitialize has run.
     */
    public static boolean isNuzlockeModPresent() {
        return nuzlockeModPresent;
    }
}
