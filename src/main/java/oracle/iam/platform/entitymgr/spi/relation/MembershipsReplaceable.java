package oracle.iam.platform.entitymgr.spi.relation;

import java.util.List;

/**
 * Replaces the memberships for the users passed as 
 * key1 to the entity(ies) passed as key2.
 * @see RelationshipProvider
 */
public interface MembershipsReplaceable {
	
    /**
     *  Replaces memberships between key1 and key2. This for example is 
     *  used while replacing Users to Organization memberships in a transaction.
     * @param users is the list of user IDs for which replace maybe called
     * @param orgs is the list of Organizations for which the replace
     *  will be called in a bulk transaction
     * @return an instance of RelationshipBulkResult that has the statistics of the
     * operations.
     * @see RelationshipBulkResult
     */
    public RelationshipBulkResult replaceOrgMemberships(List<String> users, List<String>
				orgs);
		
}
