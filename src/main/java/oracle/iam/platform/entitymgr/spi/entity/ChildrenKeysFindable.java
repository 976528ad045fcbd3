package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * Interface providing method to query entity children.
 */
public interface ChildrenKeysFindable
{
   /**
    * Find keys of children of this entity.
    *
    * @param id
    *           The key of the entity
    * @return The result of the operation.
    */
   public List<String> findChildrenKeys(String id);
}
