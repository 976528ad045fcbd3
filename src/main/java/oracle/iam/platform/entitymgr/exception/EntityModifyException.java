/*
 * Exception built from a message with a cause, or from a message with an error code stored through
 * setErrorCode.
 */
package oracle.iam.platform.entitymgr.exception;

import oracle.iam.platform.utils.SuperException;

public class EntityModifyException extends SuperException {
	
	public EntityModifyException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public EntityModifyException(String message, String errorCode){
		super(message);
		setErrorCode(errorCode);
	}
}
