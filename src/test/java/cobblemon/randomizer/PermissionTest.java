/*
 * Checks who may edit the randomizer settings, calling the mod's permission check directly on
 * players built on two kinds of server. One server names OWNER as its single-player owner, and the
 * other has no owner, as a dedicated server does.
 */
package cobblemon.randomizer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who may edit the settings: an operator, or the owner of a single player world; nobody else. */
class PermissionTest {
    /**
     * Random UUIDs keep the two profiles distinct.
     */
    private static final GameProfile OWNER = new GameProfile(UUID.randomUUID(), "Owner");
    private static final GameProfile GUEST = new GameProfile(UUID.randomUUID(), "Guest");

    @Test
    void operatorsAndTheSingleplayerOwnerMayEditOthersMayNot() {
        // The second constructor argument names OWNER as the single-player owner.
        MinecraftServer singleplayer = new MinecraftServer(Path.of("unused"), OWNER);
        assertTrue(CobblemonRandomizer.canPlayerEditSettings(new ServerPlayer(singleplayer, OWNER, message -> { })),
                "the owner, without cheats");
        assertFalse(CobblemonRandomizer.canPlayerEditSettings(new ServerPlayer(singleplayer, GUEST, message -> { })),
                "a guest on the owner's world");

        // A null owner makes a dedicated server, where only operators may edit.
        MinecraftServer dedicated = new MinecraftServer(Path.of("unused"), null);
        dedicated.op(GUEST);
        assertTrue(CobblemonRandomizer.canPlayerEditSettings(new ServerPlayer(dedicated, GUEST, message -> { })), "an operator");
        assertFalse(CobblemonRandomizer.canPlayerEditSettings(new ServerPlayer(dedicated, OWNER, message -> { })), "a player");
        // A null player is refused instead of throwing.
        assertFalse(CobblemonRandomizer.canPlayerEditSettings(null));
    }
}
