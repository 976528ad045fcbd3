package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * Interface providing method to check whether an entity is locked
 */
public interface AccountLockCheckable
{
       /**
   * Is locked the entity.
   *
   * @param id the id of the entity
   * @param params optional parameters
   * @return isLocked
   */
  public Boolean isLocked(String id, HashMap<String, Object> params);
}
