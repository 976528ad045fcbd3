/*
 * Exception for a failure involving an entity lock, with message and cause constructors and one
 * that also records an error code.
 */
package oracle.iam.platform.entitymgr.exception;

import oracle.iam.platform.utils.SuperException;

public class EntityLockException extends SuperException {
	
	private static final long serialVersionUID = -8065590659771304909L;
	
	
	public EntityLockException() {
		super();
	}
	
	public EntityLockException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public EntityLockException(String message){
		super(message);
	}
	
	public EntityLockException(Throwable cause){
		super(cause);
	}
	
	
	/**
	 * The message goes to the superclass and the code is attached afterwards via setErrorCode.
	 */
	public EntityLockException(String message, String errorCode){
		super(message);
		setErrorCode(errorCode);
	}
	

}
