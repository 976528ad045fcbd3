/*
 * Declares the single facade through which callers look up definitions and metadata of named
 * entities and relations, and create, modify, delete and find entities, their child entities and
 * the relations between entities. An entity is addressed by entity name plus a string key. A child
 * entity also needs the parent key and a child name. A relation is addressed by relation name plus
 * a map of participant entities, or by lists of left and right keys in the bulk forms. Many
 * operations come as pairs in which the longer overload adds a params map. Bulk forms return a
 * result object instead of declaring per-item exceptions.
 */
package oracle.iam.platform.entitymgr;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.RelationSearchable;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.ChildEntityModification;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface EntityManager
{
  	/**
  	 * Interface fields are implicitly static and final, so this namespace string and the two keys
  	 * below are shared by every implementation and caller without an instance.
  	 */
  	public static final String METADATA_NS = "http://www.oracle.com/schema/oim/entity";
  	/**
  	 * Each of these two constants has a value identical to its own name, so code that uses the
  	 * literal text and code that uses the constant agree.
  	 */
  	public static final String DEFAULT_LANGUAGE= "DEFAULT_LANGUAGE";
  	public static final String DEFAULT_REGION = "DEFAULT_REGION";
  	
  	/**
  	 * Declares no checked exception and returns nothing, so a caller learns of a failed reload
  	 * only through an unchecked exception.
  	 */
  	public void reloadConfig();	
	public EntityDefinition getEntityDefinition(String entityName) throws NoSuchEntityException;
	/**
	 * Takes only the child name, with no parent entity name, so the child name alone is the lookup
	 * key for this definition.
	 */
	public EntityDefinition getChildEntityDefinition(String childEntityName) throws NoSuchEntityException;
	public RelationDefinition getRelationDefinition(String relationName) throws NoSuchRelationException;
	/**
	 * This overload can fail on either name, so it declares both the entity and the relation
	 * not-found exceptions, unlike the single-name form above.
	 */
	public RelationDefinition getRelationDefinition(String entityName, String relationName) 
	                                                throws NoSuchEntityException, NoSuchRelationException;
	public EntityMetadata getEntityMetadata(String entityName) throws NoSuchEntityException;
	/**
	 * The flag controls whether child entities are covered. The single-argument overload does not
	 * say which choice it uses.
	 */
	public EntityMetadata getEntityMetadata(String entityName, boolean includeChildren) throws NoSuchEntityException;
	public RelationMetadata getRelationMetadata(String relationName) throws NoSuchRelationException;
  	public Repository getRepository(String repositoryName) throws NoSuchRepositoryException;
  	/**
  	 * Returns Object for a raw Class argument, so the caller must cast the result to the
  	 * capability type it asked for. UnsupportedOperationException is declared for a capability the
  	 * entity does not offer.
  	 */
  	public Object getEntityCapability(String entityName, Class capabilityType)
                          throws NoSuchEntityException, UnsupportedOperationException;
    public Object getRelationCapability(String relationName, Class capabilityType)
                          throws NoSuchRelationException, UnsupportedOperationException;
    
	//CRUD operations on entities
	public Entity createEntity(String entityName, HashMap<String, Object> attributes)
		                     throws InvalidDataTypeException, InvalidDataFormatException,
		                            MissingRequiredAttributeException, NoSuchEntityException,
		                            UnsupportedOperationException, UnknownAttributeException,
		                            ProviderException;

	/**
	 * Same contract as the overload above, plus a params map passed alongside the attribute map.
	 */
	public Entity createEntity(String entityName, HashMap<String, Object> attributes, HashMap<String, Object>params)
		                     throws InvalidDataTypeException, InvalidDataFormatException,
		                            MissingRequiredAttributeException, NoSuchEntityException,
		                            UnsupportedOperationException, UnknownAttributeException,
		                            ProviderException;
		
     /**
      * Unlike createEntity, returns nothing, so the caller gets no created child entity back and
      * must use findChildEntity or findChildEntities to read the result.
      */
     public void createChildEntity(String entityName, String parentKey, String childName,
                              List<ChildEntityModification> modifications)
		throws InvalidDataTypeException, InvalidDataFormatException,
		       NoSuchEntityException, UnknownAttributeException, ProviderException;     

	/**
	 * Declares StaleEntityException, so an implementation can refuse a change based on an
	 * out-of-date view of the entity.
	 */
	public Entity modifyEntity(String entityName, String entityKey, HashMap<String, Object> attributes)
		                     throws InvalidDataTypeException, InvalidDataFormatException,
		                            NoSuchEntityException, StaleEntityException,
		                            UnsupportedOperationException, UnknownAttributeException, ProviderException;

	public Entity modifyEntity(String entityName, String entityKey, HashMap<String, Object> attributes, HashMap<String, Object>params)
		                     throws InvalidDataTypeException, InvalidDataFormatException,
		                            NoSuchEntityException, StaleEntityException,
		                            UnsupportedOperationException, UnknownAttributeException, ProviderException;

	public void modifyChildEntity(String entityName, String parentKey, String childName,
                             List<ChildEntityModification> creations)
		throws InvalidDataTypeException, InvalidDataFormatException,
		       NoSuchEntityException, UnknownAttributeException, ProviderException;

	/**
	 * The force flag is the only option this overload offers. StaleEntityException is declared
	 * only by the params overload below.
	 */
	public void deleteEntity(String entityName, String entityKey, boolean force)
		                   throws NoSuchEntityException,
		                          UnsupportedOperationException, ProviderException; 

	/**
	 * Adds params and is the only single-entity delete that declares StaleEntityException.
	 */
	public void deleteEntity(String entityName, String entityKey, boolean force, HashMap<String, Object> params)
		                   throws NoSuchEntityException, UnsupportedOperationException,
		                          ProviderException, StaleEntityException; 

	/**
	 * Declares only not-found and provider failures. It declares no data-type, format or
	 * unknown-attribute exceptions, unlike the child create and modify methods.
	 */
	public void deleteChildEntity(String entityName, String parentKey, String childName,
                             List<ChildEntityModification> modifications)
		throws NoSuchEntityException, ProviderException;
	
    /**
     * Takes the creation list and the deletion list in one call, so both kinds of change can be
     * applied to one parent in a single request.
     */
    public void createDeleteChildEntity(String entityName, String parentKey, String childName,
                               List<ChildEntityModification> creations,
                               List<ChildEntityModification> deletions)
				throws InvalidDataTypeException, InvalidDataFormatException,
				       NoSuchEntityException, UnknownAttributeException,
				       ProviderException;                  

	/**
	 * Has no attribute set, so this overload does not declare UnknownAttributeException, whereas
	 * the overload below does because it receives attribute names.
	 */
	public Entity findEntity(String entityName, String entityKey)
		                   throws InvalidDataTypeException, InvalidDataFormatException,
		                          NoSuchEntityException,
		                          UnsupportedOperationException, ProviderException;

	public Entity findEntity(String entityName, String entityKey, Set<String> attributeNames)
		                   throws InvalidDataTypeException, InvalidDataFormatException,
		                          NoSuchEntityException, UnknownAttributeException,
		                          UnsupportedOperationException, ProviderException;
    
    /**
     * Needs the parent key as well as the child key, because child entities are reached through
     * their parent.
     */
    public Entity findChildEntity(String entityName, String parentKey, String childName, String childKey, Set<String> attributeNames)
                       throws InvalidDataTypeException, InvalidDataFormatException,
                              NoSuchEntityException, UnknownAttributeException,
                              ProviderException;

	/**
	 * Pages through matches with a long startRow and rowCount and sorts by orderBy using
	 * Searchable.SortOrder. Unlike countEntities, it declares no ProviderException.
	 */
	public List<Entity> findEntities(String entityName, SearchCriteria criteria,
	                                 Set<String> attributeNames, long startRow,
	                                 long rowCount, String orderBy,
	                                 Searchable.SortOrder sortOrder)
		                   throws InvalidDataTypeException, InvalidDataFormatException,
		                          NoSuchEntityException,
		                           UnknownAttributeException, UnsearchableAttributeException,
		                          UnsupportedOperationException;

	/**
	 * Same paging and sorting contract as above, plus a params map.
	 */
	public List<Entity> findEntities(String entityName, SearchCriteria criteria,
	                                 Set<String> attributeNames, long startRow,
	                                 long rowCount, String orderBy,
	                                 Searchable.SortOrder sortOrder, HashMap<String, Object> params)
		                   throws InvalidDataTypeException, InvalidDataFormatException,
		                          NoSuchEntityException,
		                           UnknownAttributeException, UnsearchableAttributeException,
		                          UnsupportedOperationException;
		                          
	/**
	 * Takes the same criteria as findEntities but no paging or sort arguments, and returns a long
	 * count.
	 */
	public long countEntities(String entityName, SearchCriteria criteria)
		                   throws NoSuchEntityException,
		                           UnknownAttributeException, UnsearchableAttributeException,
		                          UnsupportedOperationException, ProviderException;

	/**
	 * Combines the child addressing of findChildEntity with the paging and sort arguments of
	 * findEntities.
	 */
	public List<Entity> findChildEntities(String entityName, String parentKey,
	                                 String childName, SearchCriteria criteria,
	                                 Set<String> attributeNames, long startRow,
	                                 long rowCount, String orderBy,
	                                 Searchable.SortOrder sortOrder)
		                   throws InvalidDataTypeException, InvalidDataFormatException,
		                          NoSuchEntityException,
		                           UnknownAttributeException, UnsearchableAttributeException,
		                          ProviderException;
	
	//CRUD operations on relations
	public void addRelation(String relationName, HashMap<String, Entity> participants, HashMap<String, Object> attributes)
                   throws InvalidDataTypeException, InvalidDataFormatException,
                          MissingRequiredAttributeException, NoSuchRelationException,
                          UnsupportedOperationException, UnknownAttributeException,
                          InvalidRelationParticipantException, ProviderException;
                          
  	/**
  	 * Relation updates declare StaleDataException, not the StaleEntityException used by entity
  	 * operations.
  	 */
  	public void modifyRelation(String relationName, HashMap<String, Entity> participants,
                   HashMap<String, Object> attributes)
                   throws InvalidDataTypeException, InvalidDataFormatException,
                          NoSuchRelationException,  UnsupportedOperationException,
                          UnknownAttributeException,
                          InvalidRelationParticipantException, StaleDataException,
                          ProviderException; 

	/**
	 * The lastModified date sits next to StaleDataException in the throws clause, giving the
	 * implementation a timestamp to compare against.
	 */
	public void deleteRelation(String relationName, HashMap<String, Entity> participants, Date lastModified)
	                throws  NoSuchRelationException,
	                        UnsupportedOperationException,
	                        InvalidRelationParticipantException, StaleDataException,
	                        ProviderException;
	                       
	/**
	 * Starts from an Entity instance and sorts with Navigatable.SortOrder. findRelations uses
	 * RelationSearchable.SortOrder and findEntities uses Searchable.SortOrder, so the three sort
	 * enums are separate types.
	 */
	public List<Relation> findRelation(Entity entity, String relationName,
	              Set<String> attributeNames, long startRow, long rowCount,
	              String orderBy, Navigatable.SortOrder sortOrder)
	throws InvalidDataTypeException, InvalidDataFormatException, NoSuchEntityException,
	       NoSuchRelationException,  UnknownAttributeException, UnsupportedOperationException,
	       ProviderException;
    
  	/**
  	 * Identifies exactly one relation by its participants and so returns a single Relation, not a
  	 * list.
  	 */
  	public Relation findRelation(String relationName, HashMap<String, Entity> participants, Set<String> attributeNames)
                    throws InvalidDataFormatException, InvalidDataTypeException, NoSuchRelationException,
                        UnknownAttributeException, InvalidRelationParticipantException,
                        UnsupportedOperationException, ProviderException;

 	/**
 	 * The only relation query whose params argument is typed Map instead of HashMap.
 	 */
 	public List<Relation> findRelations(String relationName, SearchCriteria criteria,
              Set<String> attributeNames, long startRow, long rowCount,
              String orderBy, RelationSearchable.SortOrder sortOrder, Map<String, Object> params)
                    throws NoSuchRelationException, UnsupportedOperationException,
                            UnknownAttributeException, UnsearchableAttributeException,
                            InvalidDataFormatException, InvalidDataTypeException, ProviderException;

 	/**
 	 * Counts with the same criteria findRelations accepts, without paging or sorting.
 	 */
 	public long countRelations(String relationName, SearchCriteria criteria)
                    throws  NoSuchRelationException,
                            UnknownAttributeException, UnsearchableAttributeException,
                            UnsupportedOperationException, ProviderException;
  	
	/**
	 * Takes three lists side by side and declares only relation-level failures. Outcomes for
	 * individual items are reported in the returned BulkRelationResult.
	 */
	public BulkRelationResult addRelations(String relationName, List<String> leftKeys,
	                         List<String> rightKeys, List<HashMap<String, Object>> attributesList)
			 throws NoSuchRelationException, UnsupportedOperationException, ProviderException;
    
  	/**
  	 * Passes a list of last-modified dates alongside the key lists. The single-item deleteRelation
  	 * declares StaleDataException, but this method does not.
  	 */
  	public BulkRelationResult deleteRelations(String relationName, List<String> leftKeys,
  	                         List<String> rightKeys, List<Date> lastModified)
                       throws NoSuchRelationException, UnsupportedOperationException,
                              ProviderException;
                
  	/**
  	 * Selects the relations to delete by criteria, not by explicit keys.
  	 */
  	public BulkRelationResult deleteRelations(String relationName, SearchCriteria criteria)
                       throws NoSuchRelationException, UnsupportedOperationException,
                              ProviderException;  	
                              
  	/**
  	 * Takes an array of attribute maps, one map per entity, and reports results through BulkResult
  	 * instead of the data exceptions createEntity declares.
  	 */
  	public BulkResult createBulkEntity(String entityName, HashMap<String, Object>[] attributesArray)
			 throws NoSuchEntityException,
		            UnsupportedOperationException, ProviderException;

  	/**
  	 * Pairs a key array with an attribute-map array.
  	 */
  	public BulkResult modifyBulkEntity(String entityName, String[] entityKey, HashMap<String, Object>[] attributesArray)
			 throws NoSuchEntityException,
		            UnsupportedOperationException, ProviderException;

  	/**
  	 * The four deleteBulkEntity overloads select entities either by a key array or by criteria,
  	 * each with or without a trailing params map. All four declare the same three exceptions.
  	 */
  	public BulkResult deleteBulkEntity(String entityName, String[] entityKey, boolean  force, HashMap<String, Object>[] attributesArray)
			 throws NoSuchEntityException, UnsupportedOperationException, ProviderException;

  	/**
  	 * Criteria-based selection. It keeps the attributes array parameter that the key-based form
  	 * takes.
  	 */
  	public BulkResult deleteBulkEntity(String entityName, SearchCriteria criteria, boolean  force, HashMap<String, Object>[] attributesArray)
			 throws NoSuchEntityException, UnsupportedOperationException, ProviderException;

  	public BulkResult deleteBulkEntity(String entityName, String[] entityKey, boolean  force, HashMap<String, Object>[] attributesArray, Map<String, Object> params)
			 throws NoSuchEntityException, UnsupportedOperationException, ProviderException;

  	public BulkResult deleteBulkEntity(String entityName, SearchCriteria criteria, boolean  force, HashMap<String, Object>[] attributesArray, Map<String, Object> params)
			 throws NoSuchEntityException, UnsupportedOperationException, ProviderException;
    
  	/**
  	 * This method and the next two take the same entity name and attribute set and differ only in
  	 * return shape. This one returns a set of target fields; the other two return string-to-string
  	 * maps.
  	 */
  	public Set<String> getTargetFields(String entityName, Set<String> attributeNames)
                         throws NoSuchEntityException;
                            
  	public Map<String, String> mapEntityAttributes(String entityName, Set<String> attributeNames)
                         throws NoSuchEntityException;
                            
 	public Map<String, String> mapEntityTargetFields(String entityName, Set<String> attributeNames)
                         throws NoSuchEntityException;
                            
	/**
	 * Takes an entity name but declares no checked exception, not even NoSuchEntityException,
	 * unlike the other per-entity methods.
	 */
	public void reInitializeDataProviders(String entityName);

	/**
	 * The only accessor that exposes the manager's configuration object. It declares no
	 * exceptions.
	 */
	public EntityManagerConfig getEntityManagerConfig();
}
