/*
 * Exception for a failed entity search, offering message and cause constructors plus one that
 * stores an error code.
 */
package oracle.iam.platform.entitymgr.exception;

import oracle.iam.platform.utils.SuperException;

public class EntitySearchException extends SuperException {
	
	private static final long serialVersionUID = -4297183976586094850L;
	
	
	public EntitySearchException() {
		super();
	}
	
	public EntitySearchException(String message) {
		super(message);
	}
	
	public EntitySearchException(Throwable cause){
		super(cause);
	}
	
	public EntitySearchException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
	
	
	
	/**
	 * Stores the message through the superclass, then sets the error code separately because no
	 * combined superclass constructor is used.
	 */
	public EntitySearchException(String message, String errorCode){
		super(message);
		setErrorCode(errorCode);
	}
	

}
