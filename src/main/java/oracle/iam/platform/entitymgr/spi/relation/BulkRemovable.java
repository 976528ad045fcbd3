package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Date;
import java.util.List;

/**
 * Removes multiple relations from the source.
 * @see RelationshipProvider
 */
public  interface BulkRemovable {

 	
    /**
     * Deletes multiple relations passed in key1 and key2.
     * @param key1 the set of left side entity IDs that will be deleted
     * @param key2 the set of right side entity IDS that will be deleted.
     * @param version list of the versions of each entry to be deleted.
     * 
     * @return RelationshipBulkResult that has the success or failure of the operation.
     */
    public RelationshipBulkResult remove(List<String> key1, List<String> key2, List<Date> version);
}
