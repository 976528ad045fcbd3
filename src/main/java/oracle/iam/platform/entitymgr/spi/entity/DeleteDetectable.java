package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * Interface defining the operation used to detect deletions of entities stored
 * in data store.
 * 
 */
public interface DeleteDetectable {

    /**
     * <b>Description</b>
     * <p>
     * Detect deletions of persisted entities.
     * </p>
     * <p>
     * This operation searches for entry data of all entities that changed since
     * the given changelog key, up to the specified maximum number of results.
     * The results will be returned in order of the changes that occurred
     * (oldest first), and will be ordered by changelog key.
     * </p>
     * <p>
     * Changes, result paging/continuation, and paging size specified in log
     * entries will be supported.
     * </p>
     * <p>
     * Data providers will be free to maintain changelogs or not and its format
     * and storage. Incase the changelog is not maintained detection of
     * deletions will not be supported and this operation will return appropriate
     * status in the operation result.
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
     * @param params
     *            Additional parameter(s) that can be supplied to the delete
     *            detection operation; can specify <code>null</code>.
     * @return Result of the delete detection operation.
     */
    DataProviderChangelogResult deleteDetect(String changelogKey,
            int maxResults, HashMap<String, Object> params);

}
