package oracle.iam.platform.entitymgr.spi.entity;

/**
 * Interface providing method to modify entity status in bulk
 */
public interface BulkStatusChangeable extends StatusChangeable
{
   /**
    * Enable multiple Entities in atomic transaction.
    * Entities are enabled in that transaction enables access to the end system for a entity.
    * Failures are ESP-specific and the message can be determined from the
    * DataProviderResult.getError() method.
    *
    * @param ids the set of identifiers of the Entities to be enabled
    * @param mode the operation mode
    * @return the Enable Result
    */
   public DataProviderBulkResult enable(String[] ids, DataProvider.OperationMode mode);

   /**
    * Disable multiple Entities in atomic transaction.
    * Entities are disabled in that transaction prevents the entity
    * from accessing the end system.
    *
    * @param ids the set of identifiers of the Entities to be disabled
    * @param mode the operation mode
    * @return the Disable Result
    */
   public DataProviderBulkResult disable(String[] ids, DataProvider.OperationMode mode);
}
