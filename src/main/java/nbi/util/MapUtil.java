package nbi.util;

import java.util.Map;

/**
 * Null-tolerant helpers for maps that are created on first use.
 */
public class MapUtil {

    /**
     * Returns m, or a new instance of clazz when m is null.
     */
    public static Map create(Map m, Class clazz) throws InstantiationException, IllegalAccessException {
        return m != null ? m : (Map) clazz.newInstance();
    }

    public static Object put(Map m, Object key, Object value) {
        return m.put(key, value);
    }

    /**
     * Null when m is null, e.g. a lookup before the first register.
     */
    public static Object get(Map m, Object key) {
        return m != null ? m.get(key) : null;
    }

    /**
     * Null when m is null, e.g. an unregister before the first register.
     */
    public static Object remove(Map m, Object key) {
        return m != null ? m.remove(key) : null;
    }
}
