package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * Interface providing methods to lock and unlock entities
 */
public interface AccountLockable
{
  /**
   * Lock the entity. Locking prevents the entity from accessing the end system.
   *
   * @param id   the id of the entity
   * @param mode the operation mode
   * @param params optional parameters
   *
   * @return the Lock Result
   */
  public DataProviderAccountLockResult lock(String id, DataProvider.OperationMode mode, HashMap<String, Object> params);


  /**
   * Unlock the entity. Unlocking enables access to the end system for a entity.
   *
   * @param id    the id of the entity
   * @param mode the operation mode
   * @param params optional parameters
   * @return the Unlock Result
   */
  public DataProviderAccountLockResult unlock(String id, DataProvider.OperationMode mode, HashMap<String, Object> params);
}
