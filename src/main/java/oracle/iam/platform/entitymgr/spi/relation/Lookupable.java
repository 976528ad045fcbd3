package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Set;

/**
 * Fetches the relationship referenced by key1 and key2.
 * @see RelationshipProvider
 */
public interface Lookupable {

    /**
     * Get the relationship represented by key1 and key2.
     * @param key1 is the ID of 'End Type 1' of the relationship
     * @param key2 is the ID of 'End Type 2' of the relationship
     * @param returnAttrSet is the set of attribute names, fetch just those
     * @return RelationshipLookupResult that has the result of the
     *  lookup operation along with the relationship data
     * @see RelationshipLookupResult
     * Note: for the lookup operation the relationship is also returned as part
     * of the ProviderResult
     */
    public RelationshipLookupResult lookup(String key1, String key2, Set<String> returnAttrSet);
		
}
