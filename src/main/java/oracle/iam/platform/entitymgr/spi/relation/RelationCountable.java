package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Map;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderCountResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Countable aspect for relation operation.
 * This interface should be plugged on the provider which wants to make its
 * SPI implementation countable.
 */
public interface RelationCountable {
	/**
	 *  Computes number of entity(ies).
	 * @param criteria
	 * @param key1 
	 * @param params
	 */
	public DataProviderCountResult count(SearchCriteria criteria, String key1, Map<String, Object> params);
}
