package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Map;
import java.util.Set;

/**
 * Interface defining list operation that retrieves the entities and their
 * attributes from the storage.
 * 
 */
public interface Listable {

    /**
     * <b>Description</b>
     * <p>
     * This operation lists the entities stored by the data store.
     * </p>
     * <p>
     * This operation is specifically aimed at those uses when no search
     * criteria need to be specified, the limiting parameters can be specified
     * instead.
     * </p>
     * 
     * @param maxResults
     *            Non-negative number specifying the maximum number of results
     *            to be fetched. <code>0</code> means NO limit.
     * @param dataAttributes
     *            Non-empty set of data attributes to fetch for entities
     *            identified in this search operation. If <code>null</code>,
     *            search identifies entities but does not fetch any attributes.
     *            While making this request, data providers must be careful and
     *            basic attributes that are mandatory to create an identity.
     * @param params
     *            Additional parameter(s) that can be supplied to the list
     *            operation; can specify <code>null</code>.
     * @return Result of the list operation. The data provider may not return
     *         <code>null</code>.
     */
    DataProviderSearchResult list(int maxResults, Map<String, Object> params,
            Set<String> dataAttributes);

    /**
     * <b>Description</b>
     * <p>
     * This operation can be used to determine if any more elements are pending
     * in the last list operation.
     * </p>
     * <p>
     * This method is intended to be invoked in the same thread context as the
     * one thread that invoked the list operation.
     * </p>
     * 
     * @param params
     *            Additional parameter(s) that can be supplied to the list
     *            "hasNext" operation; can specify <code>null</code>.
     * @return <code>True</code> if this list operation can fetch more elements;
     *         otherwise, <code>False</code> will be returned.
     */

    boolean hasNext(Map<String, Object> params);
}
