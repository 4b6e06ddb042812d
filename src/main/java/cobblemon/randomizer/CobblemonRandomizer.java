/*
 * Connects the mod to the server lifecycle, player joins, client sync and the /randomizer command
 * tree, all through static state. onServerStarting stores the server and initializes the data
 * manager and server config, and onServerStopping clears them again. Every packet to a client goes
 * through the PacketSender the platform registers. If none is registered, each send* call does
 * nothing. createSyncDataPacket builds the client snapshot: it merges the server-wide settings or
 * the player's own settings with the player's stored progress and mappings. Commands and joins
 * read and save player data through RandomizerDataManager by the player's UUID.
 */
package cobblemon.randomizer;

import cobblemon.randomizer.command.SpawnCommands;
import cobblemon.randomizer.data.PlayerRandomizerData;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.data.RandomizerSettings;
import cobblemon.randomizer.data.ServerRandomizerConfig;
import cobblemon.randomizer.network.SyncDataPacket;
import cobblemon.randomizer.util.BattleCustomSpeciesRegistry;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cobblemon Randomizer - Core mod entry point.
 * 
 * Handles server lifecycle hooks, client data sync and the shared commands.
 */
public final class CobblemonRandomizer {

    /**
     * Also used as the logger name, so log lines from this mod are grouped under the mod id.
     */
    public static final String MOD_ID = "cobblemon_randomizer";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    /**
     * Stays null until setPacketSender is called. Every send method checks for null and quietly
     * drops the message, so packets requested before registration are lost, not queued.
     */
    private static PacketSender packetSender;
    /**
     * Defaults to false and only changes through setClientSide. Within this class it is read only
     * by the isClientSide getter.
     */
    private static boolean isClientSide = false;
    /**
     * Set in onServerStarting and cleared in onServerStopping, so getServer returns null before
     * startup and after shutdown.
     */
    private static MinecraftServer server;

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
    public static void onServerStarting(MinecraftServer srv) {
        // Stored first, so the static reference exists for the whole session, even while the
        // managers below are initializing.
        server = srv;
        // Reset the battle-only custom species registry for this server session
        BattleCustomSpeciesRegistry.clear();
        
        // Both managers receive the same server. onPlayerJoin and the commands assume both have
        // been initialized here before any player arrives.
        RandomizerDataManager.init(srv);
        ServerRandomizerConfig.init(srv);
    }
    
    /**
     * Called when the server stops. Clears caches.
     */
    public static void onServerStopping() {
        // Clear battle custom species registry
        BattleCustomSpeciesRegistry.clear();
        
        // Cached player data and the server config are released in the same order they were set up
        // at start.
        RandomizerDataManager.clear();
        ServerRandomizerConfig.shutdown();
        // Cleared last, so getServer keeps returning the stopping server while the caches above
        // are torn down.
        server = null;
    }
    
    /**
     * Called when a player joins the server.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        // Apply server config if in server mode
        ServerRandomizerConfig config = 
            ServerRandomizerConfig.getInstance();
        // The data object is fetched before the mode check, but it is only used inside the
        // server-mode branch.
        PlayerRandomizerData data = 
            RandomizerDataManager.getPlayerData(player.getUUID());
        
        // In server mode the server settings are applied to the player's data on every join and
        // saved at once, so the stored file matches the server config. With server mode off, the
        // player's own stored settings are left untouched.
        if (config.isServerModeEnabled()) {
            config.applyToPlayer(data);
            RandomizerDataManager.savePlayerData(player.getUUID());
        }
        
        // Sync data to client
        sendDataToClient(player);
    }

    /**
     * Gets the active Minecraft server instance.
     */
    public static MinecraftServer getServer() {
        return server;
    }

    /**
     * Sends a packet to the specified player to open the randomizer configuration screen.
     */
    public static void sendOpenConfigToClient(ServerPlayer player) {
        // A no-op when no platform sender has been registered.
        if (packetSender != null) {
            packetSender.sendOpenConfig(player);
        }
    }

    /**
     * Delivery of the sync payload is handled entirely by the registered sender. Without one the
     * call does nothing.
     */
    public static void sendDataToClient(ServerPlayer player) {
        if (packetSender != null) {
            packetSender.sendSyncData(player);
        }
    }
    
    /**
     * Checks if a player can edit randomizer settings.
     * Allowed for operators (permission level 2+) and the single-player owner.
     */
    public static boolean canPlayerEditSettings(ServerPlayer player) {
        // A null player can never edit, so callers may pass a missing player without a separate
        // check.
        if (player == null) return false;
        
        // 1. OP / Permission level 2+
        if (player.hasPermissions(2)) return true;
        
        // 2. Single-player owner
        MinecraftServer currentServer = player.getServer();
        // Without operator rights, only the single-player host gets through. On a dedicated
        // server, or when the player has no server, non-operators are refused. For example, a
        // world host without cheats enabled passes through the owner check.
        if (currentServer != null && currentServer.isSingleplayer()) {
             GameProfile profile = player.getGameProfile();
             // A missing profile counts as not the owner, not as an error.
             return profile != null && currentServer.isSingleplayerOwner(profile);
        }
        
        return false;
    }

    /**
     * Only editors are prompted, and only when server mode is off. In server mode the settings
     * come from the server config, so per-player configuration is not offered.
     */
    public static boolean shouldPromptForConfig(ServerPlayer player) {
        return canPlayerEditSettings(player) && !ServerRandomizerConfig.getInstance().isServerModeEnabled();
    }

    /**
     * Reads per-player progress and mappings from the player's data, and the rule flags from
     * whichever settings source is active.
     */
    public static SyncDataPacket createSyncDataPacket(ServerPlayer player) {
        PlayerRandomizerData data = 
            RandomizerDataManager.getPlayerData(player.getUUID());
        ServerRandomizerConfig config = ServerRandomizerConfig.getInstance();
        // Read once so the settings source and the configured flag below use the same mode value.
        boolean serverMode = config.isServerModeEnabled();
        
        // Source of truth: if server mode, use config settings; otherwise use player data settings
        RandomizerSettings settings = 
            serverMode ? config.getServerSettings() : data.getSettings();
            
        // Flattens each learnset entry to its plain move map so it can be sent as strings. A
        // player with no learnset mapping yields an empty map, not null.
        Map<String, Map<String, String>> learnsetMapping = new HashMap<>();
        for (var entry : data.getLearnsetMapping().entrySet()) {
            learnsetMapping.put(entry.getKey(), entry.getValue().getMoveMapping());
        }
        
        // All arguments are positional and mostly booleans, so they must follow the SyncDataPacket
        // constructor order exactly; a swapped pair still compiles. Run and starter state always
        // come from the player's data. The configured flag is forced to true in server mode even
        // if the player never configured anything.
        return new SyncDataPacket(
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
    public static void sendStarterOptionsToClient(ServerPlayer player) {
        // Same guard as the other senders: dropped when no sender is registered.
        if (packetSender != null) {
            packetSender.sendStarterOptions(player);
        }
    }

    /**
     * Sends type mapping info for a species to the player's client (Pokedex sync).
     */
    public static void sendTypeMappingToClient(ServerPlayer player, String species, String[] types) {
        // The species and types arrays are handed to the sender as they are, with no checks here.
        if (packetSender != null) {
            packetSender.sendTypeMapping(player, species, types);
        }
    }

    /**
     * Sends wild randomized types to the client for Battle UI/Sound overrides.
     */
    public static void sendWildTypesToClient(ServerPlayer player, Map<String, String[]> wildTypes) {
        // The whole map is passed to the sender in one call, so a single packet carries every wild
        // entry.
        if (packetSender != null) {
            packetSender.sendWildTypes(player, wildTypes);
        }
    }

    /**
     * Sends opponent randomized types to the client for Battle UI/Sound overrides (PvP).
     */
    public static void sendOpponentTypesToClient(ServerPlayer player, Map<String, String[]> opponentTypes) {
        // Uses the same guarded delegation as the wild variant, but with opponent data.
        if (packetSender != null) {
            packetSender.sendOpponentTypes(player, opponentTypes);
        }
    }

    /** Platform-specific packet delivery to clients. */
    public interface PacketSender {
        /**
         * Each method matches one static send* wrapper above. Implementations are supplied through
         * setPacketSender.
         */
        void sendOpenConfig(ServerPlayer player);
        void sendSyncData(ServerPlayer player);
        void sendStarterOptions(ServerPlayer player);
        void sendTypeMapping(ServerPlayer player, String species, String[] types);
        void sendWildTypes(ServerPlayer player, Map<String, String[]> wildTypes);
        void sendOpponentTypes(ServerPlayer player, Map<String, String[]> opponentTypes);
    }

    /**
     * Registers shared commands.
     */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Spawn commands are registered before the randomizer tree on the same dispatcher.
        SpawnCommands.register(dispatcher);
        
        // Each branch only acts when the source is a player entity. Console or command-block
        // sources get no output, and the command still reports success.
        dispatcher.register(Commands.literal("randomizer")
            .executes(context -> {
                CommandSourceStack source = context.getSource();
                // The bare command only prints a hint; it neither opens a screen nor changes any
                // data.
                if (source.getEntity() instanceof ServerPlayer player) {
                    // Just send hint message, no auto-prompt
                    player.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.command.config_hint")
                        .withStyle(ChatFormatting.GREEN));
                }
                // Returns 1 even when the source is not a player.
                return 1;
            })
            .then(Commands.literal("config")
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    if (source.getEntity() instanceof ServerPlayer player) {
                        // The sync packet is queued before the open request, so the client has the
                        // latest data when it opens the screen.
                        sendDataToClient(player);
                        sendOpenConfigToClient(player);
                    }
                    return 1;
                }))
            .then(Commands.literal("reset")
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    if (source.getEntity() instanceof ServerPlayer player) {
                        PlayerRandomizerData data = 
                            RandomizerDataManager.getPlayerData(player.getUUID());
                        // No permission check applies: any player can reset their own data.
                        data.reset();
                        // Saved right after the reset, so the cleared state survives a restart.
                        RandomizerDataManager.savePlayerData(player.getUUID());
                        player.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.command.reset")
                            .withStyle(ChatFormatting.RED));
                        // A resync is sent so the client drops its cached run state.
                        sendDataToClient(player);
                    }
                    return 1;
                }))
            .then(Commands.literal("status")
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    if (source.getEntity() instanceof ServerPlayer player) {
                        showStatus(player);
                    }
                    return 1;
                }))
        );
    }
    
    /**
     * Shows the current randomizer status to a player.
     */
    private static void showStatus(ServerPlayer player) {
        // Shows the player's own settings even in server mode, unlike createSyncDataPacket, which
        // reads the server settings in that mode.
        PlayerRandomizerData data = 
            RandomizerDataManager.getPlayerData(player.getUUID());
        
        MutableComponent header = Component.translatable("message.cobblemon_randomizer.status.header_prefix")
            .withStyle(ChatFormatting.DARK_PURPLE)
            .append(Component.translatable("message.cobblemon_randomizer.status.title")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
            .append(Component.translatable("message.cobblemon_randomizer.status.header_suffix")
                .withStyle(ChatFormatting.DARK_PURPLE));
        player.sendSystemMessage(header);
        
        // With no active run, only the hint lines are shown and the rule list is skipped.
        if (!data.isRunActive()) {
            player.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.status.no_run").withStyle(ChatFormatting.GRAY));
            player.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.status.start_hint").withStyle(ChatFormatting.YELLOW));
        } else {
            RandomizerSettings settings = data.getSettings();
            
            // Run Status
            player.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.status.run_status")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.translatable("message.cobblemon_randomizer.status.active").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)));
            
            // An empty component shows as a blank spacer line in chat.
            player.sendSystemMessage(Component.empty());
            player.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.status.active_randomizations").withStyle(ChatFormatting.GOLD));

            // Wild and trainer rules are listed first. Each line is built by formatRule with the
            // matching settings flag.
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_starters"), settings.isRandomStarters()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_wild_species"), settings.isRandomWildCaptures()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_wild_types"), settings.isRandomWildTypes()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_wild_abilities"), settings.isRandomWildAbilities()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_wild_moves"), settings.isRandomWildMoves()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_wild_spawns"), settings.isRandomSpawns()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_trainer_species"), settings.isRandomTrainerSpecies()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_trainer_types"), settings.isRandomTrainerTypes()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_trainer_abilities"), settings.isRandomTrainerAbilities()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_trainer_moves"), settings.isRandomTrainerMoves()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_trainer_held_items"), settings.isRandomTrainerHeldItems()));
            
            // Rules for owned Pokémon and evolutions come last.
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_owned_types"), settings.isRandomTypes()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_owned_abilities"), settings.isRandomAbilities()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_owned_moves"), settings.isRandomMoves()));
            player.sendSystemMessage(formatRule(Component.translatable("message.cobblemon_randomizer.rule.random_evolutions"), settings.isRandomEvolutions()));
        }
        
        // The closing separator is sent whether or not a run is active.
        player.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.status.separator").withStyle(ChatFormatting.DARK_PURPLE));
    }
    
    private static MutableComponent formatRule(Component name, boolean active) {
        // Components made by Component.translatable are already mutable and are used directly. Any
        // other component is rebuilt as literal text of its resolved string. The withStyle call
        // below then restyles that object in place.
        MutableComponent nameMutable = name instanceof MutableComponent ? (MutableComponent) name : Component.literal(name.getString());
        // Builds one line from four parts: bullet, name, separator and state. For example, an
        // enabled rule ends with the green enabled text, and a disabled rule ends with the
        // dark-gray disabled text.
        return Component.translatable("message.cobblemon_randomizer.rule.bullet").withStyle(ChatFormatting.GRAY)
            .append(nameMutable.withStyle(ChatFormatting.GRAY))
            .append(Component.translatable("message.cobblemon_randomizer.rule.separator").withStyle(ChatFormatting.GRAY))
            .append(active ? 
                Component.translatable("message.cobblemon_randomizer.rule.enabled").withStyle(ChatFormatting.GREEN) : 
                Component.translatable("message.cobblemon_randomizer.rule.disabled").withStyle(ChatFormatting.DARK_GRAY));
    }
}
