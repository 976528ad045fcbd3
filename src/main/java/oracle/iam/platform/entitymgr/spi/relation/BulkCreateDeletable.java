package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;
import java.util.List;

/**
 * Creates and deletes multiple relations.
 * @see RelationshipProvider
 */
public interface BulkCreateDeletable {

	
    /**
     * This will be used by the engine to create and delete relationship records in a single transaction.  For each record to be deleted the four strings will be used to create filter criteria (where clause).  The values between each of the four strings should be appended by an 'OR', note (Name, AccessPolicy)
     * @param createKey1
     * @param createKey2
     * @param deleteName 
     * @param deleteAccessPolicy
     * @param dataSet
     * @return
     */
	public RelationshipBulkResult createDelete(List<String> createKey1, List<String> createKey2, List<String> deleteName, List<String> deleteAccessPolicy, List<HashMap<String, Object>> dataSet);
	
}
