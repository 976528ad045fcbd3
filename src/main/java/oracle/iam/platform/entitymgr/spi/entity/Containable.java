package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Interface providing methods to create and search entities under a container.
 * When a user is created, then the dataprovider who supports this interface, first determine which data 
 * repository it should go, based on the user provisioning or creation context, then call the data provider api 
 * to create the user, under the given container
 */
public interface Containable
{
   /**
    * Create the given entity under the given container
    * @param entity entity to be created
    * @param containerName target container name where the entity is to be created
    * @param attrs map of attributes of the entity
    * @param mode the operation mode
    * @return result wrapped around DataProviderCreateResult
    */
   public DataProviderCreateResult createContainedEntity(Creatable entity, String containerName, HashMap<String, Object> attrs, DataProvider.OperationMode mode);

   /**
    * Search the given entity under the given container
    * @param entity entity to be searched
    * @param containerName target container name where the entity is to be searched
    * @param criteria is the SearchCriteria that represents the search condition
    * @param attributes is a set of requested attributes
    * @return result wrapped around DataProviderSearchResult
    */
   public DataProviderSearchResult searchContainedEntity(Searchable entity, String containerName, SearchCriteria criteria, Set<String> attributes);
  
   public String getContainerID(String id, HashMap<String, Object> params, DataProvider dp);
}
