package oracle.iam.platform.entitymgr.spi.entity;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * This interface performs the function of converting the search criteria
 * information to a search filter specific to the repository maintained by the
 * data provider. Not every provider may need to implement or make use of this
 * operation. However, for example, deployments using LDAP as data store, this
 * operation facilities the LDAP-like repository criteria.
 * <p>
 * This operation will be required only in the context of the connectors for
 * search base -specific data stores.
 * </p>
 * 
 */
public interface SearchCriteriaConvertable {

    /**
     * <b>Description</b>
     * <p>
     * Converts the search criteria information to a search filter specific to
     * the repository maintained by the data provider.
     * </p>
     * <p>
     * This operation can be used to return the search expression in a format
     * that is supported by the repository.
     * </p>
     * 
     * @param criteria
     *            Non-<code>null</code> search criteria to be converted
     *            to a search filter specific to the repository supported by the
     *            data provider.
     * @return The search expression to be used in searching data in the
     *         repository.
     */
    String getSearchFilter(SearchCriteria criteria);
}
