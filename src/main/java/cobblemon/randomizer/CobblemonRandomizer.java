package cobblemon.randomizer;

import cobblemon.randomizer.data.ServerRandomizerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cobblemon Randomizer - Core mod entry point.
 * 
 * Handles server lifecycle hooks, client data sync and the shared commands.
 */
public final class CobblemonRandomizer {

    public static final String MOD_ID = "cobblemon_randomizer";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    private static PacketSender packetSender;
    private static boolean isClientSide = false;
    private static net.minecraft.server.MinecraftServer server;

    public static void setPacketSender(PacketSender sender) {
        packetSender = sender;
    }
    
    public static void setClientSide(boolean client) {
        isClientSide = client;
    }
    
    public static boolean isClientSide() {
        return isClientSide;
    }
    
    /** Initializes shared mod behavior. */
    public static void init() {
        // Register event handlers
        RandomizerEventHandler.init();
    }

    /**
     * Called when the server starts. Initializes the randomizer data manager and registries.
     */
    public static void onServerStarting(net.minecraft.server.MinecraftServer srv) {
        server = srv;
        // Reset the battle-only custom species registry for this server session
        cobblemon.randomizer.util.BattleCustomSpeciesRegistry.clear();
        
        cobblemon.randomizer.data.RandomizerDataManager.init(srv);
        cobblemon.randomizer.data.ServerRandomizerConfig.init(srv);
    }
    
    /**
     * Called when the server stops. Clears caches.
     */
    public static void onServerStopping() {
        // Clear battle custom species registry
        cobblemon.randomizer.util.BattleCustomSpeciesRegistry.clear();
        
        cobblemon.randomizer.data.RandomizerDataManager.clear();
        cobblemon.randomizer.data.ServerRandomizerConfig.shutdown();
        server = null;
    }
    
    /**
     * Called when a player joins the server.
     */
    public static void onPlayerJoin(net.minecraft.server.level.ServerPlayer player) {
        // Apply server config if in server mode
        cobblemon.randomizer.data.ServerRandomizerConfig config = 
            cobblemon.randomizer.data.ServerRandomizerConfig.getInstance();
        cobblemon.randomizer.data.PlayerRandomizerData data = 
            cobblemon.randomizer.data.RandomizerDataManager.getPlayerData(player.getUUID());
        
        if (config.isServerModeEnabled()) {
            config.applyToPlayer(data);
            cobblemon.randomizer.data.RandomizerDataManager.savePlayerData(player.getUUID());
        }
        
        // Sync data to client
        sendDataToClient(player);
    }

    /**
     * Gets the active Minecraft server instance.
     */
    public static net.minecraft.server.MinecraftServer getServer() {
        return server;
    }

    /**
     * Sends a packet to the specified player to open the randomizer configuration screen.
     */
    public static void sendOpenConfigToClient(net.minecraft.server.level.ServerPlayer player) {
        if (packetSender != null) {
            packetSender.sendOpenConfig(player);
        }
    }

    public static void sendDataToClient(net.minecraft.server.level.ServerPlayer player) {
        if (packetSender != null) {
            packetSender.sendSyncData(player);
        }
    }
    
    /**
     * Checks if a player can edit randomizer settings.
     * Allowed for operators (permission level 2+) and the single-player owner.
     */
    public static boolean canPlayerEditSettings(net.minecraft.server.level.ServerPlayer player) {
        if (player == null) return false;
        
        // 1. OP / Permission level 2+
        if (player.hasPermissions(2)) return true;
        
        // 2. Single-player owner
        net.minecraft.server.MinecraftServer currentServer = player.getServer();
        if (currentServer != null && currentServer.isSingleplayer()) {
             com.mojang.authlib.GameProfile profile = player.getGameProfile();
             return profile != null && currentServer.isSingleplayerOwner(profile);
        }
        
        return false;
    }

    public static boolean shouldPromptForConfig(net.minecraft.server.level.ServerPlayer player) {
        return canPlayerEditSettings(player) && !ServerRandomizerConfig.getInstance().isServerModeEnabled();
    }

    public static cobblemon.randomizer.network.SyncDataPacket createSyncDataPacket(net.minecraft.server.level.ServerPlayer player) {
        cobblemon.randomizer.data.PlayerRandomizerData data = 
            cobblemon.randomizer.data.RandomizerDataManager.getPlayerData(player.getUUID());
        ServerRandomizerConfig config = ServerRandomizerConfig.getInstance();
        boolean serverMode = config.isServerModeEnabled();
        
        // Source of truth: if server mode, use config settings; otherwise use player data settings
        cobblemon.randomizer.data.RandomizerSettings settings = 
            serverMode ? config.getServerSettings() : data.getSettings();
            
        java.util.Map<String, java.util.Map<String, String>> learnsetMapping = new java.util.HashMap<>();
        for (var entry : data.getLearnsetMapping().entrySet()) {
            learnsetMapping.put(entry.getKey(), entry.getValue().getMoveMapping());
        }
        
        return new cobblemon.randomizer.network.SyncDataPacket(
            data.isRunActive(),
            data.hasChosenStarter(),
            serverMode || data.hasConfigured(),
            settings.isStartersNoLegendaries(),
            settings.isStartersBasicOnly(),
            settings.isRandomTypes(),
            settings.getStarterGeneration(),
            settings.getStarterSeed(),
            data.getTypeMapping(),
            canPlayerEditSettings(player),
            settings.isRandomStarters(),
            settings.isRandomEvolutions(),
            settings.isRandomWildCaptures(),
            settings.isRandomAbilities(),
            settings.isRandomWildTypes(),
            settings.isRandomWildAbilities(),
            settings.isRandomWildMoves(),
            settings.isRandomMoves(),
            settings.isRandomTrainerSpecies(),
            settings.isRandomTrainerTypes(),
            settings.isRandomTrainerAbilities(),
            settings.isRandomTrainerMoves(),
            settings.isRandomTrainerHeldItems(),
            settings.isRandomStarterTypes(),
            settings.isRandomStarterAbilities(),
            settings.isRandomStarterMoves(),
            settings.isRandomWildHeldItems(),
            settings.isRandomSpawns(),
            settings.isSpawnsNoLegendaries(),
            learnsetMapping
        );
    }

    /**
     * Sends a packet to the specified player to display the starter selection UI.
     */
    public static void sendStarterOptionsToClient(net.minecraft.server.level.ServerPlayer player) {
        if (packetSender != null) {
            packetSender.sendStarterOptions(player);
        }
    }

    /**
     * Sends type mapping info for a species to the player's client (Pokedex sync).
     */
    public static void sendTypeMappingToClient(net.minecraft.server.level.ServerPlayer player, String species, String[] types) {
        if (packetSender != null) {
            packetSender.sendTypeMapping(player, species, types);
        }
    }

    /**
     * Sends wild randomized types to the client for Battle UI/Sound overrides.
     */
    public static void sendWildTypesToClient(net.minecraft.server.level.ServerPlayer player, java.util.Map<String, String[]> wildTypes) {
        if (packetSender != null) {
            packetSender.sendWildTypes(player, wildTypes);
        }
    }

    /**
     * Sends opponent randomized types to the client for Battle UI/Sound overrides (PvP).
     */
    public static void sendOpponentTypesToClient(net.minecraft.server.level.ServerPlayer player, java.util.Map<String, String[]> opponentTypes) {
        if (packetSender != null) {
            packetSender.sendOpponentTypes(player, opponentTypes);
        }
    }

    /** Platform-specific packet delivery to clients. */
    public interface PacketSender {
        void sendOpenConfig(net.minecraft.server.level.ServerPlayer player);
        void sendSyncData(net.minecraft.server.level.ServerPlayer player);
        void sendStarterOptions(net.minecraft.server.level.ServerPlayer player);
        void sendTypeMapping(net.minecraft.server.level.ServerPlayer player, String species, String[] types);
        void sendWildTypes(net.minecraft.server.level.ServerPlayer player, java.util.Map<String, String[]> wildTypes);
        void sendOpponentTypes(net.minecraft.server.level.ServerPlayer player, java.util.Map<String, String[]> opponentTypes);
    }

    /**
     * Registers shared commands.
     */
    public static void registerCommands(com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher) {
        cobblemon.randomizer.command.SpawnCommands.register(dispatcher);
        
        dispatcher.register(net.minecraft.commands.Commands.literal("randomizer")
            .executes(context -> {
                net.minecraft.commands.CommandSourceStack source = context.getSource();
                if (source.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
                    // Just send hint message, no auto-prompt
                    player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.command.config_hint")
                        .withStyle(net.minecraft.ChatFormatting.GREEN));
                }
                return 1;
            })
            .then(net.minecraft.commands.Commands.literal("config")
                .executes(context -> {
                    net.minecraft.commands.CommandSourceStack source = context.getSource();
                    if (source.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
                        sendDataToClient(player);
                        sendOpenConfigToClient(player);
                    }
                    return 1;
                }))
            .then(net.minecraft.commands.Commands.literal("reset")
                .executes(context -> {
                    net.minecraft.commands.CommandSourceStack source = context.getSource();
                    if (source.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
                        cobblemon.randomizer.data.PlayerRandomizerData data = 
                            cobblemon.randomizer.data.RandomizerDataManager.getPlayerData(player.getUUID());
                        data.reset();
                        cobblemon.randomizer.data.RandomizerDataManager.savePlayerData(player.getUUID());
                        player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.command.reset")
                            .withStyle(net.minecraft.ChatFormatting.RED));
                        sendDataToClient(player);
                    }
                    return 1;
                }))
            .then(net.minecraft.commands.Commands.literal("status")
                .executes(context -> {
                    net.minecraft.commands.CommandSourceStack source = context.getSource();
                    if (source.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
                        showStatus(player);
                    }
                    return 1;
                }))
        );
    }
    
    /**
     * Shows the current randomizer status to a player.
     */
    private static void showStatus(net.minecraft.server.level.ServerPlayer player) {
        cobblemon.randomizer.data.PlayerRandomizerData data = 
            cobblemon.randomizer.data.RandomizerDataManager.getPlayerData(player.getUUID());
        
        net.minecraft.network.chat.MutableComponent header = net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.status.header_prefix")
            .withStyle(net.minecraft.ChatFormatting.DARK_PURPLE)
            .append(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.status.title")
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE, net.minecraft.ChatFormatting.BOLD))
            .append(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.status.header_suffix")
                .withStyle(net.minecraft.ChatFormatting.DARK_PURPLE));
        player.sendSystemMessage(header);
        
        if (!data.isRunActive()) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.status.no_run").withStyle(net.minecraft.ChatFormatting.GRAY));
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.status.start_hint").withStyle(net.minecraft.ChatFormatting.YELLOW));
        } else {
            cobblemon.randomizer.data.RandomizerSettings settings = data.getSettings();
            
            // Run Status
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.status.run_status")
                .withStyle(net.minecraft.ChatFormatting.GRAY)
                .append(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.status.active").withStyle(net.minecraft.ChatFormatting.GREEN, net.minecraft.ChatFormatting.BOLD)));
            
            player.sendSystemMessage(net.minecraft.network.chat.Component.empty());
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.status.active_randomizations").withStyle(net.minecraft.ChatFormatting.GOLD));

            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_starters"), settings.isRandomStarters()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_wild_species"), settings.isRandomWildCaptures()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_wild_types"), settings.isRandomWildTypes()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_wild_abilities"), settings.isRandomWildAbilities()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_wild_moves"), settings.isRandomWildMoves()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_wild_spawns"), settings.isRandomSpawns()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_trainer_species"), settings.isRandomTrainerSpecies()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_trainer_types"), settings.isRandomTrainerTypes()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_trainer_abilities"), settings.isRandomTrainerAbilities()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_trainer_moves"), settings.isRandomTrainerMoves()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_trainer_held_items"), settings.isRandomTrainerHeldItems()));
            
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_owned_types"), settings.isRandomTypes()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_owned_abilities"), settings.isRandomAbilities()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_owned_moves"), settings.isRandomMoves()));
            player.sendSystemMessage(formatRule(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.random_evolutions"), settings.isRandomEvolutions()));
        }
        
        player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.status.separator").withStyle(net.minecraft.ChatFormatting.DARK_PURPLE));
    }
    
    private static net.minecraft.network.chat.MutableComponent formatRule(net.minecraft.network.chat.Component name, boolean active) {
        net.minecraft.network.chat.MutableComponent nameMutable = name instanceof net.minecraft.network.chat.MutableComponent ? (net.minecraft.network.chat.MutableComponent) name : net.minecraft.network.chat.Component.literal(name.getString());
        return net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.bullet").withStyle(net.minecraft.ChatFormatting.GRAY)
            .append(nameMutable.withStyle(net.minecraft.ChatFormatting.GRAY))
            .append(net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.separator").withStyle(net.minecraft.ChatFormatting.GRAY))
            .append(active ? 
                net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.enabled").withStyle(net.minecraft.ChatFormatting.GREEN) : 
                net.minecraft.network.chat.Component.translatable("message.cobblemon_randomizer.rule.disabled").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }
}
