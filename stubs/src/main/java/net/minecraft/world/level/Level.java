// Stand-in for Minecraft's Level: a world on the server or the client side.
package net.minecraft.world.level;

public abstract class Level {
    private final boolean clientSide;
    private final GameRules gameRules = new GameRules();

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public GameRules getGameRules() {
        return gameRules;
    }
}
