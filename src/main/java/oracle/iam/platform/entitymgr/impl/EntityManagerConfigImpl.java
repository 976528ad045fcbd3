/*
 * Loads entity-manager metadata from MDS into in-memory maps and serves it: entity, child entity
 * and relation configs, repository instances, provider and data type definitions, and pools of
 * free flex columns. loadMetadata queries each root element kind, validates documents against the
 * XSD, and builds configs in a fixed order, because later kinds read maps filled by earlier ones.
 * Data and relation providers are created through the plugin registry on first request and cached
 * on their configs. MDS change events only set m_reloadConfig; each reader first calls
 * checkMetadata, which rebuilds under the static LOCK, and exists reloads on a cache miss when MDS
 * holds the entity. The create, add, update and remove methods edit an EntityMetadata snapshot and
 * write the whole entity document back to MDS.
 */
package oracle.iam.platform.entitymgr.impl;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import javax.sql.DataSource;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.AttributeDataType;
import oracle.iam.platform.entitymgr.DataTypeDefinition;
import oracle.iam.platform.entitymgr.DerivedDataTypeDefinition;
import oracle.iam.platform.entitymgr.DuplicateAttributeDefinitionException;
import oracle.iam.platform.entitymgr.DuplicateEntityMetadataException;
import oracle.iam.platform.entitymgr.EntityConfig;
import oracle.iam.platform.entitymgr.EntityManagerConfig;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.NoSuchRelationException;
import oracle.iam.platform.entitymgr.NoSuchRepositoryException;
import oracle.iam.platform.entitymgr.RelationConfig;
import oracle.iam.platform.entitymgr.SchemaRetrieveException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.jaxb.AttributeDefinitionType;
import oracle.iam.platform.entitymgr.jaxb.AttributeMapDefinitionType;
import oracle.iam.platform.entitymgr.jaxb.EntityDefinitionType;
import oracle.iam.platform.entitymgr.jaxb.FieldDefinitionType;
import oracle.iam.platform.entitymgr.jaxb.MetadataAttachmentType;
import oracle.iam.platform.entitymgr.jaxb.ProviderInstanceType;
import oracle.iam.platform.entitymgr.provider.DataProviderDefinition;
import oracle.iam.platform.entitymgr.provider.DataProviderParameterDefinition;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.ControlAttributeDefinition;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityDynamicSchema;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;
import oracle.iam.platform.entitymgr.vo.Schema;
import oracle.iam.platform.entitymgr.vo.SchemaAttribute;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.utils.MDSManager;
import oracle.iam.platform.utils.schema.XMLSchemaValidator;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.exception.MDSException;
import oracle.mds.notifications.MOChangeEvent;
import oracle.mds.notifications.MOChangeListener;
import oracle.mds.notifications.NotificationManager;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;
import oracle.mds.query.TextCondition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class encapsulates loading/reading of entity-manager metadata.
 * 
 * 
 */
public class EntityManagerConfigImpl implements EntityManagerConfig,
		MOChangeListener {

	// JAXB package with JAXB annotated objects
	private static final String JAXB_PACKAGE = "oracle.iam.platform.entitymgr.jaxb";
	// XML schema definition used to validate the metadata
	private static final String XSD_NAME = "metadata/entity.xsd";
	// sql query file
	private static final String DB_QUERIES_SQL = "META-INF/EntityMgr_Queries.sql";

	// Tag used to represent multi-valued boolean parameter type in the provider
	// Definition configuration
	private static final String MULTI_VALUED_XML_TAG = "multi-valued";

	/**
	 * Entity documents written by createEntityMetadata and modifyMDSObject, and deleted by
	 * removeEntityMetadata, are named prefix + entity type + suffix. For type "User" the name
	 * becomes "/db/appoc/User.xml". loadMetadata finds the same document again because its path
	 * condition includes the /db root.
	 */
	private static final String DEFAULT_PATH_PREFIX = "/db/appoc/";
	private static final String DEFAULT_PATH_SUFFIX = ".xml";

	// Xml schema validator
	private XMLSchemaValidator m_schemaValidator = null;

	// Entity Maps: Contain all the information regarding an entity.
	// These maps are hashed by entity type
	protected volatile HashMap<String, EntityConfig> m_entities;
	/**
	 * Keyed by child entity type. An entry comes either from a parent's child-entities list, built
	 * from a clone of the child document that carries the parent's repository instance, or from
	 * the standalone pass over child documents that no parent referenced.
	 */
	protected volatile HashMap<String, EntityConfig> m_childEntities;

	// Relation Maps: Contain all the information regarding a relation between
	// two entities
	// These maps are hashed by relation type
	protected HashMap<String, RelationConfig> m_relations;

	// Map of repository definitions hashed by repository type
	// These are the type of repositories (based on RDBMS, LDAP, etc. ) that can
	// be configured
	private HashMap<String, RepositoryDefinition> m_reposDefs;

	// Map of Repository instances hashed by repository instance name
	private HashMap<String, Repository> m_repos;

	// Map of Data Provider Definitions hashed by data provider type
	// These are the type of data providers (based on Database, LDAP, etc. )
	// that can be configured
	private HashMap<String, DataProviderDefinition> m_dpTypes;

	// Data type definitions hashed by name
	private HashMap<String, DataTypeDefinition> m_dataTypes;
	/**
	 * Keyed by derived type name. Membership alone decides whether an attribute of that type skips
	 * the required, searchable, multi-valued, MLS and multi-represented flags, and whether
	 * convertToBaseDataType leaves its values untouched.
	 */
	private HashMap<String, DerivedDataTypeDefinition> m_derivedDataTypes;

	// Dynamic schema in terms of available number, date, VC/VC datatypes which
	// the components can use

	private volatile HashMap<String, EntityDynamicSchema> m_dynamicSchema;

	// Flag for reloading the configuration metadata
	protected volatile boolean m_reloadConfig = false;

	// Unmarshler required to unmarshal the loaded XML metadata using JAXB
	private Unmarshaller m_unmarshaller = null;

	// Default locale information
	private Map<String, String> m_defaultLocale = null;

	/**
	 * Static, so one monitor is shared by every instance of this class. checkMetadata and exists
	 * both take it before rebuilding maps and re-test their condition inside it, so racing callers
	 * load only once.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Default constructor. Loads the metadata.
	 */
	public EntityManagerConfigImpl() {
		MDSInstance mdsInstance = null;
		MDSSession sess = null;

		// Get the MDSInstance
		try {
			// Every MDS session here is opened with READ_COMMITTED isolation, and the same options
			// are used again for each later reload.
			mdsInstance = Platform.getMDSInstance();
			sess = mdsInstance.createSession(new SessionOptions(
					IsolationLevel.READ_COMMITTED, null, null), null);
		} catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, "IAM-0040001", getStackTrace(e));
			// Without an MDS session nothing else can be loaded, so construction stops here: every
			// map field stays null and no change listener is registered.
			return;
		}

		// Get the schema validator utility object. This is used to validate the
		// XML metadata
		// against the entity.xsd schema definition
		try {
			// A missing validator does not stop construction. m_schemaValidator stays null and
			// loadMetadata then accepts documents without XSD validation.
			m_schemaValidator = new XMLSchemaValidator(XSD_NAME);
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-0040022", getStackTrace(e));
		}

		// Create Unmarshaller required for JAXB support
		try {
			JAXBContext jaxbContext = JAXBContext
					.newInstance(JAXB_PACKAGE);
			// getEntityConfig needs the unmarshaller for every entity document, so a failure here
			// ends construction with all maps still null.
			m_unmarshaller = jaxbContext.createUnmarshaller();
		} catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, "IAM-0040025", getStackTrace(e));
			return;
		}

		// Create all the maps to hold the metadata configurations
		m_entities = new HashMap<String, EntityConfig>();
		// All maps must exist before loadMetadata runs, because it only puts entries into them and
		// never creates them.
		m_childEntities = new HashMap<String, EntityConfig>();
		m_relations = new HashMap<String, RelationConfig>();
		m_reposDefs = new HashMap<String, RepositoryDefinition>();
		m_repos = new HashMap<String, Repository>();
		m_dpTypes = new HashMap<String, DataProviderDefinition>();
		m_dataTypes = new HashMap<String, DataTypeDefinition>();
		m_derivedDataTypes = new HashMap<String, DerivedDataTypeDefinition>();
		m_dynamicSchema = new HashMap<String, EntityDynamicSchema>();

		// Invoke the normal metadata loading/parsing process
		loadMetadata(mdsInstance, sess);

		// Get MDS Notification Manager
		try {
			// Listeners are registered only after the first load, one per root element name in the
			// entity namespace, and all point back to this object. If registration fails, the
			// loaded metadata is kept but later MDS edits no longer mark it stale.
			NotificationManager mgr = NotificationManager.get(mdsInstance);
			// Register listeners for various metadata xml tags
			mgr.registerListener("/",
					"http://www.oracle.com/schema/oim/entity",
					"entity-definition", this);
			mgr.registerListener("/",
					"http://www.oracle.com/schema/oim/entity",
					"datatype-definition", this);
			mgr.registerListener("/",
					"http://www.oracle.com/schema/oim/entity",
					"derived-datatype-definition", this);
			mgr.registerListener("/",
					"http://www.oracle.com/schema/oim/entity",
					"repository-definition", this);
			mgr.registerListener("/",
					"http://www.oracle.com/schema/oim/entity",
					"repository-instance", this);
			mgr.registerListener("/",
					"http://www.oracle.com/schema/oim/entity",
					"provider-definition", this);
			mgr.registerListener("/",
					"http://www.oracle.com/schema/oim/entity",
					"relation-definition", this);
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-0040018", getStackTrace(e));
		}
	}

	/**
	 * This callback method is used by the NotificationManager to notify if any
	 * change to the metadata
	 */
	public void metadataObjectChanged(MOChangeEvent event,
			MDSInstance mdsInstance) throws MDSException {

		// Only raises the volatile flag. The reload itself waits for the next reader that calls
		// checkMetadata, so a burst of change events costs a single reload.
		synchronized (this) {
			m_reloadConfig = true;
		}
	}

	/**
	 * This function is called to obtain a Repository object initialized with
	 * the specified type.
	 * 
	 * @param repositoryInstanceName
	 * @return
	 * @throws NoSuchRepositoryException
	 */
	public Repository getRepository(String repositoryInstanceName)
			throws NoSuchRepositoryException {

		// checkMetadata runs first in every reader so that a pending MDS change is applied before
		// the lookup. initializeRepositories registers an instance only after its initialize call
		// returned, so an instance that failed there shows up here as NoSuchRepositoryException.
		checkMetadata();
		if (m_repos.containsKey(repositoryInstanceName)) {
			return m_repos.get(repositoryInstanceName);
		} else
			throw new NoSuchRepositoryException();
	}

	/**
	 * Returns the provider cached on the entity's config and creates it on first use. Child entity
	 * providers are resolved recursively first and handed to the parent keyed by child attribute
	 * name, so the parent provider can reach its children. A failure during creation is rethrown
	 * as RuntimeException and nothing is cached, so the next call tries again.
	 */
	public DataProvider getDataProvider(String entityType, boolean childEntity)
			throws NoSuchEntityException {
		EntityConfig config = null;
		checkMetadata();

		// If its a child entity check the childe entity map
		if (childEntity) {
			// Child entities are looked up only in the cached map. Unlike the non-child branch, a
			// miss here does not trigger a reload from MDS.
			if (!m_childEntities.containsKey(entityType)) {
				throw new NoSuchEntityException(entityType);
			}
			config = m_childEntities.get(entityType);
		} else {
			// exists may reload all metadata from MDS when the type is missing from the cache, and
			// it throws NoSuchEntityException if the type is still absent after that.
			exists(entityType);
			config = m_entities.get(entityType);
		}

		// Check if we have already obtained the provider
		DataProvider provider = config.getDataProvider();

		// A null provider means either first use or a reset through resetDataProviders. In any
		// other case the cached instance is returned without being initialized again.
		if (provider == null) {
			try {
				String type = config.getDataProviderType();
				__.LOGGER.log(Level.FINEST, "IAM-0040016", new Object[] {
						entityType, type });
				provider = getDataProvider(config);
				// Also get all the child entities
				HashMap<String, DataProvider> ceProviders = new HashMap<String, DataProvider>();
				EntityDefinition eDef = config.getEntityDefinition();
				Set<String> ceNames = eDef.getChildEntityNames();
				// Example: a child attribute named "addresses" whose type is "Address" makes this
				// call fetch the provider of child entity "Address" and store it in ceProviders
				// under "addresses".
				for (String ceName : ceNames) {
					String ceType = eDef.getChildEntityAttributeDefinition(
							ceName).getType();
					DataProvider ceProvider = getDataProvider(ceType, true);
					ceProviders.put(ceName, ceProvider);
				}
				HashMap<String, Object> entityParams = new HashMap<String, Object>();
				// Get entity specific parameters required by the provider
				getDataProviderParams(config, entityParams);
				// The default locale is read from the database once and then cached. When that
				// read fails it stays null and DEFAULT_LOCALE is simply not passed to the
				// provider.
				Map<String, String> locale = getDefaultLocale();
				if (locale != null) {
					entityParams.put("DEFAULT_LOCALE", locale);
				}

				entityParams.put("ESP_ENTITY_TYPE", entityType);
				// Only top-level entities live in m_entities, so a child entity provider gets no
				// ESP_ENTITY_ATTRIBUTES_DEFINITION or ESP_ENTITY_ATTRIBUTES_MAP unless a top-level
				// entity has the same name.
				if (m_entities.get(entityType) != null) {
					entityParams.put("ESP_ENTITY_ATTRIBUTES_DEFINITION",
							m_entities.get(entityType).getEntityDefinition()
									.getAttributeDefinitions());
					entityParams.put("ESP_ENTITY_ATTRIBUTES_MAP",
							getEntityAttributeMap(entityType, true));
				}

				// The repository is looked up by the instance name stored in the config; for a
				// child entity built through a parent, that is the parent's name, injected in
				// getEntityConfig. The provider is cached only after initialize returns normally.
				provider.initialize(
						m_repos.get(config.getReposirotyInstanceName()),
						config.getProviderInstanceParams(), entityParams,
						ceProviders);
				config.setDataProvider(provider);
			} catch (Exception e) {
				__.LOGGER.log(Level.WARNING, "IAM-0040017", getStackTrace(e));
				throw new RuntimeException(e);
			}
		}
		return provider;
	}

	/**
	 * Populate the parameters required by the data provider
	 * 
	 * @param config
	 * @param entityParams
	 */
	protected void getDataProviderParams(EntityConfig config,
			HashMap<String, Object> entityParams) {
		// MLS related params
		EntityDefinition eDef = config.getEntityDefinition();
		// Translates attribute-level facts into storage-field terms for the provider, using the
		// attribute-to-field map (outgoing=true). Attributes without a mapping are left out of
		// every set. Example: MLS attribute "displayName" mapped to field "DISPLAY_NAME" puts
		// "DISPLAY_NAME" into MLS_ATTR_NAMES.
		HashMap<String, String> attrMap = config.getAttributeMap(true);
		Set<String> MLSAttrNames = eDef.getMLSAttributeNames();
		Set<String> MLSFieldNames = new HashSet<String>();
		for (String attrName : MLSAttrNames) {
			String fieldName = attrMap.get(attrName);
			if (fieldName != null) {
				MLSFieldNames.add(fieldName);
			}
		}
		entityParams.put("MLS_ATTR_NAMES", MLSFieldNames);

		// Multi-represented params
		Set<String> mrAttrNames = eDef.getMultiRepresentedAttributeNames();
		Set<String> MRFieldNames = new HashSet<String>();
		for (String attrName : mrAttrNames) {
			String fieldName = attrMap.get(attrName);
			if (fieldName != null) {
				MRFieldNames.add(fieldName);
			}
		}
		entityParams.put("MR_ATTR_NAMES", MRFieldNames);

		// Set the map of attributes and their corresponding data type
		Map<String, String> attrDataType = new HashMap<String, String>();
		// ATTR_DATA_TYPES is keyed by field name and holds the attribute's declared type, for
		// example field "DISPLAY_NAME" to "string". Attributes without a definition or without a
		// mapping are skipped.
		for (String attrName : eDef.getAttributeNames()) {
			AttributeDefinition attrDef = eDef.getAttributeDefinition(attrName);
			if (attrDef != null) {
				String fieldName = attrMap.get(attrName);
				if (fieldName != null) {
					attrDataType.put(fieldName, attrDef.getType());
				}
			}
		}
		entityParams.put("ATTR_DATA_TYPES", attrDataType);
	}

	/**
	 * Utility function to obtain data provider object
	 * 
	 * @param config
	 * @return
	 * @throws Exception
	 */
	protected DataProvider getDataProvider(EntityConfig config)
			throws Exception {
		// The provider class comes from the provider definition registered for the config's
		// provider type, and the plugin registry creates the instance under the DataProvider
		// interface name. A provider type with no definition makes m_dpTypes.get return null, so
		// this call throws.
		DataProvider provider = (DataProvider) PluginFramework
				.getPluginRegistry()
				.getPluginInstance(
						DataProvider.class.getName(),
						m_dpTypes.get(config.getDataProviderType())
								.getClassName());
		return provider;
	}

	/**
	 * This function is called to obtain a RelationProvider object initialized
	 * with specific parameters
	 * 
	 * @param relationType
	 * @return
	 * @throws NoSuchRelationException
	 */
	public RelationshipProvider getRelationProvider(String relationType)
			throws NoSuchRelationException {
		// Same lazy create-and-cache pattern as getDataProvider, keyed by relation type. Both end
		// entities' data providers are obtained first, so building a relation provider may also
		// create and cache those two entity providers.
		RelationConfig config = null;
		checkMetadata();

		if (m_relations.containsKey(relationType)) {
			config = m_relations.get(relationType);
			// Check if we have already created and initialized then return that
			// object
			RelationshipProvider provider = config.getRelationProvider();
			if (provider == null) {
				try {
					String providerType = config.getDataProviderType();
					__.LOGGER.log(Level.FINEST, "IAM-0040026", new Object[] {
							relationType, providerType });

					String repos = config.getReposirotyInstanceName();
					HashMap<String, Object> params = config
							.getProviderInstanceParams();
					// columns_list carries the field-to-attribute map (outgoing=false), the
					// direction the comment on getRelationAttributeMap ties to preparing SQL
					// statements.
					params.put("columns_list", config.getAttributeMap(false));
					RelationDefinition def = config.getRelationDefinition();
					String entityType1 = def.getEntityType1();
					String entityType2 = def.getEntityType2();

					// Get Data providers for entity1 and entity2
					DataProvider dp1 = getDataProvider(entityType1, false);
					DataProvider dp2 = getDataProvider(entityType2, false);

					// Create relation data provider
					provider = getRelationDataProvider(config);

					provider.initialize(m_repos.get(repos), dp1, dp2, params);
					config.setRelationProvider(provider);
				} catch (Exception e) {
					__.LOGGER.log(Level.WARNING, "IAM-0040027",
							getStackTrace(e));
					throw new RuntimeException(e);
				}
			}
			return provider;
		} else
			throw new NoSuchRelationException();
	}

	/**
	 * This function is used by getRelationProvider(String relationType) to
	 * instantiate specific relation data provider
	 * 
	 * @param config
	 * @return
	 * @throws Exception
	 */
	protected RelationshipProvider getRelationDataProvider(RelationConfig config)
			throws Exception {
		// Same plugin lookup as getDataProvider(EntityConfig), but the instance is requested under
		// the RelationshipProvider interface name. Relation and entity providers share the
		// definitions in m_dpTypes.
		RelationshipProvider provider = (RelationshipProvider) PluginFramework
				.getPluginRegistry()
				.getPluginInstance(
						RelationshipProvider.class.getName(),
						m_dpTypes.get(config.getDataProviderType())
								.getClassName());
		return provider;
	}

	/**
	 * This function is used to obtain the HashMap of mapping of entity
	 * attributes and corresponding storage fields
	 * 
	 * @param entityType
	 * @param outgoing
	 *            If it is true, the returned HashMap is a map from entity
	 *            attribute to field name. This is required when creating the
	 *            entity object for each retrieved entity. If the outgoing
	 *            parameter is false, the returned HashMap is a map from field
	 *            name to the entity attribute. This is required when preparing
	 *            the SQL statements.
	 * @return
	 * @throws NoSuchEntityException
	 */
	public HashMap<String, String> getEntityAttributeMap(String entityType,
			boolean outgoing) throws NoSuchEntityException {

		// exists may trigger a reload from MDS before the lookup, so this throws only if the
		// entity is still absent afterwards.
		checkMetadata();
		exists(entityType);
		EntityConfig config = m_entities.get(entityType);
		return config.getAttributeMap(outgoing);
	}

	/**
	 * This function is used to obtain the HashMap of mapping of entity
	 * attributes and corresponding storage fields
	 * 
	 * @param entityType
	 * @param outgoing
	 *            If it is true, the returned HashMap is a map from entity
	 *            attribute to field name. This is required when creating the
	 *            entity object for each retrieved entity. If the outgoing
	 *            parameter is false, the returned HashMap is a map from field
	 *            name to the entity attribute. This is required when preparing
	 *            the SQL statements.
	 * @return
	 * @throws NoSuchEntityException
	 */
	public HashMap<String, String> getChildEntityAttributeMap(
			String entityType, boolean outgoing) throws NoSuchEntityException {

		// Child entity maps are read without the MDS fallback that exists gives top-level
		// entities.
		checkMetadata();
		if (m_childEntities.containsKey(entityType)) {
			return m_childEntities.get(entityType).getAttributeMap(outgoing);
		} else
			throw new NoSuchEntityException(entityType);
	}

	/**
	 * This function is used to obtain the HashMap of mapping of relation
	 * attributes and corresponding storage fields
	 * 
	 * @param relationType
	 * @param outgoing
	 *            If it is true, the returned HashMap is a map from relation
	 *            attribute to field name. This is required when creating the
	 *            relation object for each retrieved relation. If the outgoing
	 *            parameter is false, the returned HashMap is a map from field
	 *            name to the relation attribute. This is required when
	 *            preparing the SQL statements
	 * @return
	 * @throws NoSuchRelationException
	 */
	public HashMap<String, String> getRelationAttributeMap(String relationType,
			boolean outgoing) throws NoSuchRelationException {

		checkMetadata();
		if (m_relations.containsKey(relationType)) {
			return m_relations.get(relationType).getAttributeMap(outgoing);
		} else
			throw new NoSuchRelationException();
	}

	/**
	 * This function provides the entity details for the specified entity-type
	 * 
	 * @param entityType
	 *            -- Type of entity
	 * @return -- Entity definition object for the requested entity
	 * @throws NoSuchEntityException
	 *             -- When requested entity is not found
	 */
	public EntityDefinition getEntityDefinition(String entityType)
			throws NoSuchEntityException {

		checkMetadata();
		exists(entityType);
		EntityConfig config = m_entities.get(entityType);
		return config.getEntityDefinition();
	}

	public EntityDynamicSchema getEntityDynamicSchema(String entityType)
			throws NoSuchEntityException {

		// Entries exist only for top-level entities whose provider parameters declare all seven
		// flex prefixes and whose table had at least one column matching them. Any other entity,
		// even one that exists, raises NoSuchEntityException here.
		checkMetadata();
		if (m_dynamicSchema.containsKey(entityType)) {
			return m_dynamicSchema.get(entityType);
		} else
			throw new NoSuchEntityException(entityType);
	}

	/**
	 * This function provides the entity details for the specified child-type
	 * 
	 * @param entityType
	 *            -- entity Type
	 * @return -- Child entity object for the requested entity
	 * @throws NoSuchEntityException
	 *             -- When requested entity is not found
	 */
	public EntityDefinition getChildEntityDefinition(String entityType)
			throws NoSuchEntityException {

		checkMetadata();
		if (m_childEntities.containsKey(entityType)) {
			return m_childEntities.get(entityType).getEntityDefinition();
		} else
			throw new NoSuchEntityException(entityType);
	}

	/**
	 * This function provides the relation details based on relation type
	 * 
	 * @param relationType
	 *            -- Type of relation
	 * @return -- Relation definition object for the requested relation
	 * @throws NoSuchRelationException
	 *             -- When requested relation is not found
	 */
	public RelationDefinition getRelationDefinition(String relationType)
			throws NoSuchRelationException {

		checkMetadata();
		if (m_relations.containsKey(relationType)) {
			return m_relations.get(relationType).getRelationDefinition();
		} else
			throw new NoSuchRelationException();
	}

	public EntityMetadata getEntityMetadata(String entityType)
			throws NoSuchEntityException {
		// Defaults to a top-level lookup. Passing true is needed only to ask for a child entity
		// directly, since the fallback in the overload also finds child types.
		return getEntityMetadata(entityType, false);
	}

	/**
	 * Builds a detached EntityMetadata snapshot: attribute and child definitions are cloned and
	 * field and control definitions are rebuilt. Callers can therefore edit the result and write
	 * it back through modifyMDSObject without touching the cached config.
	 */
	public EntityMetadata getEntityMetadata(String entityType,
			boolean isChildEntity) throws NoSuchEntityException {

		// Re-load Metadata if necessary
		checkMetadata();

		// Obtain the requested Entity configuration object

		EntityConfig config;
		try {
			// When the requested kind is missing, the lookup falls back to the child map. Example:
			// getEntityMetadata("Address", false) for a type that exists only as a child entity
			// returns child metadata with isChildEntity true. NoSuchEntityException is thrown only
			// if neither map has the type.
			exists(entityType, isChildEntity);
			if (isChildEntity)
				config = m_childEntities.get(entityType);
			else
				config = m_entities.get(entityType);
		} catch (NoSuchEntityException e) {
			if (!m_childEntities.containsKey(entityType)) {
				throw new NoSuchEntityException(entityType);
			}
			isChildEntity = true;
			config = m_childEntities.get(entityType);
		}
		EntityMetadata em = new EntityMetadata(entityType, isChildEntity);

		// Set the configured repository, data provider type and
		// parameters
		em.setRepositoryInstance(config.getReposirotyInstanceName());
		em.setProviderType(config.getDataProviderType());
		// Populate provider parameters converted to string
		HashMap<String, Object> dpParams = config.getProviderInstanceParams();
		// Every provider parameter becomes a list of strings: an ArrayList value yields one string
		// per element via toString, and any other value a one-element list. Example: Integer 5
		// becomes ["5"], and a multi-valued integer list [1, 2] becomes ["1", "2"].
		Map<String, List<String>> dpParamsCopy = new HashMap<String, List<String>>();
		for (String name : dpParams.keySet()) {
			if (dpParams.get(name) instanceof ArrayList) {
				ArrayList temp = (ArrayList) dpParams.get(name);
				ArrayList<String> tempStrList = new ArrayList<String>();
				for (Iterator it = temp.iterator(); it.hasNext();) {
					Object o = it.next();
					tempStrList.add(o.toString());
				}
				dpParamsCopy.put(name, tempStrList);
			} else
				dpParamsCopy.put(name, Arrays.asList(new String[] { dpParams
						.get(name).toString() }));

		}
		em.setProviderParameters(dpParamsCopy);

		EntityDefinition def = config.getEntityDefinition();

		em.setContainer(def.isContainer());
		// Contained entity types are copied only for containers; a non-container reports none.
		if (em.isContainer()) {
			Set<String> containedEntities = def.getContainedEntities();
			for (String ce : containedEntities) {
				em.addContainedEntity(ce);
			}
		}

		// Populate entity attribute definition
		Map<String, AttributeDefinition> attrs = def.getAttributeDefinitions();
		for (String attrName : attrs.keySet()) {
			em.addAttribute(attrs.get(attrName).clone());
		}

		// Populate target field definition
		Map<String, FieldDefinition> fields = config.getFieldDefinitions();
		for (String fieldName : fields.keySet()) {
			FieldDefinition fieldDef = fields.get(fieldName);
			FieldDefinition fieldDefCopy = new FieldDefinition(
					fieldDef.getName(), fieldDef.getType(),
					fieldDef.isRequired());
			em.addField(fieldDefCopy);
		}

		// Populate attribute to field names map. attribute, outgoing=true
		Map<String, String> attrMap = (HashMap<String, String>) config
				.getAttributeMap(true).clone();
		// getEntityConfig keeps the container attribute out of the attribute map and stores its
		// target field as the container type, so the snapshot restores the pair here. Example:
		// container attribute "members" mapped to field "MEMBERS" puts members -> MEMBERS back
		// into attrMap.
		String containerAttrName = config.getContainerAttributeName();
		if (containerAttrName != null) {
			// Add in the attrMap, container attribute and container type
			String containerType = getContainerType(entityType);
			attrMap.put(containerAttrName, containerType);
		}
		em.setAttributeMap(attrMap);

		// Populate child entity attribute definition
		Map<String, AttributeDefinition> ceAttrs = def
				.getChildEntityAttributeDefinitions();
		for (String attrName : ceAttrs.keySet()) {
			em.addChildEntityAttribute(ceAttrs.get(attrName).clone());

		}

		// Populate meteda attachment
		Map<String, Map<String, String>> ma = def.getAttachedMetadata();
		// Flattens the category -> name -> value attachment map into one addMetadataAttachment
		// call per entry.
		for (String catName : ma.keySet()) {
			Map<String, String> maCat = ma.get(catName);
			for (String name : maCat.keySet()) {
				em.addMetadataAttachment(catName, name, maCat.get(name));
			}
		}

		// Populate control attribute definitions
		Map<String, ControlAttributeDefinition> cAttrs = def
				.getControlAttributeDefinitions();
		for (String cAttrName : cAttrs.keySet()) {
			ControlAttributeDefinition caDef = cAttrs.get(cAttrName);
			// Each control attribute is rebuilt from its four properties rather than shared with
			// the cached definition.
			ControlAttributeDefinition caDefCopy = new ControlAttributeDefinition(
					caDef.getName(), caDef.getType(), caDef.getDescription(),
					caDef.isRequired());
			em.addControlAttribute(caDefCopy);
		}

		return em;
	}

	/**
	 * This function provides the relation metadata object for the specified
	 * relation type
	 * 
	 * @param relationType
	 *            -- Type of relation
	 * @return -- Relation metadata object for the requested relation
	 * @throws NoSuchRelationException
	 *             -- When requested relation is not found
	 */
	public RelationMetadata getRelationMetadata(String relationType)
			throws NoSuchRelationException {

		// Re-load Metadata if necessary
		checkMetadata();

		// Relation parameters become plain strings via toString, unlike getEntityMetadata, which
		// produces lists. getRelationConfig stores only single values, so one string per name
		// carries the whole value.
		if (m_relations.containsKey(relationType)) {
			// Obtain the requested relation configuration object
			RelationConfig config = m_relations.get(relationType);
			RelationMetadata rm = new RelationMetadata(relationType);

			// Set the configured repository, data provider type and parameters
			rm.setRepositoryInstance(config.getReposirotyInstanceName());
			rm.setProviderType(config.getDataProviderType());
			// Populate provider parameters converted to string
			HashMap<String, Object> dpParams = config
					.getProviderInstanceParams();
			Map<String, String> dpParamsCopy = new HashMap<String, String>();
			for (String name : dpParams.keySet()) {
				dpParamsCopy.put(name, dpParams.get(name).toString());
			}
			rm.setProviderParameters(dpParamsCopy);

			RelationDefinition def = config.getRelationDefinition();
			rm.setEntityType1(def.getEntityType1());
			rm.setAttributeName1(def.getAttributeName1());
			rm.setAttributeNameInEntity1(def.getAttributeNameInEntity1());
			rm.setAttributeGroupName1(def.getAttributeGroupName1());

			rm.setEntityType2(def.getEntityType2());
			rm.setAttributeName2(def.getAttributeName2());
			rm.setAttributeNameInEntity2(def.getAttributeNameInEntity2());
			rm.setAttributeGroupName2(def.getAttributeGroupName2());

			// Populate attribute definition
			Map<String, AttributeDefinition> attrs = def
					.getAttributeDefinitions();
			for (String attrName : attrs.keySet()) {
				rm.addAttribute(attrs.get(attrName).clone());
			}

			// Populate target field definition
			Map<String, FieldDefinition> fields = config.getFieldDefinitions();
			for (String fieldName : fields.keySet()) {
				FieldDefinition fieldDef = fields.get(fieldName);
				FieldDefinition fieldDefCopy = new FieldDefinition(
						fieldDef.getName(), fieldDef.getType(),
						fieldDef.isRequired());
				rm.addField(fieldDefCopy);
			}

			// Populate attribute to field names map
			Map<String, String> attrMap = (HashMap<String, String>) config
					.getAttributeMap(true).clone();
			// attrMap is a clone of the cached attribute-to-field map, so later edits to rm leave
			// the config untouched. Unlike entities there is no container entry to add.
			rm.setAttributeMap(attrMap);
			return rm;
		}
		throw new NoSuchRelationException();
	}

	/**
	 * This function is used to get the name of the entity attribute which
	 * defines children entities
	 * 
	 * @param entityType
	 * @return
	 * @throws NoSuchEntityException
	 */
	public String getContainerAttributeName(String entityType)
			throws NoSuchEntityException {

		checkMetadata();
		exists(entityType);
		EntityConfig config = m_entities.get(entityType);
		return config.getContainerAttributeName();
	}

	/**
	 * This function is used to get the type of field used to store information
	 * about the children of an entity.
	 * 
	 * @param entityType
	 * @return
	 * @throws NoSuchEntityException
	 */
	public String getContainerType(String entityType)
			throws NoSuchEntityException {

		// The container type holds the target field that the container attribute was mapped to in
		// the entity document. It stays null for entities with no container attribute or no
		// mapping for it.
		checkMetadata();
		exists(entityType);
		EntityConfig config = m_entities.get(entityType);
		return config.getContainerType();
	}

	/**
	 * This function is used to get the relation attributes and relation types
	 * for an entity
	 * 
	 * @param entityType
	 * @return
	 * @throws NoSuchEntityException
	 */
	public HashMap<String, String> getRelationAttributes(
			String entityType) throws NoSuchEntityException {

		checkMetadata();
		exists(entityType);
		EntityConfig config = m_entities.get(entityType);
		// Keys are attribute-in-entity names and values are relation types; getRelationConfig
		// fills them as relation documents load.
		return config.getRelationTypes();
	}

	public DataTypeDefinition getDataTypeDefinition(String name) {
		checkMetadata();
		// Returns null rather than throwing for an unknown name.
		return m_dataTypes.get(name);
	}

	public DerivedDataTypeDefinition getDerivedDataTypeDefinition(String name) {
		checkMetadata();
		return m_derivedDataTypes.get(name);
	}

	public boolean isDerivedDataType(String name) {
		checkMetadata();
		return m_derivedDataTypes.containsKey(name);
	}

	/**
	 * Runs one MDS query per root element kind and fills the maps in a fixed order. Datatypes and
	 * derived datatypes come before entities because getAttributeDefinition asks
	 * isDerivedDataType. Repository definitions come before instances, provider definitions before
	 * entities and relations because parameter types come from them, and entities before relations
	 * because getRelationConfig records relations on entity configs. Existing entries are
	 * overwritten by key and never cleared here.
	 */
	protected void loadMetadata(MDSInstance mdsInstance, MDSSession sess) {

		try {
			// Create query for obtaining metadata for entity definition (normal
			// entities)
			QueryItem tag = new QueryItem(
					"http://www.oracle.com/schema/oim/entity",
					"entity-definition");
			ElementCondition elementcondition = ConditionFactory
					.createElementCondition(tag);
			// Metadata is looked up under these paths
			NameCondition metadataCondition = ConditionFactory
					.createNameCondition("/metadata", "%", true);
			NameCondition fileCondition = ConditionFactory.createNameCondition(
					"/file", "%", true);
			NameCondition dbCondition = ConditionFactory.createNameCondition(
					"/db", "%", true);
			// The same path condition is reused by every query below; only the element condition
			// changes from kind to kind.
			Condition pathCondition = metadataCondition.or(fileCondition).or(
					dbCondition);
			// Combining it with the element condition limits results to documents that contain
			// that element in the entity namespace.
			Condition condition = pathCondition.and(elementcondition);

			DocumentQuery docQuery = QueryFactory.createDocumentQuery(
					mdsInstance, condition);

			Iterator<DocumentResult> results = docQuery.execute();
			ArrayList<Document> entityMDs = new ArrayList<Document>();
			HashMap<String, Document> childEntityMDs = new HashMap<String, Document>();
			// Each result is resolved to its metadata object through the session. A document that
			// fails XSD validation is skipped by continue, and a missing object is skipped too.
			// Any other exception escapes to the outer catch and stops the rest of the load.
			while (results.hasNext()) {
				DocumentResult er = results.next();
				MOReference moref = (MOReference) er.getMOName()
						.getMDSReference().getMOReference();
				MetadataObject mobj = null;
				try {
					mobj = sess.getMetadataObject(moref);
					Document doc = mobj.getDocument();
					try {
						if (m_schemaValidator != null) {
							__.LOGGER.log(Level.FINEST, "IAM-0040024",
									mobj.getName());
							m_schemaValidator.validate(new DOMSource(doc));
						}
					} catch (Exception e) {
						__.LOGGER.log(Level.WARNING, "IAM-0040023",
								new Object[] { mobj.getName(),
										getStackTrace(e) });
						continue;
					}
					// Check if it is a child entity definition or not
					Element et = (Element) doc.getElementsByTagName(
							"entity-type").item(0);
					// Child documents are keyed by the text of their first entity-type element, so
					// a later document with the same type replaces an earlier one. An attribute
					// value other than "true" (any case) counts as a top-level entity. Both kinds
					// are only collected here and are built further down, once provider
					// definitions are known.
					if (et.getAttribute("child-entity").equalsIgnoreCase("true")) {
						childEntityMDs.put(et.getTextContent(), doc);
					} else {
						entityMDs.add(doc);
					}
				} catch (MetadataNotFoundException mdnfe) {
					__.LOGGER.log(Level.WARNING, "IAM-0040002",
							getStackTrace(mdnfe));
				}
			}

			// Create query for obtaining metadata for datatype definition
			tag = new QueryItem("http://www.oracle.com/schema/oim/entity",
					"datatype-definition");
			elementcondition = ConditionFactory.createElementCondition(tag);
			condition = pathCondition.and(elementcondition);
			docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
			results = docQuery.execute();
			while (results.hasNext()) {
				DocumentResult er = results.next();
				MOReference moref = (MOReference) er.getMOName()
						.getMDSReference().getMOReference();
				MetadataObject mobj = null;
				try {
					mobj = sess.getMetadataObject(moref);
					Document doc = mobj.getDocument();
					try {
						if (m_schemaValidator != null) {
							__.LOGGER.log(Level.FINEST, "IAM-0040024",
									mobj.getName());
							m_schemaValidator.validate(new DOMSource(doc));
						}
					} catch (Exception e) {
						__.LOGGER.log(Level.WARNING, "IAM-0040023",
								new Object[] { mobj.getName(),
										getStackTrace(e) });
						continue;
					}
					// A definition that fails to parse comes back null and is left out; one with a
					// repeated name replaces the earlier entry.
					DataTypeDefinition def = getDataTypeDefinition(doc);
					if (def != null) {
						m_dataTypes.put(def.getName(), def);
					}
				} catch (MetadataNotFoundException mdnfe) {
					__.LOGGER.log(Level.WARNING, "IAM-0040002",
							getStackTrace(mdnfe));
				}
			}

			// Create query for obtaining metadata for derived datatype
			// definition
			tag = new QueryItem("http://www.oracle.com/schema/oim/entity",
					"derived-datatype-definition");
			elementcondition = ConditionFactory.createElementCondition(tag);
			condition = pathCondition.and(elementcondition);
			docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
			results = docQuery.execute();
			while (results.hasNext()) {
				DocumentResult er = results.next();
				MOReference moref = (MOReference) er.getMOName()
						.getMDSReference().getMOReference();
				MetadataObject mobj = null;
				try {
					mobj = sess.getMetadataObject(moref);
					Document doc = mobj.getDocument();
					try {
						if (m_schemaValidator != null) {
							__.LOGGER.log(Level.FINEST, "IAM-0040024",
									mobj.getName());
							m_schemaValidator.validate(new DOMSource(doc));
						}
					} catch (Exception e) {
						__.LOGGER.log(Level.WARNING, "IAM-0040023",
								new Object[] { mobj.getName(),
										getStackTrace(e) });
						continue;
					}
					// Derived types must be in place before entity documents are processed,
					// because each attribute's flags depend on whether its type is derived.
					DerivedDataTypeDefinition def = getDerivedDataTypeDefinition(doc);
					if (def != null) {
						m_derivedDataTypes.put(def.getName(), def);
					}
				} catch (MetadataNotFoundException mdnfe) {
					__.LOGGER.log(Level.WARNING, "IAM-0040002",
							getStackTrace(mdnfe));
				}
			}

			// Create query for obtaining metadata for repository definition
			tag = new QueryItem("http://www.oracle.com/schema/oim/entity",
					"repository-definition");
			elementcondition = ConditionFactory.createElementCondition(tag);
			condition = pathCondition.and(elementcondition);
			docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
			results = docQuery.execute();
			while (results.hasNext()) {
				DocumentResult er = results.next();
				MOReference moref = (MOReference) er.getMOName()
						.getMDSReference().getMOReference();
				MetadataObject mobj = null;
				try {
					mobj = sess.getMetadataObject(moref);
					Document doc = mobj.getDocument();
					try {
						if (m_schemaValidator != null) {
							__.LOGGER.log(Level.FINEST, "IAM-0040024",
									mobj.getName());
							m_schemaValidator.validate(new DOMSource(doc));
						}
					} catch (Exception e) {
						__.LOGGER.log(Level.WARNING, "IAM-0040023",
								new Object[] { mobj.getName(),
										getStackTrace(e) });
						continue;
					}
					// Stored under the definition's name, which is the value an instance
					// document's type element must match in initializeRepositories.
					RepositoryDefinition def = getRepositoryDefinition(doc);
					if (def != null) {
						m_reposDefs.put(def.name, def);
					}
				} catch (MetadataNotFoundException mdnfe) {
					__.LOGGER.log(Level.WARNING, "IAM-0040002",
							getStackTrace(mdnfe));
				}
			}

			// Create query for obtaining metadata for repository instances
			ArrayList<Document> reposInstMDs = new ArrayList<Document>();
			tag = new QueryItem("http://www.oracle.com/schema/oim/entity",
					"repository-instance");
			elementcondition = ConditionFactory.createElementCondition(tag);
			condition = pathCondition.and(elementcondition);
			docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
			results = docQuery.execute();
			while (results.hasNext()) {
				DocumentResult er = results.next();
				MOReference moref = (MOReference) er.getMOName()
						.getMDSReference().getMOReference();
				MetadataObject mobj = null;
				try {
					mobj = sess.getMetadataObject(moref);
					Document doc = mobj.getDocument();
					try {
						if (m_schemaValidator != null) {
							__.LOGGER.log(Level.FINEST, "IAM-0040024",
									mobj.getName());
							m_schemaValidator.validate(new DOMSource(doc));
						}
					} catch (Exception e) {
						__.LOGGER.log(Level.WARNING, "IAM-0040023",
								new Object[] { mobj.getName(),
										getStackTrace(e) });
						continue;
					}
					// Instance documents are buffered instead of initialized inside the loop, so
					// that every repository definition loaded just above is available to
					// initializeRepositories.
					reposInstMDs.add(doc);
				} catch (MetadataNotFoundException mdnfe) {
					__.LOGGER.log(Level.WARNING, "IAM-0040002",
							getStackTrace(mdnfe));
				}
			}
			// Initialize the repository instances
			initializeRepositories(reposInstMDs);

			// Create query for obtaining metadata for Data Provider definitions
			tag = new QueryItem("http://www.oracle.com/schema/oim/entity",
					"provider-definition");
			elementcondition = ConditionFactory.createElementCondition(tag);
			condition = pathCondition.and(elementcondition);
			docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
			results = docQuery.execute();
			while (results.hasNext()) {
				DocumentResult er = results.next();
				MOReference moref = (MOReference) er.getMOName()
						.getMDSReference().getMOReference();
				MetadataObject mobj = null;
				try {
					mobj = sess.getMetadataObject(moref);
					Document doc = mobj.getDocument();
					try {
						if (m_schemaValidator != null) {
							__.LOGGER.log(Level.FINEST, "IAM-0040024",
									mobj.getName());
							m_schemaValidator.validate(new DOMSource(doc));
						}
					} catch (Exception e) {
						__.LOGGER.log(Level.WARNING, "IAM-0040023",
								new Object[] { mobj.getName(),
										getStackTrace(e) });
						continue;
					}
					DataProviderDefinition def = getDataProviderDefinition(doc);
					if (def != null) {
						// Keyed by the definition's provider type, the key that later lookups take
						// from the data provider type stored in each entity and relation config.
						m_dpTypes.put(def.getProviderType(), def);
					}
				} catch (MetadataNotFoundException mdnfe) {
					__.LOGGER.log(Level.WARNING, "IAM-0040002",
							getStackTrace(mdnfe));
				}
			}

			// Process the loaded metadata for normal entities
			for (Document doc : entityMDs) {
				// getEntityConfig also builds and stores the child entities each parent lists,
				// giving them the parent's repository instance, so m_childEntities grows during
				// this loop.
				EntityConfig config = getEntityConfig(doc, childEntityMDs);
				if (config != null) {
					m_entities.put(config.getEntityDefinition().getEntityType(),
							config);
				}
			}

			// Process the loaded metadata for child entities
			for (String type : childEntityMDs.keySet()) {
				// Child types already built through a parent are skipped. The rest are built from
				// their own documents as they stand, with no parent repository injected.
				if (!m_childEntities.containsKey(type)) {
					Document doc = childEntityMDs.get(type);
					EntityConfig config = getEntityConfig(doc, childEntityMDs);
					if (config != null) {
						m_childEntities.put(type, config);
					}
				}
			}

			// Create query for obtaining metadata for relation definitions
			tag = new QueryItem("http://www.oracle.com/schema/oim/entity",
					"relation-definition");
			elementcondition = ConditionFactory.createElementCondition(tag);
			condition = pathCondition.and(elementcondition);
			docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
			results = docQuery.execute();
			while (results.hasNext()) {
				DocumentResult er = results.next();
				MOReference moref = (MOReference) er.getMOName()
						.getMDSReference().getMOReference();
				MetadataObject mobj = null;
				try {
					mobj = sess.getMetadataObject(moref);
					Document doc = mobj.getDocument();
					try {
						if (m_schemaValidator != null) {
							__.LOGGER.log(Level.FINEST, "IAM-0040024",
									mobj.getName());
							m_schemaValidator.validate(new DOMSource(doc));
						}
					} catch (Exception e) {
						__.LOGGER.log(Level.WARNING, "IAM-0040023",
								new Object[] { mobj.getName(),
										getStackTrace(e) });
						continue;
					}
					// getRelationConfig returns null when either end entity is missing from
					// m_entities or any other step fails, and such relations are left out.
					RelationConfig config = getRelationConfig(doc);
					if (config != null) {
						m_relations.put(config.getRelationDefinition()
								.getRelationType(), config);
					}
				} catch (MetadataNotFoundException mdnfe) {
					__.LOGGER.log(Level.WARNING, "IAM-0040002",
							getStackTrace(mdnfe));
				}
			}

			// Builds free flex-column pools for entities whose provider parameters declare all
			// seven flex prefixes. The repository reports the table's columns,
			// getEntityDynamicSchema sorts them into pools by prefix, and every column already
			// used as a target field is removed from the pool for its field type. Example: a
			// "string" field "UDF_S1" is taken out of the string pool, leaving only unused columns
			// for later assignment.
			for (String entityType : m_entities.keySet()) {
				EntityConfig entityConfig = m_entities.get(entityType);
				// if schema is dynamic
				if (isDynamicSchema(entityConfig.getProviderInstanceParams())) {
					Repository repository = m_repos.get(entityConfig
							.getReposirotyInstanceName());
					// An entity whose repository instance is not registered gets no dynamic
					// schema.
					if (repository != null) {
						Schema schema = repository.getSchema((String) entityConfig.getProviderInstanceParams().get("table"));
						EntityDynamicSchema ds = getEntityDynamicSchema(schema,entityConfig.getProviderInstanceParams());
						// An entity whose table has no column with any flex prefix gets no entry,
						// so getEntityDynamicSchema(String) throws for it.
						if (!ds.isEmpty()) {
							Map<String, FieldDefinition> fieldDefinitions = entityConfig
									.getFieldDefinitions();
							for (FieldDefinition fd : fieldDefinitions.values()) {
								String type = fd.getType();
								String attr = fd.getName();
								// Field types are compared case-insensitively; a field of any
								// other type leaves the pools unchanged.
								if (type.equalsIgnoreCase("date")) {
									ds.removeUnusedDateAttribute(attr);
								} else if (type.equalsIgnoreCase("number")) {
									ds.removeUnusedNumberAttribute(attr);
								} else if (type.equalsIgnoreCase("string")) {
									ds.removeUnusedVCAttribute(attr);
								} else if (type.equalsIgnoreCase("binary")) {
									ds.removeUnusedBlobAttribute(attr);
								}
							}
							m_dynamicSchema.put(entityType, ds);
						}
					}
				}

			}

		} catch (Exception e) {
			// An unexpected failure ends the load here: maps filled so far keep their entries and
			// the remaining kinds are not loaded.
			__.LOGGER.log(Level.WARNING, "IAM-0040002", getStackTrace(e));
		}
	}

	/**
	 * Only the presence of the keys is checked, not their values. Missing even one of the seven
	 * prefixes makes the entity non-dynamic.
	 */
	private boolean isDynamicSchema(Map<String, Object> providerInstanceParams) {
		if ((providerInstanceParams
				.containsKey("flex_searchable_string_prefix"))
				&& (providerInstanceParams
						.containsKey("flex_non_searchable_string_prefix"))
				&& (providerInstanceParams
						.containsKey("flex_searchable_date_prefix"))
				&& (providerInstanceParams
						.containsKey("flex_non_searchable_date_prefix"))
				&& (providerInstanceParams
						.containsKey("flex_searchable_number_prefix"))
				&& (providerInstanceParams
						.containsKey("flex_non_searchable_number_prefix"))
				&& (providerInstanceParams
						.containsKey("flex_blob_prefix"))) {
			return true;
		} else {
			return false;
		}

	}

	private void existsChild(String childEntityType)
			throws NoSuchEntityException {
		exists(childEntityType, true);
	}

	private void exists(String entityType) throws NoSuchEntityException {
		exists(entityType, false);
	}

	/**
	 * On a cache miss, asks MDS whether any entity-definition element carries the type's text. If
	 * one does, all metadata is reloaded under LOCK, re-testing the miss first so that only one of
	 * several racing callers performs the load. The final check throws if the reload still did not
	 * produce the type, for example when its document failed validation or parsing.
	 */
	private void exists(String entityType, boolean isChildEntity)
			throws NoSuchEntityException {

		__.LOGGER.log(Level.FINEST, "entering in to exists method");

		// Check if cached config need to be refreshed
		if (isChildEntity ? !m_childEntities.containsKey(entityType)
				: !m_entities.containsKey(entityType)) {
			// existsMDS is consulted before LOCK is taken, so unknown names fail fast without a
			// reload or any lock contention.
			if (existsMDS("entity-definition", entityType)) {
				synchronized (LOCK) {
					if (isChildEntity ? !m_childEntities
							.containsKey(entityType) : !m_entities
							.containsKey(entityType)) {
						try {
							__.LOGGER.log(Level.FINEST, "IAM-0040019");
							// Clearing the flag marks pending change events as handled, since this
							// full load reads the current MDS state. Unlike checkMetadata, the
							// maps are not replaced first, so the load adds to what is already
							// cached.
							m_reloadConfig = false;
							MDSInstance mdsInstance = Platform
									.getMDSInstance();

							MDSSession sess = mdsInstance.createSession(
									new SessionOptions(
											IsolationLevel.READ_COMMITTED,
											null, null), null);
							loadMetadata(mdsInstance, sess);
						} catch (Exception e) {
							__.LOGGER.log(Level.WARNING, "IAM-0040002",
									getStackTrace(e));
						}
					}
				}
				if (isChildEntity ? !m_childEntities.containsKey(entityType)
						: !m_entities.containsKey(entityType)) {
					throw new NoSuchEntityException(entityType);
				}
			} else {
				throw new NoSuchEntityException(entityType);
			}
		}

		__.LOGGER.log(Level.FINEST, "exiting from  exists method");

	}

	/**
	 * This function is a utility function for processing the entity definition
	 * configuration metadata
	 * 
	 * @param doc
	 * @param childEntityMDs
	 * @return
	 */
	private EntityConfig getEntityConfig(Document doc,
			HashMap<String, Document> childEntityMDs) {
		// Builds one EntityConfig from an entity document via JAXB. Any exception discards the
		// whole config, including a provider parameter that its provider definition does not
		// declare and a referenced child type with no loaded document.
		EntityConfig config = null;

		try {
			// Only the first entity-definition element in the document is unmarshalled.
			Object o = m_unmarshaller.unmarshal(doc.getElementsByTagName(
					"entity-definition").item(0));

			EntityDefinitionType edt = null;
			// The unmarshaller may return the bound type wrapped in a JAXBElement or directly.
			// Anything else is not an entity definition and yields null.
			if (o instanceof JAXBElement)
				edt = (EntityDefinitionType) ((JAXBElement) o).getValue();
			else if (o instanceof EntityDefinitionType)
				edt = (EntityDefinitionType) o;
			else {
				return null;
			}

			String type = edt.getEntityType().getValue();
			AttributeDefinition attrDef;
			FieldDefinition fieldDef;

			__.LOGGER.log(Level.FINEST, "IAM-0040003", type);
			EntityDefinition def = new EntityDefinition(type);
			config = new EntityConfig(def);

			// Process attribute definitions
			EntityDefinitionType.EntityAttributes attrs = edt
					.getEntityAttributes();
			for (AttributeDefinitionType adt : attrs.getAttribute()) {
				attrDef = getAttributeDefinition(adt);
				def.addAttribute(attrDef);
				// An attribute of type "container" marks the container attribute; if several are
				// declared, the last one wins.
				if (attrDef.getType().equals("container")) {
					config.setContainerAttributeName(attrDef.getName());
				}
			}

			// Process Target Field definition
			EntityDefinitionType.TargetFields fields = edt.getTargetFields();
			for (FieldDefinitionType fdt : fields.getField()) {
				fieldDef = getFieldDefinition(fdt);
				config.addField(fieldDef);
			}

			// Process provider instance information
			String repos = edt.getProviderInstance().getRepositoryInstance();
			config.setReposirotyInstanceName(repos);
			String providerType = edt.getProviderInstance().getProviderType();
			config.setDataProviderType(providerType);

			ProviderInstanceType.Parameters pParams = edt.getProviderInstance()
					.getParameters();
			// Each parameter value is converted to the type its provider definition declares.
			// Multi-valued parameters become lists and the rest use only the first value, so
			// provider definitions must be loaded before any entity document is processed.
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (pParams != null) {
				if (pParams.getParameter() != null) {
					for (ProviderInstanceType.Parameters.Parameter p : pParams
							.getParameter()) {
						String paramName = p.getName();
						Object paramValue = null;

						// Determine the data type of the parameter
						DataProviderDefinition providerDef = m_dpTypes
								.get(providerType);
						if (providerDef == null) {
							__.LOGGER.log(Level.WARNING, "IAM-0044006",
									providerType);
						}
						if (providerDef.getParameterDefinition(paramName) == null) {
							__.LOGGER
									.log(Level.WARNING,
											"EntityManagerConfigImpl.getEntityConfig()..Can throw NPE with providerType:  "
													+ providerType
													+ "Provider Definition: "
													+ providerDef
													+ " paramName: " + paramName);
						}
						String paramType = m_dpTypes.get(providerType)
								.getParameterDefinition(paramName).type;
						boolean paramMultiValue = m_dpTypes.get(providerType)
								.getParameterDefinition(paramName).multiValued;
						// Example: integer parameter values ["1", "2"] give the list [1, 2] when
						// multi-valued and Integer 1 otherwise. A declared type outside string,
						// integer, float and boolean stores null under the name, and a non-numeric
						// integer text throws and drops the config.
						if (paramMultiValue) {
							if (paramType.equals("string")) {
								paramValue = p.getValue();
							} else if (paramType.equals("integer")) {
								List<Integer> tempParams = new ArrayList<Integer>();
								for (String tempParamValue : p.getValue()) {
									tempParams.add(new Integer(tempParamValue));
								}
								paramValue = tempParams;
							} else if (paramType.equals("float")) {
								List<Float> tempParams = new ArrayList<Float>();
								for (String tempParamValue : p.getValue()) {
									tempParams.add(new Float(tempParamValue));
								}
								paramValue = tempParams;
							} else if (paramType.equals("boolean")) {
								List<Boolean> tempParams = new ArrayList<Boolean>();
								for (String tempParamValue : p.getValue()) {
									tempParams.add(new Boolean(tempParamValue));
								}
								paramValue = tempParams;
							}
						} else {
							if (paramType.equals("string")) {
								// Single-valued parameters read only the first value; an empty
								// value list throws here and drops the config.
								paramValue = p.getValue().get(0);
							} else if (paramType.equals("integer")) {
								paramValue = new Integer(p.getValue().get(0));
							} else if (paramType.equals("float")) {
								paramValue = new Float(p.getValue().get(0));
							} else if (paramType.equals("boolean")) {
								paramValue = new Boolean(p.getValue().get(0));
							}
						}
						params.put(paramName, paramValue);
					}
				}
			}
			config.setProviderInstanceParams(params);

			// Process Attribute to Target Field mapping info
			String containerAttrName = config.getContainerAttributeName();
			EntityDefinitionType.AttributeMaps attrMaps = edt
					.getAttributeMaps();
			for (AttributeMapDefinitionType amdt : attrMaps.getAttributeMap()) {
				String attrName = amdt.getEntityAttribute();
				String fieldName = amdt.getTargetField();
				// The container attribute's mapping is not kept as an ordinary mapping; its target
				// field becomes the container type instead. Example: container attribute "members"
				// mapped to field "MEMBERS" sets the container type to "MEMBERS".
				if (containerAttrName != null
						&& containerAttrName.equals(attrName)) {
					config.setContainerType(fieldName);
				} else {
					config.addAttributeMapping(attrName, fieldName);
				}
			}

			// Process child entity details
			EntityDefinitionType.ChildEntities ces = edt.getChildEntities();

			if (ces != null) {
				for (AttributeDefinitionType adt : ces.getEntity()) {
					AttributeDefinition ceDef = getAttributeDefinition(adt);
					def.addChildEntity(ceDef);
					String ceType = ceDef.getType();
					EntityConfig ceConfig = m_childEntities.get(ceType);
					if (ceConfig == null) {
						// The child document is deep-cloned so that adding the parent's
						// repository-instance element leaves the shared original unchanged for
						// other parents and for the standalone child pass. The first parent that
						// references a child type fixes its repository, because later parents find
						// the type already in m_childEntities.
						Document ceDoc = (Document) childEntityMDs.get(ceType)
								.cloneNode(true);
						// Set the parent's repository in the CE configuration
						// metadata
						Element ceRepos = ceDoc
								.createElement("repository-instance");
						ceRepos.setTextContent(config
								.getReposirotyInstanceName());
						ceDoc.getElementsByTagName("provider-instance")
								.item(0).appendChild(ceRepos);
						// Recursion lets a child entity list children of its own, each built the
						// same way.
						ceConfig = getEntityConfig(ceDoc, childEntityMDs);
						m_childEntities.put(ceType, ceConfig);
					}
				}
			}

			// Get entity level meta data information
			Map<String, Map<String, String>> ma;
			EntityDefinitionType.MetadataAttachment meta = edt
					.getMetadataAttachment();
			if (meta != null) {
				ma = getMetadataAttachment(meta.getMetadata());
			} else {
				ma = new HashMap<String, Map<String, String>>();
			}
			def.AttachMetadata(ma);
			
			
			boolean isContainer = edt.getContainerCapability().isEnabled();
			def.setContainer(isContainer);
			// Contained entity types are recorded only when the container capability is enabled.
			if (isContainer) {
				List<String> containedEntities = edt.getContainerCapability()
						.getContainedEntity();
				for (String containedEType : containedEntities) {
					def.addContainedEntity(containedEType);
				}
			}

			// Parse control attributes
			EntityDefinitionType.ControlAttributes cAttrs = edt
					.getControlAttributes();
			if (cAttrs != null) {
				for (EntityDefinitionType.ControlAttributes.Attribute cAttr : cAttrs
						.getAttribute()) {
					ControlAttributeDefinition caDef = getControlAttributeDefinition(cAttr);
					def.addControlAttribute(caDef);
				}
			}
		} catch (Exception e) {
			// Returning null makes loadMetadata skip this document entirely.
			__.LOGGER.log(Level.WARNING, "IAM-0040000", getStackTrace(e));
			__.LOGGER.log(Level.WARNING, "IAM-0040000", e.getMessage());
			config = null;
		}

		return config;
	}

	/**
	 * This function is used as a utility function for processing relation
	 * configuration metadata.
	 * 
	 * @param doc
	 * @return
	 */
	private RelationConfig getRelationConfig(Document doc) {
		// Reads a relation document with XPath rather than JAXB. Each // expression takes the
		// first match anywhere in the document, and evaluate returns an empty string for a missing
		// element, so absent optional parts such as attribute-group come through empty.
		XPath path = XPathFactory.newInstance().newXPath();
		RelationConfig config = null;

		try {
			String type = path.evaluate("//relation-type/text()", doc);
			__.LOGGER.log(Level.FINEST, "IAM-0040007", type);
			String entityType1 = path.evaluate("//entity1/entity-type/text()",
					doc);
			String attrName1 = path.evaluate("//entity1/attribute/text()", doc);
			String attrNameInEntity1 = path
					.evaluate("//entity1/attribute-in-entity/text()", doc);
			String attrGroupName1 = path.evaluate("//entity1/attribute-group/text()", doc);

			String entityType2 = path.evaluate("//entity2/entity-type/text()",
					doc);
			String attrName2 = path.evaluate("//entity2/attribute/text()", doc);
			String attrNameInEntity2 = path
					.evaluate("//entity2/attribute-in-entity/text()", doc);
			String attrGroupName2 = path.evaluate("//entity2/attribute-group/text()", doc);
			// Create relation definition
			RelationDefinition def = new RelationDefinition(type, entityType1,
					attrName1, attrNameInEntity1, attrGroupName1, entityType2,
							attrName2, attrNameInEntity2, attrGroupName2);

			// Record the relation details in the corresponsding entity config
			// objects
			m_entities.get(entityType1).addRelation(attrNameInEntity1, type);
			m_entities.get(entityType2).addRelation(attrNameInEntity2, type);

			// Create relation config object
			config = new RelationConfig(def);

			AttributeDefinition attrDef;
			FieldDefinition fieldDef;

			// Process relation attributes
			NodeList attrs = (NodeList) path.evaluate(
					"//relation-attributes/attribute", doc,
					XPathConstants.NODESET);
			for (int i = 0; i < attrs.getLength(); i++) {
				attrDef = getAttributeDefinition(path, attrs.item(i));
				def.addAttribute(attrDef);
			}

			// Process Target Field definition
			NodeList fields = (NodeList) path.evaluate("//target-fields/field",
					doc, XPathConstants.NODESET);
			for (int i = 0; i < fields.getLength(); i++) {
				fieldDef = getFieldDefinition(path, fields.item(i));
				config.addField(fieldDef);
			}

			// Process provider instance information
			String repos = path.evaluate(
					"//provider-instance/repository-instance/text()", doc);
			config.setReposirotyInstanceName(repos);
			String providerType = path.evaluate(
					"//provider-instance/provider-type/text()", doc);
			config.setDataProviderType(providerType);

			NodeList pParams = (NodeList) path.evaluate(
					"//provider-instance/parameters/parameter", doc,
					XPathConstants.NODESET);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Unlike entity parameters, relation parameters are always single-valued: only the
			// text of the first value element is read and converted to the declared type.
			for (int i = 0; i < pParams.getLength(); i++) {
				String paramName = pParams.item(i).getAttributes()
						.getNamedItem("name").getNodeValue();
				String paramValueStr = path.evaluate("value/text()",
						pParams.item(i));
				// Determine the data type of the parameter
				String paramType = m_dpTypes.get(providerType)
						.getParameterDefinition(paramName).type;
				Object paramValue = null;
				if (paramType.equals("string")) {
					paramValue = paramValueStr;
				} else if (paramType.equals("integer")) {
					paramValue = new Integer(paramValueStr);
				} else if (paramType.equals("float")) {
					paramValue = new Float(paramValueStr);
				} else if (paramType.equals("boolean")) {
					paramValue = new Boolean(paramValueStr);
				}

				params.put(paramName, paramValue);
			}
			config.setProviderInstanceParams(params);

			// Process Attribute to Target Field mapping info
			NodeList attrMaps = (NodeList) path.evaluate(
					"//attribute-maps/attribute-map", doc,
					XPathConstants.NODESET);
			// Each mapping is read relative to its own attribute-map node, so every attribute
			// stays paired with its target field.
			for (int i = 0; i < attrMaps.getLength(); i++) {
				String attrName = path.evaluate("entity-attribute/text()",
						attrMaps.item(i));
				String fieldName = path.evaluate("target-field/text()",
						attrMaps.item(i));
				config.addAttributeMapping(attrName, fieldName);
			}
		} catch (Exception e) {
			__.LOGGER
					.log(Level.WARNING, "IAM-0040006", e.getMessage());
			config = null;
		}

		return config;
	}

	/**
	 * This function is used as a utility function for processing repository
	 * definition metadata.
	 * 
	 * @param doc
	 * @return
	 */
	private RepositoryDefinition getRepositoryDefinition(Document doc) {
		XPath path = XPathFactory.newInstance().newXPath();
		RepositoryDefinition def = null;

		try {
			// The first name element in document order becomes the definition name, and the first
			// class element its class.
			String name = path.evaluate("//name/text()", doc);
			__.LOGGER.log(Level.FINEST, "IAM-0040008", name);
			String className = path.evaluate("//class/text()", doc);
			def = new RepositoryDefinition();
			def.name = name;
			def.className = className;

			// Get parameter definition
			NodeList params = (NodeList) path.evaluate(
					"//parameters/parameter-def", doc, XPathConstants.NODESET);
			if (params != null) {
				for (int i = 0; i < params.getLength(); i++) {
					String paramName = params.item(i).getAttributes()
							.getNamedItem("name").getNodeValue();
					String paramType = path.evaluate("type/text()",
							params.item(i));
					// Boolean.valueOf is true only for the text "true" in any case, so a missing
					// required element reads as false.
					boolean paramRequired = Boolean.valueOf(path.evaluate(
							"required/text()", params.item(i)));

					ParameterDefinition paramDef = new ParameterDefinition();
					paramDef.name = paramName;
					paramDef.type = paramType;
					paramDef.requried = paramRequired;

					def.paramDefs.put(paramName, paramDef);
				}
			}
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-0040009", getStackTrace(e));
		}
		return def;
	}

	/**
	 * This function is used to initialize all the repositories instances
	 * defined in the configuration metadata
	 * 
	 * @param docs
	 */
	private void initializeRepositories(List<Document> docs) {
		// Creates and initializes one Repository plugin per instance document. The instance's type
		// selects a repository definition, whose parameter definitions decide how each value is
		// converted. An instance whose type has no definition is skipped without error, and a
		// failure in one instance, such as a parameter missing from the definition, skips only
		// that instance.
		XPath path = XPathFactory.newInstance().newXPath();

		for (Document doc : docs) {
			try {
				String name = path.evaluate("//name/text()", doc);
				String type = path.evaluate("//type/text()", doc);
				__.LOGGER.log(Level.FINEST, "IAM-0040005", new Object[] { name,
						type });
				RepositoryDefinition def = m_reposDefs.get(type);
				if (def != null) {
					Repository repos = (Repository) PluginFramework
							.getPluginRegistry().getPluginInstance(
									Repository.class.getName(),
									def.className);
					// Get repository definition parameters
					HashMap<String, Object> params = new HashMap<String, Object>();
					NodeList pList = (NodeList) path.evaluate(
							"//parameters/parameter", doc,
							XPathConstants.NODESET);
					if (pList != null) {
						for (int i = 0; i < pList.getLength(); i++) {
							String paramName = pList.item(i).getAttributes()
									.getNamedItem("name").getNodeValue();
							String paramType = def.paramDefs.get(paramName).type;
							Object paramValue = null;
							// Type names are compared case-insensitively here, unlike entity
							// parameter conversion, and every type other than integer, float and
							// boolean keeps the raw string. Example: a parameter declared
							// "Integer" with value "30" becomes Integer 30.
							if (paramType.equalsIgnoreCase("integer")) {
								paramValue = new Integer(path.evaluate(
										"value/text()", pList.item(i)));
							} else if (paramType.equalsIgnoreCase("float")) {
								paramValue = new Float(path.evaluate(
										"value/text()", pList.item(i)));
							} else if (paramType.equalsIgnoreCase("boolean")) {
								paramValue = new Boolean(path.evaluate(
										"value/text()", pList.item(i)));
							} else {
								paramValue = path.evaluate("value/text()",
										pList.item(i));
							}
							params.put(paramName, paramValue);
						}
					}

					// Initialize the repository with the defined parameters
					repos.initialize(params);
					// Registered only after initialize returns, so a repository that failed to
					// initialize is never handed out by getRepository.
					m_repos.put(name, repos);
				}
			} catch (Exception e) {
				__.LOGGER.log(Level.WARNING, "IAM-0040004", getStackTrace(e));
			}
		}
	}

	/**
	 * This function is used as a utility function for processing data provider
	 * definition configuration metadata
	 * 
	 * @param doc
	 * @return
	 */
	private DataProviderDefinition getDataProviderDefinition(Document doc) {
		XPath path = XPathFactory.newInstance().newXPath();
		DataProviderDefinition def = null;

		try {
			String name = path.evaluate("//name/text()", doc);
			__.LOGGER.log(Level.FINEST, "IAM-0040010", name);
			String className = path.evaluate("//class/text()", doc);

			// Get parameter definition
			NodeList pList = (NodeList) path.evaluate(
					"//parameters/parameter-def", doc, XPathConstants.NODESET);
			HashMap<String, DataProviderParameterDefinition> params = new HashMap<String, DataProviderParameterDefinition>();
			if (pList != null) {
				for (int i = 0; i < pList.getLength(); i++) {
					String paramName = pList.item(i).getAttributes()
							.getNamedItem("name").getNodeValue();
					String paramType = path.evaluate("type/text()",
							pList.item(i));
					boolean paramRequired = Boolean.valueOf(path.evaluate(
							"required/text()", pList.item(i)));
					boolean paramMultiValued = false;
					// multi-valued defaults to false when the element is absent. When it is
					// present, only the text "true" (any case) enables it, and getEntityConfig
					// then builds list values for that parameter.
					if (path.evaluate(MULTI_VALUED_XML_TAG, pList.item(i),
							XPathConstants.NODE) != null) {
						paramMultiValued = Boolean.valueOf(path.evaluate(
								MULTI_VALUED_XML_TAG + "/text()", pList.item(i)));
					}

					DataProviderParameterDefinition pDef = new DataProviderParameterDefinition();
					pDef.name = paramName;
					pDef.type = paramType;
					pDef.required = paramRequired;
					pDef.multiValued = paramMultiValued;
					params.put(paramName, pDef);
				}
			}
			def = new DataProviderDefinition(name, className, params);
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-0040011", getStackTrace(e));
		}
		return def;
	}

	/**
	 * This is utility function used to parse JAXB annotated object for
	 * attribute definition
	 * 
	 * @param def
	 * @return
	 * @throws Exception
	 */
	private AttributeDefinition getAttributeDefinition(AttributeDefinitionType def)
			throws Exception {

		String name = def.getName();
		String type = def.getType();
		// isDerivedDataType reads m_derivedDataTypes, which loadMetadata fills before entity
		// documents are processed.
		boolean derived = isDerivedDataType(type);
		String desc = def.getDescription();
		boolean required = false;
		boolean searchable = false;
		boolean multiValued = false;
		boolean MLS = false;
		boolean multiRepresented = false;

		// For a derived data type, required, searchable, multiValued, MLS, and
		// multiRepresented
		// information is not set
		if (!derived) {
			required = def.isRequired();
			// The JAXB getters for optional flags return null when the element is absent, and null
			// is read as false.
			if (def.isSearchable() != null)
				searchable = def.isSearchable();
			else
				searchable = false;
			if (def.isMultiValued() != null) {
				multiValued = def.isMultiValued();
			}

			if (def.isMLS() != null) {
				MLS = def.isMLS();
			}
			if (def.isMultiRepresented() != null) {
				multiRepresented = def.isMultiRepresented();
			}
		}

		Object defaultValue = null;
		// Defaults are parsed by declared type only for attributes that are neither MLS nor
		// multi-represented. Example: type "number" with "42" gives Long 42, while the literal
		// $(loggedInUserKey) is kept as that text. An unparsable default is swallowed and leaves
		// null, and types such as date keep no default.
		if (!MLS && !multiRepresented) {
			try {
				String defaultValueStr = def.getDefaultValue();
				if (defaultValueStr != null) {
					if (type.equals("string")) {
						defaultValue = defaultValueStr;
					} else if (type.equals("number")) {
						if (defaultValueStr.equals("$(loggedInUserKey)")) {
							defaultValue = defaultValueStr;
						} else {
							defaultValue = new Long(defaultValueStr);
						}
					} else if (type.equals("float")) {
						defaultValue = new Double(defaultValueStr);
					} else if (type.equals("boolean")) {
						defaultValue = new Boolean(defaultValueStr);
					}
				}
			} catch (Exception e) {
			}
		}

		String group = def.getAttributeGroup();

		Map<String, Map<String, String>> ma;
		AttributeDefinitionType.MetadataAttachment meta = def
				.getMetadataAttachment();
		if (meta != null) {
			ma = getMetadataAttachment(meta.getMetadata());
		} else {
			ma = new HashMap<String, Map<String, String>>();
		}

		AttributeDefinition attrDef = new AttributeDefinition(name, type, desc,
				required, searchable, multiValued, MLS, defaultValue, group,
				ma, multiRepresented);
		return attrDef;
	}

	/**
	 * This is utility function used to parse XPath for attribute definition
	 * 
	 * @param path
	 * @param n
	 * @return
	 * @throws Exception
	 */
	private AttributeDefinition getAttributeDefinition(XPath path, Node n)
			throws Exception {

		// XPath counterpart of the JAXB variant, used for relation attributes. Flags are read as
		// text through Boolean.valueOf, so a missing element counts as false.
		String name = n.getAttributes().getNamedItem("name").getNodeValue();
		String type = path.evaluate("type/text()", n);
		boolean derived = isDerivedDataType(type);
		String desc = null;
		if (path.evaluate("description", n, XPathConstants.NODE) != null) {
			desc = path.evaluate("description/text()", n);
		}
		boolean required = false;
		boolean searchable = false;
		boolean multiValued = false;
		boolean MLS = false;
		boolean multiRepresented = false;

		// For a derived data type, required, searchable, multiValued, MLS, and
		// multiRepresented
		// information is not set
		if (!derived) {
			required = Boolean.valueOf(path.evaluate("required/text()", n));
			searchable = Boolean
					.valueOf(path.evaluate("searchable/text()", n));
			if (path.evaluate(MULTI_VALUED_XML_TAG, n, XPathConstants.NODE) != null) {
				multiValued = Boolean.valueOf(path.evaluate(MULTI_VALUED_XML_TAG
						+ "/text()", n));
			}

			if (path.evaluate("MLS", n, XPathConstants.NODE) != null) {
				MLS = Boolean.valueOf(path.evaluate("MLS/text()", n));
			}
			if (path.evaluate("multi-represented", n, XPathConstants.NODE) != null) {
				multiRepresented = Boolean.valueOf(path.evaluate(
						"multi-represented/text()", n));
			}

		}

		Object defaultValue = null;
		try {
			// Unlike the JAXB variant, defaults are parsed even for MLS or multi-represented
			// attributes. A number default has no $(loggedInUserKey) exception, so that text fails
			// Long parsing and leaves the default null.
			if (path.evaluate("default-value", n, XPathConstants.NODE) != null) {
				String defaultValueStr = path
						.evaluate("default-value/text()", n);
				if (type.equals("string")) {
					defaultValue = defaultValueStr;
				} else if (type.equals("number")) {
					defaultValue = new Long(defaultValueStr);
				} else if (type.equals("float")) {
					defaultValue = new Double(defaultValueStr);
				} else if (type.equals("boolean")) {
					defaultValue = new Boolean(defaultValueStr);
				}
			}
		} catch (Exception e) {
		}

		String group = path.evaluate("attribute-group/text()", n);

		// Meta data parsing
		NodeList meta = (NodeList) path.evaluate(
				"metadata-attachment/metadata", n, XPathConstants.NODESET);
		// getMetadataAttachment accepts a null node list and returns an empty map for it.
		Map<String, Map<String, String>> ma = getMetadataAttachment(path, meta);

		AttributeDefinition attrDef = new AttributeDefinition(name, type, desc,
				required, searchable, multiValued, MLS, defaultValue, group,
				ma, multiRepresented);
		return attrDef;
	}

	/**
	 * This is utility function used to parse JAXB annotated object for the
	 * target field definition.
	 * 
	 * @param def
	 * @return
	 * @throws Exception
	 */
	public static FieldDefinition getFieldDefinition(FieldDefinitionType def)
			throws Exception {
		String name = def.getName();
		String type = def.getType();
		boolean required = def.isRequired();

		FieldDefinition fieldDef = new FieldDefinition(name, type, required);
		return fieldDef;
	}

	/**
	 * This is utility function used to parse XPath for the target field
	 * definition.
	 * 
	 * @param path
	 * @param n
	 * @return
	 * @throws Exception
	 */
	public static FieldDefinition getFieldDefinition(XPath path, Node n)
			throws Exception {
		String name = n.getAttributes().getNamedItem("name").getNodeValue();
		String type = path.evaluate("type/text()", n);
		boolean required = false;
		// Only the exact text "true" in any case marks the field required; a missing element reads
		// as false.
		required = Boolean.valueOf(path.evaluate("required/text()", n));

		FieldDefinition fieldDef = new FieldDefinition(name, type, required);
		return fieldDef;
	}

	/**
	 * This is a utility function used to parse the JAXB annotated object for
	 * control attribute definition.
	 */
	public static ControlAttributeDefinition getControlAttributeDefinition(
			EntityDefinitionType.ControlAttributes.Attribute def)
			throws Exception {
		String name = def.getName();
		String type = def.getType();
		String desc = def.getDescription();
		boolean required = def.isRequired();

		ControlAttributeDefinition caDef = new ControlAttributeDefinition(name,
				type, desc, required);
		return caDef;
	}

	/**
	 * This is a utility function used to parse XPath for datatype definition
	 * configuration metadata
	 * 
	 * @param doc
	 * @return
	 */
	private DataTypeDefinition getDataTypeDefinition(Document doc) {
		XPath path = XPathFactory.newInstance().newXPath();
		DataTypeDefinition def = null;

		try {
			// All three values come from the first matching element anywhere in the document; a
			// missing one yields an empty string, not an exception.
			String name = path.evaluate("//name/text()", doc);
			__.LOGGER.log(Level.FINEST, "IAM-0040012", name);
			String className = path.evaluate("//class/text()", doc);
			String type = path.evaluate("//base-type/text()", doc);

			def = new DataTypeDefinition(name, className, type);
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-0040013", getStackTrace(e));
		}
		return def;
	}

	/**
	 * This is a utility function used to parse XPath for derived data type
	 * definition configuration metadata
	 * 
	 * @param doc
	 * @return
	 */
	private DerivedDataTypeDefinition getDerivedDataTypeDefinition(Document doc) {
		XPath path = XPathFactory.newInstance().newXPath();
		DerivedDataTypeDefinition def = null;

		try {
			String name = path.evaluate("//name/text()", doc);
			__.LOGGER.log(Level.FINEST, "IAM-0040014", name);
			String className = path.evaluate("//class/text()", doc);
			HashMap<String, String> params = new HashMap<String, String>();
			NodeList pList = (NodeList) path.evaluate("//parameters/parameter",
					doc, XPathConstants.NODESET);
			// A parameter without a name attribute throws, and the whole derived definition is
			// then dropped.
			for (int i = 0; i < pList.getLength(); i++) {
				String paramName = pList.item(i).getAttributes()
						.getNamedItem("name").getNodeValue();
				String paramValue = path.evaluate("value/text()",
						pList.item(i));

				params.put(paramName, paramValue);
			}
			def = new DerivedDataTypeDefinition(name, className, params);
		} catch (Exception e) {
			__.LOGGER.log(Level.WARNING, "IAM-0040015", getStackTrace(e));
		}
		return def;
	}

	/**
	 * This is a utility function used to parse JAXB annotated object for the
	 * meta data attachments.
	 * 
	 * @param meta
	 * @return
	 */
	public static Map<String, Map<String, String>> getMetadataAttachment(
			List<MetadataAttachmentType> meta) {
		HashMap<String, Map<String, String>> ma = new HashMap<String, Map<String, String>>();

		// Groups entries by category into category -> name -> value. Example: entries (ui, label,
		// Name) and (ui, width, 20) give {ui={label=Name, width=20}}. A repeated name within a
		// category keeps the last value, and an entry that throws is skipped.
		for (MetadataAttachmentType mat : meta) {
			try {
				String name = mat.getName();
				String value = mat.getValue();
				String category = mat.getCategory();
				Map<String, String> catMa;
				if (!ma.containsKey(category)) {
					catMa = new HashMap<String, String>();
					ma.put(category, catMa);
				}
				catMa = ma.get(category);
				catMa.put(name, value);
			} catch (Exception e) {
				// Can't do anything
			}

		}
		return ma;
	}

	/**
	 * This is a utility function used to parse XPath for the meta data
	 * configuration metadata
	 * 
	 * @param path
	 * @param nl
	 * @return
	 */
	public static Map<String, Map<String, String>> getMetadataAttachment(
			XPath path, NodeList nl) {
		HashMap<String, Map<String, String>> ma = new HashMap<String, Map<String, String>>();

		if (nl != null) {
			Map<String, String> catMa;
			for (int i = 0; i < nl.getLength(); i++) {
				try {
					String name = path.evaluate("name/text()", nl.item(i));
					String value = path.evaluate("value/text()", nl.item(i));
					String category = path
							.evaluate("category/text()", nl.item(i));
					// Same grouping as the JAXB variant, with name, value and category read as
					// text from each metadata node.
					if (!ma.containsKey(category)) {
						catMa = new HashMap<String, String>();
						ma.put(category, catMa);
					}
					catMa = ma.get(category);
					catMa.put(name, value);
				} catch (Exception e) {
					// Can't do anything
				}
			}
		}
		return ma;
	}

	protected String getStackTrace(Exception e) {
		// Renders the full stack trace of e, causes included, into one string so it can be passed
		// as a single message argument.
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	private void checkMetadata() {
		// Applies a pending reload. The unsynchronized read keeps the common path free of locking,
		// and the re-test inside LOCK lets only the first waiting caller reload while the others
		// return. The flag is cleared before loading, so a change that arrives mid-load triggers
		// another reload on a later call.
		if (m_reloadConfig) {
			synchronized (LOCK) {
				try {
					if (!m_reloadConfig) {
						return;
					}
					__.LOGGER.log(Level.FINEST, "IAM-0040019");
					m_reloadConfig = false;
					// Only the entity, child entity and dynamic schema maps are replaced.
					// Relation, repository, provider and datatype maps keep their entries, which
					// loadMetadata overwrites by key.
					m_entities = new HashMap<String, EntityConfig>();
					m_childEntities = new HashMap<String, EntityConfig>();
					m_dynamicSchema = new HashMap<String, EntityDynamicSchema>();
					MDSInstance mdsInstance = Platform.getMDSInstance();
					MDSSession sess = mdsInstance.createSession(
							new SessionOptions(IsolationLevel.READ_COMMITTED,
									null, null), null);
					loadMetadata(mdsInstance, sess);
				} catch (Exception e) {
					__.LOGGER.log(Level.WARNING, "IAM-0040002",
							getStackTrace(e));
				}
			}
		}

	}

	/**
	 * Answers whether MDS holds any document under the root with an element named tagName and a
	 * text condition on entityName; only the presence of a first result counts.
	 */
	private boolean existsMDS(String tagName, String entityName) {

		boolean exists = false;
		MDSInstance mdsInstance = Platform.getMDSInstance();
		mdsInstance.createSession(new SessionOptions(
				IsolationLevel.READ_COMMITTED, null, null), null);

		QueryItem tag = new QueryItem("http://www.oracle.com/schema/oim/entity", tagName);
		ElementCondition elementcondition = ConditionFactory
				.createElementCondition(tag);
		NameCondition rootCondition = ConditionFactory.createNameCondition("/",
				"%", true);
		TextCondition textcondition = ConditionFactory
				.createTextCondition(entityName);
		Condition condition = rootCondition.and(elementcondition).and(
				textcondition);
		DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance,
				condition);
		Iterator<DocumentResult> results = docQuery.execute();

		if (results.hasNext()) {
			exists = true;
		}

		return exists;

	}

	/**
	 * This function gets the default language and region from the database
	 * 
	 * @return
	 */
	private Map<String, String> getDefaultLocale() {
		// Reads the default language and region once and caches them. The SQL text is loaded by
		// key from a properties resource on the classpath, and each query contributes the first
		// column of its first row. Any failure is swallowed and m_defaultLocale stays null, so the
		// next call tries again; a read with no rows caches an empty map.
		if (m_defaultLocale == null) {
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				InputStream queriesIS = this.getClass().getClassLoader()
						.getResourceAsStream(DB_QUERIES_SQL);
				Properties queries = new Properties();
				queries.load(queriesIS);
				queriesIS.close();
				DataSource ds = Platform.getOperationalDS();
				conn = ds.getConnection();
				String sqlStr = queries.getProperty("GET_DEFAULT_LANGUAGE");
				stmt = conn.prepareStatement(sqlStr);
				rs = stmt.executeQuery();
				String lang = null;
				if (rs.next()) {
					lang = rs.getString(1);
				}
				rs.close();
				stmt.close();
				sqlStr = queries.getProperty("GET_DEFAULT_REGION");
				stmt = conn.prepareStatement(sqlStr);
				rs = stmt.executeQuery();
				String region = null;
				if (rs.next()) {
					region = rs.getString(1);
				}
				rs.close();
				// Nulling each handle after closing it keeps the finally block from closing it a
				// second time.
				rs = null;
				stmt.close();
				stmt = null;
				conn.close();
				conn = null;

				m_defaultLocale = new HashMap<String, String>();
				if (lang != null) {
					m_defaultLocale.put("DEFAULT_LANGUAGE", lang);
				}
				if (region != null) {
					m_defaultLocale.put("DEFAULT_REGION", region);
				}

			} catch (Exception e) {
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
					}
				}
				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception e) {
					}
				}
				if (conn != null) {
					try {
						conn.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return m_defaultLocale;
	}

	/**
	 * @return the m_entities
	 */
	public HashMap<String, EntityConfig> getEntities() {
		// Returns the field itself, not a copy; resetDataProviders walks this same map.
		return m_entities;
	}

	/**
	 * @return the m_relations
	 */
	public HashMap<String, RelationConfig> getRelations() {
		return m_relations;
	}

	@Override
	public String createEntityMetadata(EntityMetadata entityMetadata) throws NoSuchRepositoryException, SchemaRetrieveException, UnknownAttributeException, DuplicateEntityMetadataException{
		
		// Writes a new entity definition to MDS at prefix + type + suffix and returns what
		// MDSManager.createObject returns. getEntityMetadata serves as the duplicate test and also
		// finds child entity types, so a name used by either kind is refused.
		String entityType = entityMetadata.getEntityType();
		String entityId = DEFAULT_PATH_PREFIX + entityType + DEFAULT_PATH_SUFFIX;
		
		boolean isDuplicateDefintion = true;

		try  {
			getEntityMetadata(entityType);
		}catch (NoSuchEntityException e) {
			isDuplicateDefintion=false;
		}
		if(isDuplicateDefintion){
			throw new DuplicateEntityMetadataException();
		}
		
		try {
		// generateXml runs before any flex columns are assigned below.
		entityMetadata.generateXml();		
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Flex columns are assigned only when a table is named. The first list element is the
		// table whose schema is read, so ["USR"] reads schema "USR".
		List<String> tables = (List<String>) entityMetadata
				.getProviderParameters().get("table");
		if (tables != null && tables.size() > 0) {
			Repository repository = getRepository(entityMetadata
					.getRepositoryInstance());
			Schema schema;
			try {
				schema = repository.getSchema((String) ((List<String>) entityMetadata
						.getProviderParameters().get("table")).get(0));
			} catch (NoSuchEntityException e) {
				throw new RuntimeException(e);
			}
			// getProviderParams reduces each list to its first value, so isDynamicSchema and the
			// prefix sorting see plain strings like the values built at load time.
			EntityDynamicSchema eds = getEntityDynamicSchema(schema,getProviderParams(entityMetadata.getProviderParameters()));
			if (!eds.isEmpty()) {
				// Header columns are added before the unmapped set is computed, so attributes
				// created from schema columns already carry an identity mapping and get no flex
				// column.
				populateHeaderColumns(entityMetadata, schema);
				// Unmapped attributes are those defined but absent from the attribute map.
				// Example: attributes {a, b, c} with a mapping for a only leave {b, c}, and each
				// of those gets the next free flex column of its type.
				Set<String> intersection = new HashSet<String>(
						entityMetadata.getAttributes().keySet());
				intersection.retainAll(entityMetadata.getAttributeMap()
						.keySet());
				Map<String, AttributeDefinition> unmappedAttributes = new HashMap<String, AttributeDefinition>(
						entityMetadata.getAttributes());
				unmappedAttributes.keySet().removeAll(intersection);
				for (AttributeDefinition attr : unmappedAttributes.values()) {
					assignDynamicFields(attr,eds,entityMetadata);
				}
			}
		}

		try {
			return MDSManager.createObject(entityId, entityMetadata);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Every table column that is not ignored becomes an attribute with the column's own name and
	 * type and fixed settings, a field of the same name, and an identity mapping. Example: column
	 * "ID" yields attribute ID, field ID and the mapping ID -> ID.
	 */
	private void populateHeaderColumns(EntityMetadata entityMetadata, Schema schema) throws UnknownAttributeException {
		Map<String, SchemaAttribute> allAttributes = schema.getAllAttributes();
		for (SchemaAttribute attr : allAttributes.values()) {
			if (!ignoreAttribute(entityMetadata, attr.getName())) {
				AttributeDefinition attrDef = new AttributeDefinition(
						attr.getName(), attr.getType(), null,
						attr.isRequired(), true, false, null, "Basic",
						new HashMap());
				entityMetadata.addAttribute(attrDef);
				FieldDefinition fieldDef = new FieldDefinition(
						attr.getName(), attr.getType(), attr.isRequired());
				entityMetadata.addField(fieldDef);
				entityMetadata.addAttributeMapping(attr.getName(),
						attr.getName());
			}
		}		
	}

	/**
	 * A column is skipped when it is already a field, or when its name starts with any value of
	 * any provider parameter. This keeps flex-prefixed columns out of the header set, and the
	 * table name counts too: with table "USR", a column "USR_KEY" is skipped as well.
	 */
	private boolean ignoreAttribute(EntityMetadata entityMetadata, String attrName) {
		if (entityMetadata.getField(attrName) != null) {
			return true;
		}
		Map<String, List<String>> providerParameters = entityMetadata.getProviderParameters();
		for (List<String> values : providerParameters.values()) {
			for (String value : values) {
				if (attrName.startsWith(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Picks a free flex column by the attribute's type and searchability. Strings, numbers and
	 * dates each have searchable and non-searchable pools, while binary attributes use the single
	 * blob pool whatever their searchability. Any other type leaves flexField empty and the
	 * attribute unmapped.
	 */
	private void assignDynamicFields(AttributeDefinition attr, EntityDynamicSchema eds, EntityMetadata entityMetadata) throws UnknownAttributeException {
		String flexField = "";
		if (attr.getType().equalsIgnoreCase("string") && attr.isSearchable()) {
			flexField = eds
					.getNextUnusedSearchableVCAttribute();
		} else if (attr.getType().equalsIgnoreCase("string")
				&& !attr.isSearchable()) {
			flexField = eds
					.getNextUnusedNonSearchableVCAttribute();
		} else if (attr.getType().equalsIgnoreCase("number")
				&& attr.isSearchable()) {
			flexField = eds
					.getNextUnusedSearchableNumberAttribute();
		} else if (attr.getType().equalsIgnoreCase("number")
				&& !attr.isSearchable()) {
			flexField = eds
					.getNextUnusedNonSearchableNumberAttribute();
		} else if (attr.getType().equalsIgnoreCase("date")
				&& attr.isSearchable()) {
			flexField = eds
					.getNextUnusedSearchableDateAttribute();
		} else if (attr.getType().equalsIgnoreCase("date")
				&& !attr.isSearchable()) {
			flexField = eds
					.getNextUnusedNonSearchableDateAttribute();
		} else if (attr.getType().equalsIgnoreCase("binary")) {
			flexField = eds.getNextUnusedBlobAttribute();
		}

		// A field of the attribute's type and the attribute-to-column mapping are added only when
		// a column was found.
		if (!flexField.isEmpty()) {
			FieldDefinition fd = new FieldDefinition(flexField,
					attr.getType(), attr.isRequired());
			entityMetadata.addField(fd);
			entityMetadata.addAttributeMapping(attr.getName(), flexField);
		}
	}

	private Map<String, Object> getProviderParams(Map<String, List<String>> providerParameters) {
		// Example: {table=[USR], flex_blob_prefix=[UDF_B]} becomes {table=USR,
		// flex_blob_prefix=UDF_B}. An empty value list makes get(0) throw.
		Map<String, Object> params = new HashMap<String, Object>();
		for (String key : providerParameters.keySet()) {
			params.put(key, providerParameters.get(key).get(0));
		}
		return params;
	}

	/**
	 * Sorts every schema column into one pool by its name prefix, testing prefixes in a fixed
	 * order: searchable string, non-searchable string, searchable number, non-searchable number,
	 * searchable date, non-searchable date, blob. The first match wins, so with prefixes "UDF" and
	 * "UDF_N" a column "UDF_N1" lands in the earlier pool. Columns matching none are ignored.
	 */
	private EntityDynamicSchema getEntityDynamicSchema(Schema schema, Map<String, Object> params) {
		if(!isDynamicSchema(params)){
			return new EntityDynamicSchema();
		}
		String searchableStringPrefix = (String) params
				.get("flex_searchable_string_prefix");
		String nonSearchableStringPrefix = (String) params
				.get("flex_non_searchable_string_prefix");
		String searchableDatePrefix = (String) params
				.get("flex_searchable_date_prefix");
		String nonSearchableDatePrefix = (String) params
				.get("flex_non_searchable_date_prefix");
		String searchableNumberPrefix = (String) params
				.get("flex_searchable_number_prefix");
		String nonSearchableNumberPrefix = (String) params
				.get("flex_non_searchable_number_prefix");
		String blobPrefix = (String) params
				.get("flex_blob_prefix");

		EntityDynamicSchema eds = new EntityDynamicSchema();
		Map<String, SchemaAttribute> allAttributes = schema.getAllAttributes();
		for (SchemaAttribute attr : allAttributes.values()) {
			if (attr.getName().startsWith(searchableStringPrefix)) {
				eds.addUnusedSearchableVCAttribute(attr.getName());
			} else if (attr.getName().startsWith(nonSearchableStringPrefix)) {
				eds.addUnusedNonSearchableVCAttribute(attr.getName());
			} else if (attr.getName().startsWith(searchableNumberPrefix)) {
				eds.addUnusedSearchableNumberAttribute(attr.getName());
			} else if (attr.getName().startsWith(nonSearchableNumberPrefix)) {
				eds.addUnusedNonSearchableNumberAttribute(attr.getName());
			} else if (attr.getName().startsWith(searchableDatePrefix)) {
				eds.addUnusedSearchableDateAttribute(attr.getName());
			} else if (attr.getName().startsWith(nonSearchableDatePrefix)) {
				eds.addUnusedNonSearchableDateAttribute(attr.getName());
			} else if (attr.getName().startsWith(blobPrefix)) {
				eds.addUnusedBlobAttribute(attr.getName());
			}
		}
		return eds;
	}

	@Override
	public void addEntityAttributeDefinition(String entityType,
			AttributeDefinition attributeDefinition) throws NoSuchEntityException, DuplicateAttributeDefinitionException, UnknownAttributeException {
		
		// The entity must exist and must not already have an attribute of that name.
		// getEntityDynamicSchema(String) throws NoSuchEntityException for entities without a
		// stored dynamic schema; otherwise the new attribute is mapped to a free flex column and
		// the whole metadata is rewritten in MDS.
		EntityMetadata entityMetadata;
		entityMetadata = getEntityMetadata(entityType);
		
		if(entityMetadata.getAttributes().keySet().contains(attributeDefinition.getName())){
				throw new DuplicateAttributeDefinitionException(attributeDefinition.getName());
		}
		
		EntityDynamicSchema entityDynamicSchema;
		entityDynamicSchema = getEntityDynamicSchema(entityType);
		
		if(!entityDynamicSchema.isEmpty()){
		entityMetadata.addAttribute(attributeDefinition);
		assignDynamicFields(attributeDefinition, entityDynamicSchema, entityMetadata);
		modifyMDSObject(entityType, entityMetadata);
		}
	}
	
	@Override
	public void updateEntityAttributeDefinition(String entityType,
			AttributeDefinition attributeDefinition) throws NoSuchEntityException, UnknownAttributeException {
			
		EntityMetadata entityMetadata;
		entityMetadata = getEntityMetadata(entityType);
		
		// The attribute must already exist and keep its type, compared case-insensitively. The new
		// definition is added under the same name while the attribute map is left as it is, so the
		// attribute keeps its existing column.
		if(!entityMetadata.getAttributes().keySet().contains(attributeDefinition.getName())){
			throw new UnknownAttributeException(new HashSet<String>(Arrays.asList(attributeDefinition.getName())));
		}
		else{
			AttributeDefinition existingAttr = entityMetadata.getAttribute(attributeDefinition.getName());
			if(!existingAttr.getType().equalsIgnoreCase(attributeDefinition.getType()))
				throw new UnsupportedOperationException("The attribute type cannot be changed");
			
			entityMetadata.addAttribute(attributeDefinition);
			modifyMDSObject(entityType, entityMetadata);
		}
	}

	@Override
	public void removeEntityAttributeDefinition(String entityType,
			String attributeName) throws NoSuchEntityException, UnknownAttributeException {
			
		EntityMetadata entityMetadata;
		entityMetadata = getEntityMetadata(entityType);
		
		if(!entityMetadata.getAttributes().keySet().contains(attributeName)){
				throw new UnknownAttributeException(new HashSet<String>(Arrays.asList(attributeName)));
		}
		else
		{  
			// The updated snapshot, without this attribute definition, then replaces the whole MDS
			// document.
			entityMetadata.removeAttribute(attributeName);
			modifyMDSObject(entityType,entityMetadata);
		}
	}

@Override
public void removeEntityMetadata(String entityType)
		throws NoSuchEntityException {
		
			// Called only for its NoSuchEntityException when the type is unknown; the document at
			// prefix + type + suffix is then deleted.
			getEntityMetadata(entityType);		
			try {
				MDSManager.deleteObject(DEFAULT_PATH_PREFIX + entityType + DEFAULT_PATH_SUFFIX);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

	private String getStringfromDoc(EntityMetadata entityMetaData) throws Exception {

		// An identity Transformer with default settings serializes the metadata's DOM into one XML
		// string for modifyMDSObject.
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		DOMSource source = new DOMSource(entityMetaData.toDocument());
		StringWriter xmlStringWriter = new StringWriter();
		StreamResult result = new StreamResult(xmlStringWriter);
		transformer.transform(source, result);
		xmlStringWriter.close();
		return xmlStringWriter.toString();
	}

	@Override
	public void addChildEntityAttributeDefinition(String parentEntityType,
			AttributeDefinition attributeDefinition)
			throws NoSuchEntityException,
			DuplicateAttributeDefinitionException, UnknownAttributeException {
		// The parent must be a top-level entity and the attribute's type must name a loaded child
		// entity; both checks may reload from MDS on a miss. Duplicates are detected by attribute
		// name only.
		exists(parentEntityType);
		existsChild(attributeDefinition.getType());		
		EntityMetadata entityMetadata = getEntityMetadata(parentEntityType);		
		
		if(entityMetadata.getChildEntityAttributes().containsKey(attributeDefinition.getName())){
			throw new DuplicateAttributeDefinitionException(attributeDefinition.getName());

		}
		entityMetadata.addChildEntityAttribute(attributeDefinition);
		modifyMDSObject(parentEntityType, entityMetadata);
	}

	@Override
	public void removeChildEntityAttributeDefinition(String parentEntityType, String attributeName)  
			throws NoSuchEntityException, UnknownAttributeException {
		exists(parentEntityType);
		EntityMetadata entityMetadata = getEntityMetadata(parentEntityType);
		
		if(!entityMetadata.getChildEntityAttributes().containsKey(attributeName))
		{
			// The exception carries the parent's current child attribute names.
			throw new UnknownAttributeException(parentEntityType, entityMetadata.getChildEntityAttributes().keySet());
		}
		entityMetadata.removeChildEntityAttribute(attributeName);
		modifyMDSObject(parentEntityType, entityMetadata);
	}

	/**
	 * Rewrites the whole entity document at prefix + type + suffix: the serialized metadata is
	 * passed under "xmlInput" together with the EntityMetadata class name. Any failure, including
	 * serialization, surfaces as RuntimeException.
	 */
	private void modifyMDSObject(String entityType, EntityMetadata entityMetadata) {
		try {			
			String entityId = DEFAULT_PATH_PREFIX + entityType + DEFAULT_PATH_SUFFIX;
			Map<String,Object> attrs = new HashMap<String,Object>();
			attrs.put("xmlInput",getStringfromDoc(entityMetadata));
			MDSManager.modifyObject(entityId, EntityMetadata.class.getName(),attrs);
		
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * Drops cached providers bound to the named repository instance, so the next getDataProvider
	 * or getRelationProvider call creates and initializes fresh ones. Only top-level entity and
	 * relation configs are visited, and instance names are compared exactly.
	 */
	public void resetDataProviders(String repositoryName) {
		  HashMap<String,EntityConfig> entityConfig = getEntities();
			Iterator<String> i  = entityConfig.keySet().iterator(); 
			while(i.hasNext()){
				String entType = i.next();
				EntityConfig config = entityConfig.get(entType);
				if(config.getReposirotyInstanceName().equals(repositoryName)){
					config.setDataProvider(null);
				}
			}
			// And relation providers...
			HashMap<String,RelationConfig> relationConfig = getRelations();
			Iterator<String> i1  = relationConfig.keySet().iterator(); 
			while(i1.hasNext()) {
				String relationType  = i1.next();
				RelationConfig config = relationConfig.get(relationType);
				if(config.getReposirotyInstanceName().equals(repositoryName)){
					config.setRelationProvider(null);
				}				
			}
	}
	/**
	 * Replaces values of custom data types with their base form in place. A name is typed by its
	 * control attribute definition if it has one, else by its attribute definition. Names with
	 * neither, null values, and built-in or derived types are left untouched; any other value must
	 * implement AttributeDataType, otherwise InvalidDataTypeException is thrown.
	 */
	public void convertToBaseDataType(Map<String,Object> params,EntityDefinition eDef) 
	throws InvalidDataFormatException,InvalidDataTypeException {
		Set<String> cAttrNames = eDef.getControlAttributeDefinitions().keySet();
		Iterator<String> i = params.keySet().iterator();
		while(i.hasNext()){
			String name = i.next();
			if(params.get(name)!=null){
				String type=null;
				if(cAttrNames.contains(name)){
					ControlAttributeDefinition caDef = eDef.getControlAttributeDefinition(name);
					if(caDef!=null)
						type = caDef.getType();
				}
				else{
					AttributeDefinition aDef = eDef.getAttributeDefinition(name);
					if(aDef!=null)
						type = aDef.getType();
				}
				if(type!=null){
					if(type.equals("string") ||
							type.equals("number") ||
							type.equals("float") ||
							type.equals("date") ||
							type.equals("binary") ||
							type.equals("boolean") ||
							type.equals("container") ||
							isDerivedDataType(type)){
						continue;				
						}
					else{
						try {							
							AttributeDataType value = (AttributeDataType)params.get(name);							
							Object cValue = ((AttributeDataType)value).toBaseDataType();
							// Putting a new value under an existing key leaves the key set
							// unchanged; with a HashMap argument this is not a structural change,
							// so the keySet iterator stays valid.
							params.put(name, cValue);
						} catch (Exception e) {
							throw new InvalidDataTypeException();
						} 
					}
				}
			}
		}
	}
}
