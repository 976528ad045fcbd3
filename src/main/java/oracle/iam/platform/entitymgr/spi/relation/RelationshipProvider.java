package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;

/**
 * This interface must be implemented for every relationship data provider
 */
public interface RelationshipProvider {

	/**
	 * This interface will be used to initialize
	 * relations for this provider
	 * @param envParam a hash map of name and value pairs that may be needed during initialization time
	 */
	public void initialize(Repository repo,DataProvider dp1,DataProvider dp2,HashMap<String,Object> envParam);


    /**
     * This method is used to test if the REPOSITORY needs to
     * call some method
     * @param capabilityKey refers to the class key that refers to an class
     *        defined in the capability package.
     * @return whether the provider supports the capability
     */
    public boolean isCapable(Class capabilityKey);
    
	/**
	 * Returns a list of all the capabilities of the provider. The returned list is of 
	 * type Class 
	 */
	public List<Class> listAllCapabilities();


	
    /**
     * This method is used by the engine to fetch the specific method pointer.
     * The repository controller code calls this method to see check the type
     * and capabilities.
     * @param capabilityKey is the class that communicates
     * the capability
     * @return capability the same object is passed back, unless over-ridden by a 
     * specific provider
     */
    public Object getCapability(Class capabilityKey);
    
    /**
     * This method returns a list of initialization parameters used by this provider
     * during provider construction time.
     * @return map of init params in the form of parameter name and value
     */
    public Map<String,Object> getInitParams();
}
