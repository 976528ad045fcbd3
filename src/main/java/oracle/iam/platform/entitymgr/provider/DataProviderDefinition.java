package oracle.iam.platform.entitymgr.provider;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class contains the metadata for a datasource provider: type, implementation class and parameter definitions
 */
public class DataProviderDefinition {

	/**
	 * Plugin provider type
	 */
	private String m_type ;

	/**
	 * Implementation class
	 */
	private String m_className ;
	
	/**
	 * Lookup parameter map
	 */
	private Map<String, DataProviderParameterDefinition> m_params ;

    /**
	 * Construct a new data provider definition
	 * @param type
	 * @param className
	 * @param params lookup parameter map
	 */
	public DataProviderDefinition(String type, String className, Map<String, DataProviderParameterDefinition> params) {
		super();
		m_type = type;
		m_className = className;
		m_params = params;
	}
	public String getProviderType() {
		return m_type;
	}
	
	public String getClassName() {
		return m_className;
	}
	
	public Map<String, DataProviderParameterDefinition> getParameters() {
		return m_params;
	}
	
	public DataProviderParameterDefinition getParameterDefinition(String name) {
		return this.m_params.get(name);
	}
	
	/**
	 * Overriding toString to return this object's state.
	 * @return - the content of this object.
	 */
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append(" type: "     + m_type + "\n");
		buf.append(" className: "  + m_className + "\n");
		buf.append(" m_params: \n" + mapToString (m_params) );
		return buf.toString();
	}

	/**
	 * a helper method to print Map
	 */
   public String mapToString(Map map){
		StringBuffer buf = new StringBuffer();
		if(map == null){
			return "** null**";
		}
		Set keys = map.keySet();
		Iterator keyIter = keys.iterator();
		while(keyIter.hasNext() ){
			Object key = keyIter.next();
			Object value = map.get(key);
			buf.append( key + "\t\t:" + value + "\n");
		}
		return buf.toString();
	}

}
