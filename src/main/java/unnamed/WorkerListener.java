package unnamed;

/**
 * The listener that a WorkerThread holds.
 */
public interface WorkerListener {
}
