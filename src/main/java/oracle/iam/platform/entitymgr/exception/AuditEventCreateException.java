/*
 * Exception raised when an audit event cannot be created, offering the usual message and cause
 * constructors plus one that records an error code.
 */
package oracle.iam.platform.entitymgr.exception;

import oracle.iam.platform.utils.SuperException;

public class AuditEventCreateException extends SuperException {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after changes that do not alter
	 * the fields.
	 */
	private static final long serialVersionUID = 6123127948186217393L;
	
	
	public AuditEventCreateException() {
		super();
	}




	public AuditEventCreateException(String message) {
		super(message);
	}




	public AuditEventCreateException(Throwable cause) {
		super(cause);
	}




	public AuditEventCreateException(String message, Throwable cause) {
		super(message, cause);
	}




	/**
	 * The error code is set through the inherited setter after the message is passed up, since no
	 * superclass constructor here takes both.
	 */
	public AuditEventCreateException(String message, String errorCode)
	    {
	        super(message);
	        setErrorCode(errorCode);
	    }
}
