/*
 * An unchecked exception, so callers need not declare or catch it, whose constructors pass message
 * and cause straight to RuntimeException.
 */
package oracle.iam.platform.entitymgr.vo;

public class CannotAcceptNullValueException extends RuntimeException {

	public CannotAcceptNullValueException() {
	}

	public CannotAcceptNullValueException(String message, Throwable cause) {
		super(message, cause);
	}

	public CannotAcceptNullValueException(String message) {
		super(message);
	}

	public CannotAcceptNullValueException(Throwable cause) {
		super(cause);
	}

}
