/*
 * Signals attribute names that were not recognised, keeping them in sorted order in a public set
 * and listing them in the message.
 */
package oracle.iam.platform.entitymgr;

import java.util.Set;
import java.util.TreeSet;

import oracle.iam.platform.utils.SuperException;

public class UnknownAttributeException extends SuperException {
  public TreeSet<String> unknownAttrNames;

  @SuppressWarnings("unchecked")
  public UnknownAttributeException(Set<String> attrNames) {
    this("", attrNames);
  }

  @SuppressWarnings("unchecked")
  public UnknownAttributeException(String entityType, Set<String> attrNames) {
    // The message joins the entity type and the set's text with " : ", so the one-argument form
    // yields a message that begins with " : ".
    super(entityType + " : " + attrNames.toString());
    unknownAttrNames = new TreeSet<String>(attrNames);
  }
}
