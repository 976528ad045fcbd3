package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.HashMap;

/**
 * Interface providing method to modify entities in bulk
 */
public interface BulkModifyable extends Modifyable
{
   /**
    * Modify multiple Entities in atomic transaction.
    *
    * @param ids the set of identifiers for the Entities to be modified
    * @param attrs the set of attributes
    * @param timestamps the timestamps
    * @param mode the operation mode
    * @return the Modify Result
    */
   public DataProviderBulkResult modify(String[] ids, HashMap<String, Object>[] attrs, Date[] timestamps, DataProvider.OperationMode mode);
}
