/*
 * Checked exception for a failed schema read, built from a cause with or without a message.
 */
package oracle.iam.platform.entitymgr;

import oracle.iam.platform.utils.SuperException;

public class SchemaRetrieveException extends SuperException {
  public SchemaRetrieveException(String message, Throwable t) {
    super(message, t);
  }

  public SchemaRetrieveException(Throwable t) {
    super(t);
  }
}
