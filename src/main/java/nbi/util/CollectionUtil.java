package nbi.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Null-tolerant helpers for collections that are created on first use.
 */
public class CollectionUtil {

    /**
     * Returns c, or a new instance of clazz when c is null.
     */
    public static Collection create(Collection c, Class clazz) throws InstantiationException, IllegalAccessException {
        return c != null ? c : (Collection) clazz.newInstance();
    }

    /**
     * False instead of an exception when c is null.
     */
    public static boolean add(Collection c, Object o) {
        return c != null && c.add(o);
    }

    /**
     * True only if c changed; false when either argument is null.
     */
    public static boolean addAll(Collection c, Collection src) {
        return c != null && src != null && c.addAll(src);
    }

    public static boolean remove(Collection c, Object o) {
        return c != null && c.remove(o);
    }

    public static boolean removeAll(Collection c, Collection src) {
        return c != null && src != null && c.removeAll(src);
    }

    public static void clear(Collection c) {
        if (c != null) {
            c.clear();
        }
    }

    /**
     * Returns the held element equal to o (not o itself), or null.
     */
    public static Object search(Collection c, Object o) {
        if (c != null) {
            for (Iterator it = c.iterator(); it.hasNext();) {
                Object element = it.next();
                if (element.equals(o)) {
                    return element;
                }
            }
        }
        return null;
    }
}
