/*
 * Exception that carries the set of missing required attribute names both in its message and in a
 * public field.
 */
package oracle.iam.platform.entitymgr;

import java.util.Set;

import oracle.iam.platform.utils.SuperException;

public class MissingRequiredAttributeException extends SuperException
{
  	/**
  	 * Holds the caller's set itself, not a copy, so handlers read the names straight from this
  	 * field.
  	 */
  	public Set<String> missingAttrNames;
	public MissingRequiredAttributeException(Set<String> attrNames)
	{
      // The set's string form, such as [firstName, email], becomes the message; a null set gives
      // the message "null" and does not throw.
      super(""+attrNames);
      this.missingAttrNames = attrNames;
	}
}
