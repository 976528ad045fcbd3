package oracle.iam.platform.entitymgr.spi.relation;

import java.util.List;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * Navigates multiple entities from the source in preview mode.
 * @see RelationshipProvider
 */
public interface Previewable {

    /**
     * This method can be optionally implemented by a PROVIDER to return a 
     * relationship  all the paired end-points. 
     * @param rules
     * @param criteria
     * @param returnAttrs
     * @param pageNum
     * @param offset
     * @param pageSize
     * @param sortAttr
     * @param sortOrder
     * @return
     * @see RelationshipNavigateResult
     */
    public RelationshipNavigateResult navigatePreview(List<SearchRule> rules, SearchCriteria criteria, Set<String> returnAttrs, int pageNum, long offset, long pageSize, String sortAttr, Navigatable.SortOrder sortOrder);

}
