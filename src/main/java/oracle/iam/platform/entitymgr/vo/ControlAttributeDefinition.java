package oracle.iam.platform.entitymgr.vo;

/**
 * Information about a control attribute.
 */
public class ControlAttributeDefinition 
{
	/**
	 * Name of control attribute
	 */
	private String m_name;
	
	/**
	 * Type of control attribute
	 */
	private String m_type;
	
	/**
	 * Description of control attribute 
	 */
	private String m_desc;
	
	/**
	 * flag indicating that the control attribute is required.
	 */
	private boolean m_required;
	
	/**
	 * Constructor that takes the name, type, description and required flag of the control attribute.
	 * @param name The name of the control attribute
	 * @param type The type of the control attribute.
	 * @param desc description of the control attribute
	 * @param required flag indicating whether or not the control attribute is required
	 */
	public ControlAttributeDefinition (String name, String type, String desc, boolean required)
	{
		m_name = name;
		m_type  = type;
		m_desc = desc;
		m_required = required;
	}
		
	/**
	 * Returns the name of the control attribute
	 * @return m_name The name of the control attribute
	 */
	public String getName ()
	{
		return m_name;
	}
	
	
	/**
	 * Returns the description of the control attribute
	 * @return m_desc The description of the control attribute
	 */
	public String getDescription ()
	{
		return m_desc;
	}
	
	
	/**
	 * Returns the type of the control attribute.  
	 * @return m_type The type of the control attribute.
	 */
	public String getType ()
	{
		return m_type;
	}
	

	/**
	 * Returns the flag indicating whether or not this control attribute is required.
	 * @return m_required flag indicate whether or not this control attribute is required
	 */
	public boolean isRequired ()
	{
		return m_required;
	}
}
