/*
 * Fails fast with a NullPointerException, through Objects.requireNonNull, when given null.
 */
package unnamed;

import java.util.Objects;

public final class Checks {
    public static void checkNotNull(Object value) {
        Objects.requireNonNull(value);
    }
}
