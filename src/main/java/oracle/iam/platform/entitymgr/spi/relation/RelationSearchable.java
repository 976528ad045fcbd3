package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Searchable aspect for relation operations.
 * This interface should be plugged on the provider which wants to make its
 * SPI implementation searchable. 
 * The class provides similar functionality to
 * <i>navigatable</i> but just takes a filter instead of a key for the search criteria
 */
public interface RelationSearchable {
	public static enum SortOrder {
		ASCENDING, DESCENDING;
	}

    /**
     * <i>Please see navigatable</i>
     * @param criteria
     * @param key1 
     * @param returnAttrs
     * @param offset
     * @param pageSize
     * @param sortAttr
     * @param sortOrder
     * @param params
     * @return
     */
    public RelationshipSearchResult search(SearchCriteria criteria, String key1, Set<String> returnAttrs, long offset, long pageSize, String sortAttr, SortOrder sortOrder, Map<String, Object> params);
}
