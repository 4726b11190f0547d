package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {
    /**
     * A map of the entries in their given order.
     */
    public static Map mapOf(KeyValue[] entries) {
        Map map = new LinkedHashMap(entries.length);
        for (KeyValue entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
