// Stand-in for Cobblemon's gameplay at the console: the lines through which the player and Cobblemon act.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.BenchedMoves;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.api.storage.StoreCoordinates;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.gui.startselection.StarterSelectionScreen;
import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.cobblemon.mod.common.config.starter.RenderableStarterCategory;
import com.cobblemon.mod.common.config.starter.StarterCategory;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.starter.OpenStarterUIPacket;
import com.cobblemon.mod.common.net.messages.server.SelectStarterPacket;
import com.cobblemon.mod.common.net.serverhandling.starter.SelectStarterPacketHandler;
import com.cobblemon.mod.common.pokemon.AddExperienceResult;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.evolution.variants.LevelUpEvolution;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;

/**
 * The Cobblemon verbs of the console. Each does what Cobblemon does for that action and posts its events;
 * the mod reacts through its subscribers and mixins (the verbs randomize nothing).
 */
public final class CobblemonVerbs {
    private static final Map<String, UUID> WILD = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();
    private static int nextWild = 1;

    private CobblemonVerbs() {
    }

    /** Runs the verb; false when it is not a Cobblemon verb. */
    public static boolean run(Game game, String verb, String[] args) {
        switch (verb) {
            case "starter", "choose", "spawn", "capture", "battle", "flee", "trainer", "exp", "evolve", "party",
                    "summary" -> {
            }
            default -> {
                return false;
            }
        }
        ServerPlayer player = game.player();
        if (player == null) {
            game.print("Not connected.");
            return true;
        }
        switch (verb) {
            case "starter" -> starter(player);
            case "choose" -> choose(game, player, args);
            case "spawn" -> spawn(game, player, args);
            case "capture" -> capture(game, player, args);
            case "battle", "flee" -> battle(game, player, args, verb.equals("flee"));
            case "trainer" -> trainer(game, player, args);
            case "exp" -> exp(game, player, args);
            case "evolve" -> evolve(game, player, args);
            case "party" -> party(game, player);
            default -> summary(game, player, args);
        }
        return true;
    }

    /** Cobblemon opens its starter screen on the player's client. */
    private static void starter(ServerPlayer player) {
        List<RenderableStarterCategory> categories = new ArrayList<>();
        for (StarterCategory category : Cobblemon.INSTANCE.getStarterConfig().getStarters()) {
            categories.add(category.asRenderableStarterCategory());
        }
        new OpenStarterUIPacket(categories).sendToPlayer(player);
    }

    /** The player picks starter N (1-based, as on screen) of a category; the screen closes. */
    private static void choose(Game game, ServerPlayer player, String[] args) {
        if (args.length != 2 || !args[1].matches("[1-9]\\d{0,2}")) {
            game.print("Usage: choose CATEGORY N");
            return;
        }
        List<String> names = new ArrayList<>();
        for (StarterCategory category : Cobblemon.INSTANCE.getStarterConfig().getStarters()) {
            names.add(category.getName());
        }
        if (Cobblemon.INSTANCE.getStarterConfig().find(args[0]) == null) {
            game.print("Unknown starter category " + args[0] + " (" + String.join(", ", names) + ")");
            return;
        }
        Minecraft client = game.client();
        if (client.screen instanceof StarterSelectionScreen) {
            client.setScreen(null);
        }
        MinecraftServer server = game.server();
        SelectStarterPacket packet = new SelectStarterPacket(args[0], Integer.parseInt(args[1]) - 1);
        server.execute(() -> new SelectStarterPacketHandler().handle(packet, server, player));
    }

    /** Cobblemon's spawner puts a wild Pokemon near the player and posts POKEMON_ENTITY_SPAWN. */
    private static void spawn(Game game, ServerPlayer player, String[] args) {
        Integer level = args.length == 2 ? level(args[1]) : null;
        if (level == null) {
            game.print("Usage: spawn SPECIES[:ASPECT] LEVEL (level 1-100)");
            return;
        }
        PokemonProperties properties = properties(game, args[0], level);
        if (properties == null) {
            return;
        }
        ServerLevel world = player.serverLevel();
        PokemonEntity entity = properties.createEntity(world);
        double angle = RANDOM.nextDouble() * 2 * Math.PI;
        double distance = 3 + RANDOM.nextDouble() * 5;
        Vec3 at = player.position();
        entity.moveTo(at.x + Math.cos(angle) * distance, ServerLevel.GROUND_HEIGHT, at.z + Math.sin(angle) * distance,
                RANDOM.nextFloat() * 360, 0);
        entity.getEntityData().set(PokemonEntity.Companion.getSPAWN_DIRECTION(), RANDOM.nextFloat() * 360);
        Vec3 pos = entity.position();
        BlockPos block = new BlockPos((int) Math.floor(pos.x), (int) Math.floor(pos.y), (int) Math.floor(pos.z));
        entity.finalizeSpawn(world, world.getCurrentDifficultyAt(block), MobSpawnType.NATURAL, null);
        world.addFreshEntity(entity);
        CobblemonEvents.POKEMON_ENTITY_SPAWN.post(new SpawnEvent<>(entity));
        register(game, entity);
    }

    /** Gives an id to each wild Pokemon that came into the player's world without one (from a command, say). */
    public static void registerNewWild(Game game) {
        if (game.player() != null) {
            for (Entity entity : List.copyOf(game.player().serverLevel().getAllEntities())) {
                if (entity instanceof PokemonEntity pokemon && pokemon.getPokemon().isWild() && !WILD.containsValue(entity.getUUID())) {
                    register(game, pokemon);
                }
            }
        }
    }

    private static void register(Game game, PokemonEntity entity) {
        String id = "w" + nextWild++;
        WILD.put(id, entity.getUUID());
        Vec3 pos = entity.position();
        game.print(id + ": wild " + describe(entity.getPokemon(), entity.getPokemon().getBenchedMoves())
                + String.format(" at (%.1f, %.1f, %.1f)", pos.x, pos.y, pos.z));
    }

    /** The player catches a wild Pokemon: it leaves the world for the party (the PC when full). */
    private static void capture(Game game, ServerPlayer player, String[] args) {
        PokemonEntity entity = args.length == 1 ? wild(game, player, args[0]) : null;
        if (entity == null) {
            if (args.length != 1) {
                game.print("Usage: capture ID");
            }
            return;
        }
        // The catch always succeeds here: no Poke Ball is thrown and no catch chance is rolled. In
        // Cobblemon, a ball has to hit the Pokemon and a capture roll decides whether it is
        // caught.
        Pokemon pokemon = entity.getPokemon();
        player.serverLevel().removeEntity(entity);
        pokemon.setEntity(null);
        WILD.remove(args[0]);
        Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(pokemon, player));
        game.print("Caught " + name(pokemon) + "! " + where(pokemon));
    }

    /**
     * The player battles a wild Pokemon with the party (each Pokemon as itself): the battle starts, both teams are
     * packed for the engine, then the player wins (the wild Pokemon faints) or, for flee, runs.
     */
    private static void battle(Game game, ServerPlayer player, String[] args, boolean flee) {
        PokemonEntity entity = args.length == 1 ? wild(game, player, args[0]) : null;
        if (entity == null) {
            if (args.length != 1) {
                game.print("Usage: " + (flee ? "flee" : "battle") + " ID");
            }
            return;
        }
        BattleActor playerSide = playerActor(game, player);
        if (playerSide == null) {
            return;
        }
        Pokemon wild = entity.getPokemon();
        BattleActor wildSide = new BattleActor("wild " + wild.getSpecies().getName(), List.of(),
                List.of(BattlePokemon.playerOwned(wild)));
        PokemonBattle battle = BattleRegistry.startBattle(playerSide, wildSide);
        game.print("Battle: " + playerSide.getName() + " vs " + wildSide.getName());
        printTeam(game, playerSide);
        printTeam(game, wildSide);
        // The outcome is set at once, with no turns played. In Cobblemon, the battle engine plays
        // out moves turn by turn until one side faints, flees or forfeits.
        if (flee) {
            battle.flee(playerSide);
            game.print("Got away safely!");
        } else {
            battle.win(playerSide);
            WILD.remove(args[0]);
            game.print("The " + wildSide.getName() + " fainted. " + playerSide.getName() + " won!");
        }
    }

    /** An NPC trainer (team in an NPC store, battling as copies) battles the player and loses. */
    private static void trainer(Game game, ServerPlayer player, String[] args) {
        Integer level = args.length == 2 ? level(args[1]) : null;
        String[] species = args.length == 2 ? args[0].split(",") : new String[0];
        if (level == null || species.length == 0 || species.length > 6) {
            game.print("Usage: trainer SPECIES,SPECIES,... LEVEL (1 to 6 species, level 1-100)");
            return;
        }
        NPCPartyStore team = new NPCPartyStore("Trainer");
        for (String entry : species) {
            PokemonProperties properties = properties(game, entry, level);
            if (properties == null) {
                return;
            }
            team.add(properties.create());
        }
        BattleActor playerSide = playerActor(game, player);
        if (playerSide == null) {
            return;
        }
        List<BattlePokemon> copies = new ArrayList<>();
        for (Pokemon pokemon : team) {
            copies.add(BattlePokemon.safeCopyOf(pokemon));
        }
        BattleActor npcSide = new BattleActor(team.getTrainerName(), List.of(), copies);
        PokemonBattle battle = BattleRegistry.startBattle(playerSide, npcSide);
        game.print("Battle: " + playerSide.getName() + " vs " + npcSide.getName());
        printTeam(game, playerSide);
        printTeam(game, npcSide);
        for (BattlePokemon battlePokemon : npcSide.getPokemonList()) {
            Pokemon copy = battlePokemon.getEffectedPokemon();
            game.print("  battle copy: " + describe(copy, copy.getBenchedMoves()));
        }
        battle.win(playerSide);
        game.print(npcSide.getName() + " was defeated. " + playerSide.getName() + " won!");
    }

    /** A party Pokemon gains experience: level-ups, new moves, EXPERIENCE_GAINED_EVENT_POST. */
    private static void exp(Game game, ServerPlayer player, String[] args) {
        Pokemon pokemon = args.length == 2 && args[1].matches("\\d{1,9}") ? partyPokemon(game, player, args[0]) : null;
        if (pokemon == null) {
            if (args.length != 2 || !args[1].matches("\\d{1,9}")) {
                game.print("Usage: exp SLOT N (slot 1-6)");
            }
            return;
        }
        AddExperienceResult result = pokemon.addExperienceWithPlayer(player,
                new SidemodExperienceSource("console"), Integer.parseInt(args[1]));
        List<String> learned = new ArrayList<>();
        result.newMoves().forEach(move -> learned.add(move.getName()));
        game.print(name(pokemon) + ": +" + result.experienceAdded() + " exp (total " + pokemon.getExperience() + "), Lv."
                + result.oldLevel() + " -> Lv." + result.newLevel()
                + (learned.isEmpty() ? "" : ", new moves: " + String.join(",", learned)));
        game.print("  " + describe(pokemon, pokemon.getBenchedMoves()));
        for (Evolution evolution : pokemon.getForm().getEvolutions()) {
            if (evolution instanceof LevelUpEvolution levelUp && pokemon.getLevel() >= levelUp.getLevel()) {
                game.print("  " + name(pokemon) + " can evolve (evolve " + args[0] + ")");
                break;
            }
        }
    }

    /** A party Pokemon (slot) or a wild one (id) evolves through its first evolution. */
    private static void evolve(Game game, ServerPlayer player, String[] args) {
        if (args.length != 1) {
            game.print("Usage: evolve SLOT|ID");
            return;
        }
        Pokemon pokemon;
        if (args[0].matches("\\d+")) {
            pokemon = partyPokemon(game, player, args[0]);
        } else {
            PokemonEntity entity = wild(game, player, args[0]);
            pokemon = entity == null ? null : entity.getPokemon();
        }
        if (pokemon == null) {
            return;
        }
        if (pokemon.getForm().getEvolutions().isEmpty()) {
            game.print(name(pokemon) + " does not evolve.");
            return;
        }
        String before = name(pokemon);
        pokemon.getForm().getEvolutions().iterator().next().evolutionMethod(pokemon);
        game.print(before + " evolved into " + name(pokemon) + "!");
    }

    /** Lists the party, each with its bench as the client receives it. */
    private static void party(Game game, ServerPlayer player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        List<Pokemon> slots = party.toGappyList();
        boolean any = false;
        for (int i = 0; i < slots.size(); i++) {
            Pokemon pokemon = slots.get(i);
            if (pokemon != null) {
                any = true;
                game.print((i + 1) + ": " + describe(pokemon, syncedBench(pokemon)));
            }
        }
        if (!any) {
            game.print("The party is empty.");
        }
        int inPc = 0;
        for (Pokemon ignored : Cobblemon.INSTANCE.getStorage().getPC(player)) {
            inPc++;
        }
        if (inPc > 0) {
            game.print("PC: " + inPc + " Pokemon");
        }
    }

    /** Opens Cobblemon's summary screen on the client at that party slot. */
    private static void summary(Game game, ServerPlayer player, String[] args) {
        Pokemon pokemon = args.length == 1 ? partyPokemon(game, player, args[0]) : null;
        if (pokemon == null) {
            if (args.length != 1) {
                game.print("Usage: summary SLOT (1-6)");
            }
            return;
        }
        List<Pokemon> slots = Cobblemon.INSTANCE.getStorage().getParty(player).toGappyList();
        int selection = Integer.parseInt(args[0]) - 1;
        Minecraft client = game.client();
        client.execute(() -> client.setScreen(new Summary(slots, selection)));
    }

    /** Properties for SPECIES[:ASPECT] at a level, or null after printing what is wrong. */
    private static PokemonProperties properties(Game game, String text, int level) {
        String[] parts = text.toLowerCase().split(":", 2);
        Species species = PokemonSpecies.getByName(parts[0]);
        if (species == null) {
            game.print("Unknown species: " + parts[0]);
            return null;
        }
        if (parts.length == 2 && !species.getForm(Set.of(parts[1])).getAspects().contains(parts[1])) {
            game.print(species.getName() + " has no form with aspect " + parts[1]);
            return null;
        }
        return PokemonProperties.Companion.parse(
                species.showdownId() + (parts.length == 2 ? " " + parts[1] : "") + " level=" + level, " ", "=");
    }

    private static Integer level(String text) {
        if (!text.matches("\\d{1,3}")) {
            return null;
        }
        int level = Integer.parseInt(text);
        return level >= 1 && level <= Pokemon.MAX_LEVEL ? level : null;
    }

    /** The wild Pokemon entity of that id in the player's world, or null after saying so. */
    private static PokemonEntity wild(Game game, ServerPlayer player, String id) {
        UUID uuid = WILD.get(id);
        Entity entity = uuid == null ? null : player.serverLevel().getEntity(uuid);
        if (entity instanceof PokemonEntity pokemonEntity && pokemonEntity.getPokemon().isWild()) {
            return pokemonEntity;
        }
        WILD.remove(id);
        game.print("No wild Pokemon " + id + (WILD.isEmpty() ? "" : " (around: " + String.join(", ", WILD.keySet()) + ")"));
        return null;
    }

    /** The party Pokemon in that slot (1-6), or null after saying what is wrong. */
    private static Pokemon partyPokemon(Game game, ServerPlayer player, String slotText) {
        int slot = slotText.matches("[1-6]") ? Integer.parseInt(slotText) : 0;
        if (slot == 0) {
            game.print("Party slots are 1 to 6.");
            return null;
        }
        Pokemon pokemon = Cobblemon.INSTANCE.getStorage().getParty(player).get(slot - 1);
        if (pokemon == null) {
            game.print("No Pokemon in party slot " + slot + ".");
        }
        return pokemon;
    }

    /** The player's side: the party, each Pokemon battling as itself; null (said so) when the party is empty. */
    private static BattleActor playerActor(Game game, ServerPlayer player) {
        List<BattlePokemon> team = new ArrayList<>();
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            team.add(BattlePokemon.playerOwned(pokemon));
        }
        if (team.isEmpty()) {
            game.print("You have no Pokemon to battle with.");
            return null;
        }
        return new BattleActor(player.getName().getString(), List.of(player.getUUID()), team);
    }

    private static void printTeam(Game game, BattleActor actor) {
        game.print("  " + actor.getName() + "'s team as packed:");
        for (String line : BattleRegistry.packTeam(actor.getPokemonList()).split("\n")) {
            game.print("    " + line);
        }
    }

    /** The bench as the owner's client receives it: written with saveToBuffer, read back. */
    private static BenchedMoves syncedBench(Pokemon pokemon) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        pokemon.getBenchedMoves().saveToBuffer(buffer);
        BenchedMoves received = new BenchedMoves();
        received.loadFromBuffer(buffer);
        return received;
    }

    /** Where a caught Pokemon went. */
    private static String where(Pokemon pokemon) {
        StoreCoordinates<?> coordinates = pokemon.getStoreCoordinates().get();
        if (coordinates == null) {
            return "(not stored)";
        } else if (coordinates.getPosition() instanceof PartyPosition position) {
            return "(party slot " + (position.slot() + 1) + ")";
        } else if (coordinates.getPosition() instanceof PCPosition position) {
            return "(sent to the PC, box " + (position.box() + 1) + " slot " + (position.slot() + 1) + ")";
        }
        return "(stored)";
    }

    /** "Raticate (Alola)", with " shiny" when shiny. */
    private static String name(Pokemon pokemon) {
        FormData form = pokemon.getForm();
        return pokemon.getSpecies().getName() + (form.getAspects().isEmpty() ? "" : " (" + form.getName() + ")")
                + (pokemon.getShiny() ? " shiny" : "");
    }

    /** Name, level, types as getPrimaryType/getSecondaryType report them, ability, moves, bench, item, HP. */
    private static String describe(Pokemon pokemon, Iterable<BenchedMove> bench) {
        ElementalType primary = pokemon.getPrimaryType();
        ElementalType secondary = pokemon.getSecondaryType();
        List<String> moves = new ArrayList<>();
        for (Move move : pokemon.getMoveSet().getMoves()) {
            moves.add(move.getName());
        }
        List<String> benched = new ArrayList<>();
        for (BenchedMove move : bench) {
            benched.add(move.getMoveTemplate().getName());
        }
        String item = pokemon.heldItem().isEmpty() ? "none"
                : BuiltInRegistries.ITEM.getKey(pokemon.heldItem().getItem()).toString();
        return name(pokemon) + " Lv." + pokemon.getLevel()
                + " [" + primary.getDisplayName() + (secondary == null ? "" : "/" + secondary.getDisplayName()) + "]"
                + " ability=" + pokemon.getAbility().getName()
                + " moves=" + (moves.isEmpty() ? "-" : String.join(",", moves))
                + " bench=" + (benched.isEmpty() ? "-" : String.join(",", benched))
                + " item=" + item
                + " HP " + pokemon.getCurrentHealth() + "/" + pokemon.getMaxHealth();
    }
}
