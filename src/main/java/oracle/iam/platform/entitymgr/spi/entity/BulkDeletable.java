package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Interface providing method to delete entities in bulk
 */
public interface BulkDeletable extends Deletable
{
   /**
    * Delete multiple Entities in an atomic transaction.
    *
    * @param ids the set of identifiers for the Entities to be deleted
    * @return the Bulk Delete Result
    */
   public DataProviderBulkResult delete(String[] ids);
}
