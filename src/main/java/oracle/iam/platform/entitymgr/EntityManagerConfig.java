/*
 * Declares the configuration side of the entity manager. It looks up definitions, metadata,
 * repositories and providers by name, and returns attribute-name maps per entity, child entity and
 * relation. It also returns data type definitions and changes entity metadata and attribute
 * definitions. getDataProvider and the three attribute-map methods take an outgoing flag;
 * EntityConfig.getAttributeMap uses the same flag to choose attribute-to-field names (true) or
 * field-to-attribute names (false). getEntities and getRelations return the EntityConfig and
 * RelationConfig objects in HashMaps keyed by String.
 */
package oracle.iam.platform.entitymgr;

import java.util.HashMap;

import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityDynamicSchema;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;

public interface EntityManagerConfig
{
	public EntityDefinition getEntityDefinition(String entityName) throws NoSuchEntityException;
	public EntityDefinition getChildEntityDefinition(String childEntityName) throws NoSuchEntityException;
	public RelationDefinition getRelationDefinition(String relationName) throws NoSuchRelationException;
	public EntityMetadata getEntityMetadata(String entityName) throws NoSuchEntityException;
	public EntityMetadata getEntityMetadata(String entityName, boolean includeChildren) throws NoSuchEntityException;
	public RelationMetadata getRelationMetadata(String relationName) throws NoSuchRelationException;

          /**
         * Returns Repository object for given repository name.
         *
         * @param  repositoryName  name of the repository
         * @return  Repository    returns repository object.
         * @throws  NoSuchRepositoryException
         */
   public Repository getRepository(String repositoryName) throws NoSuchRepositoryException;
	
	/**
	 * The provider lookup takes the same outgoing flag as the attribute-map methods.
	 */
	public DataProvider getDataProvider(String entityName, boolean outgoing) throws NoSuchEntityException;
	public RelationshipProvider getRelationProvider(String relationName) throws NoSuchRelationException;
	public HashMap<String, String> getEntityAttributeMap(String entityName, boolean outgoing)	                            
		                            throws NoSuchEntityException;
	/**
	 * Same form as getEntityAttributeMap but looked up by child entity name.
	 */
	public HashMap<String, String> getChildEntityAttributeMap(String childEntityName, boolean outgoing) 
		                            throws NoSuchEntityException;
	public HashMap<String, String> getRelationAttributeMap(String relationName, boolean outgoing) 
	                                throws NoSuchRelationException;
    public String getContainerAttributeName(String entityName) throws NoSuchEntityException;
    public String getContainerType(String entityName) throws NoSuchEntityException;
	public HashMap<String, String> getRelationAttributes(String relationName)
	                    throws NoSuchEntityException;
	/**
	 * Plain and derived types have separate getters, and isDerivedDataType tells a caller which
	 * one to use; none of the three declares an exception.
	 */
	public DataTypeDefinition getDataTypeDefinition(String typeName);
	public DerivedDataTypeDefinition getDerivedDataTypeDefinition(String typeName);
	public boolean isDerivedDataType(String typeName);
	/**
	 * Takes only an entity name and declares no exceptions.
	 */
	public void resetDataProviders(String entityName);
	public HashMap<String, EntityConfig> getEntities();
	public HashMap<String, RelationConfig> getRelations();
	public EntityDynamicSchema getEntityDynamicSchema(String entityName) 
	                                        throws NoSuchEntityException;

	/**
	 * Returns a String and lists repository, schema retrieval, unknown attribute and duplicate
	 * metadata failures.
	 */
	public String createEntityMetadata(EntityMetadata metadata) 
	          throws NoSuchRepositoryException, 
	                 SchemaRetrieveException, UnknownAttributeException,
	                 DuplicateEntityMetadataException;
                  	
	public void removeEntityMetadata(String entityName)
         throws NoSuchEntityException;

	/**
	 * Attribute definitions can be added, updated and removed for entities. Child entities only
	 * offer add and remove, and only the add methods list DuplicateAttributeDefinitionException.
	 */
	public void addEntityAttributeDefinition(String entityName, AttributeDefinition definition)
		    throws NoSuchEntityException, DuplicateAttributeDefinitionException, UnknownAttributeException;

	public void updateEntityAttributeDefinition(String entityName, AttributeDefinition definition)
			throws NoSuchEntityException, UnknownAttributeException;

	public void removeEntityAttributeDefinition(String entityName, String attributeName)
                     throws NoSuchEntityException, UnknownAttributeException;
	
	public void addChildEntityAttributeDefinition(String childEntityName, AttributeDefinition definition)
		    throws NoSuchEntityException, DuplicateAttributeDefinitionException, UnknownAttributeException;
	
	public void removeChildEntityAttributeDefinition(String childEntityName, String attributeName)
                     throws NoSuchEntityException, UnknownAttributeException;
}
