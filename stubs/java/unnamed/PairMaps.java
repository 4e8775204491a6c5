// Stand-in for a Kotlin-runtime helper served under no package (mapOf over pairs).
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PairMaps {
    private PairMaps() {}

    /** A map whose entries follow the argument order. */
    public static Map<Object, Object> toMap(KeyValuePair... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (KeyValuePair pair : pairs) map.put(pair.first, pair.second);
        return map;
    }
}
