/*
 * Lets an attribute value turn itself into its base data type, or fail with
 * InvalidDataFormatException.
 */
package oracle.iam.platform.entitymgr;

public interface AttributeDataType
{	
	public abstract Object toBaseDataType()
	throws InvalidDataFormatException;
}
