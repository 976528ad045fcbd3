/*
 * Static operations over the platform entity manager for entities, child entities and relations:
 * each prepares the caller's attribute map, calls the manager, converts the result and writes an
 * audit record. Writes stamp create and update times and user ids, and turn string ids in User,
 * Role and Organization reference attributes into numbers; reads turn them back into strings and
 * build AbstractEntity subclasses named by metadata. Lock checks run before changes, and bulk
 * calls send only unlocked ids and append locked ones as failures. Caught exceptions are mapped
 * and kept so finally blocks can audit the failure, with masked diffs against an "oldAttrs"
 * snapshot.
 */
package oracle.iam.platform.entitymgr.util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.EntityManagerConfig;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.InvalidRelationParticipantException;
import oracle.iam.platform.entitymgr.MissingRequiredAttributeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.NoSuchRelationException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.StaleDataException;
import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.UnsearchableAttributeException;
import oracle.iam.platform.entitymgr.UnsupportedOperationException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityDeleteException;
import oracle.iam.platform.entitymgr.exception.EntityLockException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.plugin.AuditLogger;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.RelationSearchable;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.ChildEntityModification;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityConstants;
import oracle.iam.platform.entitymgr.vo.EntityConstants.AbstractEntityDataTypes;
import oracle.iam.platform.entitymgr.vo.EntityConstants.AuditEventActions;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;
import oracle.iam.platform.entitymgr.vo.RelationResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.ExceptionUtils;
import oracle.iam.platform.utils.cache.Cache;

/**
 * Every member is static; besides the cached entity manager, the only shared state is the
 * attribute-flag Cache used when masking audit values. Callers may pass the pre-change values of
 * an entity under the attribute key "oldAttrs"; the modify methods take that key out of the map
 * and use it as the audit snapshot instead of fetching one.
 */
public class EntityTypeManagerHelper {

    /**
     * Null until getEntityManager first runs, then reused by every later call in the process.
     */
    private static EntityManager _em = null;
    
    /**
     * Looks the manager up in the Platform service registry on the first call only; every other
     * method reaches the manager through here, so none of them holds its own reference.
     */
    private static EntityManager getEntityManager() {
        if (_em == null) {
            _em = (EntityManager)Platform.getService(EntityManager.class);
        }
        return _em;
    }
    
    /**
     * Not cached: each call asks the current entity manager for its configuration.
     */
    private static EntityManagerConfig getEntityManagerConfig() {
        return getEntityManager().getEntityManagerConfig();
    }

    /**
     * Returns a new instance built from what the manager stored, not the entity passed in; the
     * input's attribute map is changed in place by the stamping and coercion steps. Validation
     * failures raised by this class's own pre-checks (reserved attributes, a failed duplicate
     * search) propagate without a failure audit, because no catch clause records them.
     */
    public static <T extends AbstractEntity> T createEntity(T entity)
            throws ValidationFailedException, EntityAlreadyExistsException, EntityCreateException {

        T abstractEntity = null;
        Throwable t = null;
        String METHOD_NAME = "createEntity";
        
        try {
            // Must run before the set* calls below, which themselves add "create", "createById",
            // "update" and "updateById"; running it afterwards would reject every entity.
            checkBaseSystemControlledAttrs(entity.getAttributes());
            // A null name skips the duplicate check entirely, and a name that is not a String
            // fails this cast with a ClassCastException that no clause here catches.
            checkIfEntityAlreadyExists(entity.getEntityType(), (String)entity.getAttribute("name"));
            // Names listed in the provider's "foreign_search_column_label" parameter are dropped
            // from the entity before it is sent to the manager.
            removeForeignAttributes(entity, false);
            // Create and update stamps come from separate clock reads and may differ by a few
            // milliseconds; both user ids come from the logged-in user reported by ContextManager.
            setCreateDate(entity.getAttributes());
            setCreateById(entity.getAttributes());
            setUpdateDate(entity.getAttributes());
            setUpdateById(entity.getAttributes());
            // For example, a number attribute referencing User given as "42" is stored as the Long
            // 42; a non-numeric string makes Long.parseLong throw NumberFormatException, which
            // escapes without a failure audit.
            coerceStringReferenceAttributeValueToNumberIfNeeded(entity.getEntityType(),
                    entity.getAttributes(), entity.isChildEntity());
            Entity ent = getEntityManager().createEntity(entity.getEntityType(), entity.getAttributes());
            // Null return attributes make the conversion copy every attribute in the entity
            // definition, coercing reference numbers back to strings.
            abstractEntity = convertEntityToAbstractEntity(ent, null);
            // auditEntitySuccess catches what it throws and only logs a warning, so a failed audit
            // never turns a successful create into an error.
            auditEntitySuccess(METHOD_NAME, abstractEntity, abstractEntity.getEntityType(), AuditEventActions.CREATE.toString(), abstractEntity.getAttributes());
        }
        catch (InvalidDataTypeException e) {
            // Each catch stores its exception in t before rethrowing; the finally block audits
            // only when t is set, so a catch clause that skips the assignment also skips the
            // failure audit.
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (MissingRequiredAttributeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (NoSuchEntityException e) {
            t = e;
            throw new EntityCreateException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityCreateException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityCreateException(e.getMessage(), e);
        }
        catch (EntityAlreadyExistsException e) {
            // The duplicate-name exception from checkIfEntityAlreadyExists is rethrown unchanged,
            // but it is still recorded so the refused create is audited.
            t = e;
            throw e;
        }
        finally {
            // The failure audit uses the caller's entity and attribute map as they stood after
            // stamping, so the record shows the attempted values.
            if (t != null) {
                auditEntityFailure(METHOD_NAME, entity, entity.getEntityType(), AuditEventActions.CREATE.toString(), entity.getAttributes(), t.toString());
            }
        }

        return abstractEntity;
    }

    /**
     * Returns the entity as re-read after the change, with the snapshot attached under "oldAttrs"
     * only long enough for auditing, since auditEntitySuccess removes that key again. Checks run
     * in this order: type and id present, entity not locked, no reserved attributes; each failure
     * propagates before the manager is called and without an audit record.
     */
    public static <T extends AbstractEntity> T modifyEntity(T entity)
            throws ValidationFailedException, EntityModifyException, NoSuchEntityException, EntityLockedException {

        String METHOD_NAME = "modifyEntity";
        Throwable t = null; 
        T abstractEntity = null;
        Map<String, Object> oldAttrs = null;
        
        try {
            validateEntityTypeAndId(entity);
            // Looks at "locked" only when the entity type defines that attribute; otherwise the
            // check passes without a lookup.
            checkIsEntityLocked(entity.getEntityType(), entity.getEntityId(), false);
            checkBaseSystemControlledAttrs(entity.getAttributes());
            removeForeignAttributes(entity, false);
            setUpdateDate(entity.getAttributes());
            setUpdateById(entity.getAttributes());
            coerceStringReferenceAttributeValueToNumberIfNeeded(entity.getEntityType(),
                    entity.getAttributes(), entity.isChildEntity());

            // Get old entity attributes
            if (entity.getAttribute("oldAttrs") == null) {
                // The snapshot must be read before modifyEntity, since afterwards the stored
                // values are the new ones; if the read fails only a warning is logged, oldAttrs
                // stays null, and the audit then lists every non-null new value as modified with
                // no replaced values.
                try {
                    // Null return attributes make getEntity fetch every defined attribute for the
                    // snapshot.
                    AbstractEntity oldEntity = getEntity(entity.getEntityType(), entity.getEntityId(), null);
                    oldAttrs = oldEntity.getAttributes();
                }
                catch (Exception e) {
                    EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040035", new Object[] {entity.getEntityId(), e.toString()});
                }
            }
            else {
                // Removing the key keeps the snapshot map out of the attributes sent to the
                // manager.
                oldAttrs = (Map<String, Object>)entity.getAttributes().remove("oldAttrs");
            }
            
            // The manager receives the caller's attributes together with the update stamps and the
            // coerced reference values.
            Entity ent = getEntityManager().modifyEntity(entity.getEntityType(), entity.getEntityId(), entity.getAttributes());
            abstractEntity = convertEntityToAbstractEntity(ent, null);
            // Example: a snapshot {desc="x", name="A"} against the re-read values {desc="y",
            // name="A"} audits desc as modified to "y" and replaced from "x"; name, being equal on
            // both sides, is left out.
            abstractEntity.setAttribute("oldAttrs", oldAttrs);
            auditEntitySuccess(METHOD_NAME, abstractEntity, abstractEntity.getEntityType(), AuditEventActions.MODIFY.toString(), abstractEntity.getAttributes());
        }
        catch (InvalidDataTypeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (StaleEntityException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                // The snapshot goes back onto the caller's entity so auditEntityFailure, which
                // removes "oldAttrs" from whatever entity it receives, can diff the attempted
                // values against it.
                entity.setAttribute("oldAttrs", oldAttrs);
                auditEntityFailure(METHOD_NAME, entity, entity.getEntityType(), AuditEventActions.MODIFY.toString(), entity.getAttributes(), t.toString());
            }
        }
                
        return abstractEntity;
    }

    /**
     * The lock check sits outside the try, so a locked entity is refused without any audit record.
     */
    public static void deleteEntity(String entityType, String entityId)
            throws ValidationFailedException, EntityDeleteException, NoSuchEntityException, EntityLockedException {

        String METHOD_NAME = "deleteEntity";
        Throwable t = null;
        AbstractEntity entity = null;
        
        checkIsEntityLocked(entityType, entityId, false);
        try {
            getEntityManager().deleteEntity(entityType, entityId, true);
            // Only the id and type are audited; no name or attributes are fetched for a delete.
            auditEntitySuccess(METHOD_NAME, entityId, null, entityType, AuditEventActions.DELETE.toString(), null, null);
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityDeleteException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityDeleteException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                auditEntityFailure(METHOD_NAME, entityId, null, entityType, AuditEventActions.DELETE.toString(), null, null, t.toString());
            }
        }
    }

    /**
     * Sets "locked" to true through lockOrUnlockEntity and audits a LOCK action.
     */
    public static void lockEntity(String entityType, String entityId)
            throws ValidationFailedException, EntityLockException, NoSuchEntityException {

        lockOrUnlockEntity(entityType, entityId, true);
    }

    /**
     * Sets "locked" to false and audits an UNLOCK action; neither direction reads the current lock
     * state first.
     */
    public static void unlockEntity(String entityType, String entityId)
            throws ValidationFailedException, EntityLockException, NoSuchEntityException {

        lockOrUnlockEntity(entityType, entityId, false);
    }
    
    /**
     * Writes a map holding only "locked" and the update stamps, so no other attribute is touched.
     * The method name used in audit and log records follows lockVal. Provider failures become
     * EntityLockException; every other caught failure, including stale data and unsupported
     * operations, becomes ValidationFailedException. Coercion reads top-level entity metadata.
     */
    private static void lockOrUnlockEntity(String entityType, String entityId, boolean lockVal)
            throws ValidationFailedException, EntityLockException, NoSuchEntityException {

        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("locked", lockVal);
        Throwable t = null;
        String action = AuditEventActions.UNLOCK.toString();
        String METHOD_NAME = "unlockEntity";
        if (lockVal) {
            action = AuditEventActions.LOCK.toString();
            METHOD_NAME = "lockEntity";
        }
        
        try {
            setUpdateDate(attrs);
            setUpdateById(attrs);
            coerceStringReferenceAttributeValueToNumberIfNeeded(entityType, attrs, false);
            // Calls the manager's modifyEntity directly rather than this class's modifyEntity, so
            // no snapshot, lock check or reserved-attribute check applies here.
            getEntityManager().modifyEntity(entityType, entityId, attrs);
            // auditEntitySuccess logs LOCK and UNLOCK actions without attribute maps, so the
            // record shows only the action.
            auditEntitySuccess(METHOD_NAME, entityId, null, entityType, action, null, null);
        }
        catch (InvalidDataTypeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityLockException(e.getMessage(), e);
        }
        catch (StaleEntityException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                auditEntityFailure(METHOD_NAME, entityId, null, entityType, action, null, null, t.toString());
            }
        }
    }

    /**
     * A null result from the manager converts to a null return. Data type, format and
     * unknown-attribute errors become ValidationFailedException; unsupported operations and
     * provider errors become EntitySearchException.
     */
    public static <T extends AbstractEntity> T getEntity(String entityType, String entityId, Set<String> retAttrs)
            throws NoSuchEntityException, AccessDeniedException, ValidationFailedException, EntitySearchException {

        try {
            // Null or empty return attributes become every defined attribute, and the marker
            // "includeForeignAttributes" is expanded into the configured foreign attributes; the
            // expanded set is also what the conversion copies.
            retAttrs = getRetAttrsIfNeeded(entityType, retAttrs, false);
            Entity ent = getEntityManager().findEntity(entityType, entityId, retAttrs);
            T abstractEntity = convertEntityToAbstractEntity(ent, retAttrs);

            return abstractEntity;
        }
        catch (InvalidDataTypeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            // Only provider failures carry this error code; the other EntitySearchException paths
            // here leave it unset.
            EntitySearchException esex = new EntitySearchException(e.getMessage(), e);
            esex.setErrorCode("IAM-3051005");
            throw esex;
        }

    }

    /**
     * Pagination defaults to start 1 and end -1, a null filter becomes the id "*" criterion, and
     * IN lists over 1000 values are split, all before the manager is called. Results keep the
     * manager's order.
     */
    public static <T extends AbstractEntity> List <T> getEntities(String entityType,
            SearchCriteria sc, Set<String> retAttrs, Map<String, Object> config)
            throws EntitySearchException, NoSuchEntityException, ValidationFailedException {

        List<T> abstractEntities = null;
        
        try {
            // getPaginationParams returns a new map, so the caller's config is not changed.
            config = getPaginationParams(config, false);
            sc = getSearchCriteriaIfNeeded(sc);
            sc = coerceInOperatorSearchCriteriaIfNeeded(sc);
            retAttrs = getRetAttrsIfNeeded(entityType, retAttrs, false);
            // "start" and "end" must be Long values: an Integer fails the cast with
            // ClassCastException, and a key present with a null value survives getPaginationParams
            // and fails on longValue() with NullPointerException. "order" must be a
            // Searchable.SortOrder.
            List<Entity> ents = getEntityManager().findEntities(entityType, sc, retAttrs, ((Long)config.get("start")).longValue(),
                    ((Long)config.get("end")).longValue(), (String)config.get("sortAttrName"),
                    (Searchable.SortOrder)config.get("order"));
            abstractEntities = convertEntitiesToAbstractEntities(ents, retAttrs);
            
            return abstractEntities;
        }
        catch (InvalidDataTypeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            // Unlike the other clauses, this one wraps the cause without copying its message.
            throw new ValidationFailedException(e);
        }
        catch (UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnsearchableAttributeException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }

    }

    /**
     * Shares the filter normalization of getEntities but takes no pagination; the count comes
     * straight from the manager.
     */
    public static long countEntities(String entityType, SearchCriteria sc)
            throws UnsupportedOperationException, EntitySearchException, NoSuchEntityException, ValidationFailedException {

        long count = 0;
        
        try {
            sc = getSearchCriteriaIfNeeded(sc);
            sc = coerceInOperatorSearchCriteriaIfNeeded(sc);
            count = getEntityManager().countEntities(entityType, sc);
        }
        catch (UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnsearchableAttributeException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        
        return count;
    }

    /**
     * Both participants are read and checked for a lock before the relation is added; a locked
     * participant throws EntityLockedException, which no clause catches, so that refusal is not
     * audited. attrs is required: the create and update dates are written into it in place.
     */
    public static void addEntityRelation(String relationType, String entityType1, String entityId1, String entityType2, String entityId2, HashMap<String, Object> attrs)
            throws ValidationFailedException, EntityModifyException, NoSuchEntityException, EntityLockedException {

        Throwable t = null;
        String METHOD_NAME = "addEntityRelation";
        
        try {
            HashMap<String, Entity> relationEntities = new HashMap<String, Entity>();
            Entity entity1 = getEntityManager().findEntity(entityType1, entityId1);
            checkIsEntityLocked(entity1);
            Entity entity2 = getEntityManager().findEntity(entityType2, entityId2);
            checkIsEntityLocked(entity2);
            // The participants map is keyed by the relation definition's two attribute names, so
            // each entity lands under its own side of the relation.
            String attrName1 = getEntityManager().getRelationDefinition(relationType).getAttributeName1();
            String attrName2 = getEntityManager().getRelationDefinition(relationType).getAttributeName2();
            relationEntities.put(attrName1, entity1);
            relationEntities.put(attrName2, entity2);
            // Relation attributes get create and update dates only; unlike entities, no user ids
            // are stamped.
            setCreateDate(attrs);
            setUpdateDate(attrs);
            getEntityManager().addRelation(relationType, relationEntities, attrs);
            // The success audit passes no old values, so every non-null attribute in attrs, the
            // two dates included, is listed as modified.
            auditRelationSuccess(METHOD_NAME, relationType, entityId1, null, entityType1, AuditEventActions.ADD.toString(), entityId2, null, entityType2, null, attrs);
        }
        catch (InvalidDataTypeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (MissingRequiredAttributeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (NoSuchRelationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidRelationParticipantException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                auditRelationFailure(METHOD_NAME, relationType, entityId1, null, entityType1, AuditEventActions.ADD.toString(), entityId2, null, entityType2, null, attrs, t.toString());
            }
        }
    }

    /**
     * The three lists are parallel: entry i of each describes one relation, and attrList must be
     * at least as long as entity1Ids. The result is the manager's BulkRelationResult with locked
     * pairs appended as failures; every result is then audited one by one, and an audit error only
     * logs a warning. If an exception escapes, the finally block looks each pair up again and
     * audits it by whether the relation now exists.
     */
    public static BulkRelationResult addEntityRelations(String relationType, List<String> entity1Ids, List<String> entity2Ids, List<HashMap<String, Object>> attrList)
            throws ValidationFailedException, EntityModifyException {

        BulkRelationResult bulkRes = null;
        Throwable t = null;
        String entityType1 = null;
        String entityType2 = null;
        String METHOD_NAME = "addEntityRelations";
        
        try {
            // Participant types come from the relation definition rather than from the caller, so
            // every id in entity1Ids is treated as the definition's first entity type.
            entityType1 = getEntityManager().getRelationDefinition(relationType).getEntityType1();
            entityType2 = getEntityManager().getRelationDefinition(relationType).getEntityType2();
            List<String> lockedEntity1Ids = new ArrayList<String>();
            List<String> unlockedEntity1Ids = new ArrayList<String>();
            List<String> lockedEntity2Ids = new ArrayList<String>();
            List<String> unlockedEntity2Ids = new ArrayList<String>();
            List<HashMap<String, Object>> lockedAttrList = new ArrayList<HashMap<String, Object>>();
            List<HashMap<String, Object>> unlockedAttrList = new ArrayList<HashMap<String, Object>>();
            // Splits the input into locked and unlocked pairs, appending to all output lists in
            // input order so entries with the same index still describe one relation.
            checkForLockedRelationEntities(entityType1, entity1Ids, entityType2, entity2Ids, attrList,
                                           lockedEntity1Ids, unlockedEntity1Ids,
                                           lockedEntity2Ids, unlockedEntity2Ids,
                                           lockedAttrList, unlockedAttrList);
            // Only unlocked attribute maps are stamped, since only they are sent to the manager;
            // the caller's maps are changed in place.
            setCreateDate(unlockedAttrList);
            setUpdateDate(unlockedAttrList);
            bulkRes = getEntityManager().addRelations(relationType, unlockedEntity1Ids, unlockedEntity2Ids, unlockedAttrList);
            // index walks lockedEntity2Ids and lockedAttrList in step with lockedEntity1Ids.
            // Example: ids1 [a, b, c] and ids2 [x, y, z] with b locked send (a, x) and (c, z) to
            // the manager and add (b, y) here as a failure.
            int index = 0;
            for (String lockedEntity1Id : lockedEntity1Ids) {
                String lockedEntity2Id = lockedEntity2Ids.get(index);
                HashMap<String, Object> lockedAttrs = lockedAttrList.get(index);
                bulkRes.addFailed(lockedEntity1Id, lockedEntity2Id, lockedAttrs,
                                  new EntityLockedException("Cannot add relation because at least one participant is locked: "+entityType1+":"+lockedEntity1Id+" or "+entityType2+":"+lockedEntity2Id));
                index++;
            }
            
            // Read after the locked pairs were added as failures, so they are audited along with
            // the manager's own results, carrying their EntityLockedException text.
            List<RelationResult> success = bulkRes.getSuccessful();
            List<RelationResult> failed = bulkRes.getFailed();
            for (RelationResult rr : success) {
                try {
                    auditRelationSuccess(METHOD_NAME, relationType, rr.getEntity1ID(), null, entityType1, AuditEventActions.BULK_ADD.toString(), rr.getEntity2ID(), null, entityType2, null, rr.getAttrs());
                }
                catch (Exception e) {
                    EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {AuditEventActions.BULK_ADD.toString(), entityType1+"->"+entityType2, rr.getEntity1ID()+"->"+rr.getEntity2ID(), ExceptionUtils.getStackTraceAsString(e)});
                }
            }
            for (RelationResult rr : failed) {
                try {
                    // A failed result with no reason is audited with a null failure text.
                    auditRelationFailure(METHOD_NAME, relationType, rr.getEntity1ID(), null, entityType1, AuditEventActions.BULK_ADD.toString(), rr.getEntity2ID(), null, entityType2, null, rr.getAttrs(), rr.getReason() == null ? null : rr.getReason().toString());
                }
                catch (Exception e) {
                    EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {AuditEventActions.BULK_ADD.toString(), entityType1+"->"+entityType2, rr.getEntity1ID()+"->"+rr.getEntity2ID(), ExceptionUtils.getStackTraceAsString(e)});
                }
            }
        }
        catch (NoSuchRelationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (NoSuchEntityException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (EntitySearchException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            // Recovery audit: the manager may have added some relations before failing, so each
            // input pair is looked up and audited by what actually happened; any error in this
            // block is only logged, and the original exception still propagates.
            if (t != null) {
                // On failure, look up each relation to find out which ones were actually added
                try {
                    AuditLogger logger = AuditUtil.getAuditLogger();
                    // The provider's init parameters name the id columns of the two participants;
                    // the loops below look for the attribute whose mapped field matches each
                    // column, ignoring case.
                    RelationshipProvider rp = getEntityManagerConfig().getRelationProvider(relationType);
                    Map<String, Object> initParams = rp.getInitParams();
                    String column1 = (String)initParams.get("entity1_id_column");
                    String column2 = (String)initParams.get("entity2_id_column");
                    String idAttr1 = null;
                    String idAttr2 = null;

                    Map<String, String> ent1Attrs = getEntityManagerConfig().getEntityMetadata(entityType1, false).getAttributeMap();
                    String attrName;
                    String fieldName;
                    for (Iterator attrIterator = ent1Attrs.keySet().iterator(); attrIterator.hasNext();) {
                        attrName = (String)attrIterator.next();
                        fieldName = ent1Attrs.get(attrName);
                        // idAttr1 takes the mapped field name itself, and stays null when no field
                        // matches column1.
                        if (fieldName.equalsIgnoreCase(column1)) {
                            idAttr1 = fieldName;
                            break;
                        }
                    }

                    Map<String, String> ent2Attrs = getEntityManagerConfig().getEntityMetadata(entityType2, false).getAttributeMap();
                    for (Iterator attrIterator = ent2Attrs.keySet().iterator(); attrIterator.hasNext();) {
                        attrName = (String)attrIterator.next();
                        fieldName = ent2Attrs.get(attrName);
                        if (fieldName.equalsIgnoreCase(column2)) {
                            idAttr2 = fieldName;
                            break;
                        }
                    }
                    
                    // Every input pair is checked here, including locked pairs the manager never
                    // received.
                    for (int i=0; i<entity1Ids.size(); i++) {
                        SearchCriteria sc1 = new SearchCriteria(idAttr1, entity1Ids.get(i), SearchCriteria.Operator.EQUAL);
                        SearchCriteria sc2 = new SearchCriteria(idAttr2, entity2Ids.get(i), SearchCriteria.Operator.EQUAL);
                        SearchCriteria filter = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                        // Start 1 and end -1 are the same bounds getPaginationParams uses by
                        // default; one match is enough to count the relation as added.
                        List<Relation> relations = getEntityManager().findRelations(relationType, filter, null, 1L, -1L, null, null, null);
                        if (relations != null && relations.size() > 0) {
                            // success
                            try {
                                // Calls the audit logger directly with the caller's attribute map,
                                // without the diff step that auditRelationSuccess applies.
                                logger.logSuccess(entity1Ids.get(i), null, entityType1, AuditEventActions.BULK_ADD.toString(), attrList.get(i), null, entity2Ids.get(i), null, entityType2);
                            }
                            catch (Exception e) {
                                EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {AuditEventActions.BULK_ADD.toString(), entityType1+"->"+entityType2, entity1Ids.get(i)+"->"+entity2Ids.get(i), ExceptionUtils.getStackTraceAsString(e)});
                            }
                        }
                        else {
                            // failure
                            try {
                                logger.logFailure(entity1Ids.get(i), null, entityType1, AuditEventActions.BULK_ADD.toString(), attrList.get(i), null, entity2Ids.get(i), null, entityType2, t.toString());
                            }
                            catch (Exception e) {
                                EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040039", new Object[] {AuditEventActions.BULK_ADD.toString(), entityType1+"->"+entityType2, entity1Ids.get(i)+"->"+entity2Ids.get(i), ExceptionUtils.getStackTraceAsString(e)});
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // Reached when the id columns, metadata or lookups fail; the per-pair audit
                    // stops at that point.
                    EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {AuditEventActions.BULK_ADD.toString(), ExceptionUtils.getStackTraceAsString(e)});
                }
            }
        }
                
        if (t != null) {
            // On failure, look up each relation to find out which ones were actually added
            try {
                AuditLogger logger = AuditUtil.getAuditLogger();
                RelationshipProvider rp = getEntityManagerConfig().getRelationProvider(relationType);
                Map<String, Object> initParams = rp.getInitParams();
                String column1 = (String)initParams.get("entity1_id_column");
                String column2 = (String)initParams.get("entity2_id_column");
                String idAttr1 = null;
                String idAttr2 = null;

                Map<String, String> ent1Attrs = getEntityManagerConfig().getEntityMetadata(entityType1, false).getAttributeMap();
                String attrName;
                String fieldName;
                for (Iterator attrIterator = ent1Attrs.keySet().iterator(); attrIterator.hasNext();) {
                    attrName = (String)attrIterator.next();
                    fieldName = ent1Attrs.get(attrName);
                    if (fieldName.equalsIgnoreCase(column1)) {
                        idAttr1 = fieldName;
                        break;
                    }
                }

                Map<String, String> ent2Attrs = getEntityManagerConfig().getEntityMetadata(entityType2, false).getAttributeMap();
                for (Iterator attrIterator = ent2Attrs.keySet().iterator(); attrIterator.hasNext();) {
                    attrName = (String)attrIterator.next();
                    fieldName = ent2Attrs.get(attrName);
                    if (fieldName.equalsIgnoreCase(column2)) {
                        idAttr2 = fieldName;
                        break;
                    }
                }
                
                for (int i=0; i<entity1Ids.size(); i++) {
                    SearchCriteria sc1 = new SearchCriteria(idAttr1, entity1Ids.get(i), SearchCriteria.Operator.EQUAL);
                    SearchCriteria sc2 = new SearchCriteria(idAttr2, entity2Ids.get(i), SearchCriteria.Operator.EQUAL);
                    SearchCriteria filter = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                    List<Relation> relations = getEntityManager().findRelations(relationType, filter, null, 1L, -1L, null, null, null);
                    if (relations != null && relations.size() > 0) {
                        // success
                        try {
                            logger.logSuccess(entity1Ids.get(i), null, entityType1, AuditEventActions.BULK_ADD.toString(), attrList.get(i), null, entity2Ids.get(i), null, entityType2);
                        }
                        catch (Exception e) {
                            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {AuditEventActions.BULK_ADD.toString(), entityType1+"->"+entityType2, entity1Ids.get(i)+"->"+entity2Ids.get(i), ExceptionUtils.getStackTraceAsString(e)});
                        }
                    }
                    else {
                        // failure
                        try {
                            logger.logFailure(entity1Ids.get(i), null, entityType1, AuditEventActions.BULK_ADD.toString(), attrList.get(i), null, entity2Ids.get(i), null, entityType2, t.toString());
                        }
                        catch (Exception e) {
                            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040039", new Object[] {AuditEventActions.BULK_ADD.toString(), entityType1+"->"+entityType2, entity1Ids.get(i)+"->"+entity2Ids.get(i), ExceptionUtils.getStackTraceAsString(e)});
                        }
                    }
                }
            }
            catch (Exception e) {
                EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {AuditEventActions.BULK_ADD.toString(), ExceptionUtils.getStackTraceAsString(e)});
            }
        }
        
        // Returned only when no exception escaped; locked pairs are part of its failure list.
        return bulkRes;
    }

    /**
     * Participant lookups are best effort: a failed lookup logs a warning and leaves that entity
     * null, and a null entity counts as unlocked, so the delete still goes to the manager.
     * timestamp is handed to the manager unchanged. A locked participant throws
     * EntityLockedException without an audit record.
     */
    public static void deleteEntityRelation(String relationType, String entityType1, String entityId1, String entityType2, String entityId2,
                                             Date timestamp) throws EntityModifyException, NoSuchEntityException, ValidationFailedException, EntityLockedException {

        String METHOD_NAME = "deleteEntityRelation";
        HashMap<String, Entity> relationEntities = new HashMap<String, Entity>();
        Throwable t = null;
        
        try {
            Entity entity1 = null;
            try {
                entity1 = getEntityManager().findEntity(entityType1, entityId1);
            }
            catch (Exception e) {
                EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "deleteEntityRelation", "IAM-0040037", new Object[] {entityType1, entityId1, "REMOVE", e.toString()});
            }
            Entity entity2 = null;
            try {
                entity2 = getEntityManager().findEntity(entityType2, entityId2);
            }
            catch (Exception e) {
                EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "deleteEntityRelation", "IAM-0040037", new Object[] {entityType2, entityId2, "REMOVE", e.toString()});
            }
            // A null entity passes because entityLocked needs a non-null entity with a true
            // "locked" value.
            checkIsEntityLocked(entity1);
            checkIsEntityLocked(entity2);
            String attrName1 = getEntityManager().getRelationDefinition(relationType).getAttributeName1();
            String attrName2 = getEntityManager().getRelationDefinition(relationType).getAttributeName2();
            relationEntities.put(attrName1, entity1);
            relationEntities.put(attrName2, entity2);
            // No relation attributes are audited for a single delete; the record names only the
            // two participants.
            getEntityManager().deleteRelation(relationType, relationEntities, timestamp);
            auditRelationSuccess(METHOD_NAME, relationType, entityId1, null, entityType1, AuditEventActions.DELETE.toString(), entityId2, null, entityType2, null, null);
        }
        catch (NoSuchRelationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (InvalidRelationParticipantException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (StaleDataException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                auditRelationFailure(METHOD_NAME, relationType, entityId1, null, entityType1, AuditEventActions.DELETE.toString(), entityId2, null, entityType2, null, null, t.toString());
            }
        }
    }

    /**
     * Unlike addEntityRelations, participant types come from the relation metadata in the
     * configuration. Locked pairs are appended to the manager's result as failures and every
     * result is audited individually. On an exception the finally block checks each input pair: a
     * relation still present is audited as a failed removal, a missing one as a success, and a
     * pair whose lookup throws is also audited as a success.
     */
    public static BulkRelationResult deleteEntityRelations(String relationType, List<String> entity1Ids, List<String> entity2Ids, List<Date> timestamps)
    throws EntityModifyException {

        String METHOD_NAME = "deleteEntityRelations";
        BulkRelationResult br = null;
        Throwable t = null;
        String entityType1 = null;
        String entityType2 = null;
        
        EntityManagerConfig config = getEntityManagerConfig();
        
        try {
            entityType1 = config.getRelationMetadata(relationType).getEntityType1();
            entityType2 = config.getRelationMetadata(relationType).getEntityType2();
            List<String> lockedEntity1Ids = new ArrayList<String>();
            List<String> unlockedEntity1Ids = new ArrayList<String>();
            List<String> lockedEntity2Ids = new ArrayList<String>();
            List<String> unlockedEntity2Ids = new ArrayList<String>();
            // Null attribute lists are accepted because checkForLockedRelationEntities reads
            // attrList only when the matching output list is non-null.
            checkForLockedRelationEntities(entityType1, entity1Ids, entityType2, entity2Ids, null,
                                           lockedEntity1Ids, unlockedEntity1Ids,
                                           lockedEntity2Ids, unlockedEntity2Ids, null, null);
            br = getEntityManager().deleteRelations(relationType, unlockedEntity1Ids, unlockedEntity2Ids, timestamps);
            int index = 0;
            for (String lockedEntity1Id : lockedEntity1Ids) {
                String lockedEntity2Id = lockedEntity2Ids.get(index);
                br.addFailed(lockedEntity1Id, lockedEntity2Id, null,
                                  new EntityLockedException("Cannot delete relation because at least one participant is locked: "+entityType1+":"+lockedEntity1Id+" or "+entityType2+":"+lockedEntity2Id));
                index++;
            }
            
            List<RelationResult> failed = br.getFailed();
            List<RelationResult> success = br.getSuccessful();
            // Audit errors are not caught in these loops, but auditRelationSuccess and
            // auditRelationFailure catch and log their own.
            for (RelationResult rr : success) {
                auditRelationSuccess(METHOD_NAME, relationType, rr.getEntity1ID(), null, entityType1, AuditEventActions.BULK_REMOVE.toString(), rr.getEntity2ID(), null, entityType2, null, null);
            }
            for (RelationResult rr : failed) {
                auditRelationFailure(METHOD_NAME, relationType, rr.getEntity1ID(), null, entityType1, AuditEventActions.BULK_REMOVE.toString(), rr.getEntity2ID(), null, entityType2, null, null, rr.getReason() == null ? null : rr.getReason().toString());
            }
        }
        catch (NoSuchRelationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (NoSuchEntityException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (EntitySearchException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (ValidationFailedException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            // Any error while resolving the id attributes is logged as one warning naming all the
            // ids, and the original exception still propagates.
            if (t != null) {
                try {
                    RelationshipProvider rp = config.getRelationProvider(relationType);
                    Map<String, Object> initParams = rp.getInitParams();
                    String column1 = (String)initParams.get("entity1_id_column");
                    String column2 = (String)initParams.get("entity2_id_column");
                    String idAttr1 = null;
                    String idAttr2 = null;

                    // Here the id columns are matched against the relation's own attribute map,
                    // and the attribute name, not the mapped field, is kept for the search.
                    Map<String, String> relAttrs = getEntityManager().getRelationMetadata(relationType).getAttributeMap();
                    String attrName;
                    String fieldName;
                    for (Iterator attrIterator = relAttrs.keySet().iterator(); attrIterator.hasNext();) {
                        attrName = (String)attrIterator.next();
                        fieldName = relAttrs.get(attrName);
                        if (fieldName.equalsIgnoreCase(column1)) {
                            idAttr1 = attrName;
                        }
                        else if (fieldName.equalsIgnoreCase(column2)) {
                            idAttr2 = attrName;
                        }
                    }
                    
                    // If either id column has no matching relation attribute, no per-pair audit is
                    // written at all.
                    if (idAttr1 != null && idAttr2 != null) {
                        for (int i=0; i<entity1Ids.size(); i++) {
                            try {
                                SearchCriteria sc1 = new SearchCriteria(idAttr1, entity1Ids.get(i), SearchCriteria.Operator.EQUAL);
                                SearchCriteria sc2 = new SearchCriteria(idAttr2, entity2Ids.get(i), SearchCriteria.Operator.EQUAL);
                                SearchCriteria filter = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                                List<Relation> relations = getEntityManager().findRelations(relationType, filter, null, 1L, -1L, null, null, null);
                                // A relation that can still be found was not removed, so it is
                                // audited as a failure with the original exception's text.
                                if (relations != null && relations.size() != 0) {
                                    // relation did not delete successfully
                                    auditRelationFailure(METHOD_NAME, relationType, entity1Ids.get(i), null, entityType1, AuditEventActions.BULK_REMOVE.toString(), entity2Ids.get(i), null, entityType2, null, null, t.toString());
                                }
                                else {
                                    auditRelationSuccess(METHOD_NAME, relationType, entity1Ids.get(i), null, entityType1, AuditEventActions.BULK_REMOVE.toString(), entity2Ids.get(i), null, entityType2, null, null);
                                }
                            }
                            catch (Exception e) {
                                // use the successful deletion path to assume the relation was deleted correctly.
                                auditRelationSuccess(METHOD_NAME, relationType, entity1Ids.get(i), null, entityType1, AuditEventActions.BULK_REMOVE.toString(), entity2Ids.get(i), null, entityType2, null, null);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040036", new Object[] {entityType1, entity1Ids, entityType2, entity2Ids, AuditEventActions.BULK_REMOVE.toString(), e.toString()});
                }
            }
        }
        
        return br;

    }

    /**
     * Finds every relation matching the filter and reads both participants' lock flags. If any
     * participant is locked, deletion goes through the id-based overload, which splits off locked
     * pairs and reports them as failures; otherwise the manager deletes by filter in one call and
     * each result is audited. An exception here is wrapped in EntityModifyException without a
     * failure audit. Example: three matching relations cost six entity lookups before anything is
     * deleted.
     */
    public static BulkRelationResult deleteEntityRelations(String relationType, SearchCriteria filter)
    throws EntityModifyException {

        String METHOD_NAME = "deleteRelations";
        BulkRelationResult br = null;
        Throwable t = null;

        EntityManagerConfig config = getEntityManagerConfig();
        
        // Find the matching relations and check their participants for locks; if any participant
        // is locked, delete by entity ids, otherwise delete by the filter
        
        try {
            // Null becomes the id "*" criterion and IN lists over 1000 values are split, the same
            // normalization the search methods apply.
            filter = getSearchCriteriaIfNeeded(filter);
            filter = coerceInOperatorSearchCriteriaIfNeeded(filter);
            
            RelationDefinition relDef = getEntityManager().getRelationDefinition(relationType);
            String attrName1 = relDef.getAttributeName1();
            String attrName2 = relDef.getAttributeName2();
            List<Relation> relations = getEntityManager().findRelations(relationType, filter, null, 1L, -1L, null, null, null);
            List<String> entity1Ids = new ArrayList<String>(relations.size());
            List<String> entity2Ids = new ArrayList<String>(relations.size());
            List<Date> timestamps = new ArrayList<Date>(relations.size());
            boolean anyLockedEntities = false;
            Entity ent1;
            Entity ent2;
            Map<String, Entity> participants;
            String entity1Id;
            String entity2Id;
            Date relationTS;
            // Each relation's ids and its "__TIMESTAMP__" attribute are collected even for
            // unlocked pairs, since the id-based path needs the complete parallel lists.
            for (Relation r : relations) {
                participants = r.getParticipants();
                entity1Id = participants.get(attrName1).getID();
                entity2Id = participants.get(attrName2).getID();
                relationTS = (Date)r.getAttribute("__TIMESTAMP__");
                entity1Ids.add(entity1Id);
                entity2Ids.add(entity2Id);
                timestamps.add(relationTS);
                // A participant that cannot be found throws NoSuchEntityException, which is
                // wrapped below and stops the whole delete.
                ent1 = getEntityManager().findEntity(relDef.getEntityType1(), entity1Id);
                ent2 = getEntityManager().findEntity(relDef.getEntityType2(), entity2Id);
                try {
                    checkIsEntityLocked(ent1);
                    checkIsEntityLocked(ent2);
                }
                catch (EntityLockedException e) {
                    // The lock exception only sets the flag; the loop continues so every pair is
                    // collected.
                    anyLockedEntities = true;
                }
            }
            // The id-based overload takes over the auditing, including its own recovery audit on
            // failure.
            if (anyLockedEntities) {
                // go through the slow path by deleting by entity ID to detect the locks
                br = deleteEntityRelations(relationType, entity1Ids, entity2Ids, timestamps);
            }
            else {
                String entityType1 = config.getRelationMetadata(relationType).getEntityType1();
                String entityType2 = config.getRelationMetadata(relationType).getEntityType2();
                br = getEntityManager().deleteRelations(relationType, filter);
                List<RelationResult> failed = br.getFailed();
                List<RelationResult> success = br.getSuccessful();
                for (RelationResult rr : success) {
                    auditRelationSuccess(METHOD_NAME, relationType, rr.getEntity1ID(), null, entityType1, AuditEventActions.BULK_REMOVE.toString(), rr.getEntity2ID(), null, entityType2, null, null);
                }
                for (RelationResult rr : failed) {
                    auditRelationFailure(METHOD_NAME, relationType, rr.getEntity1ID(), null, entityType1, AuditEventActions.BULK_REMOVE.toString(), rr.getEntity2ID(), null, entityType2, null, null, rr.getReason() == null ? null : rr.getReason().toString());
                }
            }
        }
        catch (NoSuchRelationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (InvalidDataTypeException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (UnsearchableAttributeException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (NoSuchEntityException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }

        return br;
    }

    /**
     * Runs in two phases: a best-effort snapshot of the relation's current attribute values for
     * the audit, then the lock checks and the modify. Snapshot errors only log a warning; errors
     * in the second phase are mapped, audited as failures and rethrown, apart from a locked
     * participant, which throws EntityLockedException without an audit. attrs must be non-null,
     * since the update date is written into it.
     */
    public static void modifyEntityRelation(String relationType, String entityType1, String entityId1, String entityType2,
            String entityId2, HashMap<String, Object> attrs)
            throws EntityModifyException, ValidationFailedException, EntityLockedException {

        String METHOD_NAME = "modifyEntityRelation";
        // Starts as an empty map, not null, so the audit always builds replaced values; after a
        // failed snapshot those are taken from an empty map.
        Map<String, Object> oldAttrs = new HashMap<String, Object>();
        Throwable t = null;
        
        try {
            RelationshipProvider rp = getEntityManagerConfig().getRelationProvider(relationType);
            Map<String, Object> initParams = rp.getInitParams();
            String column1 = (String)initParams.get("entity1_id_column");
            String column2 = (String)initParams.get("entity2_id_column");
            String idAttr1 = null;
            String idAttr2 = null;

            // Same column-to-attribute matching as the id-based deleteEntityRelations: the
            // provider's id columns are matched, ignoring case, against the relation's mapped
            // fields to find the attribute names to search on.
            Map<String, String> relAttrs = getEntityManager().getRelationMetadata(relationType).getAttributeMap();
            String attrName;
            String fieldName;
            for (Iterator attrIterator = relAttrs.keySet().iterator(); attrIterator.hasNext();) {
                attrName = (String)attrIterator.next();
                fieldName = relAttrs.get(attrName);
                if (fieldName.equalsIgnoreCase(column1)) {
                    idAttr1 = attrName;
                }
                else if (fieldName.equalsIgnoreCase(column2)) {
                    idAttr2 = attrName;
                }
            }
            
            if (idAttr1 != null && idAttr2 != null) {
                SearchCriteria sc1 = new SearchCriteria(idAttr1, entityId1, SearchCriteria.Operator.EQUAL);
                SearchCriteria sc2 = new SearchCriteria(idAttr2, entityId2, SearchCriteria.Operator.EQUAL);
                SearchCriteria filter = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
                List<Relation> relations = getEntityManager().findRelations(relationType, filter, null, 1L, -1L, null, null, null);
                // Copies every attribute named by the relation definition from the first match;
                // the diff only looks at keys present in attrs, so the extra entries are ignored.
                if (relations != null && relations.size() > 0) {
                    for (String id : getEntityManagerConfig().getRelationDefinition(relationType).getAttributeNames()) {
                        oldAttrs.put(id, relations.get(0).getAttribute(id));
                    }
                }
            }
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040036", new Object[] {entityType1, entityId1, entityType2, entityId2, AuditEventActions.UPDATE.toString(), e.toString()});
        }
        
        try {
            HashMap<String, Entity> relationEntities = new HashMap<String, Entity>();
            Entity entity1 = getEntityManager().findEntity(entityType1, entityId1);
            checkIsEntityLocked(entity1);
            Entity entity2 = getEntityManager().findEntity(entityType2, entityId2);
            checkIsEntityLocked(entity2);
            String attrName1 = getEntityManager().getRelationDefinition(relationType).getAttributeName1();
            String attrName2 = getEntityManager().getRelationDefinition(relationType).getAttributeName2();
            relationEntities.put(attrName1, entity1);
            relationEntities.put(attrName2, entity2);
            // Only the update date is stamped here; the map carries no create date.
            setUpdateDate(attrs);
            getEntityManager().modifyRelation(relationType, relationEntities, attrs);
            auditRelationSuccess(METHOD_NAME, relationType, entityId1, null, entityType1, AuditEventActions.UPDATE.toString(), entityId2, null, entityType2, oldAttrs, attrs);
        }
        catch (NoSuchEntityException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (NoSuchRelationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (InvalidDataTypeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidRelationParticipantException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (StaleDataException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                auditRelationFailure(METHOD_NAME, relationType, entityId1, null, entityType1, AuditEventActions.UPDATE.toString(), entityId2, null, entityType2, oldAttrs, attrs, t.toString());
            }
        }
    }

    /**
     * Navigates from one entity through the relation attribute relationAttrName rather than
     * searching by relation type. The "order" value is cast to Navigatable.SortOrder, a different
     * type from the one getEntities casts to, and "start" and "end" must be Long values.
     */
    public static List<Relation> getEntityRelations(String entityType1, String entityId1, String relationAttrName,
            Set<String> attrNames, Map<String, Object> configParams) throws EntitySearchException, AccessDeniedException,
                    NoSuchEntityException, ValidationFailedException {

        List<Relation> relations = null;
        
        try {
            // A missing source entity surfaces as NoSuchEntityException from this lookup before
            // the relation search starts.
            Entity entity1 = getEntityManager().findEntity(entityType1, entityId1);
            configParams = getPaginationParams(configParams, true);
            relations = getEntityManager().findRelation(entity1, relationAttrName, attrNames, ((Long)configParams.get("start")).longValue(),
                    ((Long)configParams.get("end")).longValue(), (String)configParams.get("sortAttrName"),
                    (Navigatable.SortOrder)configParams.get("order"));
            
            return relations;
        }
        catch (InvalidDataTypeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (NoSuchRelationException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }

    }

    /**
     * A null filter becomes the id "*" criterion and long IN lists are split before the search.
     * The merged pagination map, defaults filled in, is passed both as individual arguments and
     * again whole as the last argument; "order" must be a RelationSearchable.SortOrder.
     */
    public static List<Relation> findRelations(String relationType, SearchCriteria filter, Set<String> attrs,
            Map<String, Object> configParams) throws ValidationFailedException, EntitySearchException {
        
        List<Relation> relations = null;
        
        try {
            filter = getSearchCriteriaIfNeeded(filter);
            filter = coerceInOperatorSearchCriteriaIfNeeded(filter);
            configParams = getPaginationParams(configParams, true);
            relations = getEntityManager().findRelations(relationType, filter, attrs, (Long)configParams.get("start"),
                    (Long)configParams.get("end"), (String)configParams.get("sortAttrName"),
                    (RelationSearchable.SortOrder)configParams.get("order"), configParams);
            
            return relations;
        }
        catch (InvalidDataTypeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (NoSuchRelationException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnsearchableAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
    }

    /**
     * Same filter normalization as findRelations, without pagination.
     */
    public static long countRelations(String relationType, SearchCriteria filter)
            throws ValidationFailedException, EntitySearchException {

        long count = 0;
        
        try {
            filter = getSearchCriteriaIfNeeded(filter);
            filter = coerceInOperatorSearchCriteriaIfNeeded(filter);
            count = getEntityManager().countRelations(relationType, filter);
        }
        catch (NoSuchRelationException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnsearchableAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }

        return count;
    }

    /**
     * Reads both entities first, so a missing one raises NoSuchEntityException, then asks the
     * manager for the single relation between them, keyed by the definition's attribute names.
     */
    public static Relation getEntityRelation(String relationType, String entityType1, String entityId1, String entityType2,
            String entityId2, Set<String> attrNames) throws EntitySearchException, NoSuchEntityException, ValidationFailedException {

        HashMap<String, Entity> relationEntities = new HashMap<String, Entity>();
        Relation relation = null;
        
        try {
            Entity entity1 = getEntityManager().findEntity(entityType1, entityId1);
            Entity entity2 = getEntityManager().findEntity(entityType2, entityId2);
            String attrName1 = getEntityManager().getRelationDefinition(relationType).getAttributeName1();
            String attrName2 = getEntityManager().getRelationDefinition(relationType).getAttributeName2();
            relationEntities.put(attrName1, entity1);
            relationEntities.put(attrName2, entity2);
            relation = getEntityManager().findRelation(relationType, relationEntities, attrNames);
            
            return relation;          
        }
        catch (InvalidDataFormatException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataTypeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (NoSuchRelationException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidRelationParticipantException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (UnsupportedOperationException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
    }

    /**
     * Read from the top-level definition of the parent type.
     */
    public static Set<String> getChildEntityNames(String parentEntityType) throws NoSuchEntityException {

        return getEntityDefinition(parentEntityType, false).getChildEntityNames();
    }

    /**
     * Each child-entity attribute contributes its declared type; a type used by two attributes
     * appears once, since the result is a set.
     */
    public static Set<String> getChildEntityTypes(String parentEntityType) throws NoSuchEntityException {

        Set<String> cets = new HashSet<String>();
        Map<String, AttributeDefinition> childEntityAttrDefs = getEntityDefinition(parentEntityType, false).getChildEntityAttributeDefinitions();
        for (Map.Entry<String, AttributeDefinition> e : childEntityAttrDefs.entrySet()) {
            AttributeDefinition def = e.getValue();
            cets.add(def.getType());
        }

        return cets;
    }

    /**
     * Unlike getEntity, retAttrs is passed through without expansion, so
     * "includeForeignAttributes" is not recognized here; null or empty still makes the conversion
     * copy every attribute of the entity's definition. A null result from the manager gives a null
     * return.
     */
    public static <T extends AbstractEntity> T getChildEntity(String parentEntityType, String parentEntityId,
            String childEntityType, String childEntityId, Set<String> retAttrs)
            throws NoSuchEntityException, EntitySearchException, ValidationFailedException {

        try {
            Entity ent = getEntityManager().findChildEntity(parentEntityType, parentEntityId,
                    childEntityType, childEntityId, retAttrs);
            T abstractEntity = convertEntityToAbstractEntity(ent, retAttrs);

            return abstractEntity;
        }
        catch (InvalidDataTypeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }

    }

    /**
     * Uses the same pagination and filter normalization as getEntities, but retAttrs is passed
     * through unexpanded. "start" and "end" must be Long and "order" a Searchable.SortOrder.
     */
    public static <T extends AbstractEntity> List <T> getChildEntities(String parentEntityType, String parentEntityId,
            String childEntityType, SearchCriteria sc, Set<String> retAttrs, Map<String, Object> configParams)
            throws EntitySearchException, NoSuchEntityException, ValidationFailedException {

        List<T> abstractEntities = null;
        
        try {
            configParams = getPaginationParams(configParams, false);
            sc = getSearchCriteriaIfNeeded(sc);
            sc = coerceInOperatorSearchCriteriaIfNeeded(sc);
            List<Entity> ents = getEntityManager().findChildEntities(parentEntityType, parentEntityId, childEntityType, sc,
                    retAttrs, (Long)configParams.get("start"), (Long)configParams.get("end"), (String)configParams.get("sortAttrName"), (Searchable.SortOrder)configParams.get("order"));
            abstractEntities = convertEntitiesToAbstractEntities(ents, retAttrs);
            
            return abstractEntities;
        }
        catch (InvalidDataTypeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnsearchableAttributeException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            throw new EntitySearchException(e.getMessage(), e);
        }

    }

    /**
     * The parent's lock check runs outside the try, so a locked parent is refused without an
     * audit. Unlike the modify path, reserved attributes are not rejected here; the stamps
     * overwrite any caller-set create and update values. The caller's attribute map is changed in
     * place.
     */
    public static <T extends AbstractEntity> void addChildEntity(String parentEntityType, String parentEntityId,
            String childEntityType, T childEntity) throws NoSuchEntityException, EntityModifyException, ValidationFailedException, EntityLockedException {

        String METHOD_NAME = "addChildEntity";
        
        checkIsEntityLocked(parentEntityType, parentEntityId, false);
        List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
        setCreateDate(childEntity.getAttributes());
        setCreateById(childEntity.getAttributes());
        setUpdateDate(childEntity.getAttributes());
        setUpdateById(childEntity.getAttributes());
        coerceStringReferenceAttributeValueToNumberIfNeeded(childEntityType,
                childEntity.getAttributes(), true);
        // The manager takes a list of modifications even for a single child.
        ChildEntityModification m = new ChildEntityModification(childEntity.getAttributes());
        changes.add(m);
        Throwable t = null;
        
        try {
            getEntityManager().createChildEntity(parentEntityType, parentEntityId, childEntityType, changes);
            // The audited name comes from the child's own "name" attribute and no snapshot is
            // used, so every non-null attribute is recorded as modified.
            auditChildEntitySuccess(METHOD_NAME, childEntity, childEntityType, AuditEventActions.CREATE.toString(), childEntity.getAttributes(), parentEntityType, parentEntityId);
        }
        catch (InvalidDataTypeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                auditChildEntityFailure(METHOD_NAME, childEntity, childEntityType, AuditEventActions.CREATE.toString(), childEntity.getAttributes(), parentEntityType, parentEntityId, t.toString());
            }
        }
    }

    /**
     * All children are stamped and coerced before the single manager call, so a non-numeric
     * reference value in any child stops the batch with NumberFormatException before anything is
     * sent. Success or failure applies to the whole batch: every child is audited with the same
     * outcome and failure text.
     */
    public static <T extends AbstractEntity> void addChildEntities(String parentEntityType, String parentEntityId,
            String childEntityType, List<T> childEntities)
                    throws NoSuchEntityException, ValidationFailedException, EntityModifyException, EntityLockedException {
        
        String METHOD_NAME = "addChildEntities";
        
        checkIsEntityLocked(parentEntityType, parentEntityId, false);
        List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
        Throwable t = null;
        
        for (T childEntity : childEntities) {
            setCreateDate(childEntity.getAttributes());
            setCreateById(childEntity.getAttributes());
            setUpdateDate(childEntity.getAttributes());
            setUpdateById(childEntity.getAttributes());
            coerceStringReferenceAttributeValueToNumberIfNeeded(childEntityType,
                    childEntity.getAttributes(), true);
            ChildEntityModification m = new ChildEntityModification(childEntity.getAttributes());
            changes.add(m);
        }
        
        try {
            getEntityManager().createChildEntity(parentEntityType, parentEntityId, childEntityType, changes);
            for (T childEntity : childEntities) {
                auditChildEntitySuccess(METHOD_NAME, childEntity, childEntityType, AuditEventActions.CREATE.toString(), childEntity.getAttributes(), parentEntityType, parentEntityId);
            }
        }
        catch (InvalidDataTypeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                for (T childEntity : childEntities) {
                    auditChildEntityFailure(METHOD_NAME, childEntity, childEntityType, AuditEventActions.CREATE.toString(), childEntity.getAttributes(), parentEntityType, parentEntityId, t.toString());
                }
            }
        }
    }

    /**
     * Order matters: reserved attributes are rejected first, then parent and child lock checks
     * run, then the change is built, and only after that is the snapshot read, still before the
     * manager call so it shows the pre-change values. Failures in these steps propagate without an
     * audit. The snapshot lookup uses the child's own entity type, not childEntityType.
     */
    public static <T extends AbstractEntity> void modifyChildEntity(String parentEntityType, String parentEntityId,
            String childEntityType, T childEntity) throws NoSuchEntityException, ValidationFailedException, EntityModifyException, EntityLockedException {

        String METHOD_NAME = "modifyChildEntity";
        
        checkBaseSystemControlledAttrs(childEntity.getAttributes());
        checkIsEntityLocked(parentEntityType, parentEntityId, false);
        // The child lock check reads child metadata, since isChildEntity is true.
        checkIsEntityLocked(childEntityType, childEntity.getEntityId(), true);
        List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
        removeForeignAttributes(childEntity, true);
        setUpdateDate(childEntity.getAttributes());
        setUpdateById(childEntity.getAttributes());
        coerceStringReferenceAttributeValueToNumberIfNeeded(childEntityType,
                childEntity.getAttributes(), true);
        ChildEntityModification m = new ChildEntityModification(childEntity.getEntityId(), childEntity.getAttributes(), null);
        changes.add(m);
        Map<String, Object> oldAttrs = null;
        Throwable t = null;
        
        // Get old child entity attributes
        if (childEntity.getAttribute("oldAttrs") == null) {
            // Without a caller-supplied snapshot the current child is read with all attributes; a
            // null result or a failed read leaves oldAttrs null and only logs a warning.
            AbstractEntity oldEntity = null;
            try {
                oldEntity = getChildEntity(parentEntityType, parentEntityId, childEntity.getEntityType(), childEntity.getEntityId(), null);
                if (oldEntity != null) {
                    oldAttrs = oldEntity.getAttributes();
                }
            }
            catch (Exception e) {
                EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040035", new Object[] {childEntity.getEntityId(), e.toString()});
            }
        }
        else {
            // The caller's snapshot is removed from the child's attribute map and used as is.
            oldAttrs = (Map<String, Object>)childEntity.getAttributes().remove("oldAttrs");
        }
                
        try {
            getEntityManager().modifyChildEntity(parentEntityType, parentEntityId, childEntityType, changes);
            String entityName = null;
            // The name comes from the snapshot because the change map may lack "name"; without a
            // snapshot the audit carries no name.
            if (oldAttrs != null && !oldAttrs.isEmpty()) {
                entityName = (String)oldAttrs.get("name");
            }
            auditChildEntitySuccess(METHOD_NAME, childEntity.getEntityId(), entityName, childEntityType, AuditEventActions.MODIFY.toString(), oldAttrs, childEntity.getAttributes(), parentEntityType, parentEntityId);
        }
        catch (InvalidDataTypeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                String entityName = null;
                if (oldAttrs != null && !oldAttrs.isEmpty()) {
                    entityName = (String)oldAttrs.get("name");
                }
                auditChildEntityFailure(METHOD_NAME, childEntity.getEntityId(), entityName, childEntityType, AuditEventActions.MODIFY.toString(), oldAttrs, childEntity.getAttributes(), parentEntityType, parentEntityId, t.toString());
            }
        }
    }

    /**
     * Every child is checked and prepared before the single manager call, so a reserved attribute
     * or a locked child anywhere in the list aborts the batch with nothing modified and nothing
     * audited. Snapshots are kept by position and reused for the per-child audit, which records
     * the whole batch with one outcome.
     */
    public static <T extends AbstractEntity> void modifyChildEntities(String parentEntityType, String parentEntityId,
            String childEntityType, List<T> childEntities) throws NoSuchEntityException, ValidationFailedException, EntityModifyException, EntityLockedException {

        String METHOD_NAME = "modifyChildEntities";
        
        checkIsEntityLocked(parentEntityType, parentEntityId, false);
        List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
        // Slot i holds the snapshot for the i-th child in iteration order; both audit loops walk
        // the same list in the same order, so the slots line up. A slot stays null when its lookup
        // failed.
        Map<String, Object>[] oldAttrsList = new HashMap[childEntities.size()];
        Throwable t = null;
        
        int index = 0;
        for (T childEntity : childEntities) {
            checkBaseSystemControlledAttrs(childEntity.getAttributes());
            // Uses each child's own entity type for the lock check rather than childEntityType.
            checkIsEntityLocked(childEntity.getEntityType(), childEntity.getEntityId(), true);
            removeForeignAttributes(childEntity, true);
            setUpdateDate(childEntity.getAttributes());
            setUpdateById(childEntity.getAttributes());
            coerceStringReferenceAttributeValueToNumberIfNeeded(childEntityType,
                    childEntity.getAttributes(), true);
            ChildEntityModification m = new ChildEntityModification(childEntity.getEntityId(), childEntity.getAttributes(), null);
            changes.add(m);
            
            // Get old child entity attributes
            if (childEntity.getAttribute("oldAttrs") == null) {
                try {
                    AbstractEntity oldEntity = getChildEntity(parentEntityType, parentEntityId, childEntity.getEntityType(), childEntity.getEntityId(), null);
                    oldAttrsList[index] = oldEntity.getAttributes();
                }
                catch (Exception e) {
                    EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040035", new Object[] {childEntity.getEntityId(), e.toString()});
                }
            }
            else {
                oldAttrsList[index] = (Map<String, Object>)childEntity.getAttributes().remove("oldAttrs");
            }
            index++;
        }
        
        try {
            getEntityManager().modifyChildEntity(parentEntityType, parentEntityId, childEntityType, changes);
            index = 0;
            for (T childEntity : childEntities) {
                auditChildEntitySuccess(METHOD_NAME, childEntity.getEntityId(), (String)childEntity.getAttribute("name"), childEntityType, AuditEventActions.BULK_MODIFY.toString(), oldAttrsList[index], childEntity.getAttributes(), parentEntityType, parentEntityId);
                index++;
            }
        }
        catch (InvalidDataTypeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (InvalidDataFormatException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (UnknownAttributeException e) {
            t = e;
            throw new ValidationFailedException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                index = 0;
                for (T childEntity : childEntities) {
                    auditChildEntityFailure(METHOD_NAME, childEntity.getEntityId(), (String)childEntity.getAttribute("name"), childEntityType, AuditEventActions.BULK_MODIFY.toString(), oldAttrsList[index], childEntity.getAttributes(), parentEntityType, parentEntityId, t.toString());
                    index++;
                }
            }
        }
    }

    /**
     * Parent and child lock checks run first and refuse without an audit. The modification carries
     * only the child id and the current time.
     */
    public static void deleteChildEntity(String parentEntityType, String parentEntityId, String childEntityType,
            String childEntityId) throws NoSuchEntityException, EntityModifyException, EntityLockedException {

        String METHOD_NAME = "deleteChildEntity";
        Throwable t = null;
        
        checkIsEntityLocked(parentEntityType, parentEntityId, false);
        checkIsEntityLocked(childEntityType, childEntityId, true);
        List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
        ChildEntityModification m = new ChildEntityModification(childEntityId, getCurrentDate());
        changes.add(m);
        try {
            getEntityManager().deleteChildEntity(parentEntityType, parentEntityId, childEntityType, changes);
            auditChildEntitySuccess(METHOD_NAME, childEntityId, null, childEntityType, AuditEventActions.DELETE.toString(), null, null, parentEntityType, parentEntityId);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                auditChildEntityFailure(METHOD_NAME, childEntityId, null, childEntityType, AuditEventActions.DELETE.toString(), null, null, parentEntityType, parentEntityId, t.toString());
            }
        }
    }

    /**
     * Every child's lock is checked before the delete, so one locked child refuses the whole batch
     * with nothing deleted. On a provider failure each child is read back: null is audited as
     * deleted, a child still found as a failed delete, and a lookup that throws also as deleted.
     */
    public static void deleteChildEntities(String parentEntityType, String parentEntityId, String childEntityType,
            List<String> childEntityIds) throws NoSuchEntityException, EntityModifyException, EntityLockedException {

        String METHOD_NAME = "deleteChildEntities";
        Throwable t = null;
        
        checkIsEntityLocked(parentEntityType, parentEntityId, false);
        List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
        for (String childEntityId : childEntityIds) {
            checkIsEntityLocked(childEntityType, childEntityId, true);
            changes.add(new ChildEntityModification(childEntityId, getCurrentDate()));
        }
        try {
            getEntityManager().deleteChildEntity(parentEntityType, parentEntityId, childEntityType, changes);
            for (String childEntityId : childEntityIds) {
                auditChildEntitySuccess(METHOD_NAME, childEntityId, null, childEntityType, AuditEventActions.BULK_DELETE.toString(), null, null, parentEntityType, parentEntityId);
            }
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                // On failure, look up each child entity to find out which ones were actually deleted

                for (String childEntityId : childEntityIds) {
                    // Only "id" is requested, which is enough to tell whether the child still
                    // exists.
                    Set<String> retAttrs = new HashSet<String>();
                    retAttrs.add("id");
                    AbstractEntity childEntity = null;
                    try {
                        childEntity = getChildEntity(parentEntityType, parentEntityId, childEntityType, childEntityId, retAttrs);
                        if (childEntity == null) {
                            auditChildEntitySuccess(METHOD_NAME, childEntityId, null, childEntityType, AuditEventActions.BULK_DELETE.toString(), null, null, parentEntityType, parentEntityId);
                        }
                        else {
                            auditChildEntityFailure(METHOD_NAME, childEntityId, null, childEntityType, AuditEventActions.BULK_DELETE.toString(), null, null, parentEntityType, parentEntityId, t.toString());
                        }
                    }
                    catch (Exception e) {
                        auditChildEntitySuccess(METHOD_NAME, childEntityId, null, childEntityType, AuditEventActions.BULK_DELETE.toString(), null, null, parentEntityType, parentEntityId);
                    }
                }
            }
        }
    }

    /**
     * Unlike createEntity, this path neither rejects reserved attributes nor checks for duplicate
     * names. Attribute maps are stamped in place and sent to the manager as an array in the set's
     * iteration order. Successful ids and their attribute maps are matched by position for the
     * audit. If an exception escapes, each entity is searched for by exact name and audited as
     * created when any match is found.
     */
    public static <T extends AbstractEntity> BulkResult createBulkEntities(String entityType, Set<T> entities)
            throws NoSuchEntityException, EntityCreateException {

        String METHOD_NAME = "createBulkEntities";
        BulkResult res = null;
        Throwable t = null;
        
        try {
            HashMap<String, Object>[] entityParamsList = new HashMap[entities.size()];
            int index = 0;
            for (T entity : entities) {
                HashMap<String, Object> params = entity.getAttributes();
                setCreateDate(params);
                setCreateById(params);
                setUpdateDate(params);
                setUpdateById(params);
                // Coercion uses each entity's own type and child flag rather than entityType.
                coerceStringReferenceAttributeValueToNumberIfNeeded(entity.getEntityType(),
                        entity.getAttributes(), entity.isChildEntity());
                entityParamsList[index++] = params;
            }
            res = getEntityManager().createBulkEntity(entityType, entityParamsList);
            String[] successIds = res.getSuccessful();
            List<Map<String, Object>> successAttrs = res.getSuccessfulEntityAttrs();
            FailedResult[] failed = res.getFailed();
            for (int i=0; i<successIds.length; i++) {
                // A shorter attribute list than id list is tolerated: for example three ids with
                // two attribute maps audit the third id with an empty map and no name.
                Map<String, Object> successAttr = i < successAttrs.size() ? successAttrs.get(i) : new HashMap<String, Object>();
                // Turns reference numbers in the manager's returned attributes back into strings
                // so the audit shows the same form callers use.
                coerceNumberReferenceAttributeValuesToStringIfNeeded(entityType, successAttr, false);
                auditEntitySuccess(METHOD_NAME, successIds[i], (String)successAttr.get("name"), entityType, AuditEventActions.BULK_CREATE.toString(), null, successAttr);
            }
            for (FailedResult fr : failed) {
                // The failure name is read from the parameters the manager returns with each
                // failure, not from the input entities.
                auditEntityFailure(METHOD_NAME, fr.getId(), (String)fr.getParams().get("name"), entityType, AuditEventActions.BULK_CREATE.toString(), null, fr.getParams(), fr.getReason() == null ? null : fr.getReason().toString());
            }
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityCreateException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityCreateException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                // On failure, look up each entity by name to find out which ones were actually created

                for (AbstractEntity entity : entities) {
                    
                    try {
                        // Only id and name are returned, enough to decide existence and to name
                        // the audited entity.
                        SearchCriteria sc = new SearchCriteria("name", entity.getAttribute("name"), SearchCriteria.Operator.EQUAL);
                        Set<String> retAttrs = new HashSet<String>();
                        retAttrs.add("id");
                        retAttrs.add("name");
                        List<AbstractEntity> matchedEntities = getEntities(entityType, sc, retAttrs, null);
                        
                        // No match means this entity was not created, so it is audited as failed
                        // with the original exception's text.
                        if (matchedEntities.size() == 0) {
                            // failure - the entity wasn't created
                            try {
                                auditEntityFailure(METHOD_NAME, entity, entity.getEntityType(), AuditEventActions.BULK_CREATE.toString(), entity.getAttributes(), t.toString());
                            }
                            catch (Exception e) {
                                EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {AuditEventActions.BULK_CREATE.toString(), entityType, entity.getEntityId(), ExceptionUtils.getStackTraceAsString(e)});
                            }
                        }
                        else {
                            // success - the entity existed
                            try {
                                // The first match is audited, so the record carries the id and
                                // name as stored.
                                auditEntitySuccess(METHOD_NAME, matchedEntities.get(0), matchedEntities.get(0).getEntityType(), AuditEventActions.BULK_CREATE.toString(), matchedEntities.get(0).getAttributes());
                            }
                            catch (Exception e) {
                                EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {AuditEventActions.BULK_CREATE.toString(), entityType, matchedEntities.get(0).getEntityId(), ExceptionUtils.getStackTraceAsString(e)});
                            }
                        }
                    }
                    catch (Exception e) {
                        // A failed lookup for one entity is logged and the loop moves on to the
                        // next.
                        EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040039", new Object[] {AuditEventActions.BULK_CREATE.toString(), ExceptionUtils.getStackTraceAsString(e)});
                    }
                }
            }
        }

        return res;
    }

    /**
     * The preparation loop runs before the try and changes each caller's attribute map in place:
     * foreign attributes removed, update stamps added, reference ids coerced, and a snapshot read
     * or pulled from "oldAttrs". Locked entities are not sent but appended to the result as
     * failures. Each entity is then audited by whether its id is in the success list; if an
     * exception escapes, every entity is audited as failed, without any lookup.
     */
    public static <T extends AbstractEntity> BulkResult modifyBulkEntities(String entityType, Set<T> entities)
            throws EntityLockedException, EntityModifyException, NoSuchEntityException, ValidationFailedException {

        String METHOD_NAME = "modifyBulkEntities";
        BulkResult res = null;
        List<String> entityIds = new ArrayList<String>();
        // Keyed by entity id, so two entities with the same id leave only the later one's
        // parameters.
        Map<String, Map<String, Object>> entityParamsList = new HashMap<String, Map<String,Object>>();
        Map<String, Map<String, Object>> oldAttrsList = new HashMap<String, Map<String,Object>>();
        Throwable t = null;
        
        int index = 0;
        for (T entity : entities) {
            HashMap<String, Object> params = entity.getAttributes();
            removeForeignAttributes(entity, false);
            setUpdateDate(params);
            setUpdateById(params);
            coerceStringReferenceAttributeValueToNumberIfNeeded(entity.getEntityType(),
                    entity.getAttributes(), entity.isChildEntity());
            entityParamsList.put(entity.getEntityId(), params);
            entityIds.add(entity.getEntityId());
            if (entity.getAttribute("oldAttrs") == null) {
                try {
                    // Without a caller snapshot the current entity is read with all attributes
                    // before any change; a failed read only logs a warning and leaves no snapshot
                    // for that id.
                    AbstractEntity oldEntity = getEntity(entity.getEntityType(), entity.getEntityId(), null);
                    oldAttrsList.put(entity.getEntityId(), oldEntity.getAttributes());
                }
                catch (Exception e) {
                    EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "modifyBulkEntities", "IAM-0040035", new Object[] {entity.getEntityId(), e.toString()});
                }
            }
            else {
                oldAttrsList.put(entity.getEntityId(), (Map)entity.getAttribute("oldAttrs"));
                entity.getAttributes().remove("oldAttrs");
            }
        }
        
        try {
            List<String> lockedEntityIds = new ArrayList<String>();
            List<String> unlockedEntityIds = new ArrayList<String>();
            // One search over all ids splits them into locked and unlocked lists, keeping input
            // order.
            checkForLockedEntities(entityType, entityIds, lockedEntityIds, unlockedEntityIds);
            String[] unlockedEIds = new String[unlockedEntityIds.size()];
            HashMap<String, Object>[] unlockedEntityParamsList = new HashMap[unlockedEIds.length];
            index = 0;
            for (String unlockedEntityId : unlockedEntityIds) {
                unlockedEIds[index] = unlockedEntityId;
                unlockedEntityParamsList[index] = (HashMap<String, Object>)entityParamsList.get(unlockedEntityId);
                index++;
            }
            // Only unlocked ids go to the manager, with parameter maps in the same order as the
            // ids.
            res = getEntityManager().modifyBulkEntity(entityType, unlockedEIds, unlockedEntityParamsList);
            for (String lockedEntityId : lockedEntityIds) {
                res.addFailed(lockedEntityId, (HashMap<String, Object>)entityParamsList.get(lockedEntityId),
                        new EntityLockedException("Cannot modify entity because it is locked: "+entityType+":"+lockedEntityId));
            }
            
            ArrayList<String> successList = new ArrayList<String>(Arrays.asList(res.getSuccessful()));
            FailedResult[] failed = res.getFailed();
            // Entities missing from the success list are kept by id so each reported failure can
            // be audited with the caller's attributes and snapshot.
            Map<String, AbstractEntity> failedEntities = new HashMap<String, AbstractEntity>();
            for (T entity : entities) {
                if (successList.contains(entity.getEntityId())) {
                    auditEntitySuccess(METHOD_NAME, entity.getEntityId(), (String)entity.getAttribute("name"), entity.getEntityType(), AuditEventActions.BULK_MODIFY.toString(), oldAttrsList.get(entity.getEntityId()), entity.getAttributes());
                }
                else {
                    failedEntities.put(entity.getEntityId(), entity);
                }
            }
            for (FailedResult fr : failed) {
                AbstractEntity entity = failedEntities.get(fr.getId());
                auditEntityFailure(METHOD_NAME, entity.getEntityId(), (String)entity.getAttribute("name"), entity.getEntityType(), AuditEventActions.BULK_MODIFY.toString(), oldAttrsList.get(fr.getId()), entity.getAttributes(), fr.getReason() == null ? null : fr.getReason().toString());
                index++;
            }
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (EntitySearchException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (ValidationFailedException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityModifyException(e.getMessage(), e);
        }
        finally {
            // Unlike the bulk create and delete paths, no lookup is made here; the whole batch is
            // audited as failed with the exception's text.
            if (t != null) {
                // On failure, audit every entity as failed
                for (T entity : entities) {
                    auditEntityFailure(METHOD_NAME, entity.getEntityId(), (String)entity.getAttribute("name"), entity.getEntityType(), AuditEventActions.BULK_MODIFY.toString(), oldAttrsList.get(entity.getEntityId()), entity.getAttributes(), t.toString());
                }
            }
        }

        return res;
    }

    /**
     * Locked ids are kept from the manager and appended to the result as failures; every success
     * and failure is then audited by id. On an exception each id is read back with id and name: a
     * found entity is audited as not deleted under its name, while a null result or a lookup that
     * throws is audited as deleted.
     */
    public static BulkResult deleteBulkEntities(String entityType, Set<String> entityIds)
            throws EntityLockedException, NoSuchEntityException, EntityDeleteException {

        String METHOD_NAME = "deleteBulkEntities";
        Throwable t = null;
        BulkResult res = null;
        List<String> entIds = new ArrayList<String>();
        
        String[] eIds = new String[entityIds.size()];
        int index = 0;
        for (String entityId : entityIds) {
            eIds[index++] = entityId;
            entIds.add(entityId);
        }
        
        try {
            List<String> lockedEntityIds = new ArrayList<String>();
            List<String> unlockedEntityIds = new ArrayList<String>();
            // The set is copied into a list because the lock check works on lists and splits them
            // in list order.
            checkForLockedEntities(entityType, entIds, lockedEntityIds, unlockedEntityIds);
            String[] unlockedEIds = new String[unlockedEntityIds.size()];
            index = 0;
            for (String unlockedEntityId : unlockedEntityIds) {
                unlockedEIds[index] = unlockedEntityId;
                index++;
            }
            // Only unlocked ids are deleted; locked ones are added to the result below, so callers
            // see one combined outcome.
            res = getEntityManager().deleteBulkEntity(entityType, unlockedEIds, true, null);
            for (String lockedEntityId : lockedEntityIds) {
                res.addFailed(lockedEntityId, null, new EntityLockedException("Cannot delete entity because it is locked: "+entityType+":"+lockedEntityId));
            }
            
            FailedResult[] failed = res.getFailed();
            String[] success = res.getSuccessful();
            for (String entityId : success) {
                auditEntitySuccess(METHOD_NAME, entityId, null, entityType, AuditEventActions.BULK_DELETE.toString(), null, null);
            }
            for (FailedResult fr : failed) {
                auditEntityFailure(METHOD_NAME, fr.getId(), null, entityType, AuditEventActions.BULK_DELETE.toString(), null, null, fr.getReason() == null ? null : fr.getReason().toString());
            }
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityDeleteException(e.getMessage(), e);
        }
        catch (EntitySearchException e) {
            t = e;
            throw new EntityDeleteException(e.getMessage(), e);
        }
        catch (ValidationFailedException e) {
            t = e;
            throw new EntityDeleteException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityDeleteException(e.getMessage(), e);
        }
        finally {
            if (t != null) {
                // On failure, look up each entity to find out which ones were actually deleted
                
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add("id");
                retAttrs.add("name");
                AbstractEntity entity;
                for (String entityId : entityIds) {
                    try {
                        entity = getEntity(entityType, entityId, retAttrs);
                        if (entity != null) {
                            // failure - the entity hasnt been deleted
                            auditEntityFailure(METHOD_NAME, entityId, (String)entity.getAttribute("name"), entityType, AuditEventActions.BULK_DELETE.toString(), null, null, t.toString());
                        }
                        if (entity == null) {
                            // success - the entity has been deleted
                            auditEntitySuccess(METHOD_NAME, entityId, null, entityType, AuditEventActions.BULK_DELETE.toString(), null, null);
                        }
                    }
                    catch (Exception e) {
                        // use the successful deletion path to assume the entity was deleted correctly.
                        auditEntitySuccess(METHOD_NAME, entityId, null, entityType, AuditEventActions.BULK_DELETE.toString(), null, null);
                    }
                }
            }
        }

        return res;
    }

    /**
     * Same as the three-argument form with no options, so each deleted entity is audited
     * individually.
     */
    public static BulkResult deleteBulkEntities(String entityType, SearchCriteria filter)
    throws EntityLockedException, NoSuchEntityException, EntityDeleteException {
        
        return deleteBulkEntities(entityType, filter, null);
    }

    /**
     * Reads every entity matching the filter first to see whether any is locked. With a locked one
     * the id-based overload runs, which refuses locked ids and audits each entity whatever the
     * options say; otherwise the manager deletes by filter with options forwarded.
     * "auditEachEntity" turns per-entity auditing off when its string form equals "false" ignoring
     * case, for example Boolean.FALSE or "False"; any other value keeps it on. When off, one
     * summary audit is written from the manager's return values.
     */
    public static BulkResult deleteBulkEntities(String entityType, SearchCriteria filter,
                                                Map<String, Object> options)
    throws EntityLockedException, NoSuchEntityException, EntityDeleteException {

        String METHOD_NAME = "deleteBulkEntities";
        BulkResult res = null;
        Throwable t = null;
        Boolean auditEachEntity = Boolean.TRUE;

        if (options != null) {
            // audit each entity by default, unless the caller turns it off
            Object auditOption = options.get("auditEachEntity");
            if (auditOption != null) {
                String strAuditOption = auditOption.toString();
                if ("FALSE".equalsIgnoreCase(strAuditOption)) {
                    auditEachEntity = Boolean.FALSE;
                }
            }
        }

        // Normalized once here and reused for the pre-read, the delete and the recovery search, so
        // all three use the same criteria.
        filter = getSearchCriteriaIfNeeded(filter);
        filter = coerceInOperatorSearchCriteriaIfNeeded(filter);

        List<AbstractEntity> entities = new ArrayList<AbstractEntity>();
        Set<String> entityIds = new HashSet<String>();
        boolean anyEntityLocked = false;
        
        // Find the entities to be deleted and check them for locks
        try {
            // Null return attributes read every defined attribute, so "locked" is included
            // wherever the type defines it.
            entities = getEntities(entityType, filter, null, null);
            for (AbstractEntity entity : entities) {
                // The found entity is wrapped as an Entity only so entityLocked can read its
                // "locked" value.
                if (entityLocked(convertFromAbstractEntityToEntity(entity))) {
                    anyEntityLocked = true;
                }
                entityIds.add(entity.getEntityId());
            }
        }
        catch (Exception e) {
            // Any error while reading or checking the entities is wrapped before the delete try
            // starts, so no failure audit is written for it.
            t = e;
            throw new EntityDeleteException(e.getMessage(), e);
        }

        try {
            if (anyEntityLocked) {
                res = deleteBulkEntities(entityType, entityIds);
            }
            else {
                res = getEntityManager().deleteBulkEntity(entityType, filter, true, null, options);
                ArrayList<String> successList = new ArrayList<String>(Arrays.asList(res.getSuccessful()));
                FailedResult[] failed = res.getFailed();
        
                if (auditEachEntity) {
                    for (String entityId : successList) {
                        auditEntitySuccess(METHOD_NAME, entityId, null, entityType, AuditEventActions.BULK_DELETE.toString(), null, null);
                    }
                    for (FailedResult fr : failed) {
                        auditEntityFailure(METHOD_NAME, fr.getId(), null, entityType, AuditEventActions.BULK_DELETE.toString(), null, null, fr.getReason() == null ? null : fr.getReason().toString());
                    }
                }
                else {
                    // Audit the whole removal as a single event built from the provider's return values
                    Map<String, Object> returnValues = res.getReturnValues();
                    // The filter's text is added to the manager's return values so the summary
                    // audit records what was removed.
                    returnValues.put("Audit Event Remove Filter", filter.toString());
                    auditDeleteBulkEntities(METHOD_NAME, entityType, AuditEventActions.BULK_DELETE.toString(), new HashMap<String, Object>(), returnValues);
                }
            }
        }
        catch (UnsupportedOperationException e) {
            t = e;
            throw new EntityDeleteException(e.getMessage(), e);
        }
        catch (ProviderException e) {
            t = e;
            throw new EntityDeleteException(e.getMessage(), e);
        }
        finally {
            // Recovery audit: entities still matching the filter were not deleted and are audited
            // as failures; nothing is audited as a success here, and an error in this search is
            // ignored so the original exception still propagates.
            if (t != null) {
                // On failure, audit the entities that still match the filter as not deleted

                Set<String> retAttrs = new HashSet<String>();
                entities = null;
                try {
                    entities = getEntities(entityType, filter, retAttrs, null);
                    if (entities != null && !entities.isEmpty()) {
                        for (AbstractEntity entity : entities) {
                            // failure - the entity hasnt been deleted
                            auditEntityFailure(METHOD_NAME, entity, entityType, AuditEventActions.BULK_DELETE.toString(), null, t.toString());
                        }
                    }
                }
                catch (Exception e) {
                }
            }
        }
        
        return res;
    }
    
    /**
     * The concrete class comes from the entity definition's "Entity.Type.Info" metadata under
     * "Entity Class Path" and must have a public constructor taking the id and the child flag; any
     * reflection error becomes a ValidationFailedException carrying only the message. A null
     * entity returns null.
     */
    private static <T extends AbstractEntity> T convertEntityToAbstractEntity(Entity entity, Set<String> retAttrs)
            throws NoSuchEntityException, ValidationFailedException {
        T abstractEntity = null;
        
        if (entity != null) {
            EntityDefinition def = getEntityDefinition(entity.getEntityType(), entity.isChildEntity());
            Map<String, String> meta = def.getAttachedMetadata("Entity.Type.Info");
            String className = meta.get("Entity Class Path");

            try {
                Class<?> c = Class.forName(className);
                Constructor<?> cons = c.getConstructor(String.class, boolean.class);
                abstractEntity = (T)cons.newInstance(entity.getID(), entity.isChildEntity());
            }
            catch (Exception e) {
                throw new ValidationFailedException(e.getMessage());
            }
            
            // Null or empty return attributes mean every attribute in the definition; a requested
            // name is set on the result with whatever getAttribute returns for it.
            retAttrs = (retAttrs == null || retAttrs.isEmpty()) ? def.getAttributeNames() : retAttrs; 
            for (String key : retAttrs) {
                // Example: a number attribute referencing Role holding the Long 7 is set as the
                // String "7"; other attributes keep their raw value because the helper returns
                // null for them.
                String cval = coerceNumberReferenceAttributeValueToStringIfNeeded(entity.getEntityType(), key,
                        entity.getAttribute(key), entity.isChildEntity());
                abstractEntity.setAttribute(key, (cval == null) ? entity.getAttribute(key) : cval);
            }
        }
        
        return abstractEntity;
    }

    /**
     * Keeps input order; each element is converted independently, with its own definition and
     * class lookup.
     */
    protected static <T extends AbstractEntity> List<T> convertEntitiesToAbstractEntities(List<Entity> entities, Set<String> retAttrs)
            throws NoSuchEntityException, ValidationFailedException {
        
        List<T> aes = new LinkedList<T>();

        for (Entity entity : entities) {
            aes.add((T)convertEntityToAbstractEntity(entity, retAttrs));
        }
        
        return aes;
    }

    /**
     * Only values of existing keys are replaced, which for a HashMap does not disturb the ongoing
     * keySet iteration.
     */
    private static void coerceNumberReferenceAttributeValuesToStringIfNeeded(String entityType, Map<String, Object> attrs, boolean isChild) throws NoSuchEntityException {
        
        for (String key : attrs.keySet()) {
            String cval = coerceNumberReferenceAttributeValueToStringIfNeeded(entityType, key, attrs.get(key), isChild);
            if (cval != null) {
                attrs.put(key, cval);
            }
        }
    }

    /**
     * Returns the value's string form only for a non-null value of a User, Role or Organization
     * reference attribute; null means leave the value as is. Metadata is fetched on every call,
     * once per attribute.
     */
    private static String coerceNumberReferenceAttributeValueToStringIfNeeded(String entityType, String key, Object value, boolean isChild) throws NoSuchEntityException {
        String cval = null;
        EntityMetadata emd = getEntityManager().getEntityMetadata(entityType, isChild);
        if (value != null && coerceReferenceAttribute(entityType, key, isChild, emd)) {
            cval = value.toString();
        }
        
        return cval;
    }

    /**
     * Converts only String values; a Long already in the map is left alone, and a non-numeric
     * string throws NumberFormatException from Long.parseLong. Example: "42" becomes 42L. Only
     * values of existing keys are replaced, so writing during the keySet iteration does not
     * disturb it for a HashMap.
     */
    private static void coerceStringReferenceAttributeValueToNumberIfNeeded(String entityType, HashMap<String, Object> attrs, boolean isChild) throws NoSuchEntityException {
        
        Set<String> attrNames = attrs.keySet();
        EntityMetadata emd = getEntityManager().getEntityMetadata(entityType, isChild);
        for (String attrName : attrNames) {
            Object attrVal = attrs.get(attrName);
            if (attrVal != null && (attrVal instanceof String) && coerceReferenceAttribute(entityType, attrName, isChild, emd)) {
                attrs.put(attrName, Long.parseLong((String)attrVal));
            }
        }
    }
        
    /**
     * True only when the attribute is defined in emd, its type is "number" ignoring case, and its
     * "properties" metadata names "User", "Role" or "Organization" (ignoring case) under
     * "entity-type". Number attributes referencing any other type keep their stored form.
     */
    private static boolean coerceReferenceAttribute(String entityType, String attrName, boolean isChild, EntityMetadata emd) throws NoSuchEntityException {
        boolean coerceRefAttr = false;
        AttributeDefinition attrDef = emd.getAttribute(attrName);
        if (attrDef != null && (attrDef.getType().equalsIgnoreCase("number"))) {
            Map<String, String> attributeMetadata = attrDef.getAttachedMetadata("properties");
            String foreignEntityType = null;
            if (attributeMetadata != null) {
                foreignEntityType = attributeMetadata.get("entity-type");
                if (foreignEntityType != null  &&
                        (foreignEntityType.equalsIgnoreCase("User")              ||
                                foreignEntityType.equalsIgnoreCase("Role")         ||
                                foreignEntityType.equalsIgnoreCase("Organization"))
                ) {
                    coerceRefAttr = true;
                }
            }
        }
        
        return coerceRefAttr;
    }
    
    /**
     * Returns a new set and leaves the caller's untouched. Examples, for a type whose provider
     * lists foreign attributes: null or empty gives every defined attribute;
     * {"includeForeignAttributes"} gives every defined attribute plus the foreign ones; {"name",
     * "includeForeignAttributes"} gives "name" plus the foreign ones; {"name"} gives just
     * {"name"}.
     */
    private static Set<String> getRetAttrsIfNeeded(String entityType, Set<String> retAttrs, boolean isChild)
            throws NoSuchEntityException, ValidationFailedException {

        Set<String> retAttrsPlusForeignAttrs = new HashSet<String>();
        boolean includeForeignAttrs = (retAttrs != null && retAttrs.contains("includeForeignAttributes")) ? true : false;
        // The marker alone counts as asking for all attributes, since it names no real attribute.
        boolean includeAllAttrs = (retAttrs == null || retAttrs.size() == 0 || (retAttrs.size() == 1 && includeForeignAttrs)) ? true : false; 
        if (includeAllAttrs) {
            Set<String> entAttrNames = getEntityDefinition(entityType, false).getAttributeNames(); 
            for (String entAttrName : entAttrNames) {
                retAttrsPlusForeignAttrs.add(entAttrName);
            }
        }
        else {
            retAttrsPlusForeignAttrs.addAll(retAttrs);
        }
        
        if (includeForeignAttrs) {
            Set<String> foreignAttributes = getForeignAttributes(entityType, isChild);
            if (foreignAttributes != null) {
                retAttrsPlusForeignAttrs.addAll(foreignAttributes);
                retAttrsPlusForeignAttrs.remove("includeForeignAttributes");
            }
        }

        return retAttrsPlusForeignAttrs;
    }
    
    /**
     * Works from the provider's foreign-attribute list; nothing happens for a null entity or a
     * type without that list.
     */
    @SuppressWarnings("unchecked")
    private static <T extends AbstractEntity> void removeForeignAttributes(T entity, boolean isChild)
            throws NoSuchEntityException, ValidationFailedException {

        if (entity != null) {
            String entityType = entity.getEntityType();
            Set<String> fattrs = getForeignAttributes(entityType, isChild);
            if (fattrs != null) {
                entity.getAttributeNames().removeAll(fattrs);
            }
        }
    }
    
    /**
     * The first value of the provider parameter "foreign_search_column_label" is split on ":" and
     * each part trimmed; for example "dept : mgr" gives {"dept", "mgr"}. Null means the type lists
     * no foreign attributes, which callers treat as nothing to add or remove.
     */
    private static Set<String> getForeignAttributes(String entityType, boolean isChild)
            throws NoSuchEntityException, ValidationFailedException {
        
        Set<String> foreignAttributes = null;
        EntityMetadata entityMetadata = getEntityManager().getEntityMetadata(entityType, isChild);
        Map<String, List<String>> params = entityMetadata.getProviderParameters();
        if (params != null) {
            List<String> foreignSearchColLabelParam = params.get("foreign_search_column_label");
            if (foreignSearchColLabelParam != null && foreignSearchColLabelParam.size() > 0) {
                String foreignAttrsStr = foreignSearchColLabelParam.get(0);
                if (foreignAttrsStr != null) {
                    String[] foreignAttrs = foreignAttrsStr.split(":");
                    if (foreignAttributes == null) {
                        foreignAttributes = new HashSet<String>();
                    }
                    for (String foreignAttr : foreignAttrs) {
                        foreignAttributes.add(foreignAttr.trim());
                    }
                }
            }
        }
        return foreignAttributes;
    }
    
    /**
     * Builds an Entity from the abstract entity's type, id, child flag and attribute map.
     */
    private static <T extends AbstractEntity> Entity convertFromAbstractEntityToEntity(T entity) {
        return new Entity(entity.getEntityType(), entity.getEntityId(), entity.isChildEntity(), entity.getAttributes());
    }

    private static <T extends AbstractEntity> List<Entity> convertFromAbstractEntitiesToEntities(List<T> entities) {

        List<Entity> es = new LinkedList<Entity>();

        for (T entity : entities) {
            es.add(convertFromAbstractEntityToEntity(entity));
        }
        
        return es;
    }

    /**
     * A null filter becomes a criterion of id equal to "*", which every search method here uses
     * when the caller gives none.
     */
    private static  SearchCriteria getSearchCriteriaIfNeeded(SearchCriteria sc) {
        if (sc == null) {
            sc = new SearchCriteria("id", "*", SearchCriteria.Operator.EQUAL);
        }

        return sc;
    }

    /**
     * Rebuilds nested criteria depth first and splits an IN over more than 1000 values into an OR
     * chain of IN clauses of at most 1000 each, nested to the left. Example: 2500 ids give ((IN
     * first 1000 OR IN next 1000) OR IN last 500). A list of exactly 1000, or an IN argument that
     * is not a List, passes through unchanged.
     */
    private static SearchCriteria coerceInOperatorSearchCriteriaIfNeeded(SearchCriteria sc) {
        SearchCriteria criteria = sc;
        
        if (sc != null) {
            Object arg1 = sc.getFirstArgument();
            Object arg2 = sc.getSecondArgument();
            if (arg2 instanceof SearchCriteria) {
               arg2 = coerceInOperatorSearchCriteriaIfNeeded((SearchCriteria)arg2);
            }
            // A composite is recognized by a criterion as its first argument and is rebuilt from
            // its normalized arguments with the original operator.
            if (arg1 instanceof SearchCriteria) {
               arg1 = coerceInOperatorSearchCriteriaIfNeeded((SearchCriteria)arg1);
               criteria = new SearchCriteria(arg1, arg2,  sc.getOperator());
            }
            else if (sc.getOperator().equals(SearchCriteria.Operator.IN)) {
                final int MAX_IN_OPERATOR_LIST_SIZE = 1000;
                
                if (arg2 instanceof List) {
                    if (((List)arg2).size() > MAX_IN_OPERATOR_LIST_SIZE) {
                        List<String> subList;
                        // Copies the caller's list so the sublists built below are views of this
                        // copy, not of the caller's list.
                        List<String> entityKeyList = new ArrayList<String>((List<String>)arg2);
                        subList = entityKeyList.subList(0, MAX_IN_OPERATOR_LIST_SIZE);
                        criteria = new SearchCriteria(arg1, subList, SearchCriteria.Operator.IN);
        
                        // Each pass drops the first 1000 values and ORs an IN over the next block;
                        // the loop ends once at most 1000 remain, and those were already taken as
                        // the last block.
                        while (entityKeyList.size() > MAX_IN_OPERATOR_LIST_SIZE) {
                            entityKeyList = entityKeyList.subList(MAX_IN_OPERATOR_LIST_SIZE, entityKeyList.size());
                            subList = entityKeyList.subList(0, (entityKeyList.size()< MAX_IN_OPERATOR_LIST_SIZE) ?
                                    entityKeyList.size() : MAX_IN_OPERATOR_LIST_SIZE);
                            SearchCriteria criteria1 = new SearchCriteria(arg1, subList, SearchCriteria.Operator.IN);
                            criteria = new SearchCriteria(criteria, criteria1, SearchCriteria.Operator.OR);
                        }
                    }
                }
            }
        }
        
        return criteria;
    }
    
    /**
     * Returns a new map with defaults start 1, end -1 and null sort attribute and order,
     * overridden only by keys present in config; a key present with a null value replaces its
     * default with null. Values are copied without conversion, so their types must match what each
     * caller casts to.
     */
    private static Map<String, Object> getPaginationParams(Map<String, Object> config, boolean isNavigatable) {

        Map<String, Object> m = new HashMap<String, Object>();
        m.put("start", 1L);
        m.put("end", -1L);
        m.put("sortAttrName", null);
        m.put("order", null);

        if (config != null) {
            if (config.containsKey("start")) {
                m.put("start", config.get("start"));
            }
            
            if (config.containsKey("end")) {
                m.put("end", config.get("end"));
            }
            
            if (config.containsKey("sortAttrName")) {
                m.put("sortAttrName", config.get("sortAttrName"));
            }
    
            // "order" is copied unchanged for both kinds of caller, so the caller must supply the
            // SortOrder type its search method casts to.
            if (config.containsKey("order")) {
                if (isNavigatable) {
                    m.put("order", config.get("order"));
                }
                else {
                    m.put("order", config.get("order"));
                }
            }
        }

        return m;
    }

    /**
     * Checks presence only; empty strings pass.
     */
    private static <T extends AbstractEntity> void validateEntityTypeAndId(T entity) throws ValidationFailedException {

        if (entity.getEntityType() == null) {
            throw new ValidationFailedException("Missing Entity Type");
        }
        
        if (entity.getEntityId() == null) {
            throw new ValidationFailedException("Missing Entity Id");
        }
    }

    /**
     * Searches by the trimmed name with EQUAL and then compares names ignoring case, so " Sales "
     * matches a stored "SALES" if the search returns it. Any search failure becomes
     * ValidationFailedException carrying the trimmed name as error data; a match becomes
     * EntityAlreadyExistsException. A null type or name skips the check.
     */
    private static void checkIfEntityAlreadyExists(String entityType, String entityName)
            throws EntityAlreadyExistsException, ValidationFailedException {

        List<Entity> entities = null;
        // Check whether the entity already exists
        if (entityType != null && entityName != null) {
            boolean matchFound = false; 
            String trimmedOrgName = entityName.trim();
            SearchCriteria sc = new SearchCriteria("name", trimmedOrgName, SearchCriteria.Operator.EQUAL);
            try {
                HashSet<String> attrs = new HashSet<String>();
                attrs.add("name");
                // Start 1 and end -1 read every match, and only "name" is returned.
                entities = getEntityManager().findEntities(entityType, sc, attrs, 1L, -1L, null, null);
                if (!entities.isEmpty()) {
                    for (Iterator entityIterator = entities.iterator(); entityIterator.hasNext();) {
                        Entity e = (Entity)entityIterator.next();
                        String name = (String)e.getAttribute("name");
                        
                        if (trimmedOrgName.equalsIgnoreCase(name)) {
                            matchFound = true;
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
                String message = e.getMessage();
                ValidationFailedException valEx = new ValidationFailedException(message, e);
                valEx.setErrorData(new String[] { trimmedOrgName });
                throw valEx;
            }
            if (matchFound) {
                throw new EntityAlreadyExistsException("EntityType = " + entityType + " EntityName = " + entityName);
            }
        }
    }

    /**
     * Rejects the map if any of the six reserved keys is present, even with a null value, since
     * only key presence is tested.
     */
    private static void checkBaseSystemControlledAttrs(Map<String, Object> attrs)
            throws ValidationFailedException {

        Set<String> baseSysControlledAttrs = new HashSet<String>();
        baseSysControlledAttrs.add("id");
        baseSysControlledAttrs.add("create");
        baseSysControlledAttrs.add("createById");
        baseSysControlledAttrs.add("update");
        baseSysControlledAttrs.add("updateById");
        baseSysControlledAttrs.add("dataLevel");
        
        if (!Collections.disjoint(attrs.keySet(), baseSysControlledAttrs)) {
            throw new ValidationFailedException("Not allowed to set system controlled attributes.");
        }
    }

    /**
     * Overwrites any existing "create" value; the list overload applies the same stamp to each
     * map.
     */
    private static void setCreateDate(Map<String, Object> attrs) {
        
        attrs.put("create", getCurrentDate());
    }
    
    private static void setCreateDate(List<HashMap<String, Object>> attrList) {
        
        for (HashMap<String, Object> attrs : attrList) {
            setCreateDate(attrs);
        }
    }
    
    /**
     * The id is stored as ContextManager returns it, without a null check.
     */
    private static void setCreateById(Map<String, Object> attrs) {

        attrs.put("createById", ContextManager.getLoggedInUserId());
    }
    
    private static void setCreateById(List<HashMap<String, Object>> attrList) {
        
        for (HashMap<String, Object> attrs : attrList) {
            setCreateById(attrs);
        }
    }
    
    /**
     * Overwrites any existing "update" value with the current time; the list overload stamps each
     * map.
     */
    private static void setUpdateDate(Map<String, Object> attrs) {
        
        attrs.put("update", getCurrentDate());
    }

    private static void setUpdateDate(List<HashMap<String, Object>> attrList) {
        
        for (HashMap<String, Object> attrs : attrList) {
            setUpdateDate(attrs);
        }
    }

    /**
     * Stored as ContextManager returns it, without a null check.
     */
    private static void setUpdateById(Map<String, Object> attrs) {
        
        attrs.put("updateById", ContextManager.getLoggedInUserId());
    }
    
    /**
     * Only the instant is kept; the calendar's time zone does not affect the returned Date.
     */
    private static Date getCurrentDate() {

        Calendar cal = Calendar.getInstance();
        
        return cal.getTime();
    }

    /**
     * The child flag selects between the manager's child and top-level definition lookups.
     */
    private static EntityDefinition getEntityDefinition(String entityType, boolean isChildEntity) throws NoSuchEntityException {
        
        return isChildEntity ? getEntityManager().getChildEntityDefinition(entityType)
                             : getEntityManager().getEntityDefinition(entityType);
    }

    private static String getLoggedUserHashKey() {
        String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.HASHKEY.getKey());
        return loggedUserKey;
    }

    private static String getRequesterID() {
        String requesterID = null;
        String contextKey = "FAAuditContext";
        HashMap<String, ContextAware> faContext = (HashMap<String, ContextAware>)ContextManager.getValue(contextKey);
        
        return requesterID;
    }
    
    /**
     * Reads only "locked" and only when the type's attribute map defines it. Any lookup error
     * other than the lock itself, such as a missing entity, is ignored and the check passes; only
     * a true "locked" value refuses.
     */
    private static void checkIsEntityLocked(String entityType, String entityId, boolean isChildEntity) throws NoSuchEntityException, EntityLockedException {

        // Metadata errors still escape as NoSuchEntityException, since this lookup is outside the
        // try.
        Map<String, String> attrMap = getEntityManagerConfig().getEntityMetadata(entityType, isChildEntity).getAttributeMap();
        if (attrMap.get("locked") != null) {
            try {
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add("locked");
                Entity e = getEntityManager().findEntity(entityType, entityId, retAttrs);
                checkIsEntityLocked(e);
            }
            catch (EntityLockedException e) {
                throw e;
            }
            catch (Exception e) {
            }
        }
    }
    
    /**
     * The message names the type and id of the locked entity.
     */
    private static void checkIsEntityLocked(Entity entity) throws EntityLockedException {

        if (entityLocked(entity)) {
            throw new EntityLockedException("Operation Not Allowed: EntityType: "+entity.getEntityType()+" EntityId: "+entity.getID()+" is locked.");
        }
    }

    /**
     * False for a null entity or a missing "locked" value; a present value must be a Boolean,
     * since it is cast before the test.
     */
    private static boolean entityLocked(Entity entity) {
        return (entity != null && entity.getAttribute("locked") != null && ((Boolean)entity.getAttribute("locked")).booleanValue());
    }

    /**
     * A pair counts as locked when either participant is locked; every output list is appended in
     * input order so the same index still describes one relation. Example: ids1 [a, b] and ids2
     * [x, y] with y locked give locked (b, y) and unlocked (a, x). entity2Ids must be at least as
     * long as entity1Ids, as must attrList whenever an attribute output list is given.
     */
    private static void checkForLockedRelationEntities(String entityType1, List<String> entity1Ids, String entityType2, List<String> entity2Ids,
            List<HashMap<String, Object>> attrList, List<String> lockedEntity1Ids, List<String> unlockedEntity1Ids,
            List<String> lockedEntity2Ids, List<String> unlockedEntity2Ids, List<HashMap<String, Object>> lockedAttrList,
            List<HashMap<String, Object>> unlockedAttrList)
            throws NoSuchEntityException, EntitySearchException, ValidationFailedException {
        
        List<String> locked1Entity1Ids = new ArrayList<String>();
        List<String> unlocked1Entity1Ids = new ArrayList<String>();
        checkForLockedEntities(entityType1, entity1Ids, locked1Entity1Ids, unlocked1Entity1Ids);
        
        List<String> locked2Entity2Ids = new ArrayList<String>();
        List<String> unlocked2Entity2Ids = new ArrayList<String>();
        checkForLockedEntities(entityType2, entity2Ids, locked2Entity2Ids, unlocked2Entity2Ids);
        
        for (int index=0; index<entity1Ids.size(); index++) {
            if (locked1Entity1Ids.contains(entity1Ids.get(index)) || locked2Entity2Ids.contains(entity2Ids.get(index))) {
                lockedEntity1Ids.add(entity1Ids.get(index));
                lockedEntity2Ids.add(entity2Ids.get(index));
                if (lockedAttrList != null) {
                    lockedAttrList.add(attrList.get(index));
                }
            }
            else {
                unlockedEntity1Ids.add(entity1Ids.get(index));
                unlockedEntity2Ids.add(entity2Ids.get(index));
                if (unlockedAttrList != null) {
                    unlockedAttrList.add(attrList.get(index));
                }
            }
        }
    }

    /**
     * One search for "locked" equal to 1 among the given ids decides the split. No result means
     * all unlocked, as many results as ids means all locked, and otherwise each returned id is
     * matched back: for ids [a, b, c] with only b locked the result is locked [b] and unlocked [a,
     * c]. A type without a "locked" attribute has every id unlocked.
     */
    private static void checkForLockedEntities(String entityType, List<String> entityIds, List<String> lockedEntityIds,
            List<String> unlockedEntityIds)
            throws NoSuchEntityException, EntitySearchException, ValidationFailedException {

        Map<String, String> attrMap = getEntityManagerConfig().getEntityMetadata(entityType, false).getAttributeMap();
        if (attrMap.get("locked") != null) {
            SearchCriteria sc1 = new SearchCriteria("locked", 1, SearchCriteria.Operator.EQUAL);
            SearchCriteria sc2 = new SearchCriteria("id", entityIds, SearchCriteria.Operator.IN);
            SearchCriteria sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);

            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add("id");
            // Goes through getEntities, so an id list over 1000 is split into OR-ed IN clauses.
            List<AbstractEntity> ents = getEntities(entityType, sc, retAttrs, null);    
            
            if (ents == null || ents.size() == 0) {
                unlockedEntityIds.addAll(entityIds);
            }
            else if (ents != null && ents.size() == entityIds.size()){
                lockedEntityIds.addAll(entityIds);
            }
            else {
                for (AbstractEntity ent : ents) {
                    for (String entityId : entityIds) {
                        if (entityId.equals(ent.getEntityId())) {
                            lockedEntityIds.add(ent.getEntityId());
                        }
                    }                
                }
                for (String entityId : entityIds) {
                    if (!lockedEntityIds.contains(entityId)) {
                        unlockedEntityIds.add(entityId);
                    }
                }                
            }
        }
        else {
            unlockedEntityIds.addAll(entityIds);
        }
    }

    /**
     * Returns only the attributes whose new value differs from the snapshot; a missing snapshot
     * counts every non-null new value as changed, and a key null on both sides is skipped. Values
     * are masked: old {desc="x"} and new {desc="y", pwd="q"} with pwd encrypted give {desc="y",
     * pwd="<ENCRYPTED>"}.
     */
    private static Map<String, Object> getEntityModifiedAttributeValues(EntityMetadata em, Map<String, Object> oldAttrs, Map<String, Object> newAttrs) {
        Map<String, Object> modifiedAttrs = new HashMap<String, Object>();

        if (newAttrs == null) return modifiedAttrs;

        Object oldVal, filteredVal;
        Object newVal;
        for (String attrName : newAttrs.keySet()) {
            oldVal = oldAttrs == null ? null : oldAttrs.get(attrName);
            newVal = newAttrs.get(attrName);
            filteredVal = filterAttribute(em, attrName, newVal);
            if ((oldVal == null && newVal != null) || (oldVal != null && newVal == null)) {
                modifiedAttrs.put(attrName, filteredVal);
            }
            else if (oldVal != null && !(oldVal.equals(newVal))) {
                modifiedAttrs.put(attrName, filteredVal);
            }
        }

        return modifiedAttrs;
    }

    /**
     * oldAttrs must be non-null; every caller passes it only when a snapshot exists. Each entry is
     * the masked old value of a modified attribute, null when the snapshot lacked it and the
     * attribute is not flagged.
     */
    private static Map<String, Object> getEntityReplacedAttributeValues(EntityMetadata em, Map<String, Object> oldAttrs, Map<String, Object> modifiedAttrs) {
        Map<String, Object> replacedAttrs = new HashMap<String, Object>();

        for (String attrName : modifiedAttrs.keySet()) {
            replacedAttrs.put(attrName, filterAttribute(em, attrName, oldAttrs.get(attrName)));
        }

        return replacedAttrs;
    }

    /**
     * Same diff as the entity version but masked by relation metadata, and an empty new map also
     * returns an empty result.
     */
    private static Map<String, Object> getRelationModifiedAttributeValues(RelationMetadata rm, Map<String, Object> oldAttrs, Map<String, Object> newAttrs) {
        Map<String, Object> modifiedAttrs = new HashMap<String, Object>();

        if (newAttrs == null || newAttrs.isEmpty()) return modifiedAttrs;

        Object oldVal, filteredVal;
        Object newVal;
        for (String attrName : newAttrs.keySet()) {
            oldVal = oldAttrs == null ? null : oldAttrs.get(attrName);
            newVal = newAttrs.get(attrName);
            filteredVal = filterAttribute(rm, attrName, newVal);
            if ((oldVal == null && newVal != null) || (oldVal != null && newVal == null)) {
                modifiedAttrs.put(attrName, filteredVal);
            }
            else if (oldVal != null && !(oldVal.equals(newVal))) {
                modifiedAttrs.put(attrName, filteredVal);
            }
        }

        return modifiedAttrs;
    }

    /**
     * Same as the entity version, masked by relation metadata; oldAttrs must be non-null.
     */
    private static Map<String, Object> getRelationReplacedAttributeValues(RelationMetadata rm, Map<String, Object> oldAttrs, Map<String, Object> modifiedAttrs) {
        Map<String, Object> replacedAttrs = new HashMap<String, Object>();

        for (String attrName : modifiedAttrs.keySet()) {
            replacedAttrs.put(attrName, filterAttribute(rm, attrName, oldAttrs.get(attrName)));
        }

        return replacedAttrs;
    }

    /**
     * Replaces the value with "<BINARY>" or "<ENCRYPTED>" when the attribute is flagged, null
     * values included; when both flags hold, "<ENCRYPTED>" wins because it is applied last. Lookup
     * errors are logged and treated as not flagged, and null metadata returns the value unchanged.
     */
    private static Object filterAttribute(EntityMetadata em, String attrName, Object attrValue) {
        if (em == null) return attrValue;

        boolean isBinary = false;
        try {
            isBinary = isEntityAttributeBinary(em, attrName);
        }
        catch (NoSuchEntityException e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "filterAttribute", "IAM-0040038", new Object[] {attrName, em.getEntityType(), e.toString()});
        }
        catch (NoSuchRelationException e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "filterAttribute", "IAM-0040038", new Object[] {attrName, em.getEntityType(), e.toString()});
        }
        
        boolean isEncrypted = false;
        try {
            isEncrypted = isEntityAttributeEncrypted(em, attrName);
        }
        catch (NoSuchEntityException e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "filterAttribute", "IAM-0040038", new Object[] {attrName, em.getEntityType(), e.toString()});
        }
        catch (NoSuchRelationException e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "filterAttribute", "IAM-0040038", new Object[] {attrName, em.getEntityType(), e.toString()});
        }

        if (isBinary) {
            attrValue = "<BINARY>";
        }
        if (isEncrypted) {
            attrValue = "<ENCRYPTED>";
        }
        return attrValue;
    }

    /**
     * Relation counterpart of the entity filter, with the same masking rules.
     */
    private static Object filterAttribute(RelationMetadata rm, String attrName, Object attrValue) {
        if (rm == null) return attrValue;

        boolean isBinary = false;
        try {
            isBinary = isRelationAttributeBinary(rm, attrName);
        }
        catch (NoSuchEntityException e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "filterAttribute", "IAM-0040038", new Object[] {attrName, rm.getRelationType(), e.toString()});
        }
        catch (NoSuchRelationException e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "filterAttribute", "IAM-0040038", new Object[] {attrName, rm.getRelationType(), e.toString()});
        }

        boolean isEncrypted = false;
        try {
            isEncrypted = isRelationAttributeEncrypted(rm, attrName);
        }
        catch (NoSuchEntityException e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "filterAttribute", "IAM-0040038", new Object[] {attrName, rm.getRelationType(), e.toString()});
        }
        catch (NoSuchRelationException e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "filterAttribute", "IAM-0040038", new Object[] {attrName, rm.getRelationType(), e.toString()});
        }

        if (isBinary) {
            attrValue = "<BINARY>";
        }
        if (isEncrypted) {
            attrValue = "<ENCRYPTED>";
        }
        return attrValue;
    }

    /**
     * The flag is cached as "true" or "false" under the entity type, attribute name and BINARY
     * constant, so the definition is read once per attribute while the entry remains cached. An
     * attribute the metadata cannot resolve returns false and is not cached, so it is looked up
     * again on every call.
     */
    private static boolean isEntityAttributeBinary(EntityMetadata metadata, String attrName) throws NoSuchEntityException, NoSuchRelationException {
        boolean isBinary = false;
        Cache cache = Cache.getInstance();
        String binary = (String) cache.getFromCache(metadata.getEntityType() + "." + attrName + "." + AbstractEntityDataTypes.BINARY.toString());
        if (binary != null) {
            isBinary = Boolean.valueOf(binary);
        }
        else {
            AttributeDefinition ad = null;
            try {
                ad = metadata.getAttribute(attrName);
            }
            catch (Exception e) {}
            if (ad != null) {
                String dataType = ad.getType();
                if (EntityConstants.AbstractEntityDataTypes.BINARY.toString().equalsIgnoreCase(dataType)) {
                    isBinary = true;
                }
                cache.putInCache(metadata.getEntityType() + "." + attrName + "." + AbstractEntityDataTypes.BINARY.toString(), String.valueOf(isBinary), EntityTypeManagerHelper.class.toString());
            }
        }
        return isBinary;
    }

    /**
     * Same caching as the binary check, keyed with the ENCRYPT constant; the flag is set when the
     * attribute's "properties" metadata has "encryption" equal to that constant ignoring case.
     */
    private static boolean isEntityAttributeEncrypted(EntityMetadata metadata, String attrName) throws NoSuchEntityException, NoSuchRelationException {
        boolean isEncrypted = false;
        Cache cache = Cache.getInstance();
        String encrypted = (String)cache.getFromCache(metadata.getEntityType() + "." + attrName + "." + AbstractEntityDataTypes.ENCRYPT.toString());
        if (encrypted != null) {
            isEncrypted = Boolean.valueOf(encrypted);
        }
        else {
            AttributeDefinition ad = null;
            try {
                ad = metadata.getAttribute(attrName);
            }
            catch (Exception e) {}
            if (ad != null) {
                Map<String, String> props = ad.getAttachedMetadata("properties");
                String encrypt = props == null ? null : props.get("encryption");
                if (encrypt != null && EntityConstants.AbstractEntityDataTypes.ENCRYPT.toString().equalsIgnoreCase(encrypt)) {
                    isEncrypted = true;
                }
                cache.putInCache(metadata.getEntityType() + "." + attrName + "." + AbstractEntityDataTypes.ENCRYPT.toString(), String.valueOf(isEncrypted), EntityTypeManagerHelper.class.toString());
            }
        }
        return isEncrypted;
    }

    /**
     * Same as the entity binary check, keyed by relation type.
     */
    private static boolean isRelationAttributeBinary(RelationMetadata metadata, String attrName) throws NoSuchEntityException, NoSuchRelationException {
        boolean isBinary = false;
        Cache cache = Cache.getInstance();
        String binary = (String)cache.getFromCache(metadata.getRelationType() + "." + attrName + "." + AbstractEntityDataTypes.BINARY.toString());
        if (binary != null) {
            isBinary = Boolean.valueOf(binary);
        }
        else {
            AttributeDefinition ad = null;
            try {
                ad = metadata.getAttribute(attrName);
            }
            catch (Exception e) {}
            if (ad != null) {
                String dataType = ad.getType();
                if (EntityConstants.AbstractEntityDataTypes.BINARY.toString().equalsIgnoreCase(dataType)) {
                    isBinary = true;
                }
                cache.putInCache(metadata.getRelationType() + "." + attrName + "." + AbstractEntityDataTypes.BINARY.toString(), String.valueOf(isBinary), EntityTypeManagerHelper.class.toString());
            }
        }
        return isBinary;
    }

    /**
     * Same as the entity encryption check, keyed by relation type.
     */
    private static boolean isRelationAttributeEncrypted(RelationMetadata metadata, String attrName) throws NoSuchEntityException, NoSuchRelationException {
        boolean isEncrypted = false;
        Cache cache = Cache.getInstance();
        String encrypted = (String)cache.getFromCache(metadata.getRelationType() + "." + attrName + "." + AbstractEntityDataTypes.ENCRYPT.toString());
        if (encrypted != null) {
            isEncrypted = Boolean.valueOf(encrypted);
        }
        else {
            AttributeDefinition ad = null;
            try {
                ad = metadata.getAttribute(attrName);
            }
            catch (Exception e) {}
            if (ad != null) {
                Map<String, String> props = ad.getAttachedMetadata("properties");
                String encrypt = props == null ? null : props.get("encryption");
                if (encrypt != null && EntityConstants.AbstractEntityDataTypes.ENCRYPT.toString().equalsIgnoreCase(encrypt)) {
                    isEncrypted = true;
                }
                cache.putInCache(metadata.getRelationType() + "." + attrName + "." + AbstractEntityDataTypes.ENCRYPT.toString(), String.valueOf(isEncrypted), EntityTypeManagerHelper.class.toString());
            }
        }
        return isEncrypted;
    }

    
    /**
     * Removes "oldAttrs" from the entity as a side effect, falling back to the snapshot's "name"
     * when the entity has none. Delete actions are logged with a null first attribute map and the
     * diff in the second slot; other actions log the diff and the replaced values. Errors inside
     * are logged as warnings, so auditing does not fail the operation.
     */
    private static void auditEntitySuccess(String METHOD_NAME, AbstractEntity entity, String entityType, String action, Map<String, Object> attrs) {
        try {
            String entityId = entity.getEntityId();
            String entityName = (String)entity.getAttribute("name");
            if (entityType == null) {
                entityType = entity.getEntityType();
            }
            Map<String, Object> oldAttrs = (Map<String, Object>)entity.getAttributes().remove("oldAttrs");
            if (entityName == null && oldAttrs != null) {
                entityName = (String)oldAttrs.get("name");
            }

            // Metadata is read with the entity's own type and as top-level, whatever entityType
            // was passed.
            EntityMetadata em = getEntityManager().getEntityMetadata(entity.getEntityType(), false);

            Map<String, Object> modifiedAttrs = getEntityModifiedAttributeValues(em, oldAttrs, attrs);
            Map<String, Object> replacedAttrs = oldAttrs == null ? null : getEntityReplacedAttributeValues(em, oldAttrs, modifiedAttrs);

            AuditLogger logger = AuditUtil.getAuditLogger();
            Set<String> deleteActions = new HashSet<String>();
            deleteActions.add(AuditEventActions.BULK_DELETE.toString());
            deleteActions.add(AuditEventActions.DELETE.toString());
            deleteActions.add(AuditEventActions.BULK_REMOVE.toString());
            deleteActions.add(AuditEventActions.REMOVE.toString());
            if (deleteActions.contains(action)) {
                logger.logSuccess(entity, entityName, entityType, action, null, modifiedAttrs);
            }
            else {
                logger.logSuccess(entity, entityName, entityType, action, modifiedAttrs, replacedAttrs);
            }
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {action, entityType, entity.getEntityId(), ExceptionUtils.getStackTraceAsString(e)});
        }
    }
    
    /**
     * Child counterpart: the snapshot is removed the same way but gives no name fallback, and the
     * record is logged by id with the parent's type and id.
     */
    private static void auditChildEntitySuccess(String METHOD_NAME, AbstractEntity entity, String entityType, String action, Map<String, Object> attrs, String parentEntityType, String parentEntityId) {
        try {
            String entityId = entity.getEntityId();
            String entityName = (String)entity.getAttribute("name");
            if (entityType == null) {
                entityType = entity.getEntityType();
            }
            Map<String, Object> oldAttrs = (Map<String, Object>)entity.getAttributes().remove("oldAttrs");

            EntityMetadata em = getEntityManager().getEntityMetadata(entity.getEntityType(), true);

            Map<String, Object> modifiedAttrs = getEntityModifiedAttributeValues(em, oldAttrs, attrs);
            Map<String, Object> replacedAttrs = oldAttrs == null ? null : getEntityReplacedAttributeValues(em, oldAttrs, modifiedAttrs);

            AuditLogger logger = AuditUtil.getAuditLogger();
            Set<String> deleteActions = new HashSet<String>();
            deleteActions.add(AuditEventActions.BULK_DELETE.toString());
            deleteActions.add(AuditEventActions.DELETE.toString());
            deleteActions.add(AuditEventActions.BULK_REMOVE.toString());
            deleteActions.add(AuditEventActions.REMOVE.toString());
            if (deleteActions.contains(action)) {
                logger.logSuccess(entityId, entityName, entityType, action, null, modifiedAttrs, parentEntityId, null, parentEntityType);
            }
            else {
                logger.logSuccess(entityId, entityName, entityType, action, modifiedAttrs, replacedAttrs, parentEntityId, null, parentEntityType);
            }
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {action, entityType, entity.getEntityId(), ExceptionUtils.getStackTraceAsString(e)});
        }
    }
    
    /**
     * Logs the failure text with the diff against any snapshot taken from the entity's "oldAttrs";
     * errors only log a warning.
     */
    private static void auditEntityFailure(String METHOD_NAME, AbstractEntity entity, String entityType, String action, Map<String, Object> attrs, String failure) {
        try {
            String entityId = entity.getEntityId();
            String entityName = (String)entity.getAttribute("name");
            if (entityType == null) {
                entityType = entity.getEntityType();
            }
            Map<String, Object> oldAttrs = (Map<String, Object>)entity.getAttributes().remove("oldAttrs");

            EntityMetadata em = getEntityManager().getEntityMetadata(entity.getEntityType(), false);

            Map<String, Object> modifiedAttrs = getEntityModifiedAttributeValues(em, oldAttrs, attrs);
            Map<String, Object> replacedAttrs = oldAttrs == null ? null : getEntityReplacedAttributeValues(em, oldAttrs, modifiedAttrs);

            AuditLogger logger = AuditUtil.getAuditLogger();

            logger.logFailure(entityId, entityName, entityType, action, modifiedAttrs, replacedAttrs, failure);
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {action, entityType, entity.getEntityId(), ExceptionUtils.getStackTraceAsString(e)});
        }
    }
    
    /**
     * Child counterpart of the failure audit, adding the parent's type and id.
     */
    private static void auditChildEntityFailure(String METHOD_NAME, AbstractEntity entity, String entityType, String action, Map<String, Object> attrs, String parentEntityType, String parentEntityId, String failure) {
        try {
            String entityId = entity.getEntityId();
            String entityName = (String)entity.getAttribute("name");
            if (entityType == null) {
                entityType = entity.getEntityType();
            }
            Map<String, Object> oldAttrs = (Map<String, Object>)entity.getAttributes().remove("oldAttrs");

            EntityMetadata em = getEntityManager().getEntityMetadata(entity.getEntityType(), true);

            Map<String, Object> modifiedAttrs = getEntityModifiedAttributeValues(em, oldAttrs, attrs);
            Map<String, Object> replacedAttrs = oldAttrs == null ? null : getEntityReplacedAttributeValues(em, oldAttrs, modifiedAttrs);

            AuditLogger logger = AuditUtil.getAuditLogger();

            logger.logFailure(entityId, entityName, entityType, action, modifiedAttrs, replacedAttrs, parentEntityId, null, parentEntityType, failure);
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {action, entityType, entity.getEntityId(), ExceptionUtils.getStackTraceAsString(e)});
        }
    }
    
    /**
     * For callers that have only an id: an anonymous AbstractEntity reporting the given type is
     * built for the logger. Lock and unlock actions are logged without attribute maps; others log
     * the diff between oldAttrs and attrs.
     */
    private static void auditEntitySuccess(String METHOD_NAME, String entityId, String entityName, String entityType, String action, Map<String, Object> oldAttrs, Map<String, Object> attrs) {

        try {
            final String type = entityType;
            AbstractEntity entity = new AbstractEntity(entityId, false) {
                @Override
                public String getEntityType() {
                    return type;
                }
            };

            EntityMetadata em = getEntityManager().getEntityMetadata(entityType, false);

            Map<String, Object> modifiedAttrs = getEntityModifiedAttributeValues(em, oldAttrs, attrs);
            Map<String, Object> replacedAttrs = oldAttrs == null ? null : getEntityReplacedAttributeValues(em, oldAttrs, modifiedAttrs);

            AuditLogger logger = AuditUtil.getAuditLogger();
            Set<String> lockActions = new HashSet<String>();
            lockActions.add(AuditEventActions.LOCK.toString());
            lockActions.add(AuditEventActions.UNLOCK.toString());

            if (lockActions.contains(action)) {
                logger.logSuccess(entity, entityName, entityType, action, null, null);
            }
            else {
                logger.logSuccess(entity, entityName, entityType, action, modifiedAttrs, replacedAttrs);
            }
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {action, entityType, entityId, ExceptionUtils.getStackTraceAsString(e)});
        }
    }
    
    /**
     * Child id-only success audit: lock actions are logged through the entity object with no
     * parent, other actions by id with the parent's type and id.
     */
    private static void auditChildEntitySuccess(String METHOD_NAME, String entityId, String entityName, String entityType, String action, Map<String, Object> oldAttrs, Map<String, Object> attrs, String parentEntityType, String parentEntityId) {
        try {
            final String type = entityType;
            AbstractEntity entity = new AbstractEntity(entityId, false) {
                @Override
                public String getEntityType() {
                    return type;
                }
            };

            EntityMetadata em = getEntityManager().getEntityMetadata(entityType, true);

            Map<String, Object> modifiedAttrs = getEntityModifiedAttributeValues(em, oldAttrs, attrs);
            Map<String, Object> replacedAttrs = oldAttrs == null ? null : getEntityReplacedAttributeValues(em, oldAttrs, modifiedAttrs);

            AuditLogger logger = AuditUtil.getAuditLogger();
            Set<String> lockActions = new HashSet<String>();
            lockActions.add(AuditEventActions.LOCK.toString());
            lockActions.add(AuditEventActions.UNLOCK.toString());

            if (lockActions.contains(action)) {
                logger.logSuccess(entity, entityName, entityType, action, null, null);
            }
            else {
                logger.logSuccess(entity.getEntityId(), entityName, entityType, action, modifiedAttrs, replacedAttrs, parentEntityId, null, parentEntityType);
            }
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {action, entityType, entityId, ExceptionUtils.getStackTraceAsString(e)});
        }
    }
    
    /**
     * Id-only failure audit; lock and unlock actions carry no attribute maps.
     */
    private static void auditEntityFailure(String METHOD_NAME, String entityId, String entityName, String entityType, String action, Map<String, Object> oldAttrs, Map<String, Object> attrs, String failure) {

        try {
            final String type = entityType;
            EntityMetadata em = getEntityManager().getEntityMetadata(entityType, false);

            Map<String, Object> modifiedAttrs = getEntityModifiedAttributeValues(em, oldAttrs, attrs);
            Map<String, Object> replacedAttrs = oldAttrs == null ? null : getEntityReplacedAttributeValues(em, oldAttrs, modifiedAttrs);

            AuditLogger logger = AuditUtil.getAuditLogger();
            Set<String> lockActions = new HashSet<String>();
            lockActions.add(AuditEventActions.LOCK.toString());
            lockActions.add(AuditEventActions.UNLOCK.toString());

            if (lockActions.contains(action)) {
                logger.logFailure(entityId, entityName, entityType, action, null, null, failure);
            }
            else {
                logger.logFailure(entityId, entityName, entityType, action, modifiedAttrs, replacedAttrs, failure);
            }
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {action, entityType, entityId, ExceptionUtils.getStackTraceAsString(e)});
        }
    }
    
    /**
     * Child id-only failure audit, with the parent's type and id.
     */
    private static void auditChildEntityFailure(String METHOD_NAME, String entityId, String entityName, String entityType, String action, Map<String, Object> oldAttrs, Map<String, Object> attrs, String parentEntityType, String parentEntityId, String failure) {

        try {
            final String type = entityType;
            EntityMetadata em = getEntityManager().getEntityMetadata(entityType, true);

            Map<String, Object> modifiedAttrs = getEntityModifiedAttributeValues(em, oldAttrs, attrs);
            Map<String, Object> replacedAttrs = oldAttrs == null ? null : getEntityReplacedAttributeValues(em, oldAttrs, modifiedAttrs);

            AuditLogger logger = AuditUtil.getAuditLogger();
            Set<String> lockActions = new HashSet<String>();
            lockActions.add(AuditEventActions.LOCK.toString());
            lockActions.add(AuditEventActions.UNLOCK.toString());

            if (lockActions.contains(action)) {
                logger.logFailure(entityId, entityName, entityType, action, null, null, parentEntityId, null, parentEntityType, failure);
            }
            else {
                logger.logFailure(entityId, entityName, entityType, action, modifiedAttrs, replacedAttrs, parentEntityId, null, parentEntityType, failure);
            }
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {action, entityType, entityId, ExceptionUtils.getStackTraceAsString(e)});
        }
    }
    
    /**
     * Logs one relation event from the first participant to the second, with the attribute diff
     * masked by the relation's metadata.
     */
    private static void auditRelationSuccess(String METHOD_NAME, String relationType, String entityId, String entityName, String entityType, String action, String toEntityId, String toEntityName, String toEntityType, Map<String, Object> oldAttrs, Map<String, Object> attrs) {
        try {
            AuditLogger logger = AuditUtil.getAuditLogger();
            RelationMetadata rm = getEntityManager().getRelationMetadata(relationType);

            Map<String, Object> modifiedAttrs = getRelationModifiedAttributeValues(rm, oldAttrs, attrs);
            Map<String, Object> replacedAttrs = oldAttrs == null ? null : getRelationReplacedAttributeValues(rm, oldAttrs, modifiedAttrs);

            logger.logSuccess(entityId, entityName, entityType, action, modifiedAttrs, replacedAttrs, toEntityId, toEntityName, toEntityType);
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {action, entityType+"->"+toEntityType, entityId+"->"+toEntityId, ExceptionUtils.getStackTraceAsString(e)});
        }
    }
    
    /**
     * Failure counterpart of the relation audit, carrying the failure text.
     */
    private static void auditRelationFailure(String METHOD_NAME, String relationType, String entityId, String entityName, String entityType, String action, String toEntityId, String toEntityName, String toEntityType, Map<String, Object> oldAttrs, Map<String, Object> attrs, String failure) {

        try {
            AuditLogger logger = AuditUtil.getAuditLogger();
            RelationMetadata rm = getEntityManager().getRelationMetadata(relationType);

            Map<String, Object> modifiedAttrs = getRelationModifiedAttributeValues(rm, oldAttrs, attrs);
            Map<String, Object> replacedAttrs = oldAttrs == null ? null : getRelationReplacedAttributeValues(rm, oldAttrs, modifiedAttrs);

            logger.logFailure(entityId, entityName, entityType, action, modifiedAttrs, replacedAttrs, toEntityId, toEntityName, toEntityType, failure);
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {action, entityType+"->"+toEntityType, entityId+"->"+toEntityId, ExceptionUtils.getStackTraceAsString(e)});
        }
    }
    
    /**
     * Writes one summary event for a filter-based bulk delete. The id "0" and name "AuditEvent"
     * are fixed; the return values go in the modified slot and oldAttrs in the replaced slot.
     */
    private static void auditDeleteBulkEntities(String METHOD_NAME, String entityType, String action, Map<String, Object> oldAttrs, Map<String, Object> returnValues) {
        // The return values of the bulk removal are logged as the modified attributes
        try {
            AuditLogger logger = AuditUtil.getAuditLogger();
            Integer retCode = (Integer)returnValues.get("Remove Audit Events SP Return Code");
            // A negative return code marks a failure and the event carries the returned error
            // message; a missing or non-negative code is logged as success. A code stored as
            // anything but Integer fails the cast and ends as a warning.
            if (retCode != null && retCode.intValue() < 0) {
                // An error occurred when removing the audit trail
                String errorMsg = (String)returnValues.get("Audit Event Remove Error");
                logger.logFailure("0", "AuditEvent", entityType, action, returnValues, oldAttrs, errorMsg);
            }
            else {
                logger.logSuccess("0", "AuditEvent", entityType, action, returnValues, oldAttrs, null, null, null);
            }
        }
        catch (Exception e) {
            EntityLogs.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), METHOD_NAME, "IAM-0040034", new Object[] {action, entityType, ExceptionUtils.getStackTraceAsString(e)});
        }
    }
}
