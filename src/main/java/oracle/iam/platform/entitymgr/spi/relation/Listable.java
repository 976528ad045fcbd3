package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;

/**
 * Lists relations between the entity represented by key
 * and a fixed number of related entities.
 * Paging behavior. If no relationships exist,
 * an empty result will be returned
 * @see RelationshipProvider
 */
public  interface Listable {
	/* 
	 * find all relationships for the key passed as parameter
	 * Note: the paging behavior is needed. If more records are available than
	 * 'NumOfEntries' then some internal data structure needs to be maintained so
	 * 'hasNext' returns true, if additional entries are available.
	 * 
	 * The relationship information is important. This includes relationships
	 * between identities like (manager/reportee) as well the relationship
	 * itself has data that is associated with it (Role Membership)
	 * @key is the key of the entity
	 * @NumOfEntries indicates the maximum number of results that can be returned.
	 * 				This needs to be a positive integer.
	 * @attrMap additional parameters
	 */
	public RelationshipNavigateResult list(String key, int NumOfEntries, HashMap<String,Object> attrMap);	
	
	/**
	 * The method indicates if more pages will be available for 
	 * iteration based on the last call.
	 * @return true if more entries are available
	 */
	public boolean hasNext();
}
