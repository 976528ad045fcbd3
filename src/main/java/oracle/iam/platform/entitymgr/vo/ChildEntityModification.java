package oracle.iam.platform.entitymgr.vo;

import java.util.Date;
import java.util.Map;

/**
 * Represents a Child Entity Modification. Used to add/modify a child of a parent entity. It contains the ID
 * for the child entity to be modified. If ID is null, the child entity is assumed to be a new entity.
 * If a particular value is null, the value is also considered to be deleted. 
 */
public class ChildEntityModification 
{
	// Child ID ... if null, consider this to be a new entity.
	private String m_ID;
	
	// Attributes for the child entity to be added.
	// if value is null, consider it to be removing an attr
	private Map<String,Object> m_attrs;
	
	// Time Stamp of the child ... can be null
	private Date m_timestamp;
	
	
	/**
	 * Constructor that sets ID to null, implying a new entity
	 * @param attrs Attributes for the child entity.
	 */
    public ChildEntityModification (Map<String,Object> attrs )
    {
        m_ID = null;
        m_attrs = attrs;
    }

	/**
	 * Constructor with the id, values to be removed and time stamp
	 * @param id The ID of the child entity.  Null implies a new entity
	 * @param attrs Attributes for the child entity.  Values that are null also are considered to be deleted.
	 * @param timestamp time stamp can be null
	 */
	public ChildEntityModification (String id, Map<String,Object> attrs, Date timestamp)
	{
		m_ID = id;
		m_attrs = attrs;
		m_timestamp = timestamp;
	}
	
	/**
	 * Constructor with the id, and time stamp. Used if time stamp needs to be used as a discriminator
	 * @param id The ID of the child entity.
	 * @param timestamp time stamp of child entity
	 */
	public ChildEntityModification (String id, Date timestamp)
	{
		m_ID = id;
		m_timestamp = timestamp;
	}
	
	
	// *****************************************
	// Getters for the ID and attributes. 
	// The user of this class will use this information
	// if entity has the ID... performs a modify
	// else... it simply uses the attrs to create
	// the new child ...
	// *****************************************
	
	/**
	 * Gets the ID of the entity object.  Null implies new entity
	 * @return m_ID ID of the entity object.  Null implies new entity
	 */
	public String getID ()
	{
		return m_ID;
	}
	
	/**
	 * Gets the attributes of the entity object
	 * @return m_attrs Attributes of the entity object
	 */
	public Map<String,Object> getAttributes ()
	{
		return m_attrs;
	}

	/**
	 * Gets the time stamp of the entity object..
	 * @return m_timestamp Time stamp of the entity OBJECT
	 */
	public Date getTimeStamp ()
	{
		return m_timestamp;
	}
}
