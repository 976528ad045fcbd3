package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Date;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.StaleDataException;

/**
 * Modifies the relationship between the two entities represented by key1 and
 * key2. 
 * @see RelationshipProvider
 */
public  interface Modifyable {

    /**
     * This method can be used to modify the relationship between the two entity types.
     * @key1 is the ID of 'End Type 1'
     * @key2 is the ID of 'End Type 2'
     * @dataSet is the new relationship data
     * @version is the version of the relationship being modified
     * @return a ProviderResult instance.
     * @see HashMap
     */
    public RelationshipModifyResult modify(String key1, String key2, HashMap<String, Object> dataSet, Date version) throws StaleDataException;	
}
