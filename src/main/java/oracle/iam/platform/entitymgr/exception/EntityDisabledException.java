/*
 * Exception for an operation on a disabled entity, with message and cause constructors and one
 * that also stores an error code.
 */
package oracle.iam.platform.entitymgr.exception;

import oracle.iam.platform.utils.SuperException;

public class EntityDisabledException extends SuperException {
	
	private static final long serialVersionUID = -2995896677213972055L;
	
	
	public EntityDisabledException() {
		super();
	}
	
	public EntityDisabledException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public EntityDisabledException(String message){
		super(message);
	}
	
	public EntityDisabledException(Throwable cause){
		super(cause);
	}
	
	
	/**
	 * Passes only the message up, then records the error code with the inherited setter.
	 */
	public EntityDisabledException(String message, String errorCode){
		super(message);
		setErrorCode(errorCode);
	}
	

}
