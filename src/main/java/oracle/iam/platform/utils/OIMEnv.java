package oracle.iam.platform.utils;

/**
 * The environment the platform runs in.
 */
public final class OIMEnv {

    /** Where the users and roles are kept: DB (default), LDAP or IDS. */
    public static final String DATA_PROVIDER_MODE = "oim.dataprovider.mode";

    private OIMEnv() {
    }

    public static String getDataProviderMode() {
        return System.getProperty(DATA_PROVIDER_MODE, "DB");
    }

    /**
     * @return true when users and roles are kept in the identity directory
     *         service (IDS mode)
     */
    public static boolean isLDAPDataProvider() {
        return "IDS".equals(getDataProviderMode());
    }
}
