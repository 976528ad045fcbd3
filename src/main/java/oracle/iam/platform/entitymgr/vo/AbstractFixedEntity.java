/*
 * Wraps the inherited string-keyed attribute store with typed accessors for name, description,
 * owner, audit fields and lock flag; only name, description and owner have setters here.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.Date;

public abstract class AbstractFixedEntity extends AbstractEntity {

    private static final long serialVersionUID = -7985253351370842666L;
    
    public AbstractFixedEntity() {
    }

	public AbstractFixedEntity(String entityId, boolean childEntity) {
		super(entityId, childEntity);
	}

	// *********************
	// Fixed Entity Attributes
	// *********************

	public String getName() {
		return (String)getAttribute("name");
	}

	public void setName(String name) {
		setAttribute("name", name);
	}

	public String getDescription() {
		return (String)getAttribute("description");
	}

	public void setDescription(String description) {
		setAttribute("description", description);
	}

	public String getOwnerId() {
		return (String)getAttribute("ownerId");
	}

	public void setOwnerId(String ownerId) {
		setAttribute("ownerId", ownerId);
	}

	public Date getCreate() {
		// A missing value returns null; a non-Date value under this key throws ClassCastException.
		return (Date)getAttribute("create");
	}

	public String getCreateById() {
		return (String)getAttribute("createById");
	}

	public Date getUpdate() {
		return (Date)getAttribute("update");
	}

	public String getUpdateById() {
		return (String)getAttribute("updateById");
	}

	public boolean isLocked() {
		// Comparing from Boolean.TRUE makes a missing or null value read as false instead of
		// throwing.
		return Boolean.TRUE.equals(getAttribute("locked"));
	}

}
