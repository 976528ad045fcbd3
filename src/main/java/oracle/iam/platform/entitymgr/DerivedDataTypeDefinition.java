/*
 * Holds a derived data type's name, class name and a String-to-String parameter map, all set once
 * by the constructor and read through getters.
 */
package oracle.iam.platform.entitymgr;

import java.util.Map;

public class DerivedDataTypeDefinition
{
	private String m_name;
	private String m_className;
	private Map<String, String> m_params;
	
	public DerivedDataTypeDefinition(String name, String className,
	                          Map<String, String> params)
	{
      m_name = name;
      m_className = className;
      // The map is kept by reference and not copied, so later changes made by the caller or
      // through getParams are seen here.
      m_params = params;
	}
	
	public String getName()
	{
      return m_name;
	}
	
	public String getClassName()
	{
      return m_className;
	}
	
	public Map<String, String> getParams()
	{
      return m_params;
	}
}
