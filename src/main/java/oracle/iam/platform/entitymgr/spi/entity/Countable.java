package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Map;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Interface providing method to count entities in repository
 */
public interface Countable
{
   /**
    * Count the entities matching the search criteria.
    *
    * @param criteria
    *           a search criteria
    * @param params
    *           optional parameter.
    *
    * @return ProviderResult wrapped around DataProviderCountResult
    */
   public DataProviderCountResult count(SearchCriteria criteria, Map<String, Object> params);
}
