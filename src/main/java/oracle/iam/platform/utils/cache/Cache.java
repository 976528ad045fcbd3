/*
 * Keeps one process-wide store of objects by key in a ConcurrentHashMap, so callers on many
 * threads need no locking of their own.
 */
package oracle.iam.platform.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform's cache: values by key, each put in a group.
 */
public final class Cache {

    private static final Cache INSTANCE = new Cache();

    private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

    private Cache() {
    }

    public static Cache getInstance() {
        return INSTANCE;
    }

    public Object getFromCache(String key) {
        return entries.get(key);
    }

    /**
     * Replaces any value under the same key, and the map rejects a null key or value with
     * NullPointerException.
     */
    public void putInCache(String key, Object value, String group) {
        entries.put(key, value);
    }

    public void flushEntry(String key) {
        entries.remove(key);
    }
}
