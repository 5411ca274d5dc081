package com.quavonix.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs small pieces of work on the main thread.
 */
public class TaskRunner {

    public interface Task {
        void run();
    }

    /**
     * A piece of work that replaces one still running: onCancel stops the old one, then onExecute
     * starts the new one.
     */
    public interface TaskListener {
        void onExecute();

        void onCancel();
    }

    // Runs the task on the main thread once the delay has passed.
    public static void runDelayed(long millis, final Task task) {
        // A new handler on each call. It is not kept, so a posted task cannot be taken back.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, millis);
    }

    public static void execute(TaskListener listener) {
        // Both run on the caller's thread. onCancel runs even when nothing is running, so it must
        // cope with nothing to stop.
        listener.onCancel();
        listener.onExecute();
    }
}
