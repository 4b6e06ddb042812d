/*
 * Carries the whole randomizer state from server to client as one payload: run and setup flags,
 * starter generation and seed, a species-to-types table, the remaining feature toggles and a
 * nested per-key move substitution table. The static CODEC delegates to write and read, which must
 * walk the fields in exactly the same order, since the stream has no field tags and a mismatch
 * shifts every later value. On arrival, handleClient hands the record to the client state and then
 * replaces the client's type and learnset tables wholesale, so each sync overwrites rather than
 * merges.
 */
package cobblemon.randomizer.network;

import cobblemon.randomizer.CobblemonRandomizer;
import cobblemon.randomizer.client.RandomizerClient;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Packet for syncing all randomizer data from server to client.
 * Includes run status, type mappings, and randomization settings.
 */
public record SyncDataPacket(
    boolean runActive,
    boolean hasChosenStarter,
    boolean hasConfigured,
    boolean noLegendaryStarters,
    boolean basicOnlyStarters,
    boolean randomTypes,
    int starterGeneration,
    long starterSeed,
    Map<String, String[]> typeMapping,
    boolean canEdit,
    boolean randomStarters,
    boolean randomEvolutions,
    boolean randomWildCaptures,
    boolean randomAbilities,
    boolean randomWildTypes,
    boolean randomWildAbilities,
    boolean randomWildMoves,
    boolean randomMoves,
    boolean randomTrainerSpecies,
    boolean randomTrainerTypes,
    boolean randomTrainerAbilities,
    boolean randomTrainerMoves,
    boolean randomTrainerHeldItems,
    boolean randomStarterTypes,
    boolean randomStarterAbilities,
    boolean randomStarterMoves,
    boolean randomWildHeldItems,
    boolean randomSpawns,
    boolean noLegendarySpawns,
    Map<String, Map<String, String>> learnsetMapping
) implements CustomPacketPayload {

    /**
     * Channel id cobblemon_randomizer:sync_data; both sides must register this same id for the
     * payload to be routed to this codec.
     */
    public static final CustomPacketPayload.Type<SyncDataPacket> TYPE =
        new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_randomizer", "sync_data")
        );

    /**
     * Binds the static write and read methods into the codec the networking layer uses to encode
     * and decode this payload.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncDataPacket> CODEC = StreamCodec.of(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    /**
     * Wire layout: six booleans, starterGeneration as a VarInt, starterSeed as a fixed 8-byte
     * long, the type table, twenty more booleans, then the learnset table, where each table is a
     * VarInt count followed by its entries.
     */
    public static void write(FriendlyByteBuf buf, SyncDataPacket packet) {
        // Write all boolean fields
        buf.writeBoolean(packet.runActive);
        buf.writeBoolean(packet.hasChosenStarter);
        buf.writeBoolean(packet.hasConfigured);
        buf.writeBoolean(packet.noLegendaryStarters);
        buf.writeBoolean(packet.basicOnlyStarters);
        buf.writeBoolean(packet.randomTypes);

        // VarInt keeps small generation numbers to a single byte, while the seed is written as a
        // full long so any 64-bit value survives.
        buf.writeVarInt(packet.starterGeneration);
        buf.writeLong(packet.starterSeed);

        // Count valid entries first (before writing)
        int validEntries = 0;
        // The count prefix has to match the entries actually written, so entries with a null key
        // or null array are counted in a separate pass and later skipped; writing the raw map size
        // instead would make the reader consume bytes belonging to the next field.
        for (Map.Entry<String, String[]> entry : packet.typeMapping.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                validEntries++;
            }
        }
        buf.writeVarInt(validEntries);

        // Write only valid entries
        for (Map.Entry<String, String[]> entry : packet.typeMapping.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                buf.writeUtf(entry.getKey());
                String[] types = entry.getValue();
                // Each array carries its own length, so a species may have one, two or more types;
                // for example, key bulbasaur mapped to fire and null is written as bulbasaur, 2,
                // fire, normal, with the null slot replaced.
                buf.writeVarInt(types.length);
                for (String type : types) {
                    // Handle null types in array
                    buf.writeUtf(type != null ? type : "normal");
                }
            }
        }

        // These toggles sit after the type table rather than with the first six flags, and read
        // expects them in exactly this position and order.
        buf.writeBoolean(packet.canEdit);
        buf.writeBoolean(packet.randomStarters);
        buf.writeBoolean(packet.randomEvolutions);
        buf.writeBoolean(packet.randomWildCaptures);
        buf.writeBoolean(packet.randomAbilities);
        buf.writeBoolean(packet.randomWildTypes);
        buf.writeBoolean(packet.randomWildAbilities);
        buf.writeBoolean(packet.randomWildMoves);
        buf.writeBoolean(packet.randomMoves);
        buf.writeBoolean(packet.randomTrainerSpecies);
        buf.writeBoolean(packet.randomTrainerTypes);
        buf.writeBoolean(packet.randomTrainerAbilities);
        buf.writeBoolean(packet.randomTrainerMoves);
        buf.writeBoolean(packet.randomTrainerHeldItems);
        buf.writeBoolean(packet.randomStarterTypes);
        buf.writeBoolean(packet.randomStarterAbilities);
        buf.writeBoolean(packet.randomStarterMoves);
        buf.writeBoolean(packet.randomWildHeldItems);
        buf.writeBoolean(packet.randomSpawns);
        buf.writeBoolean(packet.noLegendarySpawns);

        // Learnset mapping
        buf.writeVarInt(packet.learnsetMapping.size());
        // Layout per entry: key string, VarInt number of move pairs, then original and replacement
        // move names as alternating strings; an empty inner map is sent as just its key and a zero
        // count.
        for (Map.Entry<String, Map<String, String>> entry : packet.learnsetMapping.entrySet()) {
            buf.writeUtf(entry.getKey()); // pokemonUUID
            Map<String, String> moveMappings = entry.getValue();
            buf.writeVarInt(moveMappings.size());
            for (Map.Entry<String, String> moveEntry : moveMappings.entrySet()) {
                buf.writeUtf(moveEntry.getKey()); // originalMoveName
                buf.writeUtf(moveEntry.getValue()); // randomMoveName
            }
        }
    }

    /**
     * Mirrors write step for step; adding, removing or reordering a field here without the same
     * change in write corrupts every value that follows.
     */
    public static SyncDataPacket read(FriendlyByteBuf buf) {
        // Read all boolean fields
        boolean runActive = buf.readBoolean();
        boolean hasChosenStarter = buf.readBoolean();
        boolean hasConfigured = buf.readBoolean();
        boolean noLegendaryStarters = buf.readBoolean();
        boolean basicOnlyStarters = buf.readBoolean();
        boolean randomTypes = buf.readBoolean();

        int starterGeneration = buf.readVarInt();
        long starterSeed = buf.readLong();

        // Entries go into a new HashMap, so the sender's iteration order is not kept, and if a key
        // appeared twice the later array would replace the earlier one.
        int mapSize = buf.readVarInt();
        Map<String, String[]> typeMapping = new HashMap<>();
        for (int i = 0; i < mapSize; i++) {
            String species = buf.readUtf();
            int typeCount = buf.readVarInt();
            // The array is sized from the sent count, so an entry with zero types decodes to an
            // empty array rather than null.
            String[] types = new String[typeCount];
            for (int j = 0; j < typeCount; j++) {
                types[j] = buf.readUtf();
            }
            typeMapping.put(species, types);
        }

        boolean canEdit = buf.readBoolean();
        boolean randomStarters = buf.readBoolean();
        boolean randomEvolutions = buf.readBoolean();
        boolean randomWildCaptures = buf.readBoolean();
        boolean randomAbilities = buf.readBoolean();
        boolean randomWildTypes = buf.readBoolean();
        boolean randomWildAbilities = buf.readBoolean();
        boolean randomWildMoves = buf.readBoolean();
        boolean randomMoves = buf.readBoolean();
        boolean randomTrainerSpecies = buf.readBoolean();
        boolean randomTrainerTypes = buf.readBoolean();
        boolean randomTrainerAbilities = buf.readBoolean();
        boolean randomTrainerMoves = buf.readBoolean();
        boolean randomTrainerHeldItems = buf.readBoolean();
        boolean randomStarterTypes = buf.readBoolean();
        boolean randomStarterAbilities = buf.readBoolean();
        boolean randomStarterMoves = buf.readBoolean();
        boolean randomWildHeldItems = buf.readBoolean();
        boolean randomSpawns = buf.readBoolean();
        boolean noLegendarySpawns = buf.readBoolean();

        // Read learnset mapping
        int learnsetMapSize = buf.readVarInt();
        // Inner maps are rebuilt fresh for each key, and a repeated key would keep only the last
        // inner map read.
        Map<String, Map<String, String>> learnsetMapping = new HashMap<>();
        for (int i = 0; i < learnsetMapSize; i++) {
            String pokemonUUID = buf.readUtf();
            int moveMappingSize = buf.readVarInt();
            Map<String, String> moveMappings = new HashMap<>();
            for (int j = 0; j < moveMappingSize; j++) {
                String originalMove = buf.readUtf();
                String randomMove = buf.readUtf();
                moveMappings.put(originalMove, randomMove);
            }
            learnsetMapping.put(pokemonUUID, moveMappings);
        }

        // Arguments follow the record component order, which here matches the wire order; since
        // most components are booleans, swapping two would still compile and silently exchange
        // settings.
        return new SyncDataPacket(
            runActive, hasChosenStarter, hasConfigured,
            noLegendaryStarters, basicOnlyStarters, randomTypes,
            starterGeneration, starterSeed, typeMapping, canEdit,
            randomStarters, randomEvolutions, randomWildCaptures,
            randomAbilities, randomWildTypes, randomWildAbilities,
            randomWildMoves, randomMoves, randomTrainerSpecies,
            randomTrainerTypes, randomTrainerAbilities, randomTrainerMoves,
            randomTrainerHeldItems, randomStarterTypes, randomStarterAbilities,
            randomStarterMoves, randomWildHeldItems, randomSpawns, noLegendarySpawns,
            learnsetMapping
        );
    }

    /**
     * Returns the shared TYPE so the networking layer can match this payload to its registered
     * channel.
     */
    @NotNull
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Client-side handler
    public void handleClient() {
        // The whole record is passed to the client state first, before the two tables below are
        // replaced.
        RandomizerClient.onDataSync(this);

        // Synchronized access to the type mappings
        synchronized (RandomizerClient.getTypeMapping()) {
            // Clearing before refilling means species absent from this packet lose any earlier
            // mapping; the lock is taken on the object returned by getTypeMapping, so other code
            // synchronizing on that same object does not see the table half-filled.
            RandomizerClient.clearTypeMapping();
            for (Map.Entry<String, String[]> entry : typeMapping.entrySet()) {
                RandomizerClient.setTypeMapping(entry.getKey(), entry.getValue());
            }
        }

        // Synchronize learnset mapping
        synchronized (RandomizerClient.getLearnsetMappingAll()) {
            // Same clear-and-refill pattern, here under a lock on the object returned by
            // getLearnsetMappingAll.
            RandomizerClient.clearLearnsetMapping();
            for (Map.Entry<String, Map<String, String>> entry : learnsetMapping.entrySet()) {
                RandomizerClient.setLearnsetMapping(entry.getKey(), entry.getValue());
            }
        }

        // The counts logged come from this packet's own maps, at debug level.
        CobblemonRandomizer.LOGGER.debug("Client received {} type mappings, {} learnset mappings, canEdit={}",
            typeMapping.size(), learnsetMapping.size(), canEdit);
    }
}
