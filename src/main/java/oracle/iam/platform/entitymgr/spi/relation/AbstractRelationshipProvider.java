package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;

/**
 * This base class should be implemented by all Relationship Data Providers.  
 * Relationship Data Provider(s) are used by the Repository and its Repository Providers 
 * to create/manage the intersection of two entities
 */
public abstract class AbstractRelationshipProvider implements RelationshipProvider {
	
	/* (non-Javadoc)
	 * @see 
	 *	oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider#
	 *         initialize(oracle.iam.platform.entitymgr.spi.entity.Repository, 
	 *         oracle.iam.platform.entitymgr.spi.entity.DataProvider, 
	 *         oracle.iam.platform.entitymgr.spi.entity.DataProvider, 
	 *         java.util.HashMap)
	 */
	@Override
	public void initialize(Repository repo, DataProvider dp1, DataProvider dp2, HashMap<String, Object> env) { 
		
	}
	
	@Override
	public boolean isCapable(Class cap) {
		return false;
	}
	
	@Override
	public List<Class> listAllCapabilities() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider#getCapability(java.lang.Class)
	 */
	@Override
	public Object getCapability(Class cap) {
		return this; // the provider itself serves as the capability object
	}	
	
}
