// The stand-in host: one single-player game (an integrated or dedicated server and one client) run from a console.
package host;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Game implements Function<String, String> {
    private static final GameProfile PROFILE =
            new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
    private static Game current;

    private final LoaderHost loader;
    private final Path world;
    private final boolean dedicated;
    private final Minecraft client = new Minecraft();
    private final StringBuilder out = new StringBuilder();
    private MinecraftServer server;
    private Commands commands;
    private ServerPlayer player;
    private Screen shownScreen;

    private Game(LoaderHost loader, Path world, boolean dedicated) {
        this.loader = loader;
        this.world = world;
        this.dedicated = dedicated;
    }

    /** Loads the mod on the named loader, starts the server on the world folder and joins it. */
    public static Game start(String loaderName, Path modJar, Path world, boolean dedicated) throws Exception {
        LoaderHost loader = switch (loaderName) {
            case "fabric" -> new FabricHost(modJar);
            case "neoforge" -> new NeoForgeHost(modJar);
            default -> throw new IllegalArgumentException("Unknown loader " + loaderName + " (fabric or neoforge)");
        };
        Game game = new Game(loader, world, dedicated);
        current = game;
        loader.load();
        // Only this mod's en_us.json from the class path is read; Minecraft merges every resource
        // pack's language files for the chosen language.
        Language.inject(game.readLang(loader.modId()));
        game.print("Loaded " + loader.modId() + " on " + loaderName + (dedicated ? " (dedicated server)" : " (single player)"));
        game.startServer();
        game.join();
        return game;
    }

    /** The game running in this class loader. */
    public static Game get() {
        return current;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The player connected to the server, or null while the client is away. */
    public ServerPlayer player() {
        return player;
    }

    public Minecraft client() {
        return client;
    }

    /** Prints one console line. */
    public void print(String line) {
        out.append(line).append('\n');
    }

    /** Runs one console line, then the queued tasks; returns what the console printed since the last call. */
    @Override
    public String apply(String line) {
        line = line.trim();
        if (!line.isEmpty()) {
            try {
                run(line);
            } catch (RuntimeException e) {
                print("Error: " + e);
            }
            settle();
            CobblemonVerbs.registerNewWild(this);
        }
        String printed = out.toString();
        out.setLength(0);
        return printed;
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            if (player == null) {
                print("Not connected.");
            } else {
                // Commands run at once with the player's source; Minecraft sends them from client
                // to server as a packet first.
                commands.performPrefixedCommand(new CommandSourceStack(player), line);
            }
            return;
        }
        String[] words = line.split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "screen" -> print(ScreenView.describe(client));
            case "click" -> print(args.length == 1 && args[0].matches("\\d+") ? ScreenView.click(client, Integer.parseInt(args[0])) : "Usage: click N");
            case "esc" -> print(ScreenView.esc(client));
            case "modmenu" -> client.setScreen(loader.modMenuScreen(client, client.screen));
            case "relog" -> {
                leave();
                join();
            }
            case "restart" -> {
                leave();
                stopServer();
                startServer();
                join();
            }
            case "quit" -> {
                leave();
                stopServer();
                print("Bye.");
            }
            default -> {
                if (!CobblemonVerbs.run(this, words[0], args)) {
                    print("Unknown: " + words[0] + ". Try /COMMAND, screen, click N, esc, modmenu, starter, choose CATEGORY N, "
                            + "spawn SPECIES LEVEL, capture ID, battle ID, flee ID, trainer SPECIES,SPECIES LEVEL, exp SLOT N, "
                            + "evolve SLOT|ID, party, summary SLOT, relog, restart, quit.");
                }
            }
        }
    }

    /** Runs the server's and the client's queued tasks until neither has any left, then reports a new screen. */
    public void settle() {
        boolean ran = true;
        while (ran) {
            // Settling calls only runAllTasks, repeatedly until neither side ran one; Minecraft
            // instead ticks server and client at a fixed rate and runs tasks between ticks.
            ran = server != null && server.runAllTasks();
            ran |= client.runAllTasks();
        }
        if (client.screen != shownScreen) {
            shownScreen = client.screen;
            print(shownScreen == null ? "[screen closed]" : "[screen] " + shownScreen.getTitle().getString());
        }
    }

    private void startServer() {
        server = new MinecraftServer(world, dedicated ? null : PROFILE);
        // The single-player profile is always made operator, whereas an integrated Minecraft
        // server grants operator rights only when cheats are allowed.
        if (!dedicated) {
            server.op(PROFILE);
        }
        commands = new Commands();
        loader.commandsCreated(commands.getDispatcher(), dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
        loader.serverStarted(server);
        print("Server started on " + world);
        settle();
    }

    private void stopServer() {
        if (server != null) {
            loader.serverStopping(server);
            settle();
            server = null;
            print("Server stopped.");
        }
    }

    private void join() {
        // Joining links client and server directly with no login or configuration phase, unlike
        // Minecraft, which connects over a network connection first.
        client.setConnection(new ClientPacketListener(), new LocalPlayer(PROFILE.getId(), this::chat));
        player = new ServerPlayer(server, PROFILE, message -> client.player.sendSystemMessage(message));
        server.getPlayerList().getPlayers().add(player);
        print(PROFILE.getName() + " joined the game");
        loader.playerJoined(player);
        settle();
    }

    private void leave() {
        if (player != null) {
            loader.clientLeaving(client);
            client.setScreen(null);
            client.setConnection(null, null);
            server.getPlayerList().getPlayers().remove(player);
            player = null;
            print(PROFILE.getName() + " left the game");
            settle();
        }
    }

    private void chat(Component message) {
        print("[chat] " + message.getString());
    }

    private Map<String, String> readLang(String modId) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (InputStream in = Game.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (in != null) {
                for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().entrySet()) {
                    entries.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        return entries;
    }
}
