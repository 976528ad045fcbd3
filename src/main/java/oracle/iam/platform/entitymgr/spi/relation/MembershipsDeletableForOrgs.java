package oracle.iam.platform.entitymgr.spi.relation;

import java.util.List;

/**
 * Deletes memberships referencing the organizations passed as a list.
 * @see RelationshipProvider
 */
public interface MembershipsDeletableForOrgs {
	
    /**
     *  Deletes memberships of the Organizations passed in.
     * @param orgs is the list of Organizations for which the joins will be removed in 
     * a bulk transaction
     * @return an instance of RelationshipBulkResult that has the statistics of the
     * operations.
     * @see RelationshipBulkResult
     */
    public RelationshipBulkResult deleteMembershipsForOrgs(List<String> orgs);
		
}
