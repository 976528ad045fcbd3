/*
 * Holds a data type's name, class name and base type, all set once by the constructor and read
 * back through getters, with no setters.
 */
package oracle.iam.platform.entitymgr;

public class DataTypeDefinition
{
	private String m_name;
	private String m_className;
	/**
	 * Stored exactly as passed in; nothing checks that it names a known type.
	 */
	private String m_baseType;
	
	public DataTypeDefinition(String name, String className,
	                          String baseType)
	{
      m_name = name;
      m_className = className;
      m_baseType = baseType;  	
	}
	
	public String getName()
	{
      return m_name;
	}
	
	public String getClassName()
	{
      return m_className;
	}
	
	public String getBaseType()
	{
      return m_baseType;
	}
}
