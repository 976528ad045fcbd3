package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Set;

/**
 * Navigates multiple entities from the source.
 * @see RelationshipProvider
 */
public interface Navigatable {
	
    public static enum EntityType {
        Entity1, Entity2;
    }

    public static enum SortOrder {
        ASCENDING, DESCENDING;
    }

    /**
     * Patterned behavior similar to Listable with additional capabilities.
     * @param filterEntityID
     * @param fetchType
     * @param returnAttrs
     * @param pageNum
     * @param offset
     * @param pageSize
     * @param sortAttr
     * @param sortOrder
     * @return
     */
    public RelationshipNavigateResult navigate(String filterEntityID, EntityType fetchType, Set<String> returnAttrs, int pageNum, long offset, long pageSize, String sortAttr, SortOrder sortOrder);
}
