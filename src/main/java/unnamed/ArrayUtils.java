package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {
    public static List toList(Object[] elements) {
        return Arrays.asList(elements);
    }

    /**
     * Joins every byte, each through transform, with separator between them. defaultsMask marks
     * the options left at their defaults (no prefix, no postfix, no limit); none other exist here.
     */
    public static String joinToString(byte[] bytes, String separator, SwitchFunction transform, int defaultsMask) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(transform.apply(bytes[i]));
        }
        return sb.toString();
    }
}
