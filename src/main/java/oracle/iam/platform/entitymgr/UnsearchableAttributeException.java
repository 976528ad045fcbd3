/*
 * Signals attributes that cannot be searched on, keeping the given set in a public field.
 */
package oracle.iam.platform.entitymgr;

import java.util.Set;

import oracle.iam.platform.utils.SuperException;

public class UnsearchableAttributeException extends SuperException {
  public Set<String> unsearchableAttrNames;
  public UnsearchableAttributeException(Set<String> attrNames) {
	  // The set is stored as passed, not copied, so later changes to it show in the field.
	  super("" + attrNames);
    unsearchableAttrNames = attrNames;
  }
}
