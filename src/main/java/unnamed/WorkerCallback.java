package unnamed;

/**
 * The callback that WorkerThread.start keeps.
 */
public interface WorkerCallback {
}
