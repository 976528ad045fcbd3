package oracle.iam.platform.entitymgr.vo;

/**
 * Information about a target field (a column or a directory attribute) of a
 * repository.
 */
public class FieldDefinition
{
	private String m_name;

	private String m_type;

	private boolean m_required;

	public FieldDefinition (String name, String type, boolean required)
	{
		m_name = name;
		m_type = type;
		m_required = required;
	}

	public String getName ()
	{
		return m_name;
	}

	public String getType ()
	{
		return m_type;
	}

	public boolean isRequired ()
	{
		return m_required;
	}
}
