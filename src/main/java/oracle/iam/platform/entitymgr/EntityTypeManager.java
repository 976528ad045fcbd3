/*
 * Deprecated contract for one entity type that works on AbstractEntity objects addressed by string
 * IDs. It covers create, modify, delete, detail lookup, lock, unlock and search, bulk modify and
 * delete over sets of IDs, and conversion to and from XML. Every method lists
 * AccessDeniedException. The write, lock and unlock calls return an
 * AbstractEntityTypeManagerResult, while getDetails and search return entities.
 */
package oracle.iam.platform.entitymgr;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityDeleteException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.AbstractEntityTypeManagerResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Manages entities of a single type.
 * 
 * @deprecated
 */

@Deprecated
public abstract interface EntityTypeManager{

	/**
	 * Unlike modify and delete, create lists EntityAlreadyExistsException and not
	 * NoSuchEntityException.
	 */
	public AbstractEntityTypeManagerResult create(AbstractEntity entity)
			throws ValidationFailedException, EntityAlreadyExistsException,
			EntityLockedException, EntityCreateException,
			AccessDeniedException;

	public AbstractEntityTypeManagerResult modify(AbstractEntity entity)
			throws ValidationFailedException, EntityModifyException, EntityLockedException,
			NoSuchEntityException, AccessDeniedException;

	public AbstractEntityTypeManagerResult delete(String entityId)
			throws EntityLockedException, EntityDeleteException, NoSuchEntityException,
			AccessDeniedException, ValidationFailedException;

	/**
	 * Looks up one entity by id, returning the named attributes; it is the only single-entity
	 * lookup here.
	 */
	public AbstractEntity getDetails(String id, Set<String> attributes)
			throws NoSuchEntityException, EntitySearchException, ValidationFailedException, 
			AccessDeniedException;

	/**
	 * lock and unlock take the same input and list the same failures, EntityLockedException among
	 * them.
	 */
	public AbstractEntityTypeManagerResult lock(String entityId)
			throws ValidationFailedException, EntityLockedException, NoSuchEntityException,
			AccessDeniedException;

	public AbstractEntityTypeManagerResult unlock(String entityId)
			throws ValidationFailedException, EntityLockedException, NoSuchEntityException,
			AccessDeniedException;

	/**
	 * Takes criteria, a set of strings and a map, and returns full AbstractEntity objects rather
	 * than a result wrapper.
	 */
	public List<AbstractEntity> search(SearchCriteria defaultCriteria,
			Set<String> defaultParamsSet, Map<String, Object> entityMap)
			throws EntitySearchException, NoSuchEntityException, ValidationFailedException, AccessDeniedException;


	/**
	 * Used for Bulk update.
	 */
	public AbstractEntityTypeManagerResult modify(Set<String> entityIdSet,
			AbstractEntity entity)
			throws ValidationFailedException, EntityLockedException,
			EntityModifyException, NoSuchEntityException, AccessDeniedException;

	/**
	 * Used for Bulk delete
	 */
 	public AbstractEntityTypeManagerResult delete(Set<String> entityIdSet)
                      throws ValidationFailedException, EntityLockedException,
                       EntityDeleteException, NoSuchEntityException, AccessDeniedException;
                       
 	/**
 	 * toXml and fromXML turn one entity into an XML string and back, and declare only
 	 * AccessDeniedException.
 	 */
 	public String toXml(AbstractEntity entity)  throws AccessDeniedException;
 	
 	public AbstractEntity fromXML(String xmlString)  throws AccessDeniedException;
}
