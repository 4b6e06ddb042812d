// Stand-in for Minecraft's client: the player, the open screen, the font, the connection and the client task queue.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    /** The scaled size of the game window that screens lay out in. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 720;

    private static Minecraft instance;

    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    private ClientPacketListener connection;
    private final Deque<Runnable> tasks = new ArrayDeque<>();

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

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tell(Runnable task) {
        tasks.add(task);
    }

    /** Runs queued tasks, and those they queue, until none are left; tells whether any ran. */
    public boolean runAllTasks() {
        boolean ran = false;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
            ran = true;
        }
        return ran;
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
