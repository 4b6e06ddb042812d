/*
 * NeoForge entry point that connects the shared CobblemonRandomizer core to the loader. The
 * constructor records the physical side, runs core init, subscribes to game-bus events, adds
 * payload registration on the mod bus and installs a PacketSender that turns each core send
 * request into a NeoForge packet. Payload registration declares one client-to-server packet and
 * five server-to-client packets. Their handlers do work only on the physical client; a dedicated
 * server registers empty ones. Game events forward command registration, server start and stop,
 * and player login to the core.
 */
package cobblemon.randomizer.neoforge;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.data.PlayerRandomizerData;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.neoforge.client.CobblemonRandomizerNeoForgeClient;
import cobblemon.randomizer.network.OpenConfigScreenPacket;
import cobblemon.randomizer.network.OpponentTypesPacket;
import cobblemon.randomizer.network.StartRunPacket;
import cobblemon.randomizer.network.StarterOptionsPacket;
import cobblemon.randomizer.network.SyncDataPacket;
import cobblemon.randomizer.network.WildTypesPacket;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod("cobblemon_randomizer")
public class CobblemonRandomizerNeoForge {

    /**
     * Checked once when the class loads. When that mod is loaded, login never opens the config
     * screen from here.
     */
    private static final boolean NUZLOCKE_MOD_PRESENT = LoadingModList.get().getModFileById("cobblemon_nuzlocke") != null;

    public CobblemonRandomizerNeoForge(IEventBus modBus) {
        // FMLEnvironment.dist is the physical side, so a single-player client running its
        // integrated server counts as client.
        CobblemonRandomizer.setClientSide(FMLEnvironment.dist == Dist.CLIENT);
        CobblemonRandomizer.init();

        // Register self on event bus for game-bus events
        NeoForge.EVENT_BUS.register(this);

        // Register payloads on mod bus
        modBus.addListener(this::registerPayloads);

        // Set up packet sender
        CobblemonRandomizer.setPacketSender(new CobblemonRandomizer.PacketSender() {
            @Override
            public void sendOpenConfig(ServerPlayer player) {
                // Asks the client to open the randomizer config screen; the client handler is
                // registered in registerPayloads.
                PacketDistributor.sendToPlayer(player, new OpenConfigScreenPacket());
            }

            @Override
            public void sendSyncData(ServerPlayer player) {
                // The packet contents are built by the core for this player at send time.
                PacketDistributor.sendToPlayer(player, CobblemonRandomizer.createSyncDataPacket(player));
            }

            @Override
            public void sendStarterOptions(ServerPlayer player) {
                // Starter options and their types are read from the player's stored data when this
                // is called, so they must be generated before it is called.
                PlayerRandomizerData data = RandomizerDataManager.getPlayerData(player.getUUID());
                PacketDistributor.sendToPlayer(player,
                        new StarterOptionsPacket(data.getStarterOptions(), data.getStarterTypes()));
            }

            // Starter types reach the client inside StarterOptionsPacket instead, and the starter
            // screen mixin records them there as type mappings.
            @Override
            public void sendTypeMapping(ServerPlayer player, String species, String[] types) {
                // No-op on NeoForge
            }

            @Override
            public void sendWildTypes(ServerPlayer player, Map<String, String[]> wildTypes) {
                // The whole map is sent in one packet, keyed by species.
                PacketDistributor.sendToPlayer(player, new WildTypesPacket(wildTypes));
            }

            @Override
            public void sendOpponentTypes(ServerPlayer player, Map<String, String[]> opponentTypes) {
                PacketDistributor.sendToPlayer(player, new OpponentTypesPacket(opponentTypes));
            }
        });

        // Register config screen on the client side
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Only the physical client has screens to register, so a dedicated server skips this.
            CobblemonRandomizerNeoForgeClient.registerConfigScreen();
        }
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // "1" is the version string for this registrar's payloads; both sides register under the
        // same one.
        PayloadRegistrar registrar = event.registrar("1");

        // C2S: client requests a new run
        registrar.playToServer(
                StartRunPacket.TYPE,
                StartRunPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    // enqueueWork moves handling onto the main game thread. For a payload sent to
                    // the server, the context player is the sending player, which is why the cast
                    // is made.
                    ServerPlayer player = (ServerPlayer) context.player();
                    packet.handle(player);
                })
        );
        // S2C: server sends data to specific client
        // Only register client-side handlers on the physical client
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Each client handler also runs on the main thread through enqueueWork, because the
            // handlers change client state.
            registrar.playToClient(
                    SyncDataPacket.TYPE,
                    SyncDataPacket.CODEC,
                    (packet, context) -> context.enqueueWork(() ->
                            packet.handleClient()
                    )
            );
            // This packet has no handleClient of its own; opening the screen goes through the
            // NeoForge client class.
            registrar.playToClient(
                    OpenConfigScreenPacket.TYPE,
                    OpenConfigScreenPacket.CODEC,
                    (packet, context) -> context.enqueueWork(() ->
                            CobblemonRandomizerNeoForgeClient.openConfigScreen()
                    )
            );
            registrar.playToClient(
                    StarterOptionsPacket.TYPE,
                    StarterOptionsPacket.CODEC,
                    (packet, context) -> context.enqueueWork(() ->
                            packet.handleClient()
                    )
            );
            registrar.playToClient(
                    WildTypesPacket.TYPE,
                    WildTypesPacket.CODEC,
                    (packet, context) -> context.enqueueWork(() ->
                            packet.handleClient()
                    )
            );
            registrar.playToClient(
                    OpponentTypesPacket.TYPE,
                    OpponentTypesPacket.CODEC,
                    (packet, context) -> context.enqueueWork(() ->
                            packet.handleClient()
                    )
            );
        } else {
            // On dedicated server, register no-op handlers for S2C packets
            registrar.playToClient(
                    SyncDataPacket.TYPE,
                    SyncDataPacket.CODEC,
                    (packet, context) -> {}
            );
            // Each client-bound type is still registered here with its codec, so the server can
            // encode and send it; the handler on this side does nothing.
            registrar.playToClient(
                    OpenConfigScreenPacket.TYPE,
                    OpenConfigScreenPacket.CODEC,
                    (packet, context) -> {}
            );
            registrar.playToClient(
                    StarterOptionsPacket.TYPE,
                    StarterOptionsPacket.CODEC,
                    (packet, context) -> {}
            );
            registrar.playToClient(
                    WildTypesPacket.TYPE,
                    WildTypesPacket.CODEC,
                    (packet, context) -> {}
            );
            registrar.playToClient(
                    OpponentTypesPacket.TYPE,
                    OpponentTypesPacket.CODEC,
                    (packet, context) -> {}
            );
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Hands the command dispatcher to the core, which adds the randomizer commands.
        CobblemonRandomizer.registerCommands(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The core's server setup runs after the server has fully started, not while it is
        // starting.
        CobblemonRandomizer.onServerStarting(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Lets the core finish its server-side work before the server shuts down.
        CobblemonRandomizer.onServerStopping();
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern check limits this to server players, so core join logic never runs for a
        // client-side entity.
        if (event.getEntity() instanceof ServerPlayer player) {
            CobblemonRandomizer.onPlayerJoin(player);
            // The core's join handling runs first. The config screen is then sent only when the
            // nuzlocke mod is absent and the core reports that this player should be prompted.
            if (!NUZLOCKE_MOD_PRESENT && CobblemonRandomizer.shouldPromptForConfig(player)) {
                CobblemonRandomizer.sendOpenConfigToClient(player);
            }
        }
    }
}
