package unnamed;

/**
 * A task that SystemUtils.postRetry posts under the shared retry token.
 */
public interface RetryRunnable extends Runnable {
}
