package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Interface defining an operation to check whether a user is a manager of
 * another user or not.
 */
public interface UserManagerCheckable {
    /**
     * Is the specified user manager of a specific user?
     * 
     * @param userKey
     *            Key representing a user known to the provider.
     * @param managerKey
     *            Key representing a manager of the specified user <i>userKey</i>.
     * @param directManagerOnly
     *            Specifying <code>True</code> means only a direct manager will
     *            be checked for; otherwise, its the entire hierarchy under the
     *            specified <i>userKey</i> in the provider data store. The data
     *            store may not support any query that supports such in-depth
     *            search.
     * @return <code>True</code> if provider verifies the existence of
     *         relationship, otherwise <code>False</code>.
     */
    boolean isUserManagerOf(String managerKey, String userKey, boolean directManagerOnly);
}
