// The stand-in host's side of a mod loader: loads the mod from its jar and fires the loader's events where the game does.
package host;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

interface LoaderHost {
    String modId();

    /** Applies the mixin configs named in the mod's metadata, then constructs the mod. */
    void load() throws Exception;

    void commandsCreated(CommandDispatcher<CommandSourceStack> dispatcher, Commands.CommandSelection selection);

    void serverStarted(MinecraftServer server);

    void playerJoined(ServerPlayer player);

    void clientLeaving(Minecraft client);

    void serverStopping(MinecraftServer server);

    /** The mod's config screen as the loader's mod list opens it. */
    Screen modMenuScreen(Minecraft client, Screen parent);
}
