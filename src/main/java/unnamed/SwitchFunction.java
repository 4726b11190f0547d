package unnamed;

import java.util.Locale;

/**
 * A function chosen by its number. 5 formats a byte as two upper-case hex digits.
 */
public final class SwitchFunction {
    private final int id;

    public SwitchFunction(int id) {
        this.id = id;
    }

    public CharSequence apply(byte value) {
        switch (id) {
            case 5:
                return String.format(Locale.ROOT, "%02X", value);
            default:
                throw new IllegalStateException("no function " + id);
        }
    }
}
