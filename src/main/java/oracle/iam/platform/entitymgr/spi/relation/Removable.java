package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Date;

import oracle.iam.platform.entitymgr.StaleDataException;

/**
 * Removes the relationship between the two entities represented by key1 and
 * key2. 
 * <br><b>Note:</b> All relationships between this key combination are 
 * removed, which may not exist.
 * @see RelationshipProvider
 */
public  interface Removable {

    /**
     * This method can be used to remove relationship between the two entity types.
     * @key1 is the ID of 'End Type 1'
     * @key2 is the ID of 'End Type 2'
     * @version is the version of the relationship being removed
     * @return a ProviderResult instance.
     */
    public RelationshipRemoveResult remove(String key1, String key2, Date version) throws StaleDataException;	
}
