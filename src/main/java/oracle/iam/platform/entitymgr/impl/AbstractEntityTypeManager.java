/*
 * Adapts the entity manager service to an older API built on AbstractEntity value objects, and
 * translates the service's many checked exceptions into a smaller set of operation-level ones.
 * Each public method fetches the shared EntityManager through getEntityManager and calls one
 * service operation. Most reads then turn the returned Entity objects into AbstractEntity
 * subclasses through convertEntityToAbstractEntity, which instantiates the class named in the
 * entity definition's metadata. Relation methods first resolve both participants and key them by
 * the attribute names from the relation definition, while list searches normalise paging and sort
 * options through getPaginationParams. The only state is the cached EntityManager, held in a
 * static field shared by all instances.
 */
package oracle.iam.platform.entitymgr.impl;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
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
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.ChildEntityModification;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Subclasses inherit these operations unchanged. The one overridable hook used internally is
 * convertEntityToAbstractEntity, which is protected and not final, so overriding it changes how
 * every returned entity here is built.
 */
@Deprecated
public abstract class AbstractEntityTypeManager

{

    /**
     * Cached service handle, static so one lookup serves every instance of every subclass; it
     * stays null until getEntityManager is first called.
     */
    private static EntityManager _em = null;

    /**
     * Looks up the EntityManager from the platform service registry on first use and returns the
     * cached instance afterwards. Every operation here goes through this method rather than the
     * field, so no call ever sees the field before it is filled.
     */
    public static EntityManager getEntityManager() {
        if (_em == null){
            _em = Platform.<EntityManager>getService(EntityManager.class);
        }
        return _em;
    }

    @Deprecated
    public AbstractEntity createEntity(AbstractEntity entity)
        throws ValidationFailedException, EntityAlreadyExistsException,
        EntityCreateException {

        // Only the type and attribute map of the given object reach the service; the result is
        // rebuilt from the service's Entity, including the ID that Entity carries.
        AbstractEntity abstractEntity = null;
        try {
            Entity ent = getEntityManager().createEntity(entity.getEntityType(), entity.getAttributes());
            // A null retAttrs makes the conversion copy every attribute named in the type's
            // definition, not just those the caller supplied.
            abstractEntity = convertEntityToAbstractEntity(ent, null);
        } catch (InvalidDataTypeException e) {
            // Attribute problems (wrong type, bad format, missing required value, unknown name)
            // become ValidationFailedException, while service-side failures become
            // EntityCreateException. Only the message and error code carry over; the caught
            // exception is not attached to the new one.
            throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
        } catch(InvalidDataFormatException e) {
            throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
        } catch(MissingRequiredAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
        } catch(NoSuchEntityException e) {
            // Reported as a creation failure, because createEntity does not declare
            // NoSuchEntityException.
            throw new EntityCreateException(e.getMessage(), e.getErrorCode());
        } catch(UnsupportedOperationException e) {
            throw new EntityCreateException(e.getMessage(), e.getErrorCode());
        } catch(UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
        } catch(ProviderException e) {
            throw new EntityCreateException(e.getMessage(), e.getErrorCode());
        }

        return abstractEntity;
    }

    @Deprecated
    public AbstractEntity modifyEntity(AbstractEntity entity)
        throws ValidationFailedException, EntityModifyException,
        NoSuchEntityException {

        AbstractEntity abstractEntity = null;
        try {
            // The object's type and id address the stored entity and its attribute map is sent as
            // the change set. NoSuchEntityException from the service is not caught, so it reaches
            // the caller unchanged.
            Entity ent = getEntityManager().modifyEntity(entity.getEntityType(), entity.getEntityId(), entity.getAttributes());
            abstractEntity = convertEntityToAbstractEntity(ent, null);
        } catch (InvalidDataTypeException e) {
            throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
        } catch(InvalidDataFormatException e) {
            throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
        } catch(StaleEntityException e) {
            // A stale-entity conflict is reported as EntityModifyException; its error code is what
            // still sets it apart from a provider failure.
            throw new EntityModifyException(e.getMessage(), e.getErrorCode());
        } catch(UnsupportedOperationException e) {
            throw new EntityModifyException(e.getMessage(), e.getErrorCode());
        } catch(UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
        } catch(ProviderException e) {
            throw new EntityModifyException(e.getMessage(), e.getErrorCode());
        }

        return abstractEntity;
    }

    @Deprecated
    public void deleteEntity(String entityType, String entityId)
        throws ValidationFailedException, EntityDeleteException,
        NoSuchEntityException

    {
        try {
            // Same as calling the three-argument overload with forceUnlink false.
            getEntityManager().deleteEntity(entityType, entityId, false);
        } catch(UnsupportedOperationException e) {
            throw new EntityDeleteException(e.getMessage(), e.getErrorCode());
        } catch(ProviderException e) {
            throw new EntityDeleteException(e.getMessage(), e.getErrorCode());
        }
    }

    @Deprecated
    public void deleteEntity(String entityType, String entityId, boolean forceUnlink)
        throws EntityDeleteException, NoSuchEntityException

    {
        try {
            // forceUnlink is passed straight to the service, which decides what it means for
            // linked data.
            getEntityManager().deleteEntity(entityType, entityId, forceUnlink);
        } catch(UnsupportedOperationException e) {
            throw new EntityDeleteException(e.getMessage(), e.getErrorCode());
        } catch(ProviderException e) {
            throw new EntityDeleteException(e.getMessage(), e.getErrorCode());
        }
    }

    @Deprecated
    public void lockEntity(String entityType, String entityId)
        throws ValidationFailedException, EntityLockedException,
        NoSuchEntityException {

        // The string is turned into a Boolean inside lockOrUnlockEntity, so "true" sets the locked
        // flag and "false" clears it.
        lockOrUnlockEntity(entityType, entityId, "true");
    }

    @Deprecated
    public void unlockEntity(String entityType, String entityId)
        throws ValidationFailedException, EntityLockedException,
        NoSuchEntityException {

        lockOrUnlockEntity(entityType, entityId, "false");
    }

    /**
     * Sets the "locked" attribute in two service calls: a findEntity that asks for only that
     * attribute, then a modifyEntity on the entity it found. The lookup makes a missing entity
     * fail before any change is attempted, and its NoSuchEntityException passes through uncaught.
     * Boolean.valueOf yields true only for "true" in any letter case, so any other string would
     * clear the flag.
     */
    private void lockOrUnlockEntity(String entityType, String entityId, String lockVal)
        throws ValidationFailedException, EntityLockedException,
        NoSuchEntityException

    {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("locked", Boolean.valueOf(lockVal));
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add("locked");

        try {
            Entity entity = getEntityManager().findEntity(entityType, entityId, retAttrs);

            // The type and id come from the looked-up entity rather than the arguments, and the
            // change map holds only the locked flag.
            getEntityManager().modifyEntity(entity.getEntityType(), entity.getID(), attrs);
         } catch(InvalidDataTypeException e) {
             throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
         } catch(InvalidDataFormatException e) {
             throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
         } catch(UnknownAttributeException e) {
             throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
         } catch(UnsupportedOperationException e) {
             throw new EntityLockedException(e.getMessage(), e.getErrorCode());
         } catch(ProviderException e) {
             throw new EntityLockedException(e.getMessage(), e.getErrorCode());
         } catch(StaleEntityException e) {
             // Stale-entity, unsupported-operation and provider failures during the flag change
             // are all reported as EntityLockedException.
             throw new EntityLockedException(e.getMessage(), e.getErrorCode());
         }
    }

    @Deprecated
    public AbstractEntity getEntity(String entityType, String entityId, Set<String> retAttrs)
        throws NoSuchEntityException, AccessDeniedException,
        ValidationFailedException, EntitySearchException {

        AbstractEntity abstractEntity = null;

        try {
            // A null or empty set is widened to every attribute of the type's definition before
            // the lookup, so the same set drives both what the service returns and what the
            // conversion copies.
            retAttrs = getAllAttrIfNeeded(entityType, retAttrs);
            Entity ent = getEntityManager().findEntity(entityType, entityId, retAttrs);

            abstractEntity = convertEntityToAbstractEntity(ent, retAttrs);
        } catch(InvalidDataTypeException e) {
            throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
        } catch(InvalidDataFormatException e) {
            throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
        } catch(UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
        } catch(UnsupportedOperationException e) {
            // Unlike createEntity, service-side failures here are reported as search failures.
            throw new EntitySearchException(e.getMessage(), e.getErrorCode());
        } catch(ProviderException e) {
            throw new EntitySearchException(e.getMessage(), e.getErrorCode());
        }

        return abstractEntity;
    }

    @Deprecated
    public List<AbstractEntity> getEntities(String entityType, SearchCriteria sc,
        Set<String> retAttrs, Map<String,Object> config)
        throws EntitySearchException, NoSuchEntityException,
        ValidationFailedException

{

    	List<AbstractEntity> abstractEntities = null;

    	try {
    	    // The caller's config is replaced by a fresh map holding start, end, sortAttrName and
    	    // order; with a null config the service sees start 1, end 100 and no sort.
    	    config = getPaginationParams(config, false);

	    	retAttrs = getAllAttrIfNeeded(entityType, retAttrs);

    		// The casts rely on getPaginationParams having stored Long, String and
    		// Searchable.SortOrder values; a caller value of another type has already failed there
    		// with ClassCastException.
    		List<Entity> ents = getEntityManager().findEntities(entityType, sc, retAttrs,
    		        (Long) config.get("start"), (Long) config.get("end"),
    		        (String) config.get("sortAttrName"), (Searchable.SortOrder) config.get("order"));

    		// Each found Entity is converted with the widened set, keeping the order the service
    		// returned.
    		abstractEntities = convertEntitiesToAbstractEntities(ents, retAttrs);
    	} catch(InvalidDataTypeException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(InvalidDataFormatException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(UnknownAttributeException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(UnsearchableAttributeException e) {
    		// An attribute that cannot be searched on is reported as a search failure, not a
    		// validation one.
    		throw new EntitySearchException(e.getMessage(), e.getErrorCode());
    	} catch(UnsupportedOperationException e) {
    		throw new EntitySearchException(e.getMessage(), e.getErrorCode());
    	}

    	return abstractEntities;
    }

    @Deprecated
    public void addEntityRelation(String relationType, String entityType1,
        String entityId1, String entityType2, String entityId2,
        HashMap<String,Object> attrs)
        throws ValidationFailedException, EntityModifyException,
        NoSuchEntityException {

    	try {
	        // Both participants are resolved before the relation definition is read; a
	        // NoSuchEntityException from these lookups is not caught and reaches the caller as is.
	        HashMap<String, Entity> relationEntities = new HashMap<String, Entity>();
	        Entity entity1 = getEntityManager().findEntity(entityType1, entityId1);
	        Entity entity2 = getEntityManager().findEntity(entityType2, entityId2);

	        //TODO handle below calls in a better way
	        String attrName1 = getEntityManager().getRelationDefinition(relationType).getAttributeName1();
	        // The relation definition is fetched once per attribute name; each name is the key
	        // under which the service expects the matching participant.
	        String attrName2 = getEntityManager().getRelationDefinition(relationType).getAttributeName2();

	        // entity1 goes under the definition's first attribute name and entity2 under the
	        // second, so the argument order must follow the definition. If both names were equal,
	        // entity2 would replace entity1 in the map.
	        relationEntities.put(attrName1, entity1);
	        relationEntities.put(attrName2, entity2);

	        // attrs is passed unchanged alongside the participant map.
	        getEntityManager().addRelation(relationType, relationEntities, attrs);
	    } catch(InvalidDataTypeException e) {
	        throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(InvalidDataFormatException e) {
	        throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(UnsupportedOperationException e) {
	        throw new EntityModifyException(e.getMessage(), e.getErrorCode());
	    } catch(ProviderException e) {
	        throw new EntityModifyException(e.getMessage(), e.getErrorCode());
	    } catch(MissingRequiredAttributeException e) {
	        // A missing required relation attribute counts as a validation failure, like the other
	        // attribute errors.
	        throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(NoSuchRelationException e) {
	        throw new EntityModifyException(e.getMessage(), e.getErrorCode());
	    } catch(UnknownAttributeException e) {
	        throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(InvalidRelationParticipantException e) {
	        throw new EntityModifyException(e.getMessage(), e.getErrorCode());
	    }
    }

    @Deprecated
    public void addEntityRelations(String relationType, List<String> entity1Ids,
        List<String> entity2Ids,
        List<HashMap<String,Object>> attrList)
        throws ValidationFailedException, EntityModifyException {

    	try {
    		// The id lists and attribute maps go to the service unchanged and no entity lookup
    		// happens here, unlike addEntityRelation; only relation, unsupported-operation and
    		// provider failures are translated.
    		getEntityManager().addRelations(relationType, entity1Ids, entity2Ids, attrList);
    	} catch(NoSuchRelationException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	} catch(UnsupportedOperationException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	} catch(ProviderException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	}
    }

    @Deprecated
    public void deleteEntityRelation(String relationType, String entityType1,
        String entityId1, String entityType2, String entityId2,
        Date timestamp)
        throws EntityModifyException, NoSuchEntityException,
        ValidationFailedException {

        HashMap<String, Entity> relationEntities = new HashMap<String, Entity>();

        try {
	        // Participants are resolved and keyed exactly as in addEntityRelation, so argument
	        // order must again follow the relation definition.
	        Entity entity1 = getEntityManager().findEntity(entityType1, entityId1);
	        Entity entity2 = getEntityManager().findEntity(entityType2, entityId2);

	        //TODO handle below calls in a better way
	        String attrName1 = getEntityManager().getRelationDefinition(relationType).getAttributeName1();
	        String attrName2 = getEntityManager().getRelationDefinition(relationType).getAttributeName2();

	        relationEntities.put(attrName1, entity1);
	        relationEntities.put(attrName2, entity2);

	        // timestamp is passed as given; a StaleDataException from the service is reported
	        // below as EntityModifyException.
	        getEntityManager().deleteRelation(relationType, relationEntities, timestamp);
    	} catch(NoSuchRelationException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	} catch(UnsupportedOperationException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	} catch(InvalidRelationParticipantException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	} catch(StaleDataException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	} catch(ProviderException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	} catch(InvalidDataTypeException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(InvalidDataFormatException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	}
    }

    @Deprecated
    public void deleteEntityRelations(String relationType, List<String> entity1Ids,
        List<String> entity2Ids,
        List<Date> timestamps)
        throws EntityModifyException {

    	try {
    		// Lists go to the service unchanged, with no per-entity lookup; every translated
    		// failure becomes EntityModifyException.
    		getEntityManager().deleteRelations(relationType, entity1Ids, entity2Ids, timestamps);
        } catch(NoSuchRelationException e) {
        	throw new EntityModifyException(e.getMessage(), e.getErrorCode());
        } catch(UnsupportedOperationException e) {
        	throw new EntityModifyException(e.getMessage(), e.getErrorCode());
        } catch(ProviderException e) {
        	throw new EntityModifyException(e.getMessage(), e.getErrorCode());
        }
    }

    /**
     * Resolves and keys both participants as addEntityRelation does and sends attrs as the
     * relation's changes. It declares no NoSuchEntityException, so a missing participant is
     * reported as EntityModifyException. Stale-data and participant errors are reported as
     * ValidationFailedException here, whereas deleteEntityRelation reports them as modification
     * failures.
     */
    public void modifyEntityRelation(String relationType,
        String entityType1,
        String entityId1,
        String entityType2,
        String entityId2,
        HashMap<String,Object> attrs)
        throws EntityModifyException,
        ValidationFailedException {

        try {
	        HashMap<String, Entity> relationEntities = new HashMap<String, Entity>();
	        Entity entity1 = getEntityManager().findEntity(entityType1, entityId1);
	        Entity entity2 = getEntityManager().findEntity(entityType2, entityId2);

	        //TODO handle below calls in a better way
	        String attrName1 = getEntityManager().getRelationDefinition(relationType).getAttributeName1();
	        String attrName2 = getEntityManager().getRelationDefinition(relationType).getAttributeName2();

	        relationEntities.put(attrName1, entity1);
	        relationEntities.put(attrName2, entity2);

	        getEntityManager().modifyRelation(relationType, relationEntities, attrs);
        } catch(NoSuchRelationException e) {
        	throw new EntityModifyException(e.getMessage(), e.getErrorCode());
        } catch(UnsupportedOperationException e) {
        	throw new EntityModifyException(e.getMessage(), e.getErrorCode());
        } catch(ProviderException e) {
        	throw new EntityModifyException(e.getMessage(), e.getErrorCode());
        } catch(InvalidDataTypeException e) {
	        throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(InvalidDataFormatException e) {
	        throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(UnknownAttributeException e) {
	        throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(InvalidRelationParticipantException e) {
	        throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(StaleDataException e) {
	        throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch (NoSuchEntityException e) {
	        throw new EntityModifyException(e.getMessage(), e.getErrorCode());
	    }
    }

    @Deprecated
    public List<Relation> getEntityRelations(String entityType1,
        String entityId1,
        String relationAttrName,
        Set<String> attrNames,
        Map<String,Object> configParams)
        throws EntitySearchException, AccessDeniedException,
        NoSuchEntityException,
        ValidationFailedException {

        List<Relation> relations = null;

        try {
            // The anchor entity is resolved first because the service call takes an Entity rather
            // than a type and id.
            Entity entity1 = getEntityManager().findEntity(entityType1, entityId1);
            // isNavigatable true makes a supplied order be cast to Navigatable.SortOrder; an order
            // value of any other type fails there with ClassCastException.
            configParams = getPaginationParams(configParams, true);

            // relationAttrName selects which relation of entity1 to follow, and attrNames limits
            // the returned relation attributes; paging defaults to start 1 and end 100 when not
            // supplied.
            relations = getEntityManager().findRelation(entity1, relationAttrName, attrNames, 
                    (Long) configParams.get("start"), (Long) configParams.get("end"),
                    (String) configParams.get("sortAttrName"), (Navigatable.SortOrder) configParams.get("order"));
         } catch(InvalidDataTypeException e) {
             throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
         } catch(InvalidDataFormatException e) {
             throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
         } catch(UnsupportedOperationException e) {
             throw new EntitySearchException(e.getMessage(), e.getErrorCode());
         } catch(ProviderException e) {
             throw new EntitySearchException(e.getMessage(), e.getErrorCode());
         } catch(NoSuchRelationException e) {
             throw new EntitySearchException(e.getMessage(), e.getErrorCode());
         } catch (UnknownAttributeException e) {
            throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
        }

	    return relations;
    }

    @Deprecated
    public Relation getEntityRelation(String relationType,
        String entityType1,
        String entityId1,
        String entityType2,
        String entityId2,
        Set<String> attrNames)
        throws EntitySearchException, NoSuchEntityException,
        ValidationFailedException {

        HashMap<String, Entity> relationEntities = new HashMap<String, Entity>();
        Relation relation= null;

       	try {
	        // Participants are resolved and keyed as in the other single-relation methods.
	        Entity entity1 = getEntityManager().findEntity(entityType1, entityId1);
	        Entity entity2 = getEntityManager().findEntity(entityType2, entityId2);

	        //TODO handle below calls in a better way
	        String attrName1 = getEntityManager().getRelationDefinition(relationType).getAttributeName1();
	        String attrName2 = getEntityManager().getRelationDefinition(relationType).getAttributeName2();

	        relationEntities.put(attrName1, entity1);
	        relationEntities.put(attrName2, entity2);

	        // The service's result is returned as is, without any conversion.
	        relation = getEntityManager().findRelation(relationType, relationEntities, attrNames);
    	} catch(InvalidDataFormatException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(InvalidDataTypeException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	}  catch(NoSuchRelationException e) {
    		// A missing relation type is reported as a search failure here, while the write
    		// methods report it as a modification failure.
    		throw new EntitySearchException(e.getMessage(), e.getErrorCode());
    	} catch (UnknownAttributeException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch (InvalidRelationParticipantException e) {
    		throw new EntitySearchException(e.getMessage(), e.getErrorCode());
    	} catch(UnsupportedOperationException e) {
    		throw new EntitySearchException(e.getMessage(), e.getErrorCode());
    	} catch(ProviderException e) {
    		throw new EntitySearchException(e.getMessage(), e.getErrorCode());
    	}

		return relation;
    }

    @Deprecated
    public Set<String> getChildEntityNames(String parentEntityType)
    throws NoSuchEntityException {

    	// Names come straight from the parent's entity definition, with no conversion and no
    	// exception translation.
    	return getEntityManager().getEntityDefinition(parentEntityType).getChildEntityNames();

    }

    @Deprecated
    public Set<String> getChildEntityTypes(String parentEntityType)
        throws NoSuchEntityException {

    	// Collects the declared type of each child-entity attribute. The set drops duplicates, so
    	// two child attributes of the same type give one entry, and a parent with no child
    	// attributes gives an empty set.
    	Set<String> cets = new HashSet<String>();
    	Map<String, AttributeDefinition> childEntityAttrDefs = getEntityManager().getEntityDefinition(parentEntityType).getChildEntityAttributeDefinitions();
    	for (Map.Entry<String, AttributeDefinition> e: childEntityAttrDefs.entrySet()) {

    		AttributeDefinition def = e.getValue();
    		cets.add(def.getType());
    	}

		return cets;
    }

    @Deprecated
    public AbstractEntity getChildEntity(String parentEntityType,
        String parentEntityId,
        String childEntityType,
        String childEntityId, Set<String> retAttrs)
        throws NoSuchEntityException, EntitySearchException,
        ValidationFailedException {

    	AbstractEntity abstractEntity = null;

    	try {
    		// retAttrs goes to the service unwidened; a null or empty set is widened only later,
    		// inside the conversion, using the definition chosen there.
    		Entity ent = getEntityManager().findChildEntity(parentEntityType, parentEntityId, childEntityType,
    				childEntityId, retAttrs);

    		abstractEntity = convertEntityToAbstractEntity(ent, retAttrs);
    	} catch(InvalidDataTypeException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(InvalidDataFormatException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(UnknownAttributeException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(ProviderException e) {
    		throw new EntitySearchException(e.getMessage(), e.getErrorCode());
    	}

		return abstractEntity;
    }

    @Deprecated
    public List<AbstractEntity> getChildEntities(String parentEntityType,
        String parentEntityId, String childEntityType,
        SearchCriteria sc, Set<String> retAttrs,
        Map<String,Object> configParams)
        throws EntitySearchException, NoSuchEntityException,
        ValidationFailedException {

    	List<AbstractEntity> abstractEntities = null;

    	try {
    	    // Paging defaults apply as in getEntities, but retAttrs is not widened before the
    	    // search; the conversion still widens a null or empty set for each entity.
    	    configParams = getPaginationParams(configParams, false);
    		List<Entity> ents = getEntityManager().findChildEntities(parentEntityType, parentEntityId,
    				childEntityType, sc, retAttrs, (Long) configParams.get("start"), (Long) configParams.get("end"),
                    (String) configParams.get("sortAttrName"), (Searchable.SortOrder) configParams.get("order"));

    		abstractEntities = convertEntitiesToAbstractEntities(ents, retAttrs);
    	} catch(InvalidDataTypeException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(InvalidDataFormatException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(UnknownAttributeException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(UnsearchableAttributeException e) {
    		throw new EntitySearchException(e.getMessage(), e.getErrorCode());
    	} catch(ProviderException e) {
    		throw new EntitySearchException(e.getMessage(), e.getErrorCode());
    	}

		return abstractEntities;

    }

    @Deprecated
    public void addChildEntity(String parentEntityType, String parentEntityId,
        String childEntityType,
        AbstractEntity childEntity)
        throws NoSuchEntityException, EntityModifyException,
        ValidationFailedException {

    	// The child is wrapped in a single modification built from its attribute map alone; its
    	// entity id is not included.
    	List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
    	ChildEntityModification m = new ChildEntityModification(childEntity.getAttributes());
    	changes.add(m);

    	try {
    		// The service receives a list even for one child, the same call addChildEntities makes
    		// with many.
    		getEntityManager().createChildEntity(parentEntityType, parentEntityId, childEntityType, changes);
    	} catch(InvalidDataTypeException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(InvalidDataFormatException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(UnknownAttributeException e) {
    		throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
    	} catch(ProviderException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	}
    }

    @Deprecated
    public void addChildEntities(String parentEntityType, String parentEntityId,
        String childEntityType,
        List<AbstractEntity> childEntities)
        throws NoSuchEntityException, ValidationFailedException,
        EntityModifyException {

    	List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
    	// One modification per child, in list order; an empty list still reaches the service as an
    	// empty change list.
    	for (AbstractEntity e : childEntities) {

	    	ChildEntityModification m = new ChildEntityModification(e.getAttributes());
	    	changes.add(m);
    	}

    	try {
    		getEntityManager().createChildEntity(parentEntityType, parentEntityId, childEntityType, changes);
	    } catch(InvalidDataTypeException e) {
	    	throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(InvalidDataFormatException e) {
	    	throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(UnknownAttributeException e) {
	    	throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(ProviderException e) {
	    	throw new EntityModifyException(e.getMessage(), e.getErrorCode());
	    }
    }

  @Deprecated
    public void modifyChildEntity(String parentEntityType,
        String parentEntityId,
        String childEntityType,
        AbstractEntity childEntity)
        throws NoSuchEntityException, ValidationFailedException, EntityModifyException {

          List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
          // The three-argument form carries the child's id and attributes, with null as the third
          // value.
          ChildEntityModification m = new ChildEntityModification(childEntity.getEntityId(), childEntity.getAttributes(), null);
          changes.add(m);

          try {
                  // Only attribute and provider errors are translated; NoSuchEntityException
                  // passes through to the caller.
                  getEntityManager().modifyChildEntity(parentEntityType, parentEntityId, childEntityType, changes);
          } catch(InvalidDataTypeException e) {
                  throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
          } catch(InvalidDataFormatException e) {
                  throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
          } catch(UnknownAttributeException e) {
                  throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
          } catch(ProviderException e) {
                  throw new EntityModifyException(e.getMessage(), e.getErrorCode());
          }
    }


    @Deprecated
    public void modifyChildEntities(String parentEntityType,
        String parentEntityId,
        String childEntityType,
        List<AbstractEntity> childEntities)
        throws NoSuchEntityException, ValidationFailedException,
        EntityModifyException {

		List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
		// Builds one id-plus-attributes modification per child, in list order, and sends them
		// together in one service call.
		for (AbstractEntity e : childEntities) {

			ChildEntityModification m = new ChildEntityModification(e.getEntityId(), e.getAttributes(), null);
			changes.add(m);
		}
		try {
			getEntityManager().modifyChildEntity(parentEntityType, parentEntityId,
	    			childEntityType, changes);
	    } catch(InvalidDataTypeException e) {
	    	throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(InvalidDataFormatException e) {
	    	throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(UnknownAttributeException e) {
	    	throw new ValidationFailedException(e.getMessage(), e.getErrorCode());
	    } catch(ProviderException e) {
	    	throw new EntityModifyException(e.getMessage(), e.getErrorCode());
	    }
	}

    @Deprecated
    public void deleteChildEntity(String parentEntityType,
        String parentEntityId,
        String childEntityType,
        String childEntityId)
        throws NoSuchEntityException, EntityModifyException {

    	List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
    	// The delete modification pairs the child id with the current time, taken when the
    	// modification is built.
    	ChildEntityModification m = new ChildEntityModification(childEntityId, new Date());
    	changes.add(m);

    	try {
    		getEntityManager().deleteChildEntity(parentEntityType, parentEntityId, childEntityType, changes);
    	} catch(ProviderException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	}
    }

    @Deprecated
    public void deleteChildEntities(String parentEntityType, String parentEntityId,
        String childEntityType, List<String> childEntitieIds)
        throws NoSuchEntityException, EntityModifyException {

    	List<ChildEntityModification> changes = new ArrayList<ChildEntityModification>();
    	for (String childEntityId: childEntitieIds) {

    		// A new Date is made per id, so ids later in the list can carry slightly later times.
    		changes.add(new ChildEntityModification(childEntityId, new Date()));
    	}

    	try {
    		getEntityManager().deleteChildEntity(parentEntityType, parentEntityId, childEntityType, changes);
    	} catch(ProviderException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	}

    }

    /**
     * To remain in synchronized state the client must refresh the object values
     * using the findEntity method.
     *
     * @param entityType
     * @param entities
     * @return  BulkResult
     * @throws NoSuchEntityException
     * @throws EntityCreateException
     */
    @Deprecated
    public BulkResult createBulkEntities(String entityType,
        Set<AbstractEntity> entities)
        throws NoSuchEntityException, EntityCreateException {

    	BulkResult res = null;
    	try {
	    	// The array is sized to the set and filled in its iteration order, which for a
	    	// hash-based set need not match insertion order; an empty set sends an empty array.
	    	// Only attribute maps are sent, not entity ids.
	    	HashMap<String, Object>[] entityParamsList = new HashMap[entities.size()];
	    	int index = 0;
	    	for (AbstractEntity entity : entities) {

	    		HashMap<String, Object> params = entity.getAttributes();
	    		entityParamsList[index] = params;
	    		index++;
	    	}
	    	res = getEntityManager().createBulkEntity(entityType, entityParamsList);
    	}  catch(UnsupportedOperationException e) {
    		throw new EntityCreateException(e.getMessage(), e.getErrorCode());
    	} catch(ProviderException e) {
    		throw new EntityCreateException(e.getMessage(), e.getErrorCode());
    	}

    	return res;
    }

    /**
     * To remain in synchronized state the client must refresh the object values
     * using the findEntity method.
     *
     * @param entityType
     * @param entities
     * @return  BulkResult
     * @throws EntityLockedException
     * @throws EntityModifyException
     * @throws NoSuchEntityException
     */
    @Deprecated
    public BulkResult modifyEntities(String entityType,
        Set<AbstractEntity> entities)
        throws EntityLockedException, EntityModifyException,
        NoSuchEntityException {

    	BulkResult res = null;
    	// Both arrays are sized from the same set and filled at the same index in one pass, so
    	// entry i of entityIds and entry i of entityParamsList always describe the same entity.
    	String[] entityIds = new String[entities.size()];
    	HashMap<String,Object>[] entityParamsList = new HashMap[entities.size()];
    	int index = 0;
    	for (AbstractEntity entity : entities) {

    		HashMap<String,Object> params = entity.getAttributes();
    		entityParamsList[index] = params;
    		entityIds[index] = entity.getEntityId();
    		index++;
    	}

    	try {
    		// Each id is paired with its change map by array position; the service's BulkResult is
    		// returned without conversion.
    		res = getEntityManager().modifyBulkEntity(entityType, entityIds, entityParamsList);
    	} catch(UnsupportedOperationException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	} catch(ProviderException e) {
    		throw new EntityModifyException(e.getMessage(), e.getErrorCode());
    	}

    	return res;

    }

    /**
     * To remain in synchronized state the client must refresh the object values
     * using the findEntity method.
     *
     * @param entityType
     * @param entityIds
     * @param forceUnlink
     * @return  BulkResult
     * @throws EntityLockedException
     * @throws NoSuchEntityException
     * @throws EntityDeleteException
     */
    @Deprecated
    public BulkResult deleteBulkEntities(String entityType,
        Set<String> entityIds, boolean forceUnlink)
        throws EntityLockedException, NoSuchEntityException,
        EntityDeleteException {

    	BulkResult res = null;
    	// Ids are copied into an array in the set's iteration order.
    	String[] eIds = new String[entityIds.size()];
    	int index = 0;
    	for (String eid : entityIds) {

    		eIds[index] = eid;
    		index++;
    	}

    	try {
    		res = getEntityManager().deleteBulkEntity(entityType, eIds, forceUnlink, null);
    	} catch(UnsupportedOperationException e) {
    		throw new EntityDeleteException(e.getMessage(), e.getErrorCode());
    	} catch(ProviderException e) {
    		throw new EntityDeleteException(e.getMessage(), e.getErrorCode());
    	}

    	return res;
    }

    /**
     * Builds the AbstractEntity subclass named in the entity's definition and copies attributes
     * into it. The class path is read from the "Entity Class Path" entry of the definition's
     * "Entity.Type.Info" metadata, and that class must expose a public constructor taking the id
     * and the child flag. A null entity yields null without any service call.
     */
    protected AbstractEntity convertEntityToAbstractEntity(Entity entity,
        Set<String> retAttrs)
        throws NoSuchEntityException, ValidationFailedException {

        AbstractEntity ae = null;

        if (entity != null) {

        	EntityDefinition def;

            // Child entities take the child definition lookup and top-level entities the ordinary
            // one; the same choice is made again below when retAttrs must be widened.
            if (entity.isChildEntity()) {
                def =getEntityManager().getChildEntityDefinition(entity.getEntityType());
            } else {
                def = getEntityManager().getEntityDefinition(entity.getEntityType());
            }

            Map<String, String> meta = def.getAttachedMetadata("Entity.Type.Info");
            // The metadata value is a fully qualified class name handed to Class.forName.
            String className = meta.get("Entity Class Path");

            try {
                Class<?> c = Class.forName(className);
                Constructor<?> cons = c.getConstructor(String.class, boolean.class);
                ae = (AbstractEntity)cons.newInstance(entity.getID(), entity.isChildEntity());
            } catch(Exception e) {
                // Any reflection failure, such as a missing class, no matching constructor or a
                // constructor that throws, becomes ValidationFailedException carrying only the
                // message.
                throw new ValidationFailedException(e.getMessage());
            }

            // A null or empty retAttrs widens to every attribute named by the same kind of
            // definition chosen above.
            if (retAttrs == null || ((retAttrs != null) && (retAttrs.size() == 0))) {
                if (entity.isChildEntity()) {
                    def = getEntityManager().getChildEntityDefinition(entity.getEntityType());
                } else {
                    def = getEntityManager().getEntityDefinition(entity.getEntityType());
                }

                retAttrs = def.getAttributeNames();
            }

            for (String key: retAttrs) {

                // setAttribute is called once per requested name with whatever getAttribute
                // returns for it, whether or not the entity holds that attribute; for example
                // retAttrs {a, b} gives two setAttribute calls.
                ae.setAttribute(key, entity.getAttribute(key));
            }
        }

        return ae;

    }

    /**
     * Final, yet each element goes through the overridable single-entity conversion. The output
     * keeps input order, an empty input gives an empty list, and a null element becomes a null
     * entry.
     */
    protected final List<AbstractEntity> convertEntitiesToAbstractEntities(List<Entity> entities,
        Set<String> retAttrs)
        throws NoSuchEntityException, ValidationFailedException {

        List<AbstractEntity> aes = new LinkedList<AbstractEntity>();
        for (Entity entity: entities) {
            aes.add(convertEntityToAbstractEntity(entity, retAttrs));
        }

        return aes;
    }

    /**
     * Returns the given set when it has entries; otherwise returns the top-level definition's
     * attribute names. It never consults child definitions, and only getEntity and getEntities
     * call it.
     */
    private Set<String> getAllAttrIfNeeded(String entityType, Set<String> retAttrs)
        throws NoSuchEntityException, ValidationFailedException {

        if (retAttrs == null || ((retAttrs != null) && (retAttrs.size() == 0))) {
            retAttrs = getEntityManager().getEntityDefinition(entityType).getAttributeNames();
        }
        return retAttrs;
    }

    private Entity convertFromAbstractEntityToEntity(AbstractEntity entity) {

        // Copies type, id, child flag and attribute map into a new service-level Entity.
        return new Entity(entity.getEntityType(), entity.getEntityId(), entity.isChildEntity(), entity.getAttributes());
    }

    /**
     * Converts each element in list order into a new LinkedList of Entity objects.
     */
    List<Entity> convertFromAbstractEntitiesToEntities(List<AbstractEntity> entities, Set<String> retAttrs) {

        List<Entity> es = new LinkedList<Entity>();
        for (AbstractEntity entity: entities) {
            es.add(convertFromAbstractEntityToEntity(entity));
        }

        return es;
    }

    /**
     * Returns a new map rather than the caller's, leaving the caller's config untouched. Defaults
     * are start 1, end 100 and no sort; each key present in config overrides its default, even
     * when its value is null. For example {end=50} yields start 1, end 50, sortAttrName null and
     * order null.
     */
    private Map<String,Object> getPaginationParams(Map<String,Object> config, boolean isNavigatable) {

        Map<String, Object> m = new HashMap<String, Object>();
        m.put("start", new Long(1));
        m.put("end", new Long(100));
        m.put("sortAttrName", null);
        m.put("order", null);

        if (config != null) {
            if (config.containsKey("start")) {
                // Each cast fails with ClassCastException if the caller stored another type, for
                // instance an Integer 1 instead of a Long 1.
                m.put("start", (Long) config.get("start"));
            }
            if (config.containsKey("end")) {
                m.put("end", (Long) config.get("end"));
            }
            if (config.containsKey("sortAttrName")) {
                m.put("sortAttrName", (String) config.get("sortAttrName"));
            }
            if (config.containsKey("order")) {
                // The order value is cast to the SortOrder type of the API being called:
                // Navigatable for relation navigation, Searchable for entity and child searches.
                if (isNavigatable){
                    m.put("order", (Navigatable.SortOrder) config.get("order"));
                } 
                else {
                    m.put("order", (oracle.iam.platform.entitymgr.spi.entity.Searchable.SortOrder) config.get("order"));
                }
            }
        }

        return m;
    }

}
