package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Bulk finds ancestor of given entities. This is the bulk version of the Ancestors
 * Findable method.
 */
public interface BulkAncestorsEntitiesFindable
{
   /**
    * Find ancestors of the given entities (Self not included).
    *
    * @param ids
    *           The keys of the entity to find ancestors for.
    * @return The result of the operation.
    */
   public DataProviderSearchResult findAncestorsBulk(String[] ids);
}
