/*
 * Carries the outcome of an entity-type operation: a status string, an optional entity id, a map
 * of failed items and a raw set of succeeded ones. Both collections start empty and are returned
 * live, and the setters replace them wholesale, so passing null makes the matching getter return
 * null.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractEntityTypeManagerResult implements Serializable {
	
	private static final long serialVersionUID = -5063254366557384254L;
	
	private String _entityId;
	private String _status;
	private Map<String, Object> _failedResults = new HashMap<String, Object>();
	private Set _succeededResults = new HashSet();
	
	/**
	 * With this constructor the entity id stays null.
	 */
	public AbstractEntityTypeManagerResult(String status) {
		_status = status;
	}
	
	public AbstractEntityTypeManagerResult(String entityId, String status) {
		_entityId = entityId;
		_status = status;
	}
	
	public String getEntityId() {
		return _entityId;
	}
	
	public String getStatus() {
		return _status;
	}
	
	public Map<String, Object> getFailedResults() {
		return _failedResults;
	}
	
	public Set getSucceededResults() {
		return _succeededResults;
	}
	
	public void setSucceededResults(Set succeededResults) {
		_succeededResults = succeededResults;
	}
	public void setFailedResults(Map<String, Object> failedResults) {
		_failedResults = failedResults;
	}
}
