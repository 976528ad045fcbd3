package oracle.iam.platform.entitymgr.plugin;

import java.util.Map;

import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.AuditEventCreateException;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;

/**
 * This interface defines an abstraction for setting up an audit event performing all required audit checks.
 */
public interface AuditLogger {
	
	/**
	 * Log a success event for the current operation
	 * @param entity
	 * @param operation
	 * @param actionName
	 * @param objectType
	 * @param oldData
	 * @param newData
	 * @throws AuditEventCreateException
	 * @throws AccessDeniedException
	 */
	public void logSuccess(AbstractEntity entity, String operation, String actionName, String objectType, Map<String, Object> oldData, Map<String, Object> newData)
		throws AuditEventCreateException, AccessDeniedException;

	/**
	 * Log a success event for the current operation
	 * @param entityType
	 * @param operation
	 * @param actionName
	 * @param objectType
	 * @param oldData
	 * @param newData
	 * @param subjectUserkey
	 * @param subjectType
	 * @param subjectUsername
	 * @throws AuditEventCreateException
	 * @throws AccessDeniedException
	 */
	public void logSuccess(String entityType, String operation, String actionName, String objectType, Map<String, Object> oldData, Map<String, Object> newData, String subjectUserkey, String subjectType, String subjectUsername)
		throws AuditEventCreateException, AccessDeniedException;

	/**
	 * Log a failure event for the current operation
	 * @param entityType
	 * @param operation
	 * @param actionName
	 * @param objectType
	 * @param oldData
	 * @param newData
	 * @param exceptionMessage
	 * @throws AuditEventCreateException
	 * @throws AccessDeniedException
	 */
	public void logFailure(String entityType, String operation, String actionName, String objectType, Map<String, Object> oldData, Map<String, Object> newData, String exceptionMessage)
		throws AuditEventCreateException, AccessDeniedException;

	/**
	 * Log a failure event for the current operation
	 * @param entityType
	 * @param operation
	 * @param actionName
	 * @param objectType
	 * @param oldData
	 * @param newData
	 * @param subjectUserkey
	 * @param subjectType
	 * @param subjectUsername
	 * @param exceptionMessage
	 * @throws AuditEventCreateException
	 * @throws AccessDeniedException
	 */
	public void logFailure(String entityType, String operation, String actionName, String objectType, Map<String, Object> oldData, Map<String, Object> newData, String subjectUserkey, String subjectType, String subjectUsername, String exceptionMessage)
		throws AuditEventCreateException, AccessDeniedException;

}
