/*
 * Exception for input that failed validation, with message and cause constructors and one that
 * also records an error code.
 */
package oracle.iam.platform.entitymgr.exception;

import oracle.iam.platform.utils.SuperException;

public class ValidationFailedException extends SuperException {
	private static final long serialVersionUID = 496035173676205791L;

public ValidationFailedException(Throwable cause)
  {
    super(cause);
  }

  public ValidationFailedException()
  {
    super();
  }

  public ValidationFailedException(String mesg)
  {
    super(mesg);
  }

  public ValidationFailedException(String mesg,
                          Throwable t)
  {
    super(mesg, t);
  }
  
  
  /**
   * The error code is attached after construction with the inherited setter, so getErrorCode
   * reflects it while the message stays as passed.
   */
  public ValidationFailedException(String mesg, String errorCode)
  {
      super(mesg);
      setErrorCode(errorCode);
  }
}
