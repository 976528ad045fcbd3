package oracle.iam.auditevent.impl;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.platform.entitymgr.plugin.AuditLogger;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * The audit trail of the entity-type managers (loaded by name by
 * {@code AuditUtil}): each event is a record of this package's logger, key
 * {@code IAM-0050001} for a success and {@code IAM-0050002} for a failure,
 * with the event's data as its arguments: entity id, name and type, action,
 * new and old values, the related entity's id, name and type (a relation's
 * other participant or a child entity's parent), and the failure text.
 * The arguments are named as the callers pass them.
 */
public class AuditEventManagerImpl implements AuditLogger {

    private static final Logger LOGGER = SuperLogger.getLogger();

    @Override
    public void logSuccess(AbstractEntity entity, String entityName, String entityType, String action,
                           Map<String, Object> newValues, Map<String, Object> oldValues) {
        log("logSuccess", "IAM-0050001", entity.getEntityId(), entityName, entityType, action, newValues, oldValues,
            null, null, null, null);
    }

    @Override
    public void logSuccess(String entityId, String entityName, String entityType, String action,
                           Map<String, Object> newValues, Map<String, Object> oldValues, String relatedId,
                           String relatedName, String relatedType) {
        log("logSuccess", "IAM-0050001", entityId, entityName, entityType, action, newValues, oldValues,
            relatedId, relatedName, relatedType, null);
    }

    @Override
    public void logFailure(String entityId, String entityName, String entityType, String action,
                           Map<String, Object> newValues, Map<String, Object> oldValues, String failure) {
        log("logFailure", "IAM-0050002", entityId, entityName, entityType, action, newValues, oldValues,
            null, null, null, failure);
    }

    @Override
    public void logFailure(String entityId, String entityName, String entityType, String action,
                           Map<String, Object> newValues, Map<String, Object> oldValues, String relatedId,
                           String relatedName, String relatedType, String failure) {
        log("logFailure", "IAM-0050002", entityId, entityName, entityType, action, newValues, oldValues,
            relatedId, relatedName, relatedType, failure);
    }

    private static void log(String method, String key, Object... event) {
        LOGGER.logp(Level.INFO, AuditEventManagerImpl.class.getName(), method, key, event);
    }
}
