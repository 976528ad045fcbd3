package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.Set;

/**
 * Interface providing method to search the change log of data reposity
 */
public interface AddModifyDetectable
{
   /**
    * Determines if an entity is an add or modify.
    *
    * @param id
    * @param changeType
    * @param modifiers
    * @param params
    * @return the change log result
    */
   public DataProviderChangelogResult addmodifyDetect(String id,
            int changeType, Set<String> modifiers, HashMap<String, Object> params);
}
