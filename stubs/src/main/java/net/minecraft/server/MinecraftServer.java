// Stand-in for Minecraft's MinecraftServer: a world folder, its players, operators and the server task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer extends BlockableEventLoop {
    private final Path worldPath;
    /** The owner of an integrated (single player) server, or null on a dedicated server. */
    private final GameProfile singleplayerProfile;
    private final Set<UUID> operators = new HashSet<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;

    public MinecraftServer(Path worldPath, GameProfile singleplayerProfile) {
        this.worldPath = worldPath;
        this.singleplayerProfile = singleplayerProfile;
        this.overworld = new ServerLevel();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public boolean isSingleplayer() {
        return singleplayerProfile != null;
    }

    public boolean isSingleplayerOwner(GameProfile profile) {
        return singleplayerProfile != null && singleplayerProfile.equals(profile);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.id()).normalize();
    }

    /** Makes a player an operator (permission level 4), as cheats do for a single player owner. */
    public void op(GameProfile profile) {
        operators.add(profile.getId());
    }

    public int getProfilePermissions(GameProfile profile) {
        return operators.contains(profile.getId()) ? 4 : 0;
    }
}
