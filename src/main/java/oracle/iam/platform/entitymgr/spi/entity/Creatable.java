package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * Interface providing method to create entities
 */
public interface Creatable
{
   /**
    * Create a resource object for the entity . Failures are ESP-specific and the
    * message can be obtained from the DataProviderResult.getError() method. Could
    * represent an add, modify operation, which depends on ESP developer implementation.
    *
    * @param attrs map of attributes of the entity
    * @param mode the operation mode
    * @param params optional parameters
    * @return result wrapped around DataProviderCreateResult
    */
   public DataProviderCreateResult create(HashMap<String, Object> attrs, DataProvider.OperationMode mode, HashMap<String, Object> params);
}
