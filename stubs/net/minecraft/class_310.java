package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for Minecraft's client (the host game is not here): one instance holding the player,
 * world, options, text renderer and window, and the queue of work for the game thread.
 */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    /** Local player; null without a world. */
    public class_746 field_1724;
    /** Client world; null without a world. */
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    /** Set when connected to a server; stays null in the menus. */
    public class_634 networkHandler;
    public boolean singleplayer = true;

    private final class_1041 window = new class_1041();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public boolean method_1542() {
        return singleplayer;
    }

    /** Queues work for the game thread; any thread may call it. */
    public void execute(Runnable task) {
        // Queued even on the game thread here; the game's executor runs such a call at once.
        tasks.add(task);
    }

    /** Run by the game loop once a frame: the work queued with execute(). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
