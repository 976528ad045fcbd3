package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * Interface defining an operation to to retrieve management chain for a user
 * 
 */
public interface UserManagementChainable {

    /**
     * Gets Management chain for the given user The management chain for a user
     * is coming from the manager. First entry in management chain list
     * corresponds manager of given user. This operation shall recursively
     * calculate the management chain till the provider finds user whose manager
     * is not set
     * 
     * @param userKey
     * @return list containing keys of users who are in the management chain.
     *         The user at position 0 is the immediate manager. If the
     *         management chain is empty, return an empty list.
     */
    public List<String> getManagementChainForUser(String userKey);
}
