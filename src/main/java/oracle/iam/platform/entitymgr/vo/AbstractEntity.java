/*
 * Holds an entity's id, a child flag fixed at construction, and a mutable map of named attribute
 * values, while subclasses supply the entity type. The attribute getters hand back the live map
 * and its key set, so changes made through them alter the entity itself.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public abstract class AbstractEntity implements Serializable {

	private static final long serialVersionUID = 6556804523645971187L;

	private String   _entityId = null;
	private boolean _childEntity = false;
	///attrs is the map associating properties with its corresponding values
	private HashMap<String, Object> _attrs = new HashMap<String, Object>();

	// default constructor
	public AbstractEntity() {
	}

	public AbstractEntity(String entityId, boolean childEntity) {
		this._entityId = entityId;
		this._childEntity = childEntity;
	}

	public abstract String getEntityType();

	public String getEntityId() {
		return _entityId;
	}

	public void setAttribute(String attrName, Object attrVal) {
		// Replaces any earlier value under the same name, and a HashMap accepts null names and
		// values.
		_attrs.put(attrName, attrVal);
	}

	public Object getAttribute(String attrName) {
		// Returns null both when the name is absent and when null was stored under it.
		return _attrs.get(attrName);
	}

	public HashMap<String, Object> getAttributes() {
		return _attrs;
	}

	public Set<String> getAttributeNames() {
		return _attrs.keySet();
	}


	public boolean isChildEntity() {
		return _childEntity;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("Entity Id: " + this.getEntityType()).append("\n");
        sb.append("isChildEntity: "+ this.isChildEntity()).append("\n");
		sb.append(this._attrs).append("\n");
		return sb.toString();
	}
	
	
}
