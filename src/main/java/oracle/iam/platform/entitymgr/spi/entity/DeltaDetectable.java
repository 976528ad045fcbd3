package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.Set;

/**
 * Interface defining the operation used to detect deltas of create, modifies of
 * entities stored in data store.
 * 
 */
public interface DeltaDetectable {

    /**
     * <b>Description</b>
     * <p>
     * Detect deltas of create, modifies of persisted entities.
     * </p>
     * <p>
     * This operation searches for entry data of all entities that changed since
     * the given changelog key, up to the specified maximum number of results.
     * The results will be returned in order of the changes that occurred
     * (oldest first), and will be ordered by changelog key. Changes, result
     * paging/continuation, and paging size specified in log entries will be
     * supported.
     * </p>
     * <p>
     * Data providers will be free to maintain changelogs or not and its format
     * and storage. Incase the changelog is not maintained detection of deltas
     * will not be supported (i.e., complete synchronization) and this operation
     * will return appropriate status in the operation result.
     * </p>
     * 
     * 
     * @param changelogKey
     *            Non-<code>null</code> changelog key identifying the change in
     *            the log, since which the search should be done and results
     *            returned.
     * @param maxResults
     *            Non-negative number specifying the maximum number of results
     *            to be fetched. <code>0</code> means NO limit.
     * @param dataAttributes
     *            Non-empty set of data attributes to fetch for entities
     *            identified in this search operation. If <code>null</code>,
     *            search identifies entities but does not fetch any attributes.
     *            While making this request, data providers must be careful and
     *            basic attributes that are mandatory to create an identity.
     * @param params
     *            Additional parameter(s) that can be supplied to the delta
     *            detection operation; can specify <code>null</code>.
     * @return Result of the delta detection operation.
     */
    DataProviderChangelogResult deltaDetect(String changelogKey,
            int maxResults, Set<String> dataAttributes,
            HashMap<String, Object> params);

}
