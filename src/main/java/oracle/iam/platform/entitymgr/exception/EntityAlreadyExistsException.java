/*
 * Exception built only from a message, which goes straight to SuperException.
 */
package oracle.iam.platform.entitymgr.exception;

import oracle.iam.platform.utils.SuperException;

public class EntityAlreadyExistsException extends SuperException {
	
	public EntityAlreadyExistsException(String message){
		super(message);
	}
}
