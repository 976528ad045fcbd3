package oracle.iam.platform.entitymgr.spi.entity;

/**
 * This interface performs the function of returning the search base information
 * specific to entity type maintained by the repository. Not every provider may
 * need to implement this operation. However, deployments using LDAP, which
 * will be supporting connectors which connect to an LDAP-like repository, the
 * <code>getSearchBase()</code> will be required by the data providers.
 * <p>
 * This operation will be required only in the context of the connectors for
 * search base -specific data stores.
 * </p>
 * 
 */
public interface SearchBaseDetectable {

    /**
     * <b>Description</b>
     * <p>
     * Returns the search base information specific to entity type maintained by
     * the repository.
     * </p>
     * <p>
     * This operation can be used to return the location (or DN) within the data
     * store to be used as the search base reference.
     * </p>
     * 
     * @return The search base information for the specific entity type of the
     *         data provider.
     */
    String getSearchBase();
}
