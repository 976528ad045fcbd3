package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;

/**
 * Changes the relationship of the entity passed as key1 to the entity passed as key2.
 * @see RelationshipProvider
 */
public interface Changable {
	
    /**
     * Changes a relationship by using the inactive key to enable the relationship 
     * and using the active key
     * to disable the relationship. If the provider supports it, it needs to be 
     * ensured that instead of just disabling the active relationship, the inactive 
     * relationship is also be enabled. 
     * @param key1 is the ID of 'End Type 1' of the relationship
     * @param key2 is the ID of 'End Type 2' of the relationship
     * @return RelationshipChangeResult that has the result of the
     *  Change Relationship operation.
     *@see RelationshipChangeResult
     */
    public RelationshipChangeResult change(String key1, String key2, String key, HashMap<String,Object> additionalData);
		
}
