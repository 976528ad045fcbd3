/*
 * Exception for an operation the entity manager does not support, built from a message or a cause.
 */
package oracle.iam.platform.entitymgr;

import oracle.iam.platform.utils.SuperException;

public class UnsupportedOperationException extends SuperException {
  public UnsupportedOperationException(String message) {
    super(message);
  }

  public UnsupportedOperationException(Throwable e) {
    super(e);
  }
}
