package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Navigates multiple entities from the source.
 * @see RelationshipProvider
 */
public interface NavigatableWithCriteria {

    public static enum MemberShipType {
        DIRECT, INDIRECT, DIRECT_AND_INDIRECT, UNASSIGNED;
    }

    
    /**
     * This variant of navigate uses a membership type to determine what needs 
     * to be fetched.
     * 
     * @param filterEntityID
     * @param fetchType
     * @param returnAttrs
     * @param pageNum
     * @param offset
     * @param pageSize
     * @param sortAttr
     * @param sortOrder
     * @param type
     * @param criteria
     * @return
     */
    public RelationshipNavigateResult navigateWithCriteria(String filterEntityID, Navigatable.EntityType fetchType, Set<String> returnAttrs, int pageNum, long offset, long pageSize, String sortAttr, Navigatable.SortOrder sortOrder, MemberShipType type, SearchCriteria criteria);
}
