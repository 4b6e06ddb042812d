// Stand-in for Minecraft's client: the player, the open screen, the font, the connection; its task queue is the client thread.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.thread.BlockableEventLoop;

public class Minecraft extends BlockableEventLoop {
    /** The scaled size of the game window that screens lay out in. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 720;

    private static Minecraft instance;

    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins a server as the given player, or leaves it when both are null. */
    public void setConnection(ClientPacketListener connection, LocalPlayer player) {
        this.connection = connection;
        this.player = player;
    }
}
