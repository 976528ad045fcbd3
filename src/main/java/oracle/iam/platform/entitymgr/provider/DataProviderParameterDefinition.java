package oracle.iam.platform.entitymgr.provider;

/**
 * This class contains the metadata for a specific parameter required by the datasource plugin implementation class
 */
public class DataProviderParameterDefinition {

	public String name ; 
	public String type ; 
	public boolean required ;
	public boolean multiValued ;	
	
	/**
	 * Overriding toString to return this object's state.
	 * @return - the content of this object.
	 */
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append(" name:" + name);
		buf.append(" type:" + type);
		buf.append(" required:" + required);
		buf.append(" multiValued:" + multiValued);
		return buf.toString();
	}
}
