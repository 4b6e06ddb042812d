/*
 * Client-to-server packet carrying every randomizer setting as a flat record. Its codec writes the
 * fields in one fixed order and read rebuilds them in that same order. On the server, handle
 * checks edit permission; refused requests get the current data re-sent. Otherwise handle converts
 * the fields into RandomizerSettings and enables them on the server config singleton. It then
 * applies the settings to each online player, starting runs where none are active, and saves and
 * syncs each player.
 */
package cobblemon.randomizer.network;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.data.PlayerRandomizerData;
import cobblemon.randomizer.data.RandomizerDataManager;
import cobblemon.randomizer.data.RandomizerSettings;
import cobblemon.randomizer.data.ServerRandomizerConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * N - O - T - I - C - E
 * <p>
 * This is sent from client -> server
 * When a player updates the RandomizerSettings, push those settings to all players
 */
public record StartRunPacket(
        boolean randomStarters,
        int typesRandomCount,
        boolean randomEvolutions,
        boolean randomWildCaptures,
        boolean randomWildTypes,
        boolean randomWildAbilities,
        boolean randomWildMoves,
        boolean randomWildHeldItems,
        boolean randomTrainerSpecies,
        boolean randomTrainerTypes,
        boolean randomTrainerAbilities,
        boolean randomTrainerMoves,
        boolean randomTrainerHeldItems,
        boolean randomSpawns,
        int starterGen,
        boolean noLegendaryStarters,
        boolean noEvolvedStarters,
        boolean noLegendarySpawns,
        boolean randomStarterTypes,
        boolean randomStarterAbilities,
        boolean randomStarterMoves
) implements CustomPacketPayload {
    public static final Type<StartRunPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_randomizer", "start_run"));

    public static final StreamCodec<FriendlyByteBuf, StartRunPacket> CODEC =
        StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );

    /**
     * The two ints go out as varints and the other nineteen fields as single booleans; adding or
     * reordering a field must be mirrored in read, or every later value decodes into the wrong
     * slot.
     */
    public static void write(FriendlyByteBuf buf, StartRunPacket packet) {
        buf.writeBoolean(packet.randomStarters);
        buf.writeVarInt(packet.typesRandomCount);
        buf.writeBoolean(packet.randomEvolutions);
        buf.writeBoolean(packet.randomWildCaptures);
        buf.writeBoolean(packet.randomWildTypes);
        buf.writeBoolean(packet.randomWildAbilities);
        buf.writeBoolean(packet.randomWildMoves);
        buf.writeBoolean(packet.randomWildHeldItems);
        buf.writeBoolean(packet.randomTrainerSpecies);
        buf.writeBoolean(packet.randomTrainerTypes);
        buf.writeBoolean(packet.randomTrainerAbilities);
        buf.writeBoolean(packet.randomTrainerMoves);
        buf.writeBoolean(packet.randomTrainerHeldItems);
        buf.writeBoolean(packet.randomSpawns);
        buf.writeVarInt(packet.starterGen);
        buf.writeBoolean(packet.noLegendaryStarters);
        buf.writeBoolean(packet.noEvolvedStarters);
        buf.writeBoolean(packet.noLegendarySpawns);
        buf.writeBoolean(packet.randomStarterTypes);
        buf.writeBoolean(packet.randomStarterAbilities);
        buf.writeBoolean(packet.randomStarterMoves);
    }

    public static StartRunPacket read(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads consume the buffer in
        // exactly the order write produced it.
        return new StartRunPacket(
                buf.readBoolean(),    // randomStarters
                buf.readVarInt(),     // typesRandomCount
                buf.readBoolean(),    // randomEvolutions
                buf.readBoolean(),    // randomWildCaptures
                buf.readBoolean(),    // randomWildTypes
                buf.readBoolean(),    // randomWildAbilities
                buf.readBoolean(),    // randomWildMoves
                buf.readBoolean(),    // randomWildHeldItems
                buf.readBoolean(),    // randomTrainerSpecies
                buf.readBoolean(),    // randomTrainerTypes
                buf.readBoolean(),    // randomTrainerAbilities
                buf.readBoolean(),    // randomTrainerMoves
                buf.readBoolean(),    // randomTrainerHeldItems
                buf.readBoolean(),    // randomSpawns
                buf.readVarInt(),     // starterGen
                buf.readBoolean(),    // noLegendaryStarters
                buf.readBoolean(),    // noEvolvedStarters
                buf.readBoolean(),    // noLegendarySpawns
                buf.readBoolean(),    // randomStarterTypes
                buf.readBoolean(),    // randomStarterAbilities
                buf.readBoolean()     // randomStarterMoves
        );
    }

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * N - O - T - I - C - E
     * <p>
     * This is sent from client -> server
     */
    public void handle(ServerPlayer player) {
        // Refused requests change nothing on the server.
        if (!CobblemonRandomizer.canPlayerEditSettings(player)) {
            player.sendSystemMessage(Component.translatable("message.cobblemon_randomizer.config.no_permission")
                    .withStyle(ChatFormatting.RED));
            // Sending the server's current data back lets the refused client's state match the
            // server again instead of keeping its unsaved edits.
            CobblemonRandomizer.sendDataToClient(player);
            return;
        }

        RandomizerSettings requestedSettings = toSettings();
        ServerRandomizerConfig serverConfig = ServerRandomizerConfig.getInstance();
        // The server config is updated before any player is touched, so the applyToPlayer and
        // getServerSettings calls below see the new values.
        serverConfig.enableServerMode(requestedSettings);
        // The seed is read only to appear in the debug log below.
        long starterSeed = serverConfig.getServerStarterSeed();

        CobblemonRandomizer.LOGGER.debug("Player {} updated authoritative randomizer settings: starters={}, evolutions={}, wildCaptures={}, wildTypes={}, wildAbilities={}, wildMoves={}, trainerSpecies={}, trainerTypes={}, trainerAbilities={}, trainerMoves={}, trainerHeldItems={}, gen={}, noLegendary={}, basicOnly={}, starterSeed={}",
                player.getName().getString(), randomStarters, randomEvolutions, randomWildCaptures,
                randomWildTypes, randomWildAbilities, randomWildMoves,
                randomTrainerSpecies, randomTrainerTypes, randomTrainerAbilities, randomTrainerMoves,
                randomTrainerHeldItems, starterGen, noLegendaryStarters, noEvolvedStarters, starterSeed);

        MinecraftServer server = player.getServer();
        // With no server the config has already been changed, but no player is updated, saved or
        // synced.
        if (server == null) {
            return;
        }

        for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
            PlayerRandomizerData onlineData = RandomizerDataManager.getPlayerData(onlinePlayer.getUUID());
            // Captured before applyToPlayer so the branch reflects whether this player had a run
            // before this update.
            boolean wasAlreadyRunning = onlineData.isRunActive();
            serverConfig.applyToPlayer(onlineData);
            // Players already mid-run only get applyToPlayer; a player without a run is also
            // started, given a copy of the server settings and marked configured.
            if (!wasAlreadyRunning) {
                onlineData.startRun();
                onlineData.setSettings(serverConfig.getServerSettings());
                onlineData.setConfigured(true);
            }

            // Each player is saved and then synced, whether or not their run was just started.
            RandomizerDataManager.savePlayerData(onlinePlayer.getUUID());
            CobblemonRandomizer.sendDataToClient(onlinePlayer);
        }
    }

    /**
     * Copies each record field into a new RandomizerSettings through its setter, one field per
     * setter.
     */
    private RandomizerSettings toSettings() {
        RandomizerSettings settings = new RandomizerSettings();
        settings.setRandomStarters(randomStarters);
        settings.setTypesRandomCount(typesRandomCount);
        settings.setRandomEvolutions(randomEvolutions);
        settings.setRandomWildCaptures(randomWildCaptures);
        settings.setRandomWildTypes(randomWildTypes);
        settings.setRandomWildAbilities(randomWildAbilities);
        settings.setRandomWildMoves(randomWildMoves);
        settings.setRandomWildHeldItems(randomWildHeldItems);
        settings.setRandomTrainerSpecies(randomTrainerSpecies);
        settings.setRandomTrainerTypes(randomTrainerTypes);
        settings.setRandomTrainerAbilities(randomTrainerAbilities);
        settings.setRandomTrainerMoves(randomTrainerMoves);
        settings.setRandomTrainerHeldItems(randomTrainerHeldItems);
        settings.setRandomSpawns(randomSpawns);
        settings.setStarterGeneration(starterGen);
        // The packet's noLegendaryStarters and noEvolvedStarters fields map to the settings'
        // StartersNoLegendaries and StartersBasicOnly properties.
        settings.setStartersNoLegendaries(noLegendaryStarters);
        settings.setStartersBasicOnly(noEvolvedStarters);
        settings.setSpawnsNoLegendaries(noLegendarySpawns);
        settings.setRandomStarterTypes(randomStarterTypes);
        settings.setRandomStarterAbilities(randomStarterAbilities);
        settings.setRandomStarterMoves(randomStarterMoves);
        return settings;
    }
}
