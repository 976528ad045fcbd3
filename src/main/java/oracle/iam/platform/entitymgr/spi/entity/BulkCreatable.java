package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * Interface providing method to create entities in bulk
 */
public interface BulkCreatable extends Creatable
{
   /**
    * Create multiple Entities in an atomic transaction.
    *
    * @param attrs the set of attributes
    * @param mode the operation mode
    * @return the Bulk Create Result
    */
   public DataProviderBulkResult create(HashMap<String, Object>[] attrs, DataProvider.OperationMode mode);
}
