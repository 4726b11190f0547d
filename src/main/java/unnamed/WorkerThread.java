/*
 * Owns one HandlerThread built from the given name and priority, plus the Handler bound to its
 * looper.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

public final class WorkerThread {

    public final String name;
    public final int priority;
    public HandlerThread thread;
    public Handler handler;
    public WorkerCallback callback;
    public WorkerListener listener;

    public WorkerThread(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    /**
     * getLooper waits until the started thread has a looper, so the Handler can only be built
     * after start. Each call creates a new thread and overwrites the fields.
     */
    public final synchronized void start(WorkerCallback callback) {
        this.thread = new HandlerThread(this.name, this.priority);
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.callback = callback;
    }

}
