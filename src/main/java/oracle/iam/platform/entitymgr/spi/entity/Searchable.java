package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Interface defining the operation that searches the entities matching the
 * search criteria in the data store.
 * <p>
 * There may be both functional and non-functional aspects of this operation
 * that may benefit utilization of the operation.
 * </p>
 * <p>
 * Using the result of this operation to perform any other CRUD operations on
 * the identified entities is not recommended. For example, if search results
 * identify a set of entity identifiers, then using each of those identifiers
 * within a loop to perform other information maintenance operations (such as
 * modify or lookup) is not acceptable. The data provider must take advantage of
 * this operation to collate entities into a single operation to be put on the
 * data store (by gathering them in multiple modify requests), as opposed to
 * applying the modify changes at the front level of the architecture (assuming
 * every identity has a number of identity attributes to be updated which
 * results into many API calls at the data provider level).
 * </p>
 * <p>
 * Selection of attributes through this operation must be carefully performed by
 * the data provider; as far as possible, we should avoid putting all identity
 * attributes to be returned as identity search criteria result. Instead, we
 * should try selecting the bare minimal attributes such as identity's primary
 * key, organization name or similar, and let the architecture perform
 * necessary lookups (under <code>lookup</code> operation requests) when we
 * start moving the result set further up to the front-level architecture.
 * NEVER, put attributes that will never be used in the front-level processing.
 * </p>
 * <p>
 * From a request engine perspective, this operation will be considered as the
 * most important amongst the other CRUD operations; it would have a large
 * influence on other aspects of the architecture, and helps in driving numerous
 * parts of the core engine. Therefore, it is extremely critical and important
 * for data providers to follow best coding practices. For example, running
 * through a list/array of attributes and about other attributes to fetch
 * information using multiple or incremental API calls may not be viable
 * options. Look for alternative options to tune the code, minimizing number of
 * lines/calls to access data attribute values.
 * </p>
 * 
 */
public interface Searchable {

    /**
     * <b>Description</b>
     * <p>
     * Searches for the entities matching from the data store, using the
     * specified additional limiting attributes.
     * </p>
     * <p>
     * This operation is a general-purpose search operation. For optimized
     * "list" operations, please use dedicated list operations, refer to
     * {@link Listable}.
     * </p>
     * <p>
     * It would be possible to perform special type of attribute searches such
     * as dates, by-organization searches etc., directly on this operation,
     * when specifying those attributes.
     * </p>
     * 
     * @param criteria
     *            Non-<code>null</code> search criteria to be used when
     *            searching for entities in the data store. See
     *            {@link SearchCriteria} specification for more details.
     * @param dataAttributes
     *            Non-empty set of data attributes to fetch for entities
     *            identified in this search operation. If <code>null</code>,
     *            search identifies entities but does not fetch any attributes.
     *            While making this request, data providers must be careful and
     *            basic attributes that are mandatory to create an identity.
     * @param maxResults
     *            Maximum number of result(s) to be returned from the search
     *            request. This parameter can be used as one of the flag to
     *            control the response limits; specifying a value of 0 will
     *            return all entities that would match the search criteria.
     * @param startIndex
     *            Starting index of the search results to be fetched. A value of
     *            <code>0</code> will retrieve entities from the beginning.
     * @param sortKey
     *            Key to be used in sorting. If the value is <code>null</code>,
     *            the sort order will be up to the data provider. If the value
     *            is non-<code>null</code>, data provider will attempt to return
     *            search results sorted by the specified key. If the key has no
     *            relevance or value is invalid, then the data provider may fail
     *            the search request,
     * @param sortOrder
     *            Specifies whether sort order should be ascending or
     *            descending. This flag will be relevant only when a non-
     *            <code>null</code> sort key is specified; however, it is always
     *            required.
     * @param params
     *            Additional parameter(s) that can be supplied to the search
     *            operation; can specify <code>null</code>.
     * @return Result of the search operation. The data provider may not return
     *         <code>null</code>.
     */
    DataProviderSearchResult search(SearchCriteria criteria, Set<String> dataAttributes, long startIndex,
            long maxResults, String sortKey, SortOrder sortOrder, HashMap<String, Object> params);

    /**
     * Indicates the sort order of the response elements.
     */
    enum SortOrder {
        ASCENDING,
        DESCENDING
    }

}
