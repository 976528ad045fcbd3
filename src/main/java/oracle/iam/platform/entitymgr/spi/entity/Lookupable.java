package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.Set;

/**
 * Interface defining the operations that help in lookup of entities stored in
 * the repository.
 * 
 */
public interface Lookupable {

    /**
     * <b>Description</b>
     * <p>
     * Looks up (or fetches) the entity based upon the entity's unique key. The
     * internal model structure of the persisted entity would differ as per the
     * repository type.
     * </p>
     * 
     * @param key
     *            Non-<code>null</code> primary key that identifies the
     *            persisted entity in the repository. The key's structure and
     *            value are both data provider specific.
     * @param dataAttributes
     *            Set of data attributes to fetch for the entity. If empty, this
     *            information is not fetched.
     * @param params
     *            Additional parameter(s) that can be supplied to the lookup
     *            operation; can specify <code>null</code>.
     * @return <p>
     *         Result of the lookup operation. The data provider may not return
     *         <code>null</code>. Result will be in terms of the internal model
     *         structure maintained by the data provider.
     *         </p>
     *         <p>
     *         Note: Attributes from any service accounts or soft lock
     *         information will be filtered in the lookup result.
     *         </p>
     */
    DataProviderLookupResult lookup(String key, Set<String> dataAttributes,
            HashMap<String, Object> params);
}
