package unnamed;

/**
 * Thrown for a bad state, such as a property read before it was initialized.
 */
public class StateException extends IllegalStateException {
    public StateException(String message) {
        super(message);
    }
}
