/*
 * Checked exception for a failed schema update, built with no details or with a message and cause.
 */
package oracle.iam.platform.entitymgr;

import oracle.iam.platform.utils.SuperException;

public class SchemaUpdateException extends SuperException {
  public SchemaUpdateException() {
    super();
  }

  public SchemaUpdateException(String message, Throwable cause) {
    super(message, cause);
  }
}
