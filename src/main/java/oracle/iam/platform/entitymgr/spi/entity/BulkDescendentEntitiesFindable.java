package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Bulk finds a entity and all its descendent entities. This is the bulk version
 * of the Descendent Entities Findable method.
 */
public interface BulkDescendentEntitiesFindable
{
   /**
    * Find a entity and all its descendent entities.
    *
    * @param ids
    *           The keys of the parent entities to find descendent of.
    * @return The result of the operation.
    */
   public DataProviderSearchResult findDescendentsBulk(String[] ids);
}
