package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.Map;

/**
 * Interface providing method to remove entities in bulk
 */
public interface BulkRemovable extends Removable
{
   /**
    * Delete multiple entities in atomic transaction.
    *
    * @param ids the set of identifiers for the entities to be deleted
    * @param timestamps the timestamps
    * @param mode the operation mode
    * @return the Remove Result
    */
   public DataProviderBulkResult remove(String[] ids, Date[] timestamps, DataProvider.OperationMode mode);

   /**
    * Delete multiple entities. Failures may be specific to the DataProvider implementation
    * and the configuration. The string value from DataProviderResult.getError()
    * may be used to provide details on the failure.
    *
    * @param id   the identifiers for the entities to be deleted
    * @param timestamps the timestamps
    * @param mode the operation mode
    * @param params the parameters
    * @return the Remove Result
    * @throws oracle.iam.platform.entitymgr.UnsupportedOperationException
    */
   public DataProviderBulkResult remove(String[] id, Date[] timestamps, DataProvider.OperationMode mode, Map<String, Object> params) throws oracle.iam.platform.entitymgr.UnsupportedOperationException;
}
