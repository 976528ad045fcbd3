package oracle.iam.platform.entitymgr.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to store the results of Bulk Entity creation
 */
public class BulkResult {
	private ArrayList<String>   successfulEntities  = new ArrayList<String>();
	private ArrayList<Map<String,Object>> successfulEntityAttrs  = new ArrayList<Map<String,Object>>();
	private ArrayList<String>   pendingEntities     = new ArrayList<String>();
	private ArrayList<Map<String,Object>> pendingEntityAttrs     = new ArrayList<Map<String,Object>>();
	private ArrayList<FailedResult> 	failed          = new ArrayList<FailedResult>();
	private Map<String,Object> 			returnValues  = new HashMap<String,Object>();
	
	// default no Argument Constructor... 
	public BulkResult()
	{
	}
	
	public void addSuccess(String entityID) {
		successfulEntities.add(entityID);
	}
	
	public void addSuccess(String entityID, Map<String,Object> params) {
		addSuccess(entityID);
		successfulEntityAttrs.add(params);
	}
	
	public void addPending(String entityID) {
		pendingEntities.add(entityID);
	}
	
	public void addPending(String entityID, Map<String,Object> params) {
		addPending(entityID);
		pendingEntityAttrs.add(params);
	}
	
	public void addFailed(HashMap<String,Object> params, Throwable throwable) {
		failed.add(new FailedResult(params, throwable));
	}
	
	public void addFailed(String id, HashMap<String,Object> params, Throwable t) {
		failed.add(new FailedResult(id, params, t));
	}
	
    /**
     * Gets successful entity operation.
     *
     * @return  entity operation.
     **/
    public String[] getSuccessful() {
        return successfulEntities.toArray(new String[0]);
    }
    public ArrayList<Map<String,Object>> getSuccessfulEntityAttrs() { 
    	   return successfulEntityAttrs; 
    } 
    
    /**
     * Gets pending Entity operation...
     *
     * @return pending entity operation.
     **/
    public String[] getPending() {
        return pendingEntities.toArray(new String[0]);
    }

    public ArrayList<Map<String,Object>> getPendingEntityAttrs() {
 	   return pendingEntityAttrs; 
    }
    
    /**
     * Get failed Entity operation...
     * 
     * @return failed Entity result
     **/
    public FailedResult[] getFailed() {
    	return failed.toArray(new FailedResult[]{});
    }

    public Map<String,Object> getReturnValues() {
    	return returnValues;
    }
    public void setReturnValues(Map<String,Object> returnValues) {
    	this.returnValues = returnValues; 
    }

    /**
     * Add an object to the values that are return on executing a bulk capture 
     * @param key - name of the attribute
     * @param v - value of the attribute
     */
    public void addReturnValue(String key, Object v) {
    	this.returnValues.put( key, v );
    }
        
}
