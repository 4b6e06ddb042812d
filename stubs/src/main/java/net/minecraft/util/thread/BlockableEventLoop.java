// Stand-in for Minecraft's BlockableEventLoop: a thread's task queue, which the server and the client both are.
package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class BlockableEventLoop {
    private final Deque<Runnable> tasks = new ArrayDeque<>();

    public void execute(Runnable task) {
        // Always queued here; Minecraft's execute may run the task at once.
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
}
