package oracle.iam.platform.entitymgr.spi.relation;

import java.util.List;

/**
 * Replaces the available roles for the roles passed as 
 * key1 to the entity(ies) passed as key2.
 * @see RelationshipProvider
 */
public interface AvailableRolesReplaceable {
	
    /**
     *  Replaces all addition joins between a specific Role and the Organizations passed in.
     * @param key1 is the list of role IDs 
     * @param key2 is the list of Organizations for which the role will be replaced
     * @return an instance of RelationshipBulkResult that has the statistics of the
     * operations.
     * @see RelationshipBulkResult
     */
    public RelationshipBulkResult replaceAvailableRoles(List<String> key1, List<String> key2);
		
}
