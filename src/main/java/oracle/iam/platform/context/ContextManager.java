package oracle.iam.platform.context;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform context of the current thread: the logged-in user's details
 * and other values the host sets for the calls it makes.
 */
public final class ContextManager {

    /**
     * Keys of the logged-in user's details.
     */
    public enum USERDETAILS {
        KEY("usr_key"), DN("usr_dn"), HASHKEY("usr_hashkey"), LOGIN("usr_login");

        private final String key;

        USERDETAILS(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

    private ContextManager() {
    }

    public static void setValue(String key, Object value) {
        CONTEXT.get().put(key, value);
    }

    public static Object getValue(String key) {
        return CONTEXT.get().get(key);
    }

    public static Object getUserPreference(String key) {
        return getValue(key);
    }

    /**
     * @return the key of the logged-in user
     */
    public static String getLoggedInUserId() {
        return (String) getValue(USERDETAILS.KEY.getKey());
    }

    /**
     * @return the login of the logged-in user
     */
    public static String getOIMUser() {
        return (String) getValue(USERDETAILS.LOGIN.getKey());
    }
}
