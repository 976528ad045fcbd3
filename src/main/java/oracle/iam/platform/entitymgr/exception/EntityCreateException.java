/*
 * Exception built from a message with a cause, or from a message with an error code stored through
 * setErrorCode.
 */
package oracle.iam.platform.entitymgr.exception;

import oracle.iam.platform.utils.SuperException;

public class EntityCreateException extends SuperException {
	
	public EntityCreateException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public EntityCreateException(String message, String errorCode){
		super(message);
		setErrorCode(errorCode);
	}
}
