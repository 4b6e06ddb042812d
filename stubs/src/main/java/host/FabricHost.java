// The stand-in host's Fabric Loader: reads fabric.mod.json, applies its mixins, runs its entrypoints and Fabric API events.
package host;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ModMenuApi;

import host.boot.MixinSetup;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

final class FabricHost implements LoaderHost {
    private final JsonObject metadata;

    /**
     * The JSON is parsed without checking schemaVersion or any other field, while Fabric Loader
     * validates the metadata before loading the mod.
     */
    FabricHost(Path modJar) throws Exception {
        try (JarFile jar = new JarFile(modJar.toFile())) {
            if (jar.getEntry("fabric.mod.json") == null) {
                throw new IllegalArgumentException(modJar + " is not a Fabric mod: no fabric.mod.json");
            }
            metadata = new JsonParser().parse(new InputStreamReader(jar.getInputStream(jar.getEntry("fabric.mod.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Override
    public String modId() {
        return metadata.get("id").getAsString();
    }

    @Override
    public void load() throws Exception {
        for (JsonElement config : array(metadata, "mixins")) {
            // Every listed mixin config is applied, unlike Fabric Loader, which skips a config
            // whose environment does not match the side.
            MixinSetup.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
        }
        Set<String> mods = new HashSet<>(List.of(modId()));
        if (metadata.has("depends")) {
            for (var dependency : metadata.getAsJsonObject("depends").entrySet()) {
                mods.add(dependency.getKey());
            }
        }
        // Mods count as loaded if they are this mod or named in its depends, present or not;
        // Fabric Loader lists only mods it found.
        FabricLoader.getInstance().setLoadedMods(mods);
        for (Object entrypoint : entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    @Override
    public void commandsCreated(CommandDispatcher<CommandSourceStack> dispatcher, Commands.CommandSelection selection) {
        // The registry access argument is null here, unlike Fabric API, which passes the server's
        // command build context.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, selection);
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        // Only SERVER_STARTING fires; Fabric API's SERVER_STARTED never fires in this host.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
    }

    @Override
    public void playerJoined(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player),
                payload -> Link.toClient(player, payload), player.getServer());
    }

    @Override
    public void clientLeaving(Minecraft client) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getConnection(), client);
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    @Override
    public Screen modMenuScreen(Minecraft client, Screen parent) {
        try {
            for (Object entrypoint : entrypoints("modmenu")) {
                return ((ModMenuApi) entrypoint).getModConfigScreenFactory().create(parent);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return parent;
    }

    private List<Object> entrypoints(String kind) throws ReflectiveOperationException {
        List<Object> instances = new ArrayList<>();
        JsonObject entrypoints = metadata.getAsJsonObject("entrypoints");
        if (entrypoints != null) {
            for (JsonElement name : array(entrypoints, kind)) {
                instances.add(Class.forName(name.getAsString()).getConstructor().newInstance());
            }
        }
        return instances;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }
}
