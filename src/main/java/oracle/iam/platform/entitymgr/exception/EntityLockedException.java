/*
 * Exception built from a message alone, or from a message plus an error code stored through
 * setErrorCode.
 */
package oracle.iam.platform.entitymgr.exception;

import oracle.iam.platform.utils.SuperException;

public class EntityLockedException extends SuperException {
	
	public EntityLockedException(String message){
		super(message);
	}
	
	public EntityLockedException(String message, String errorCode){
		super(message);
		setErrorCode(errorCode);
	}
}
