/*
 * Validates, converts and renames attributes against entity and relation definitions from one
 * configuration object, then hands the work to data-provider and relationship-provider capability
 * objects and turns their results back into Entity and Relation objects. Write paths follow one
 * sequence: fetch the capability, reject unknown names, fill defaults, check required names and
 * types, convert custom types to base values, split off control and derived attributes, map
 * attribute names to provider field names, call the provider, and turn a FAILURE status into
 * ProviderException. Read paths run the name mapping in reverse and rebuild custom types through
 * reflective constructors. They also add the timestamp under "__TIMESTAMP__" and attach relation
 * lists. Extra label-to-alias name pairs, read from provider init params, widen what searches
 * accept. ConfigManager picks the configuration once at construction, and every call shares it.
 */
package oracle.iam.platform.entitymgr.impl;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.AttributeDataType;
import oracle.iam.platform.entitymgr.DataTypeDefinition;
import oracle.iam.platform.entitymgr.DerivedDataTypeDefinition;
import oracle.iam.platform.entitymgr.EntityConfig;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.EntityManagerConfig;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.InvalidRelationParticipantException;
import oracle.iam.platform.entitymgr.MissingRequiredAttributeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.NoSuchRelationException;
import oracle.iam.platform.entitymgr.NoSuchRepositoryException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.RelationConfig;
import oracle.iam.platform.entitymgr.StaleDataException;
import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.UnsearchableAttributeException;
import oracle.iam.platform.entitymgr.UnsupportedOperationException;
import oracle.iam.platform.entitymgr.ids.IDSEntityManagerConfigImpl;
import oracle.iam.platform.entitymgr.provider.ldap.CaseInsensitiveKeysMap;
import oracle.iam.platform.entitymgr.spi.entity.BulkDeletable;
import oracle.iam.platform.entitymgr.spi.entity.BulkModifyable;
import oracle.iam.platform.entitymgr.spi.entity.ChildEntity;
import oracle.iam.platform.entitymgr.spi.entity.Containable;
import oracle.iam.platform.entitymgr.spi.entity.Countable;
import oracle.iam.platform.entitymgr.spi.entity.Creatable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCountResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderDeleteResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Deletable;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Modifyable;
import oracle.iam.platform.entitymgr.spi.entity.Removable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.BulkCreatable;
import oracle.iam.platform.entitymgr.spi.relation.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationCountable;
import oracle.iam.platform.entitymgr.spi.relation.RelationSearchable;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipBulkResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipCreateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipLookupResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipModifyResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipRemoveResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipSearchResult;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.ChildEntityModification;
import oracle.iam.platform.entitymgr.vo.ControlAttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityDynamicSchema;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.iam.platform.entitymgr.vo.RelationList;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.OIMEnv;

/**
 * Its only state is configMgr, so every call reads definitions, attribute maps and provider
 * objects from one EntityManagerConfig. Each Entity, Relation and RelationList it builds is given
 * this instance.
 */
public final class EntityManagerImpl implements EntityManager {

    /**
     * Picks the configuration implementation once, in its constructor, from
     * OIMEnv.isLDAPDataProvider: IDSEntityManagerConfigImpl when that reports true,
     * EntityManagerConfigImpl otherwise. That choice also drives reloadConfig, which only acts on
     * the IDS variant, and mapAttributesAsNeeded, which switches to identity name maps for User
     * and Role under that variant.
     */
    private final static class ConfigManager {
        private EntityManagerConfig m_config;
        /**
         * Static, so it is read once when the nested class is initialised; every ConfigManager
         * created afterwards in the same class loader sees the same value even if the environment
         * later reports otherwise.
         */
        private static final boolean isXEMode = OIMEnv.isLDAPDataProvider();

        ConfigManager() {
            if (isXEMode) {
                m_config = new IDSEntityManagerConfigImpl();
            } else {
                m_config = new EntityManagerConfigImpl();
            }
        }

        //The entityType parameter is currently ignored; a single configuration is used
        private EntityManagerConfig getConfig(String entityType) {
            // Every type name, entity or relation, resolves to this single object, so entity and
            // relation definitions, providers and data type definitions all come from one shared
            // set of lookups.
            return m_config;
        }

        /**
         * Only the IDS configuration is reloaded; with EntityManagerConfigImpl this is a no-op, so
         * EntityManager.reloadConfig changes nothing in that mode.
         */
        private void reloadConfig() {
            if (m_config instanceof IDSEntityManagerConfigImpl){
                ((IDSEntityManagerConfigImpl)m_config).reloadConfig();
            }
        }
        
        /**
         * Passes the repository name through unchanged; which providers are reset is decided
         * inside the configuration object.
         */
        void resetDataProviders(String repository) {
        	m_config.resetDataProviders(repository);
        }
    }

    /**
     * Final and created with the manager, so the configuration object chosen for this instance is
     * never replaced; reloadConfig may refresh its contents in place.
     */
    private final ConfigManager configMgr = new ConfigManager();

    @Override
    public EntityDefinition getEntityDefinition(String entityType) throws NoSuchEntityException {
        return configMgr.getConfig(entityType).getEntityDefinition(entityType);
    }

    @Override
    public EntityDefinition getChildEntityDefinition(String entityType) throws NoSuchEntityException {
        return configMgr.getConfig(entityType).getChildEntityDefinition(entityType);
    }

    @Override
    public void reloadConfig(){
        configMgr.reloadConfig();
    }

    @Override
    public RelationDefinition getRelationDefinition(String relationType) throws NoSuchRelationException {
        return configMgr.getConfig(relationType).getRelationDefinition(relationType);
    }

    @Override
    public RelationDefinition getRelationDefinition(String entityType,
                                                    String relationAttrName) throws NoSuchEntityException,
                                                                                    NoSuchRelationException {
        // Relation attributes of an entity are kept as a map from the attribute name seen on the
        // entity to the relation type. A missing map and a missing entry both end in the same
        // message-less NoSuchRelationException.
        EntityManagerConfig config = configMgr.getConfig(entityType);
        HashMap<String, String> relationAttrNames = config.getRelationAttributes(entityType);
        if (relationAttrNames != null) {
            String relationType = relationAttrNames.get(relationAttrName);
            if (relationType != null) {
                return config.getRelationDefinition(relationType);
            } else {
                throw new NoSuchRelationException();
            }
        } else {
            throw new NoSuchRelationException();
        }
    }

    @Override
    public EntityMetadata getEntityMetadata(String entityType) throws NoSuchEntityException {
        return configMgr.getConfig(entityType).getEntityMetadata(entityType);
    }

    /**
     * The flag asks the configuration for the metadata of the child-entity form of the type rather
     * than the top-level form.
     */
    public EntityMetadata getEntityMetadata(String entityType,
                                             boolean isChildEntity) throws NoSuchEntityException {
        return configMgr.getConfig(entityType).getEntityMetadata(entityType,isChildEntity);
    }

    @Override
    public RelationMetadata getRelationMetadata(String relationType) throws NoSuchRelationException {
        return configMgr.getConfig(relationType).getRelationMetadata(relationType);
    }

    @Override
    public Object getEntityCapability(String entityType,
                                      Class cap) throws NoSuchEntityException,
                                                        UnsupportedOperationException {
        // Always asks the top-level provider; child-entity capabilities go through the private
        // overload with childEntity set to true.
        return getEntityCapability(entityType, cap, false);
    }

    /**
     * Resolves a capability object for a type. A missing provider gives NoSuchEntityException; an
     * absent capability, one of the wrong class, or a failing lookup gives
     * UnsupportedOperationException. Several callers depend on that last exception: the
     * child-entity methods catch it and do nothing, and the bulk methods catch it to fall back
     * from a bulk capability to the single-record one.
     */
    private Object getEntityCapability(String entityType,
                                       Class cap,
                                       boolean childEntity) throws NoSuchEntityException,
                                                                   UnsupportedOperationException {
        EntityManagerConfig config = configMgr.getConfig(entityType);
        // childEntity tells the configuration whether to return the child-entity provider of the
        // type rather than the top-level one.
        DataProvider provider = config.getDataProvider(entityType,childEntity);
        if (null == provider) {
            throw new NoSuchEntityException(entityType);
        }
        try {
            // The returned object is tested with cap.isInstance, which is also false for null, so
            // a provider returning null for an unknown capability is handled like one returning
            // the wrong kind of object.
            Object c = provider.getCapability(cap);
            if (!cap.isInstance(c)) {
                throw (new UnsupportedOperationException(entityType + " : " +
                                                         cap));
            }
            return c;
        } catch (Exception e) {
            // This catch also receives the mismatch exception thrown just above, so in that case
            // the caller gets an UnsupportedOperationException whose cause holds the
            // type-and-class message.
            throw (new UnsupportedOperationException(e));
        }

    }

    /**
     * Relation capabilities are tested with isCapable before getCapability is called, so an
     * unsupported one fails with a message naming the relation type and the capability class. A
     * provider missing from the configuration gives a message-less NoSuchRelationException.
     */
    @Override
    public Object getRelationCapability(String relationType,
                                        Class cap) throws NoSuchRelationException,
                                                          UnsupportedOperationException {
        RelationshipProvider provider =
            configMgr.getConfig(relationType).getRelationProvider(relationType);
        if (provider == null) {
            throw new NoSuchRelationException();
        }
        if (!provider.isCapable(cap)) {
            throw (new UnsupportedOperationException(relationType + " : " +
                                                     cap.getName()));
        }
        try {
            Object c = provider.getCapability(cap);
            if (!cap.isInstance(c)) {
                throw (new UnsupportedOperationException(relationType + " : " +
                                                         cap.getName()));
            }
            return c;
        } catch (Exception e) {
            // As in the entity variant, the mismatch exception thrown inside the try is rewrapped
            // here, and any exception from getCapability also becomes
            // UnsupportedOperationException.
            throw (new UnsupportedOperationException(e));
        }
    }

    @Override
    public Repository getRepository(String name) throws NoSuchRepositoryException {
        // Reads the configuration field directly instead of through getConfig; both reach the same
        // object.
        return configMgr.m_config.getRepository(name);
    }

    @Override
    public Entity createEntity(String entityType,
                               HashMap<String, Object> params) throws InvalidDataTypeException,
                                                                      InvalidDataFormatException,
                                                                      MissingRequiredAttributeException,
                                                                      NoSuchEntityException,
                                                                      UnsupportedOperationException,
                                                                      UnknownAttributeException,
                                                                      ProviderException {
        // The main overload replaces the null controls map with an empty one, so this form sends
        // the provider no control values unless control attributes appear in params.
        return createEntity(entityType, params, null);
    }

    /**
     * Creates one entity by validating and converting params and splitting them into provider
     * fields and control values. It then calls the type's Creatable, or the container type's
     * Containable when a container is named. params is changed in place: defaults are added,
     * custom types are replaced by base values, and control and derived attributes are removed.
     */
    @Override
    public Entity createEntity(String entityType,
                               HashMap<String, Object> params,
                               HashMap<String, Object> controls) throws InvalidDataTypeException,
                                                                        InvalidDataFormatException,
            MissingRequiredAttributeException,
            NoSuchEntityException, UnsupportedOperationException,
            UnknownAttributeException, ProviderException {
        EntityManagerConfig config = configMgr.getConfig(entityType);
        Entity entity = null;
        // The capability is fetched before anything else, so a type whose provider cannot create
        // fails with UnsupportedOperationException before params is touched.
        Creatable c = (Creatable)getEntityCapability(entityType, Creatable.class);
        EntityDefinition def = config.getEntityDefinition(entityType);
        // A copy is made because addAll follows. The allowed names are the definition's attributes
        // plus its control attributes, which are accepted here and moved to controls later.
        Set<String> attrNames = new HashSet<String>(def.getAttributeNames());
        attrNames.addAll(def.getControlAttributeDefinitions().keySet());
        // Any supplied name outside that set aborts the call with UnknownAttributeException naming
        // the extras; for example params {A, Z} against attributes {A, B} and no control
        // attributes reports {Z}.
        if (!attrNames.containsAll(params.keySet())) {
            Set<String> unknownAttrNames = params.keySet();
            unknownAttrNames.removeAll(attrNames);
            throw new UnknownAttributeException(entityType, unknownAttrNames);
        }
        // Defaults are added only for attributes the caller left out that have a non-null default.
        // A key present with a null value stays null and gets no default.
        for (String attrName : def.getAttributeNames()) {
            Object defValue = def.getAttributeDefinition(attrName).getDefaultValue();
            if (!params.containsKey(attrName) && defValue != null) {
                // The placeholder default is replaced by the logged-in user ID from
                // ContextManager, parsed as a long. With no logged-in user the attribute stays
                // absent. An ID that is not a decimal number makes Long.parseLong throw
                // NumberFormatException, which is not caught here.
                if (defValue instanceof String &&
                    defValue.equals("$(loggedInUserKey)")) {
                    String userId = ContextManager.getLoggedInUserId();
                    if (userId != null) {
                        params.put(attrName, Long.parseLong(ContextManager.getLoggedInUserId()));
                    }
                } else {
                    params.put(attrName, defValue);
                }
            }
        }
        // Defaults are filled before the required check so that an attribute with a default
        // satisfies it. Types are checked before conversion because checkDataType expects the
        // caller-facing objects, such as custom types, that convertToBaseDataType replaces.
        checkRequired(params, def);
        checkDataType(params, def);
        // Shallow snapshot taken before conversion; the loop below walks its keys so that removing
        // entries from params during the loop cannot disturb the iteration.
        HashMap<String, Object> paramsCopy = (HashMap<String, Object>)params.clone();
        convertToBaseDataType(entityType, params, def);

        // Control attributes leave params and go into controls with their converted values.
        // Derived attributes are dropped so they never reach the provider; findEntity builds them
        // through getDerivedData instead.
        Set<String> cAttrNames = def.getControlAttributeDefinitions().keySet();
        // A caller-supplied controls map is filled in place; only a null one is replaced.
        if (controls==null) {
            controls = new HashMap<String, Object>();
        }

        for (String paramName : paramsCopy.keySet()) {
            if (cAttrNames.contains(paramName)) {
                controls.put(paramName, params.remove(paramName));
            } else if (config.isDerivedDataType(def.getAttributeDefinition(paramName).getType())) {
                params.remove(paramName);
            }
        }

        // Outgoing map from attribute names to provider field names. mapAttributes matches keys
        // ignoring case and silently drops attributes that have no entry.
        HashMap<String, String> attrMap = mapAttributesAsNeeded(config,entityType, true);
        HashMap<String, Object> fields = mapAttributes(params, attrMap);
        // Adds upper-cased NORM copies of ORIG fields when the type has a dynamic schema; see
        // normalizeAttrbibuteMap.
        normalizeAttrbibuteMap(entityType, fields);
        String containerAttrName =
            config.getContainerAttributeName(entityType);
        DataProviderCreateResult result = null;
        // The contained path is taken only when the container attribute is actually present in
        // params. Its value must be an Entity, since its ID is read through a cast, and creation
        // is handed to the container provider's Containable together with this type's Creatable.
        // That path passes no controls.
        if (containerAttrName != null &&
            params.keySet().contains(containerAttrName)) {
            String containerType = config.getContainerType(entityType);
            DataProvider containerProvider =
                config.getDataProvider(containerType, false);
            Containable con =
                (Containable)containerProvider.getCapability(Containable.class);
            String containerID =
                ((Entity)params.get(containerAttrName)).getID();
            // Both paths return a DataProviderCreateResult, so the status handling below covers
            // either one.
            result =
                    con.createContainedEntity(c, containerID, fields, DataProvider.OperationMode.SYNCHRONUS);
        } else {
            result =
                    c.create(fields, DataProvider.OperationMode.SYNCHRONUS, controls);
        }
        // Status mapping: SUCCESS yields an Entity holding only type and ID, with no attribute
        // map. FAILURE becomes ProviderException whose error code is the result's ID. Any other
        // status, such as a pending one, falls through and the method returns null.
        if (result.getStatus() == DataProviderResult.Status.SUCCESS) {
            String id = result.getId();
            entity = new Entity(entityType, id, false, null, this);
        } else if (result.getStatus() == DataProviderResult.Status.FAILURE) {
            ProviderException providerEx =
                new ProviderException(result.getError(), result.getCause());
            providerEx.setErrorCode(result.getId());
            throw providerEx;
        }
        return entity;
    }

    /**
     * Rewrites one leaf of a search filter. When the type has a non-empty dynamic schema and the
     * provider field ends in ORIG, every ORIG in the field name becomes NORM and the value is
     * upper-cased, matching the copy normalizeAttrbibuteMap stores. Example: field ABC_ORIG with
     * value smith becomes ABC_NORM with SMITH. The value must then be a String, or the cast throws
     * ClassCastException.
     */
    private SearchCriteria normalizeFilter(String entityType, String field,
                                           Object value,
                                           SearchCriteria.Operator operator) {
        try {
            EntityDynamicSchema entityDynamicSchema = this.configMgr.m_config.getEntityDynamicSchema(entityType);
            if (!entityDynamicSchema.isEmpty() && field.endsWith("ORIG")) {
                field = field.replaceAll("ORIG", "NORM");
                value = normalize((String)value);
            }
        } catch (NoSuchEntityException e) {
            // Ignore
        }
        // Without a dynamic schema, or for a type the schema lookup does not know, the leaf keeps
        // its field and value unchanged.
        return new SearchCriteria(field, value, operator);

    }

    /**
     * For every field ending in ORIG, adds a field with NORM in place of each ORIG, holding the
     * upper-cased value; the ORIG field itself stays. Example: {NAME_ORIG: "Ann"} becomes
     * {NAME_ORIG: "Ann", NAME_NORM: "ANN"}.
     */
    private void normalizeAttrbibuteMap(String entityType,
                                        HashMap<String, Object> fields) {
        try {
            EntityDynamicSchema entityDynamicSchema =
                this.configMgr.m_config.getEntityDynamicSchema(entityType);
            if (!entityDynamicSchema.isEmpty()) {
                // Walks the keys of a clone because the put below adds keys to fields, which would
                // otherwise break iteration with ConcurrentModificationException. An ORIG value
                // that is not a String fails the cast, and a null one makes normalize throw
                // NullPointerException.
                for (String key : ((HashMap<String, Object>)fields.clone()).keySet()) {
                    if (key.endsWith("ORIG")) {
                        String normalizedkey = key.replaceAll("ORIG", "NORM");
                        fields.put(normalizedkey,
                                   normalize((String)fields.get(key)));
                    }
                }
            }
        } catch (NoSuchEntityException e) {
            // Ignore
        }
    }

    private String normalize(String original) {
        // toUpperCase without an argument uses the JVM default locale, so stored and searched
        // forms agree only while that locale stays the same.
        return original.toUpperCase();
    }

    /**
     * Returns the configured attribute map for the direction, except for User and Role (matched
     * ignoring case) under the IDS configuration. There it returns an identity map, built over the
     * configured keys for outgoing and over the configured values for incoming, so names pass
     * through unrenamed. Example: outgoing {Email: mail} becomes {Email: Email}.
     */
    private HashMap<String, String> mapAttributesAsNeeded(EntityManagerConfig cfg,String e, boolean outgoing) throws NoSuchEntityException {
        HashMap<String, String> m = cfg.getEntityAttributeMap(e, outgoing);
        if (cfg instanceof IDSEntityManagerConfigImpl &&
            (e.equalsIgnoreCase("User") || e.equalsIgnoreCase("Role"))) {
            HashMap<String, String> ret = new HashMap<String, String>();
            if (outgoing) {
                for (String attrName : m.keySet()) {
                    ret.put(attrName, attrName);
                }
            } else {
                for (String attrName : m.values()) {
                    ret.put(attrName, attrName);
                }
            }
            return ret;
        } else {
            return m;
        }
    }



    /**
     * Creates child entities under parentID in one provider call. Each modification goes through
     * createEntity's steps except the required check and control split: unknown names are
     * rejected, defaults filled, types checked and converted, derived attributes dropped, and
     * names mapped with the child attribute map. A rejected modification stops the whole call
     * before the provider is reached.
     */
    @Override
    public void createChildEntity(String parentEntityType, String parentID,
                                  String childEntityType,
                                  List<ChildEntityModification> changes) throws InvalidDataTypeException,
                                                                                InvalidDataFormatException,
                                                                                NoSuchEntityException,
                                                                                UnknownAttributeException,
                                                                                ProviderException {
        EntityManagerConfig config = configMgr.getConfig(childEntityType);
        ChildEntity ce = null;
        // The try spans the whole method, so a type without the ChildEntity capability makes the
        // call a silent no-op; an UnsupportedOperationException from any other step inside is
        // swallowed the same way.
        try {
            ce = (ChildEntity)getEntityCapability(childEntityType, ChildEntity.class, true);
            EntityDefinition def = config.getChildEntityDefinition(childEntityType);
            Set<String> attrNames = new HashSet<String>(def.getAttributeNames());
            // Every modification is checked and mapped before the provider is called, so either
            // the whole list reaches the provider in one call or, on a rejected entry, none of it
            // does.
            Iterator<ChildEntityModification> i = changes.iterator();
            List<ChildEntityModification> mappedChanges =
                new ArrayList<ChildEntityModification>();
            while (i.hasNext()) {
                ChildEntityModification mod = i.next();
                Map<String, Object> attrs = mod.getAttributes();
                if (!attrNames.containsAll(attrs.keySet())) {
                    Set<String> unknownAttrNames = attrs.keySet();
                    unknownAttrNames.removeAll(attrNames);
                    throw new UnknownAttributeException(childEntityType,
                                                        unknownAttrNames);
                }
                // Defaults apply per modification, and only to attributes missing from that
                // modification's map.
                for (String attrName : def.getAttributeNames()) {
                    if (!attrs.containsKey(attrName) &&
                        def.getAttributeDefinition(attrName).getDefaultValue() !=
                        null) {
                        attrs.put(attrName,
                                  def.getAttributeDefinition(attrName).getDefaultValue());
                    }
                }

                checkDataType(attrs, def);
                convertToBaseDataType(childEntityType, attrs, def);
                // Walks a copy of the key set because entries are removed from attrs in the loop
                // body.
                for (String paramName : new HashSet<String>(attrs.keySet())) {
                    if (config.isDerivedDataType(def.getAttributeDefinition(paramName).getType())) {
                        attrs.remove(paramName);
                    }
                }

                HashMap<String, String> attrMap =
                    config.getChildEntityAttributeMap(childEntityType, true);
                HashMap<String, Object> fields =
                    mapAttributes(attrs, attrMap);
                // The outgoing modification carries only the mapped fields; no ID or timestamp
                // from the incoming one is kept.
                mappedChanges.add(new ChildEntityModification(fields));
            }
            DataProviderCreateResult result =
                ce.createChildEntity(parentID, mappedChanges);
            // Only FAILURE raises; any other status is treated as done.
            if (result.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new ProviderException(result.getError(),
                                            result.getCause());
            }
        } catch (UnsupportedOperationException e) {
            // Capability does not exist, ignore
        }
    }

    @Override
    public Entity modifyEntity(String entityType, String id,
                               HashMap<String, Object> params) throws InvalidDataTypeException,
                                                                      InvalidDataFormatException,
                                                                      NoSuchEntityException,
                                                                      StaleEntityException,
                                                                      UnsupportedOperationException,
                                                                      UnknownAttributeException,
                                                                      ProviderException {
        // Delegates with null controls, which the main overload replaces by an empty map.
        return modifyEntity(entityType, id, params, null);
    }

    /**
     * Modifies one entity and returns it as re-read from the provider. Unlike createEntity it adds
     * no defaults and checks no required attributes, since only the supplied attributes change.
     * The validation, conversion, control split and name mapping are otherwise the same.
     */
    @Override
    public Entity modifyEntity(String entityType, String id,
                               HashMap<String, Object> params,
                               HashMap<String, Object> controls) throws InvalidDataTypeException,
                                                                        InvalidDataFormatException,
                                                                        NoSuchEntityException,
                                                                        StaleEntityException,
                                                                        UnsupportedOperationException,
                                                                        UnknownAttributeException,
                                                                        ProviderException {
        Date timeStamp= null;
        // The timestamp is taken out first so that __TIMESTAMP__, which is not a defined
        // attribute, does not fail the unknown-name check; it is then handed to the provider's
        // modify together with the fields.
        if (null != params) {
            timeStamp=(Date)params.remove("__TIMESTAMP__");
        }
        EntityManagerConfig config = configMgr.getConfig(entityType);
        Modifyable m = (Modifyable)getEntityCapability(entityType, Modifyable.class);
        EntityDefinition def = config.getEntityDefinition(entityType);
        Set<String> attrNames = new HashSet<String>(def.getAttributeNames());
        attrNames.addAll(def.getControlAttributeDefinitions().keySet());
        if (!attrNames.containsAll(params.keySet())) {
            Set<String> unknownAttrNames = params.keySet();
            unknownAttrNames.removeAll(attrNames);
            throw new UnknownAttributeException(entityType, unknownAttrNames);
        }
        checkDataType(params, def);
        // Snapshot of the keys before conversion, walked below while entries are moved out of
        // params.
        HashMap<String, Object> paramsCopy = (HashMap<String, Object>)params.clone();
        convertToBaseDataType(entityType, params, def);

        Set<String> cAttrNames = def.getControlAttributeDefinitions().keySet();
        if (controls==null) {
            controls = new HashMap<String, Object>();
        }
        
        // Control attributes move to controls and derived ones are removed, exactly as in
        // createEntity.
        for (String paramName : paramsCopy.keySet()) {
            if (cAttrNames.contains(paramName)) {
                controls.put(paramName, params.remove(paramName));
            } else if (config.isDerivedDataType(def.getAttributeDefinition(paramName).getType())) {
                params.remove(paramName);
            }
        }

        HashMap<String, String> attrMap = mapAttributesAsNeeded(config,entityType, true);

        HashMap<String, Object> fields = mapAttributes(params, attrMap);
        normalizeAttrbibuteMap(entityType, fields);
        // The call mode is always synchronous; the fields include any NORM copies added just
        // above.
        DataProviderModifyResult result =
            m.modify(id, fields, timeStamp, DataProvider.OperationMode.SYNCHRONUS, controls);
        // FAILURE becomes ProviderException with the result's ID as error code; no other status is
        // treated as an error.
        if (result.getStatus() == DataProviderResult.Status.FAILURE) {
            ProviderException providerEx =
                new ProviderException(result.getError(), result.getCause());
            providerEx.setErrorCode(result.getId());
            throw providerEx;
        }
        // Re-reads the Basic attribute group through findEntity. Any exception there is replaced
        // by a bare Entity with only type and ID, because the modification has already succeeded.
        // If the lookup simply finds nothing, findEntity returns null and so does this method.
        try {
            return findEntity(entityType, id);
        } catch (Exception e) {
            return new Entity(entityType, id, false, null, this);
        }
    }

    /**
     * Applies changes to existing child entities of parentID in one provider call. Each
     * modification keeps its ID and timestamp for the provider. Its attributes lose any
     * __TIMESTAMP__ key and go through the unknown-name check, type check, conversion,
     * derived-attribute removal and child name mapping. No defaults are filled. A type without the
     * ChildEntity capability makes the call do nothing.
     */
    @Override
    public void modifyChildEntity(String parentEntityType, String parentID,
                                  String childEntityType,
                                  List<ChildEntityModification> changes) throws InvalidDataTypeException,
                                                                                InvalidDataFormatException,
                                                                                NoSuchEntityException,
                                                                                UnknownAttributeException,
                                                                                ProviderException {
        ChildEntity ce = null;
        EntityManagerConfig config = configMgr.getConfig(childEntityType);
        try {
            ce = (ChildEntity)getEntityCapability(childEntityType, ChildEntity.class, true);
            EntityDefinition def = config.getChildEntityDefinition(childEntityType);
            Set<String> attrNames = new HashSet<String>(def.getAttributeNames());
            Iterator<ChildEntityModification> i = changes.iterator();
            List<ChildEntityModification> mappedChanges =
                new ArrayList<ChildEntityModification>();
            while (i.hasNext()) {
                ChildEntityModification mod = i.next();
                Map<String, Object> attrs = mod.getAttributes();
                // The timestamp comes from the modification object itself; an __TIMESTAMP__ entry
                // in the attribute map is removed only so that it is not reported as unknown.
                Date timestamp = mod.getTimeStamp();
                if (attrs.containsKey("__TIMESTAMP__")){
                    attrs.remove("__TIMESTAMP__");
                }
                // Only ordinary child attributes are allowed; control attributes are not accepted
                // here, unlike modifyEntity.
                if (!attrNames.containsAll(attrs.keySet())) {
                    Set<String> unknownAttrNames = attrs.keySet();
                    unknownAttrNames.removeAll(attrNames);
                    throw new UnknownAttributeException(childEntityType,
                                                        unknownAttrNames);
                }
                checkDataType(attrs, def);
                convertToBaseDataType(childEntityType, attrs, def);
                for (String paramName : new HashSet<String>(attrs.keySet())) {
                    if (config.isDerivedDataType(def.getAttributeDefinition(paramName).getType())) {
                        attrs.remove(paramName);
                    }
                }

                HashMap<String, String> attrMap =
                    config.getChildEntityAttributeMap(childEntityType, true);
                HashMap<String, Object> fields =
                    mapAttributes(attrs, attrMap);
                // Same ID and timestamp as the incoming modification, with a new field map keyed
                // by provider field names.
                mappedChanges.add(new ChildEntityModification(mod.getID(),
                                                              fields,timestamp));
            }
            DataProviderModifyResult result =
                ce.modifyChildEntity(parentID, mappedChanges);
            if (result.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new ProviderException(result.getError(),
                                            result.getCause());
            }
        } catch (UnsupportedOperationException e) {
            // Capability does not exist, ignore
        }
    }

    /**
     * With null params no timestamp reaches the provider. A StaleEntityException from the main
     * overload is caught and ignored here, so this form never reports it.
     */
    @Override
    public void deleteEntity(String entityType, String id,
                             boolean permanent) throws NoSuchEntityException,
                                                       UnsupportedOperationException,
                                                       ProviderException {
        try{
            deleteEntity(entityType, id, permanent, null);
        } catch(StaleEntityException e){

        }
    }

    /**
     * Permanent deletion removes the entity through Removable; otherwise Deletable marks it
     * deleted. The permanent path first clears each child-entity type named by the definition's
     * child-entity attributes, then removes the entity with the timestamp taken from params. The
     * non-permanent path ignores the timestamp. Either way the __TIMESTAMP__ entry is removed from
     * the caller's map.
     */
    @Override
    public void deleteEntity(String entityType, String id,
                             boolean permanent,
                             HashMap<String, Object> params) throws
NoSuchEntityException, UnsupportedOperationException,
                                        ProviderException,
StaleEntityException {
        Date timeStamp= null;
        if (null != params) {
            timeStamp=(Date)params.remove("__TIMESTAMP__");
        }
        if (permanent) {
            EntityManagerConfig config = configMgr.getConfig(entityType);
            EntityDefinition def = config.getEntityDefinition(entityType);
            HashMap<String, AttributeDefinition> ceAttrDefs =
                def.getChildEntityAttributeDefinitions();
            // Children are cleared before the parent, and the results of removeAllChildEntities
            // are not inspected. If a child type's capability lookup throws, the parent is left in
            // place.
            for (AttributeDefinition ceAttrDef : ceAttrDefs.values()) {
                String ceType = ceAttrDef.getType();
                ChildEntity ceCap =
                    (ChildEntity)getEntityCapability(ceType, ChildEntity.class,
                                                     true);
                ceCap.removeAllChildEntities(id);
            }
            Removable r =
                (Removable)getEntityCapability(entityType, Removable.class);
            // Passes no options map. A FAILURE status becomes ProviderException without an error
            // code, unlike create and modify.
            DataProviderRemoveResult result = r.remove(id, timeStamp, DataProvider.OperationMode.SYNCHRONUS, null);
            if (result.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new ProviderException(result.getError(),
                                            result.getCause());
            }
        } else {
            // Deletable.delete takes only the ID, so the timestamp read above plays no part in
            // this branch.
            Deletable d = (Deletable)getEntityCapability(entityType, Deletable.class);
            DataProviderDeleteResult result = d.delete(id);
            if (result.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new ProviderException(result.getError(),
                                            result.getCause());
            }
        }
    }

    /**
     * Removes the listed child entities of parentID. The modifications go to the provider as
     * given, without attribute-name mapping or type checks, unlike the create and modify paths. A
     * type without the ChildEntity capability makes the call do nothing.
     */
    @Override
    public void deleteChildEntity(String parentEntityType, String parentID,
                                  String childEntityType,
                                  List<ChildEntityModification> changes) throws NoSuchEntityException,
                                                                                ProviderException {
        ChildEntity ce = null;
        try {
            ce =
 (ChildEntity)getEntityCapability(childEntityType, ChildEntity.class,
                                                             true);
            DataProviderRemoveResult result =
                ce.removeChildEntity(parentID, changes);
            if (result.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new ProviderException(result.getError(),
                                            result.getCause());
            }
        } catch (UnsupportedOperationException e) {
            // Capability does not exist, ignore
        }
    }

    /**
     * Creates and removes child entities of parentID in one provider call. The create list is
     * validated, defaulted, converted and mapped as in createChildEntity; the delete list is
     * passed as given. A rejected create entry stops the call before the provider sees either
     * list.
     */
    @Override
    public void createDeleteChildEntity(String parentEntityType,
                                        String parentID,
                                        String childEntityType,
                                        List<ChildEntityModification> createList,
                                        List<ChildEntityModification> deleteList) throws InvalidDataTypeException,
                                                                                         InvalidDataFormatException,
                                                                                         NoSuchEntityException,
                                                                                         UnknownAttributeException,
                                                                                         ProviderException {
        ChildEntity ce = null;
        EntityManagerConfig config = configMgr.getConfig(childEntityType);
        try {
            ce = (ChildEntity)getEntityCapability(childEntityType, ChildEntity.class, true);
            EntityDefinition def = config.getChildEntityDefinition(childEntityType);
            Set<String> attrNames = new HashSet<String>(def.getAttributeNames());
            Iterator<ChildEntityModification> i = createList.iterator();
            List<ChildEntityModification> mappedChanges =
                new ArrayList<ChildEntityModification>();
            while (i.hasNext()) {
                ChildEntityModification mod = i.next();
                Map<String, Object> attrs = mod.getAttributes();
                if (!attrNames.containsAll(attrs.keySet())) {
                    Set<String> unknownAttrNames = attrs.keySet();
                    unknownAttrNames.removeAll(attrNames);
                    throw new UnknownAttributeException(childEntityType,
                                                        unknownAttrNames);
                }
                for (String attrName : def.getAttributeNames()) {
                    if (!attrs.containsKey(attrName) &&
                        def.getAttributeDefinition(attrName).getDefaultValue() !=
                        null) {
                        attrs.put(attrName,
                                  def.getAttributeDefinition(attrName).getDefaultValue());
                    }
                }

                checkDataType(attrs, def);
                convertToBaseDataType(childEntityType, attrs, def);
                for (String paramName : new HashSet<String>(attrs.keySet())) {
                    if (config.isDerivedDataType(def.getAttributeDefinition(paramName).getType())) {
                        attrs.remove(paramName);
                    }
                }

                HashMap<String, String> attrMap =
                    config.getChildEntityAttributeMap(childEntityType, true);
                HashMap<String, Object> fields =
                    mapAttributes(attrs, attrMap);
                mappedChanges.add(new ChildEntityModification(fields));
            }
            // createRemoveChildEntity returns a create result, and only its FAILURE status is
            // checked.
            DataProviderCreateResult result =
                ce.createRemoveChildEntity(parentID, mappedChanges,
                                           deleteList);
            if (result.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new ProviderException(result.getError(),
                                            result.getCause());
            }
        } catch (UnsupportedOperationException e) {
            // Capability does not exist, ignore
        }
    }

    /**
     * Reads the entity with the definition's Basic attribute group. An UnknownAttributeException
     * from the main overload is swallowed and null is returned, as it is when the provider finds
     * nothing.
     */
    @Override
    public Entity findEntity(String entityType, String id) throws InvalidDataTypeException,
                                                                  InvalidDataFormatException,
                                                                  NoSuchEntityException,
                                                                  UnsupportedOperationException,
                                                                  ProviderException {
        EntityManagerConfig config = configMgr.getConfig(entityType);
        EntityDefinition def = config.getEntityDefinition(entityType);
        Entity e = null;
        try {
            e =
    findEntity(entityType, id, def.getAttributeNames("Basic"));
        } catch (UnknownAttributeException uae) {
            // Ignore
        }
        return e;
    }

    /**
     * Looks an entity up by ID and returns it with the requested attributes, its timestamp, its
     * relation lists and any derived attributes, plus its container entity when asked for; null
     * when the provider returns nothing. Null attrs means every attribute in the outgoing name
     * map. Requested names may also be foreign search labels from the provider's init params,
     * which are fetched under their aliases and mapped back.
     */
    @Override
    public Entity findEntity(String entityType, String id,
                             Set<String> attrs) throws InvalidDataTypeException,
                                                       InvalidDataFormatException,
                                                       NoSuchEntityException,
                                                       UnknownAttributeException,
                                                       UnsupportedOperationException,
                                                       ProviderException {
        EntityManagerConfig config = configMgr.getConfig(entityType);
        // Kept for the container lookup below, which passes the entity's own provider to
        // Containable.getContainerID.
        DataProvider provider = config.getDataProvider(entityType, false);
        Lookupable l = (Lookupable)getEntityCapability(entityType, Lookupable.class);
        EntityDefinition eDef = getEntityDefinition(entityType);
        Set<String> attrNames = eDef.getAttributeNames();
        HashMap<String, String> attrMap = mapAttributesAsNeeded(config,entityType, true);
        HashSet<String> fieldNames = new HashSet<String>();
        if (attrs == null) {
            attrs = attrMap.keySet();
        }
        Map<String, Object> params = config.getDataProvider(entityType, false).getInitParams();
        Map<String,String> attrMapIncludingForeignSearch = getForeignSearchAttrMap( params);

        // Names outside the definition are allowed if they are foreign search labels; the set is
        // copied so the caller's attrs is not changed. Example: definition {A, B}, label map {L:
        // col} and attrs {A, L, X} report {X}.
        if (!attrNames.containsAll(attrs)) {
            Set<String> unknownAttrNames = new HashSet<String>(attrs);
            unknownAttrNames.removeAll(attrNames);

            unknownAttrNames.removeAll(attrMapIncludingForeignSearch.keySet());

            if(unknownAttrNames.size() != 0){

                throw new UnknownAttributeException(entityType,
                                                    unknownAttrNames);
            }
        }
        // Derived attributes are not requested from the provider; they are built after the lookup.
        // Other names become provider fields through the outgoing map first and the foreign search
        // map second, and a name found in neither is silently not requested. The null check lets
        // names without a definition, such as foreign labels, reach the else branch.
        HashSet<String> derivedAttrs = new HashSet<String>();
        for (String attrName : attrs) {
            if (eDef.getAttributeDefinition(attrName) != null && config.isDerivedDataType(eDef.getAttributeDefinition(attrName).getType())) {
                derivedAttrs.add(attrName);
            } else {
                if (attrMap.containsKey(attrName)) {
                    fieldNames.add(attrMap.get(attrName));
                }else if(attrMapIncludingForeignSearch.containsKey(attrName)){
                    fieldNames.add(attrMapIncludingForeignSearch.get(attrName));
                }
            }
        }
        // The third argument is passed as null.
        DataProviderLookupResult result =
            l.lookup(id, fieldNames, null);
        Entity entity = null;
        // Only SUCCESS with a non-empty field map produces an entity. FAILURE becomes
        // ProviderException, and any other outcome, including an empty result, leaves entity null.
        if (result.getStatus() == DataProviderResult.Status.SUCCESS &&
            result.getResult() != null && result.getResult().size() > 0) {
            HashMap<String, Object> fields = result.getResult();
            // The incoming map renames provider fields back to attributes. Alias-to-label pairs
            // from the foreign search map are added on top, so the foreign label wins on a clash.
            attrMap = mapAttributesAsNeeded(config,entityType, false);
            HashMap<String, String> reverseAttrMapInclForeignSearch = new HashMap<String, String>(attrMap);

            for(String attr:attrMapIncludingForeignSearch.keySet()){
                reverseAttrMapInclForeignSearch.put(attrMapIncludingForeignSearch.get(attr), attr);
            }
            HashMap<String, Object> rAttrs =
                mapAttributes(fields, reverseAttrMapInclForeignSearch);
            // Rebuilds custom-typed values from the provider's base values through the data type
            // classes' constructors.
            convertFromBaseDataType(rAttrs, eDef);
            String containerAttrName =
                config.getContainerAttributeName(entityType);
            // The container attribute is filled only when requested, and its attribute group
            // decides how much is loaded. Proxy gives a container Entity with no ID, Skeleton
            // gives one with an ID but no attributes, and any other group loads the container in
            // full through findEntity with that group's attributes. When the container provider
            // reports no container ID, the attribute is set to null.
            if (containerAttrName != null &&
                attrs.contains(containerAttrName)) {
                String groupName = eDef.getAttributeGroupName(containerAttrName);
                String containerType = config.getContainerType(entityType);
                Entity containerEntity = null;
                if (groupName.equals("Proxy")) {
                    containerEntity =
                            new Entity(containerType, null, false, null, this);
                } else {
                    DataProvider containerProvider =
                        config.getDataProvider(containerType, false);
                    Containable con =
                        (Containable)containerProvider.getCapability(Containable.class);
                    // The container ID comes from the container provider's Containable, given this
                    // entity's ID and its own provider; the second argument is null.
                    String containerID =
                        con.getContainerID(id, null, provider);
                    if (containerID != null) {
                        if (groupName.equals("Skeleton")) {
                            containerEntity =
                                    new Entity(containerType, containerID, false,
                                               null, this);
                        } else {
                            EntityDefinition conDef =
                                getEntityDefinition(containerType);
                            // Recursive call; if the container's own container attribute belongs
                            // to this group, it is loaded the same way in turn.
                            containerEntity =
                                    findEntity(containerType, containerID, conDef.getAttributeNames(groupName));
                        }
                    }
                }
                rAttrs.put(containerAttrName, containerEntity);
            }
            // Stored under the same __TIMESTAMP__ key that modifyEntity and deleteEntity read from
            // their params maps.
            if (null != result.getTimestamp()) {
                rAttrs.put("__TIMESTAMP__", result.getTimestamp());
            }
            // Adds a relation list for every relation attribute of the type, loaded or left
            // unloaded according to its attribute group; see getRelations.
            HashMap<String, RelationList> relations=getRelations(id,entityType,false);
            rAttrs.putAll(relations);
            // Built twice because derived data type constructors take the Entity: a first entity
            // without derived values is created for them, and the final entity then holds both
            // stored and derived attributes.
            entity = new Entity(entityType, id, false, rAttrs, this);
            Map<String, Object> dData =
                getDerivedData(eDef, entity, derivedAttrs);
            rAttrs.putAll(dData);
            entity = new Entity(entityType, id, false, rAttrs, this);
        } else if (result.getStatus() == DataProviderResult.Status.FAILURE) {
            throw new ProviderException(result.getError(), result.getCause());
        }
        return entity;
    }
    /**
     * Builds one RelationList per relation attribute of the type. It checks the attribute group of
     * the entity's own side: group 1 when the attribute name equals the definition's name in
     * entity 1, group 2 otherwise. A Proxy group, or proxyOnly, gives a RelationList built without
     * relation data. Other groups load every relation from position 1 to Long.MAX_VALUE with Basic
     * attributes. Returns null when the type has no relation attributes.
     */
    private HashMap<String,RelationList> getRelations(String entityID,String entityType,boolean proxyOnly) {
        HashMap<String,RelationList> rLists=null;
        EntityManagerConfig config = configMgr.getConfig(entityType);
        try {
            HashMap<String,String> relationAttrNames=config.getRelationAttributes(entityType);
            if ( relationAttrNames != null) {
                rLists=new HashMap<String, RelationList>();
                for (String relationAttrName:relationAttrNames.keySet()) {
                    String relationType=relationAttrNames.get(relationAttrName);
                    RelationDefinition def=config.getRelationDefinition(relationType);
                    String attrGroup;
                    if (relationAttrName.equals(def.getAttributeNameInEntity1())) {
                        attrGroup=def.getAttributeGroupName1() ;
                    } else {
                        attrGroup=def.getAttributeGroupName2();
                    }
                    if (proxyOnly || attrGroup.equals("Proxy")) {
                        rLists.put(relationAttrName, new RelationList(entityID, entityType, relationType, relationAttrName, this));
                    } else {
                        // A skeleton Entity with no attributes is enough here, since findRelation
                        // reads only its type and ID and uses it as a participant.
                        Entity e=new Entity(entityType, entityID, false, null, this);
                        try {
                            // Start 1 and end Long.MAX_VALUE ask for the whole list; the sort
                            // attribute and order are left null.
                            List<Relation> relations=findRelation(e, relationAttrName, def.getAttributeNames("Basic"), 1, Long.MAX_VALUE,null,null);

                            rLists.put(relationAttrName, new RelationList(entityID, entityType, relationType, relationAttrName, relations, this));
                        }catch (Exception fre) {
                            // A relation attribute whose load fails is logged and left out of the
                            // map; the remaining attributes are still processed.
                            __.LOGGER.log(Level.WARNING,"IAM-0040029",e.toString());
                        }
                    }
                }
            }
        }catch (Exception e){
            // An error outside the per-attribute load is also logged, and the map built so far, or
            // null, is returned, so this method does not throw.
            __.LOGGER.log(Level.WARNING,"IAM-0040029",e.toString());
        }
        return rLists;
    }

    /**
     * Child-entity counterpart of findEntity, with the same name checks and derived-attribute
     * handling but the child attribute maps and no foreign search columns, container or relation
     * lists. The result is a child Entity carrying the parent type and ID. Returns null when the
     * lookup finds nothing or the type lacks the ChildEntity capability. FAILURE becomes
     * ProviderException with the error text only.
     */
    @Override
    public Entity findChildEntity(String parentEntityType, String parentID,
                                  String childEntityType, String childID,
                                  Set<String> attrs) throws InvalidDataTypeException,
                                                            InvalidDataFormatException,
                                                            NoSuchEntityException,
                                                            UnknownAttributeException,
                                                            ProviderException {
        ChildEntity ce = null;
        Entity entity = null;
        EntityManagerConfig config = configMgr.getConfig(childEntityType);
        try {
            ce = (ChildEntity)getEntityCapability(childEntityType, ChildEntity.class, true);
            EntityDefinition def = getChildEntityDefinition(childEntityType);
            Set<String> attrNames = def.getAttributeNames();
            HashMap<String, String> attrMap =
                config.getChildEntityAttributeMap(childEntityType, true);
            HashSet<String> fieldNames = new HashSet<String>();
            // Null attrs means every name in the outgoing child map.
            if (attrs == null) {
                attrs = attrMap.keySet();
            }
            if (!attrNames.containsAll(attrs)) {
                Set<String> unknownAttrNames = attrs;
                unknownAttrNames.removeAll(attrNames);
                throw new UnknownAttributeException(unknownAttrNames);
            }
            HashSet<String> derivedAttrs = new HashSet<String>();
            for (String attrName : attrs) {
                if (config.isDerivedDataType(def.getAttributeDefinition(attrName).getType())) {
                    derivedAttrs.add(attrName);
                } else {
                    if (attrMap.containsKey(attrName)) {
                        fieldNames.add(attrMap.get(attrName));
                    }
                }
            }

            // The child is looked up by parent ID and child ID together.
            DataProviderLookupResult result =
                ce.lookupChildEntity(parentID, childID, fieldNames);
            if (result.getStatus() == DataProviderResult.Status.SUCCESS &&
                result.getResult() != null && result.getResult().size() > 0) {
                HashMap<String, Object> fields = result.getResult();
                attrMap =
                        config.getChildEntityAttributeMap(childEntityType, false);
                HashMap<String, Object> rAttrs =
                    mapAttributes(fields, attrMap);
                convertFromBaseDataType(rAttrs, def);
                Object timestamp = result.getTimestamp();
                if (timestamp != null) {
                    rAttrs.put("__TIMESTAMP__", timestamp);
                }
                entity =
                        new Entity(childEntityType, childID, true, parentEntityType,
                                   parentID, rAttrs, this);
                // Two-step construction for the same reason as in findEntity: derived data classes
                // take the Entity in their constructor.
                Map<String, Object> dData =
                    getDerivedData(def, entity, derivedAttrs);
                rAttrs.putAll(dData);
                entity =
                        new Entity(childEntityType, childID, true, parentEntityType,
                                   parentID, rAttrs, this);
            } else if (result.getStatus() ==
                       DataProviderResult.Status.FAILURE) {
                throw new ProviderException(result.getError());
            }
        } catch (UnsupportedOperationException e) {
            // Capability does not exist, ignore
        }
        return entity;
    }

    /**
     * Parses three colon-separated provider init params into a map from each
     * foreign_search_column_label entry to the alias at the same position. foreign_search_column
     * must be present too, but its entries are not used. Example: labels "Dept:Loc" and aliases
     * "d:l" give {Dept: d, Loc: l}. Null params or any missing param gives an empty map. The alias
     * list must have at least as many entries as the label list.
     */
    private  Map<String,String> getForeignSearchAttrMap( Map params){
        String foreign_search_column_label_array=null;
        String foreign_search_column_array=null ;
        String foreign_search_column_alias_array=null ;
        String[] foreign_search_column_label = null ;
        String[] foreign_search_column = null ;
        String[] foreign_search_column_alias = null;
        Map<String,String > attrMapIncludingForeignSearch = new HashMap<String, String>() ;
        if ( params != null ) {
            foreign_search_column_label_array = (String) params
                    .get("foreign_search_column_label");
            foreign_search_column_array = (String) params
                    .get("foreign_search_column");
            foreign_search_column_alias_array = (String) params
                    .get("foreign_search_column_alias");

            if ( foreign_search_column_label_array != null ) {
                foreign_search_column_label = foreign_search_column_label_array
                        .split(":");
            }

            if ( foreign_search_column_array != null ) {
                foreign_search_column = foreign_search_column_array
                        .split(":");
            }

            if ( foreign_search_column_alias_array != null ) {
                foreign_search_column_alias = foreign_search_column_alias_array
                        .split(":");
            }
        }

        if ( foreign_search_column_label != null
                && foreign_search_column != null && foreign_search_column_alias != null ) {
            for ( int i = 0; i < foreign_search_column_label.length; i++ ) {
                attrMapIncludingForeignSearch.put(
                        foreign_search_column_label[i],
                        foreign_search_column_alias[i]);
            }
        }
        return attrMapIncludingForeignSearch;
    }

    @Override
    public List<Entity> findEntities(String entityType, SearchCriteria filter,
                                     Set<String> attrs, long start, long end,
                                     String sortAttrName,
                                     Searchable.SortOrder order) throws
InvalidDataTypeException,
                                                       InvalidDataFormatException,
                                                       NoSuchEntityException,
                                                       UnknownAttributeException,
                                                       UnsearchableAttributeException,
                                                       UnsupportedOperationException {
        // Delegates with null controls, which the main overload passes to the provider unchanged.
        return findEntities(entityType, filter, attrs, start, end, sortAttrName,
                            order, null);
    }

    /**
     * Searches entities of a type and returns one Entity per row with the mapped attributes, the
     * timestamp and unloaded relation lists, but no derived attributes or container. The filter is
     * checked and translated to field names, and foreign search labels count as attribute names.
     * Rows are mapped back through a case-insensitive reverse map. A result that is not SUCCESS,
     * or has no rows, yields an empty list.
     */
    @Override
    public List<Entity> findEntities(String entityType, SearchCriteria filter,
                                     Set<String> attrs, long start, long end,
                                     String sortAttrName,
                                     Searchable.SortOrder order,
                                     HashMap<String, Object> controls) throws
InvalidDataTypeException,
InvalidDataFormatException,
NoSuchEntityException,
UnknownAttributeException,
UnsearchableAttributeException,
UnsupportedOperationException {
        // The capability is fetched before the filter check, so a type that cannot search fails
        // first with UnsupportedOperationException.
        Searchable s = (Searchable)getEntityCapability(entityType, Searchable.class);
        EntityManagerConfig config = configMgr.getConfig(entityType);
        // checkSearchable walks the whole filter tree before any translation, so an unknown or
        // unsearchable attribute fails the call before the provider is reached.
        checkSearchable(filter, config.getEntityDefinition(entityType));
        HashMap<String, String> attrMap = mapAttributesAsNeeded(config,entityType, true);
        Map<String, Object> params = config.getDataProvider(entityType, false).getInitParams();
        HashMap<String,String> attrMapIncludingForeignSearch = new HashMap<String, String>() ;
        String foreign_search_column_label_array=null;
        String foreign_search_column_array=null ;
        String foreign_search_column_alias_array=null ;
        String[] foreign_search_column_label = null ;
        String[] foreign_search_column = null ;
        String[] foreign_search_column_alias = null;
        // The label, alias and column arrays are kept in locals because they are needed again
        // below, for the unknown-name check and the reverse map.
        if ( params != null ) {
            foreign_search_column_label_array = (String) params
                    .get("foreign_search_column_label");
            foreign_search_column_array = (String) params
                    .get("foreign_search_column");
            foreign_search_column_alias_array = (String) params
                    .get("foreign_search_column_alias");

            if ( foreign_search_column_label_array != null ) {
                foreign_search_column_label = foreign_search_column_label_array
                        .split(":");
            }

            if ( foreign_search_column_array != null ) {
                foreign_search_column = foreign_search_column_array
                        .split(":");
            }

            if ( foreign_search_column_alias_array != null ) {
                foreign_search_column_alias = foreign_search_column_alias_array
                        .split(":");
            }
        }



        // Forward map for filter and field translation: foreign labels to aliases first, then the
        // configured attribute map on top, so a configured attribute wins when a label has the
        // same name.
        if ( foreign_search_column_label != null
                && foreign_search_column != null && foreign_search_column_alias != null) {
            for ( int i = 0; i < foreign_search_column_label.length; i++ ) {
                attrMapIncludingForeignSearch.put(
                        foreign_search_column_label[i],
                        foreign_search_column_alias[i]);
            }
        }


        attrMapIncludingForeignSearch.putAll(attrMap);
        // Translating with the combined map turns foreign labels in the filter into their aliases
        // and configured attributes into field names; NORM rewriting also happens here.
        SearchCriteria cFilter =
            convertSearchCriteria(filter, attrMapIncludingForeignSearch,
            		              entityType);
        HashSet<String> fieldNames = new HashSet<String>();
        // Null attrs means every attribute in the outgoing map, which leaves out foreign labels.
        // Requested provider fields are the mapped names of the attributes found in the combined
        // map.
        if (attrs == null) {
            attrs = attrMap.keySet();
        }
        for (String attrName : attrs) {
            if (attrMapIncludingForeignSearch.containsKey(attrName)) {
                fieldNames.add(attrMapIncludingForeignSearch.get(attrName));
            }
        }
        Set<String> attrNames =
            config.getEntityDefinition(entityType).getAttributeNames();
        // The unknown-name check runs after the field list is built but before the search. A name
        // is tolerated if it occurs anywhere inside some foreign label, since indexOf is a
        // substring test; for example, label DeptName makes both Dept and Name acceptable.
        if (!attrNames.containsAll(attrs)) {
            Set<String> unknownAttrNames = new HashSet<String>(attrs.size());
            unknownAttrNames.addAll(attrs);
            unknownAttrNames.removeAll(attrNames);
            Set<String> unknownAttrNamesToRemove = new HashSet<String>();

            for(String attrName : unknownAttrNames){
                if(foreign_search_column_label!= null){
                    for ( int i = 0; i < foreign_search_column_label.length; i++ ) {
                        if ( foreign_search_column_label[i].indexOf(attrName) != -1 ) {
                            unknownAttrNamesToRemove.add( attrName ) ;
                        }
                    }
                }
            }
            unknownAttrNames.removeAll(unknownAttrNamesToRemove);
            if(unknownAttrNames.size() != 0){
                throw new UnknownAttributeException(entityType,
                                                    unknownAttrNames);
            }
        }
        String sortFieldName = null;
        // The sort attribute must resolve through the combined map; an unmapped one is reported as
        // unknown instead of being ignored.
        if (sortAttrName != null) {
            sortFieldName = attrMapIncludingForeignSearch.get(sortAttrName);
            if (sortFieldName == null) {

                Set<String> names = new HashSet<String>();
                names.add(sortAttrName);
                throw new UnknownAttributeException(entityType, names);
            }
        }
        // start, end and controls go to the provider unchanged.
        DataProviderSearchResult result = null;
        if (sortFieldName != null) {
            result =
                    s.search(cFilter, fieldNames, start, end, sortFieldName, order,
                             controls);
        } else {
            result =
                    s.search(cFilter, fieldNames, start, end, null, null, controls);     }
        List<DataProviderResult> data = result.getResultSet();
        List<Entity> resultList = new ArrayList<Entity>();
        // A FAILURE status is not raised here; like an empty result, it ends in an empty list.
        if (result.getStatus() == DataProviderResult.Status.SUCCESS &&
            data != null && data.size() > 0) {
            // The reverse map is rebuilt as a CaseInsensitiveKeysMap: aliases map back to labels,
            // then the incoming attribute map is laid on top, so configured attributes win on a
            // clash. Row keys are looked up with containsKey and get on this map.
            attrMap =    mapAttributesAsNeeded(config,entityType, false);
            attrMapIncludingForeignSearch = new CaseInsensitiveKeysMap<String,String>() ;
            if ( foreign_search_column_label != null
                    && foreign_search_column != null && foreign_search_column_alias != null) {
                for ( int i = 0; i < foreign_search_column_label.length; i++ ) {
                    attrMapIncludingForeignSearch.put(
                            foreign_search_column_alias[i],
                            foreign_search_column_label[i]);
                }
            }
            attrMapIncludingForeignSearch.putAll(attrMap);
            // Each row is cast to DataProviderLookupResult, and provider fields without a reverse
            // mapping are dropped from the entity.
            for (DataProviderResult r : data) {
                DataProviderLookupResult row = (DataProviderLookupResult)r;
                String id = row.getId();
                HashMap<String, Object> rAttrs = new HashMap<String, Object>();
                HashMap<String, Object> fields = row.getResult();
                Object timestamp = row.getTimestamp();
                for (String attrName : fields.keySet()) {
                    if (attrMapIncludingForeignSearch.containsKey(attrName)) {
                        rAttrs.put(attrMapIncludingForeignSearch.get(attrName), fields.get(attrName));
                    }
                }
                // Converted against the entity definition; values whose names have no attribute
                // definition stay as returned.
                convertFromBaseDataType(rAttrs, config.getEntityDefinition(entityType));
                if(timestamp != null){
                    rAttrs.put("__TIMESTAMP__", timestamp);
                }
                // proxyOnly is true here, so no relation is fetched per row; every relation
                // attribute gets a RelationList built without relation data.
                HashMap<String,RelationList> relations=getRelations(id,entityType,true);
                rAttrs.putAll(relations);
                resultList.add(new Entity(entityType, id, false, rAttrs, this));
            }
        }
        return resultList;
    }

    /**
     * Counts entities matching the filter with the same checks and name translation as
     * findEntities, then calls Countable.count. FAILURE becomes ProviderException; otherwise the
     * provider's count is returned as is.
     */
    public long countEntities(String entityType, SearchCriteria filter) throws NoSuchEntityException, UnknownAttributeException, UnsearchableAttributeException, UnsupportedOperationException, ProviderException{
        Countable c = (Countable)getEntityCapability(entityType, Countable .class);
        EntityManagerConfig config = configMgr.getConfig(entityType);
        // The filter is required: checkSearchable reads its arguments directly.
        checkSearchable(filter, config.getEntityDefinition(entityType));
        HashMap<String, String> attrMap = mapAttributesAsNeeded(config,entityType, true);
        HashMap<String, String> attrMapIncludingForeignSearch = new HashMap<String, String>() ;
        DataProvider dataProvider = config.getDataProvider(entityType, false);
        Map<String, Object> params = dataProvider.getInitParams();
        
        String foreign_search_column_label_array=null;
        String foreign_search_column_array=null ;
        String foreign_search_column_alias_array=null ;
        String[] foreign_search_column_label = null ;
        String[] foreign_search_column = null ;
        String[] foreign_search_column_alias = null;
        if ( params != null ) {
            foreign_search_column_label_array = (String) params
                    .get("foreign_search_column_label");
            foreign_search_column_array = (String) params
                    .get("foreign_search_column");
            foreign_search_column_alias_array = (String) params
                    .get("foreign_search_column_alias");

            if ( foreign_search_column_label_array != null ) {
                foreign_search_column_label = foreign_search_column_label_array
                        .split(":");
            }

            if ( foreign_search_column_array != null ) {
                foreign_search_column = foreign_search_column_array
                        .split(":");
            }

            if ( foreign_search_column_alias_array != null ) {
                foreign_search_column_alias = foreign_search_column_alias_array
                        .split(":");
            }
        }
        
        if ( foreign_search_column_label != null
                && foreign_search_column != null  && foreign_search_column_alias != null) {
            for ( int i = 0; i < foreign_search_column_label.length; i++ ) {
                attrMapIncludingForeignSearch.put(
                        foreign_search_column_label[i],
                        foreign_search_column_alias[i]);
            }
        }
        
        attrMapIncludingForeignSearch.putAll(attrMap);
        SearchCriteria cFilter = convertSearchCriteria(filter, attrMapIncludingForeignSearch, entityType);
        Map<String, Object> controls = null;
        // controls is always null here, since countEntities takes none.
        DataProviderCountResult result = c.count(cFilter,controls);
        if (result.getStatus() == DataProviderResult.Status.FAILURE) {
            throw new ProviderException(result.getError(), result.getCause());
        }
        long count = result.getCount() ;
        return count ;
    }


    /**
     * Searches the child entities of one parent. The caller's criteria are checked, translated
     * with the child attribute map and ANDed with a ParentID equality leaf; with null criteria
     * only that leaf is used. Foreign search labels play no part. A type without the ChildEntity
     * capability gives an empty list.
     */
    @Override
    public List<Entity> findChildEntities(String parentEntityType,
                                          String parentID,
                                          String childEntityType,
                                          SearchCriteria criteria,
                                          Set<String> attrs, long start,
                                          long end, String sortAttrName,
                                          Searchable.SortOrder order) throws
    InvalidDataTypeException,
    InvalidDataFormatException,
NoSuchEntityException,
UnknownAttributeException,
UnsearchableAttributeException,
ProviderException {
        ChildEntity ce = null;
        List<Entity> resultList = new ArrayList<Entity>();
        EntityManagerConfig config = configMgr.getConfig(childEntityType);
        try {
            ce =(ChildEntity)getEntityCapability(childEntityType, ChildEntity.class, true);
            EntityDefinition def = getChildEntityDefinition(childEntityType);
            HashMap<String, String> attrMap =config.getChildEntityAttributeMap(childEntityType, true);
            SearchCriteria cFilter = null;
            // The ParentID leaf uses a SearchCriteria.Argument constant instead of a String, so no
            // attribute map is ever applied to it.
            SearchCriteria sc =new SearchCriteria(SearchCriteria.Argument.ParentID,
                                                  parentID,
                                                  SearchCriteria.Operator.EQUAL);
            if (criteria != null) {
                checkSearchable(criteria, def);
                SearchCriteria sc2 = convertSearchCriteria(criteria, attrMap, childEntityType);
                cFilter =
                        new SearchCriteria(sc, sc2, SearchCriteria.Operator.AND);
            } else {
                cFilter = sc;
            }
            HashSet<String> fieldNames = new HashSet<String>();
            if (attrs == null) {
                attrs = attrMap.keySet();
            }
            for (String attrName : attrs) {
                if (attrMap.containsKey(attrName)) {
                    fieldNames.add(attrMap.get(attrName));
                }
            }
            String sortFieldName = null;
            if (sortAttrName != null) {
                // As in findEntities, an unmapped sort attribute is reported as unknown.
                sortFieldName = attrMap.get(sortAttrName);
                if (sortFieldName == null) {
                    Set<String> names = new HashSet<String>();
                    names.add(sortAttrName);
                    throw new UnknownAttributeException(childEntityType, names);
                }
            }
            DataProviderSearchResult result =
                ce.searchChildEntity(cFilter, fieldNames, start, end,
                                     sortFieldName, order);
            // The provider's result set is grouped by parent: the entry whose ID equals parentID
            // is itself a DataProviderSearchResult holding the child rows. Only that group is
            // read; without it the list stays empty.
            if (result.getStatus() == DataProviderResult.Status.SUCCESS) {
                List<DataProviderResult> rs = result.getResultSet();
                attrMap =
                        config.getChildEntityAttributeMap(childEntityType, false);
                DataProviderSearchResult sr = null;
                for (DataProviderResult r : rs) {
                    // String.equals is used, so the parent ID must match exactly, case included.
                    if (r.getId().equals(parentID)) {
                        sr = (DataProviderSearchResult)r;
                        break;
                    }
                }
                if (sr != null) {
                    rs = sr.getResultSet();
                    for (DataProviderResult r : rs) {
                        DataProviderLookupResult lr = (DataProviderLookupResult)r;
                        String id = lr.getId();
                        Date timestamp = lr.getTimestamp();
                        HashMap<String, Object> rAttrs = new HashMap<String, Object>();
                        HashMap<String, Object> fields = lr.getResult();
                        for (String attrName : fields.keySet()) {
                            if (attrMap.containsKey(attrName)) {
                                rAttrs.put(attrMap.get(attrName),
                                                    fields.get(attrName));
                            }
                        }
                        convertFromBaseDataType(rAttrs, def);
                        if (timestamp != null) {
                            rAttrs.put("__TIMESTAMP__", timestamp);
                        }
                        // Each row becomes a child Entity carrying the parent type and ID; derived
                        // attributes are not computed for search results.
                        resultList.add(new Entity(childEntityType, id, true,
                                                  parentEntityType, parentID,
                                                  rAttrs, this));
                    }
                }
                return resultList;
            } else if (result.getStatus() ==
                       DataProviderResult.Status.FAILURE) {
                // FAILURE raises with the error text only; any status other than SUCCESS and
                // FAILURE falls through to the empty list.
                throw new ProviderException(result.getError());
            }
        } catch (UnsupportedOperationException e) {
            // Capability does not exist, ignore
        }
        return resultList;
    }

    /**
     * Validates every attribute name in a filter tree against the entity definition. Nested
     * criteria on either side are checked recursively. A String first argument is an attribute
     * name; a second argument that is not a SearchCriteria is a value and is not checked. A
     * defined but unsearchable attribute gives UnsearchableAttributeException.
     */
    private void checkSearchable(SearchCriteria filter,
                                 EntityDefinition eDef) throws UnknownAttributeException,
                                                               UnsearchableAttributeException {
        Object arg1 = filter.getFirstArgument();
        Object arg2 = filter.getSecondArgument();
        // Check search on first operand
        if (arg1 instanceof SearchCriteria) {
            checkSearchable((SearchCriteria)arg1, eDef);
        } else if (arg1 instanceof String) {
            AttributeDefinition aDef = eDef.getAttributeDefinition((String)arg1);
            // An undefined name is accepted only if it occurs as a substring of some entry in the
            // provider's foreign_search_column_label init param; otherwise
            // UnknownAttributeException is thrown naming it.
            if (aDef == null) {
                try{
                    String foreign_search_column_array=null;
                    String[] foreign_search_column = null ;
                Map<String, Object> params = null;  
                 params = configMgr.getConfig(eDef.getEntityType()).getDataProvider(eDef.getEntityType(), false).getInitParams();

                    foreign_search_column_array = (String) params
                            .get("foreign_search_column_label");

                    if ( foreign_search_column_array != null ) {
                        foreign_search_column = foreign_search_column_array
                                .split(":");
                    }

                boolean found = false;

                if ( foreign_search_column != null ) {
                    for ( int i = 0; i < foreign_search_column.length; i++ ) {
                        if ( foreign_search_column[i].indexOf((String)arg1) != -1 ) {
                            found = true;
                        }
                    }
                }
                if(!found){
                Set<String> attrNames = new HashSet<String>();
                attrNames.add((String)arg1);
                throw new UnknownAttributeException(attrNames);
                }

                }catch(NoSuchEntityException nsEx){
                    // Unknown filter attributes are tolerated when no data provider is configured
                }
            } else if (!aDef.isSearchable()) {
                Set<String> attrNames = new HashSet<String>();
                attrNames.add((String)arg1);
                throw new UnsearchableAttributeException(attrNames);
            }
        }
        // Check search on second operand
        if (arg2 instanceof SearchCriteria) {
            checkSearchable((SearchCriteria)arg2, eDef);
        }
    }

    /**
     * Relation counterpart of the entity check above: the same recursive walk, with attribute
     * definitions from the relation definition and foreign labels from the relation provider's
     * init params.
     */
    private void checkSearchable(SearchCriteria filter,
                                 RelationDefinition rDef) throws UnknownAttributeException,
                                                                 UnsearchableAttributeException {
        Object arg1 = filter.getFirstArgument();
        Object arg2 = filter.getSecondArgument();
        // Check search on first operand
        if (arg1 instanceof SearchCriteria) {
            checkSearchable((SearchCriteria)arg1, rDef);
        } else if (arg1 instanceof String) {
            AttributeDefinition aDef =
                rDef.getAttributeDefinition((String)arg1);
            if (aDef == null) {
                try{
                    String foreign_search_column_array=null;
                    String[] foreign_search_column = null ;
                Map<String, Object> params = null ;
                 params =  configMgr.getConfig(rDef.getRelationType()).getRelationProvider(rDef.getRelationType()).getInitParams() ;
                    foreign_search_column_array = (String) params
                            .get("foreign_search_column_label");

                    if ( foreign_search_column_array != null ) {
                        foreign_search_column = foreign_search_column_array
                                .split(":");
                    }

                boolean found = false;

                if ( foreign_search_column != null ) {
                    for ( int i = 0; i < foreign_search_column.length; i++ ) {
                        if ( foreign_search_column[i].indexOf(((String)arg1)) != -1 ) {
                            found = true;
                        }
                    }
                }
                if(!found){
                Set<String> attrNames = new HashSet<String>();
                attrNames.add((String)arg1);
                throw new UnknownAttributeException(attrNames);
                }

                }catch(NoSuchRelationException nsEx){
                    // Unknown filter attributes are tolerated when no relation provider is configured
                }
            } else if (!aDef.isSearchable()) {
                Set<String> attrNames = new HashSet<String>();
                attrNames.add((String)arg1);
                throw new UnsearchableAttributeException(attrNames);
            }
        }
        // Check search on second operand
        if (arg2 instanceof SearchCriteria) {
            checkSearchable((SearchCriteria)arg2, rDef);
        }
    }


    /**
     * Rebuilds a filter tree with provider field names. A filter as first operand yields a new
     * node with both operands converted and the original operator. A String first operand is a
     * leaf whose attribute is mapped and passed with its value to normalizeFilter. Any other first
     * operand, such as a SearchCriteria.Argument constant, returns the node unchanged.
     */
    private SearchCriteria convertSearchCriteria(SearchCriteria filter,HashMap<String, String> attrMap, String entityType) {

        SearchCriteria result = null;
        Object arg1 = filter.getFirstArgument();
        Object arg2 = filter.getSecondArgument();
        // Operands are converted bottom-up through recursion, so a tree of any depth is translated
        // in one call.
        if (arg2 instanceof SearchCriteria) {
            arg2 =
                    convertSearchCriteria((SearchCriteria)arg2, attrMap,entityType);
        }
        if (arg1 instanceof SearchCriteria) {
            arg1 =
                    convertSearchCriteria((SearchCriteria)arg1, attrMap, entityType);
            result =
                    new SearchCriteria(arg1, arg2, filter.getOperator());
        } else if (arg1 instanceof String) {
            // A leaf whose attribute has no mapping produces null, and a parent node then holds
            // null as that operand.
            if (attrMap.containsKey(arg1)) {
                result =
                        normalizeFilter(entityType, attrMap.get(arg1),arg2, filter.getOperator());
            }
        } else {
            result = filter;
        }
        return result;
    }

    /**
     * Renames keys through attrMap, matching attribute names ignoring case, and drops entries that
     * have no mapping; values are passed through as the same objects. Example: {email: "v", junk:
     * 1} with {Email: MAIL} gives {MAIL: "v"}. If two input keys map to the same name, the one
     * iterated last wins.
     */
    private HashMap<String, Object> mapAttributes(Map<String,
                                                  Object> attrs, HashMap<String,
                                                                         String> attrMap) {
        HashMap<String, Object> rAttrs = new HashMap<String, Object>();
        CaseInsensitiveKeysMap<String, String> attrMapCaseInsensitive =
            new CaseInsensitiveKeysMap<String, String>();
        attrMapCaseInsensitive.putAll(attrMap);
         for (String attrName : attrs.keySet()) {
            if (attrMapCaseInsensitive.containsKey(attrName)) {
                rAttrs.put(attrMapCaseInsensitive.get(attrName),
                                    attrs.get(attrName));
            }
        }
        return rAttrs;
    }


    //Relation Based APIs

    @Override
    public void addRelation(String relationType,
                            HashMap<String, Entity> participants,
                            HashMap<String, Object> attrs) throws InvalidDataTypeException,
                                                                  InvalidDataFormatException,
                                                                  MissingRequiredAttributeException,
                                                                  NoSuchRelationException,
                                                                  UnsupportedOperationException,
                                                                  UnknownAttributeException,
                                                                  InvalidRelationParticipantException,
                                                                  ProviderException {
        // Creates one relation between two participants. Participant entities are checked against
        // the definition's entity types before any attribute work. Attributes then go through the
        // unknown-name check, defaults, required and type checks, conversion and mapping. The
        // provider receives the two IDs and the mapped fields, and a FAILURE result becomes
        // ProviderException carrying the provider's reason.
        EntityManagerConfig config = configMgr.getConfig(relationType);
        RelationshipProvider provider = config.getRelationProvider(relationType);
        if (!provider.isCapable(oracle.iam.platform.entitymgr.spi.relation.Creatable.class)) {
            throw (new UnsupportedOperationException(relationType + " : " +
                                                     oracle.iam.platform.entitymgr.spi.relation.Creatable.class.getName()));
        }
        oracle.iam.platform.entitymgr.spi.relation.Creatable c =
            (oracle.iam.platform.entitymgr.spi.relation.Creatable)provider.getCapability(oracle.iam.platform.entitymgr.spi.relation.Creatable.class);
        RelationDefinition def = config.getRelationDefinition(relationType);
        checkParticipants(participants, def);
        Set<String> attrNames =
            new HashSet<String>(def.getAttributeNames());
        if (!attrNames.containsAll(attrs.keySet())) {
            Set<String> unknownAttrNames = attrs.keySet();
            unknownAttrNames.removeAll(attrNames);
            throw new UnknownAttributeException(relationType, unknownAttrNames);
        }
        // Defaults fill only attributes missing from attrs that have a non-null default, as in
        // createEntity.
        for (String attrName : def.getAttributeNames()) {
            if (!attrs.containsKey(attrName) &&
                def.getAttributeDefinition(attrName).getDefaultValue() != null) {
                attrs.put(attrName,
                          def.getAttributeDefinition(attrName).getDefaultValue());
            }
        }
        checkRequired(attrs, def);
        checkDataType(attrs, def);
        // Relation conversion requires AttributeDataType for every non-built-in type; container
        // and derived types get no exemption here.
        convertToBaseDataType(attrs, def);
        HashMap<String, Object> fields = null;
        if (attrs != null) {
            HashMap<String, String> attrMap =
                config.getRelationAttributeMap(relationType, true);
            fields = mapAttributes(attrs, attrMap);
        }
        // Participants are keyed by the relation's attribute names 1 and 2, which
        // checkParticipants has just verified, so both entities are non-null here.
        Entity e1 =
            participants.get(def.getAttributeName1());
        Entity e2 =
            participants.get(def.getAttributeName2());
        RelationshipCreateResult result =
            c.create(e1.getID(), e2.getID(), fields);
        if (result.getStatus() ==  ProviderResult.Status.FAILURE) {
            throw new ProviderException(result.getError(),
                                        result.getReason());
        }
    }
    /**
     * Creates many relations in one provider call. Row i combines entity1List[i], entity2List[i]
     * and attrList[i], so the entity lists must be at least as long as attrList, which drives the
     * loop. Rows are validated and mapped like addRelation, minus the participant check, since
     * only IDs are given. A failing row is recorded as failed with its exception and left out of
     * the provider call.
     */
    public BulkRelationResult addRelations(String relationType,
                            List<String> entity1List,
                            List<String> entity2List,
                            List<HashMap<String, Object>> attrList) throws
                                                               NoSuchRelationException,
                                                               UnsupportedOperationException,
                                                               ProviderException {
        EntityManagerConfig config = configMgr.getConfig(relationType);
        RelationshipProvider provider = config.getRelationProvider(relationType);
        if (!provider.isCapable(BulkCreatable.class)) {
            throw (new UnsupportedOperationException(relationType + " : " +
                                                     BulkCreatable.class.getName()));
        }
        BulkCreatable c =
            (BulkCreatable)provider.getCapability(BulkCreatable.class);
        RelationDefinition def = config.getRelationDefinition(relationType);
        Set<String> attrNames =
            new HashSet<String>(def.getAttributeNames());
        List<String> e1List = new ArrayList<String>();
        List<String> e2List = new ArrayList<String>();
        List<HashMap<String, Object>> fieldList = new ArrayList<HashMap<String, Object>>();
        // indexList keeps each accepted row's original position, so provider results, which follow
        // the accepted rows, can be reported with the caller's attribute map. Example: rows 0, 1,
        // 2 with row 1 rejected give e1List [r0, r2] and indexList [0, 2]; provider result 1 is
        // then reported with attrList.get(2).
        List<Integer> indexList = new ArrayList<Integer>();
        BulkRelationResult results = new BulkRelationResult();
        int i = 0;
        // Rows are processed in order, and i tracks the position in all three input lists.
        for (HashMap<String, Object> attrs : attrList) {
            try {
                if (!attrNames.containsAll(attrs.keySet())) {
                    Set<String> unknownAttrNames = attrs.keySet();
                    unknownAttrNames.removeAll(attrNames);
                    throw new UnknownAttributeException(relationType,
                                                        unknownAttrNames);
                }
                for (String attrName : def.getAttributeNames()) {
                    if (!attrs.containsKey(attrName) &&
                        def.getAttributeDefinition(attrName).getDefaultValue() !=
                        null) {
                        attrs.put(attrName, def.getAttributeDefinition(attrName).getDefaultValue());
                    }
                }
                checkRequired(attrs, def);
                checkDataType(attrs, def);
                convertToBaseDataType(attrs, def);
                HashMap<String, Object> fields = null;
                if (attrs != null) {
                    HashMap<String, String> attrMap =
                        config.getRelationAttributeMap(relationType, true);
                    fields = mapAttributes(attrs, attrMap);
                }

                e1List.add(entity1List.get(i));
                e2List.add(entity2List.get(i));
                fieldList.add(fields);
                indexList.add(i);


            } catch (Exception e) {
                // Any exception, validation or otherwise, marks only this row as failed.
                results.addFailed(entity1List.get(i), entity2List.get(i), attrList.get(i),
                                  e);
            }
            i++;
        }
        // The provider is not called when every row was rejected.
        if (e1List.size() > 0) {
            RelationshipBulkResult providerResults =
                c.create(e1List, e2List, fieldList);
            // An overall FAILURE throws instead of returning the result. Per-row results are read
            // only for an overall SUCCESS, so any other overall status returns just the rejected
            // rows.
            if (providerResults.getStatus() ==
                ProviderResult.Status.FAILURE) {
                throw new ProviderException(providerResults.getError(),
                                            providerResults.getReason());
            } else {
                if (providerResults.getStatus() ==
                    ProviderResult.Status.SUCCESS) {
                    int j = 0;
                    for (ProviderResult result :
                         providerResults.getResults()) {
                        if (result.getStatus() ==
                            ProviderResult.Status.SUCCESS) {
                            results.addSuccess(e1List.get(j),
                                               e2List.get(j),
                                               attrList.get(indexList.get(j)));
                        } else if (result.getStatus() ==
                                   ProviderResult.Status.FAILURE) {
                            // A per-row failure is recorded with the provider's reason when it has
                            // one, otherwise with a ProviderException made from the error text;
                            // PENDING rows are recorded as pending.
                            if (result.getReason() != null) {
                                results.addFailed(e1List.get(j),
                                                  e2List.get(j),
                                                  attrList.get(indexList.get(j)),
                                                  result.getReason());
                            } else {
                                results.addFailed(e1List.get(j),
                                                  e2List.get(j),
                                                  attrList.get(indexList.get(j)),
                                                  new ProviderException(result.getError()));
                            }
                        } else if (result.getStatus() ==
                                   ProviderResult.Status.PENDING) {
                            results.addPending(e1List.get(j), e2List.get(j),
                                               attrList.get(indexList.get(j)));
                        }
                        j++;
                    }
                }
            }
        }

        return results;
    }

    /**
     * Changes the attributes of one existing relation. The timestamp is pulled out of attrs before
     * the unknown-name check and sent to the provider. No defaults are filled and no required
     * check runs, so only supplied attributes are changed.
     */
    @Override
    public void modifyRelation(String relationType,
                               HashMap<String, Entity> participants,
                               HashMap<String, Object> attrs) throws InvalidDataTypeException,
                                                                     InvalidDataFormatException,
                                                                     NoSuchRelationException,
                                                                     UnsupportedOperationException,
                                                                     UnknownAttributeException,
                                                                     InvalidRelationParticipantException,
                                                                     StaleDataException,
                                                                     ProviderException {
        EntityManagerConfig config = configMgr.getConfig(relationType);
        RelationshipProvider provider = config.getRelationProvider(relationType);
        if (!provider.isCapable(oracle.iam.platform.entitymgr.spi.relation.Modifyable.class)) {
            throw (new UnsupportedOperationException(relationType + " : " +
                                                     oracle.iam.platform.entitymgr.spi.relation.Modifyable.class.getName()));
        }
        oracle.iam.platform.entitymgr.spi.relation.Modifyable m =
            (oracle.iam.platform.entitymgr.spi.relation.Modifyable)provider.getCapability(oracle.iam.platform.entitymgr.spi.relation.Modifyable.class);
        RelationDefinition def = config.getRelationDefinition(relationType);
        checkParticipants(participants, def);
        Date timestamp = null;
        if (attrs != null) {
            timestamp = (Date)attrs.remove("__TIMESTAMP__");
        }
        Set<String> attrNames =
            new HashSet<String>(def.getAttributeNames());
        if (!attrNames.containsAll(attrs.keySet())) {
            Set<String> unknownAttrNames = attrs.keySet();
            unknownAttrNames.removeAll(attrNames);
            throw new UnknownAttributeException(relationType, unknownAttrNames);
        }
        checkDataType(attrs, def);
        convertToBaseDataType(attrs, def);
        HashMap<String, Object> fields = null;
        if (attrs != null) {
            HashMap<String, String> attrMap =
                config.getRelationAttributeMap(relationType, true);
            fields = mapAttributes(attrs, attrMap);
        }
        Entity e1 =
            participants.get(def.getAttributeName1());
        Entity e2 =
            participants.get(def.getAttributeName2());
        RelationshipModifyResult result =
            m.modify(e1.getID(), e2.getID(), fields, timestamp);
        if (result.getStatus() ==  ProviderResult.Status.FAILURE) {
            throw new ProviderException(result.getError(),
                                        result.getReason());
        }
    }

    /**
     * Removes one relation identified by its two participants, passing the caller's timestamp to
     * the provider; no attributes are involved.
     */
    @Override
    public void deleteRelation(String relationType,
                               HashMap<String, Entity> participants,
                               Date timestamp) throws NoSuchRelationException,
                                                      UnsupportedOperationException,
                                                      InvalidRelationParticipantException,
                                                      StaleDataException,
                                                      ProviderException {
        EntityManagerConfig config = configMgr.getConfig(relationType);
        RelationshipProvider provider = config.getRelationProvider(relationType);
        if (!provider.isCapable(oracle.iam.platform.entitymgr.spi.relation.Removable.class)) {
            throw (new UnsupportedOperationException(relationType + " : " +
                                                     oracle.iam.platform.entitymgr.spi.relation.Removable.class.getName()));
        }
        oracle.iam.platform.entitymgr.spi.relation.Removable r =
            (oracle.iam.platform.entitymgr.spi.relation.Removable)provider.getCapability(oracle.iam.platform.entitymgr.spi.relation.Removable.class);
        RelationDefinition def = config.getRelationDefinition(relationType);
        checkParticipants(participants, def);
        Entity e1 =
            participants.get(def.getAttributeName1());
        Entity e2 =
            participants.get(def.getAttributeName2());
        RelationshipRemoveResult result =
            r.remove(e1.getID(), e2.getID(), timestamp);
        if (result.getStatus() ==  ProviderResult.Status.FAILURE) {
            throw new ProviderException(result.getError(),
                                        result.getReason());
        }
    }

    /**
     * Removes many relations in one call, pairing entity1List[j], entity2List[j] and
     * timestamps[j]. Per-row results are assigned back by position, so provider result j is
     * reported against the j-th IDs. Rows with a status other than SUCCESS or FAILURE are not
     * recorded. An overall FAILURE throws.
     */
    public BulkRelationResult deleteRelations(String relationType,
                               List<String> entity1List,
                               List<String> entity2List,
                               List<Date> timestamps) throws NoSuchRelationException,
                                                      UnsupportedOperationException,
                                                      ProviderException {
        RelationshipProvider provider = configMgr.getConfig(relationType).getRelationProvider(relationType);
        if (!provider.isCapable(BulkRemovable.class)) {
            throw (new UnsupportedOperationException(relationType + " : " +
                                                     BulkRemovable.class.getName()));
        }
        BulkRemovable r =
            (BulkRemovable)provider.getCapability(BulkRemovable.class);
        BulkRelationResult results = new BulkRelationResult();

        RelationshipBulkResult providerResults =
            r.remove(entity1List, entity2List, timestamps);
        if (providerResults.getStatus() ==
            ProviderResult.Status.FAILURE) {
            throw new ProviderException(providerResults.getError(),
                                        providerResults.getReason());
        } else {
            if (providerResults.getStatus() ==
                ProviderResult.Status.SUCCESS) {
                int j = 0;
                for (ProviderResult result :
                     providerResults.getResults()) {
                    if (result.getStatus() ==
                        ProviderResult.Status.SUCCESS) {
                        results.addSuccess(entity1List.get(j),
                                           entity2List.get(j),
                                           null);
                    } else if (result.getStatus() ==
                               ProviderResult.Status.FAILURE) {
                        if (result.getReason() != null) {
                            results.addFailed(entity1List.get(j),
                                              entity2List.get(j),
                                              null,
                                              result.getReason());
                        } else {
                            ProviderException peError=new ProviderException(result.getError());
                            results.addFailed(entity1List.get(j),
                                              entity2List.get(j),
                                              null,
                                              peError);
                        }
                    }
                    j++;
                }
            }
        }

        return results;    }

    /**
     * Deletes every relation matching the filter. findRelations supplies each relation with its
     * participants and timestamp, and the IDs and timestamps then go to the list form of
     * deleteRelations. Validation exceptions from the search are rewrapped as ProviderException.
     */
    @Override
    public BulkRelationResult deleteRelations(String relationType,
            SearchCriteria filter) 
            throws NoSuchRelationException,
                   UnsupportedOperationException,
                   ProviderException {
        RelationDefinition relDef = getRelationDefinition(relationType);
        String attrName1 = relDef.getAttributeName1() ;
        String attrName2 = relDef.getAttributeName2() ;

        Set<String> retAttrs = null ; //just get the relation
        String sortAttr = null ;
        RelationSearchable.SortOrder sortOrder = null ;
        Map<String,Object> controls = null;

        List<Relation> relations = null ;
        try{
            // Start 1 and end -1 are passed through to the provider's search; null attrs makes
            // findRelations request every mapped relation attribute.
            relations = this.findRelations(relationType, filter, retAttrs, 1, -1, sortAttr, sortOrder,controls);
        }catch(UnknownAttributeException uae){
            throw new ProviderException(uae);
        }catch(UnsearchableAttributeException uae){
            throw new ProviderException(uae);
        }catch(InvalidDataFormatException ie){
            throw new ProviderException(ie);
        }catch(InvalidDataTypeException id){
            throw new ProviderException(id);
        }

        List<String> entity1IDs = new ArrayList<String>(relations.size());
        List<String> entity2IDs = new ArrayList<String>(relations.size());
        List<Date> timestamps = new ArrayList<Date>(relations.size());

        // Participants are read by the definition's attribute names, and each relation's
        // __TIMESTAMP__ value, possibly null, goes to the provider with its IDs.
        for(Relation r:relations){
            Map<String, Entity> participants = r.getParticipants();
            String entity1ID = participants.get(attrName1).getID() ;
            String entity2ID = participants.get(attrName2).getID() ;
            Date relationTS = (Date)r.getAttribute("__TIMESTAMP__");
            entity1IDs.add(entity1ID);
            entity2IDs.add( entity2ID ) ;

            timestamps.add(relationTS);
        }

        BulkRelationResult deleteResult = deleteRelations( relationType, entity1IDs, entity2IDs, timestamps);

        return deleteResult ;

    }

    /**
     * Navigates from one entity across a relation attribute. The relation type comes from the
     * entity's relation-attribute map. The side is chosen by comparing the attribute name with the
     * definition's name in entity 1, and the provider returns the partners on the other side. Each
     * partner becomes a Relation whose participants are the given entity and a new partner Entity.
     */
    @Override
    public List<Relation> findRelation(Entity e,
                                       String relationAttrName,
                                       Set<String> attrNames,
                                       long start, long end,
                                       String sortAttrName,
                                       Navigatable.SortOrder order) throws InvalidDataTypeException, InvalidDataFormatException,NoSuchEntityException,
                                                                    NoSuchRelationException,
                                                                    UnknownAttributeException,
                                                                    UnsupportedOperationException,
                                                                    ProviderException {
        List<Relation> rList = null;
        EntityManagerConfig config = configMgr.getConfig(e.getEntityType());
        HashMap<String, String> relationAttrNames =
            config.getRelationAttributes(e.getEntityType());
        if (relationAttrNames != null) {
            String relationType =
                relationAttrNames.get(relationAttrName);
            if (relationType != null) {
                RelationshipProvider provider =
                    config.getRelationProvider(relationType);
                // The relation provider's capability is checked with isCapable before casting.
                if (!provider.isCapable(Navigatable.class)) {
                    throw (new UnsupportedOperationException(relationType +
                                                             " : " +
                                                             Navigatable.class.getName()));
                }
                Navigatable n =
                    (Navigatable)provider.getCapability(Navigatable.class);
                RelationDefinition def = config.getRelationDefinition(relationType);
                Set<String> names = new HashSet<String>(def.getAttributeNames());
                // Null attrNames means every attribute of the relation definition.
                if (attrNames == null) {
                    attrNames = new HashSet<String>();
                    for (String name : names) {
                        attrNames.add(name);
                    }
                }
                if (!names.containsAll(attrNames)) {
                    Set<String> unknownAttrNames = attrNames;
                    unknownAttrNames.removeAll(names);
                    throw new UnknownAttributeException(unknownAttrNames);
                }
                HashMap<String, String> attrMap = config.getRelationAttributeMap(relationType,true);
                Set<String> fieldNames = new HashSet<String>();
                for (String attrName : attrNames) {
                    if (attrMap.containsKey(attrName)) {
                        fieldNames.add(attrMap.get(attrName));
                    }
                }
                RelationshipNavigateResult result;
                String eAttrName;
                String reAttrName;
                String entityType;
                // sortAttrName and order go to the provider unmapped, whereas the entity and
                // relation searches translate the sort attribute to a field name first.
                if (relationAttrName.equals(def.getAttributeNameInEntity1())) {
                    eAttrName = def.getAttributeName1() ;
                    reAttrName = def.getAttributeName2();
                    entityType = def.getEntityType2();
                    // The entity is passed as Entity1 when the attribute is the one defined on
                    // entity 1, and its partners are of entity type 2; the other branch mirrors
                    // this.
                    result = n.navigate(e.getID(), Navigatable.EntityType.Entity1, fieldNames, 1,   start, end, sortAttrName, order );
                } else {
                    eAttrName = def.getAttributeName2();
                    reAttrName = def.getAttributeName1();
                    entityType = def.getEntityType1();
                    result = n.navigate(e.getID(), Navigatable.EntityType.Entity2, fieldNames, 1,   start, end, sortAttrName, order);
                }
                if (result.getStatus() == ProviderResult.Status.FAILURE) {
                    throw new ProviderException(result.getError(),
                                                result.getReason());
                }
                // Only SUCCESS builds the list; any status other than SUCCESS and FAILURE returns
                // null.
                if (result.getStatus() == ProviderResult.Status.SUCCESS) {
                    rList = new ArrayList<Relation>();
                    List<String> entityIDs =
                        result.getRelationList();
                    HashMap<String,
                            HashMap<String, Object>> rDataMap =
                        result.getRelationData();
                    HashMap<String, Date> timestamps =
                        result.getTimestamps();
                    attrMap = config.getRelationAttributeMap(relationType,
                                                             false);
                    for (String id : entityIDs) {
                        Map<String, Entity> participants = new HashMap<String, Entity>();
                        HashMap<String, Object> fields =
                            rDataMap.get(id);
                        participants.put(eAttrName, e);
                        // The partner Entity gets the provider's raw field map for that ID, keyed
                        // by provider field names, while the relation attributes are mapped back
                        // and converted.
                        Entity re =
                            new Entity(entityType, id, false, fields, this);
                        participants.put(reAttrName, re);
                        HashMap<String, Object> rAttrs = null;
                        if (fields != null) {
                            rAttrs =
                                    mapAttributes(fields, attrMap);
                            convertFromBaseDataType(rAttrs, def);
                        }
                        // Timestamps are keyed by partner ID.
                        if (timestamps != null) {
                            Date ts =
                                timestamps.get(id);
                            if(ts!=null){
                                rAttrs.put("__TIMESTAMP__", ts);
                            }
                        }
                        rList.add(new Relation(relationType, participants,
                                               rAttrs, this));
                    }
                }
            } else {
                throw new NoSuchRelationException();
            }
        } else {
            throw new NoSuchRelationException();
        }
        return rList;
    }


    /**
     * Looks up one relation by its two participants and returns it with the requested attributes
     * and timestamp, or null when the provider returns no relation data. The caller's participants
     * map becomes the relation's participants.
     */
    @Override
    public Relation findRelation(String relationType,
                                 HashMap<String, Entity> participants,
                                 Set<String> attrNames) throws InvalidDataFormatException, InvalidDataTypeException,
                                                           NoSuchRelationException,
                                                           UnknownAttributeException,
                                                           InvalidRelationParticipantException,
                                                           UnsupportedOperationException,
                                                           ProviderException {
        Relation r = null;
        EntityManagerConfig config = configMgr.getConfig(relationType);
        oracle.iam.platform.entitymgr.spi.relation.Lookupable l =
            (oracle.iam.platform.entitymgr.spi.relation.Lookupable)getRelationCapability(relationType,
                    oracle.iam.platform.entitymgr.spi.relation.Lookupable.class);
        RelationDefinition def = config.getRelationDefinition(relationType);

        // Participants are checked before attribute names, so a wrong participant fails first.
        checkParticipants(participants, def);
        Set<String> names =
            new HashSet<String>(def.getAttributeNames());
        if (attrNames == null) {
            attrNames = new HashSet<String>();
            for (String name : names) {
                attrNames.add(name);
            }
        }
        if (!names.containsAll(attrNames)) {
            Set<String> unknownAttrNames = attrNames;
            unknownAttrNames.removeAll(names);
            throw new UnknownAttributeException(relationType,
                                                unknownAttrNames);
        }
        HashMap<String, String> attrMap =
            config.getRelationAttributeMap(relationType, true);
        Set<String> fieldNames = new HashSet<String>();
        for (String attrName : attrNames) {
            if (attrMap.containsKey(attrName)) {
                fieldNames.add(attrMap.get(attrName));
            }
        }
        String nameOfAttributeThatRepresentsRelationInEntity1 =
                def.getAttributeName1();
        String nameOfAttributeThatRepresentsRelationInEntity2 =
                def.getAttributeName2();
        Entity e1 =
            participants.get(nameOfAttributeThatRepresentsRelationInEntity1);
        Entity e2 =
            participants.get(nameOfAttributeThatRepresentsRelationInEntity2);
        // The relation is identified by the two participant IDs alone.
        RelationshipLookupResult result =
            l.lookup(e1.getID(), e2.getID(), fieldNames);
        if (result.getStatus() == ProviderResult.Status.FAILURE) {
            throw new ProviderException(result.getError(), result.getReason());
        } else if (result.getStatus() == ProviderResult.Status.SUCCESS &&
                   result.getRelationData() != null &&
                   result.getRelationData().size() > 0) {
            HashMap<String, Object> rData =
                result.getRelationData();
            Date timestamp = result.getTimestamp();
            attrMap =
                    config.getRelationAttributeMap(relationType, false);
            HashMap<String, Object> rAttrs = null;
            rAttrs = mapAttributes(rData, attrMap);
            convertFromBaseDataType(rAttrs, def);
            if (timestamp != null) {
                rAttrs.put("__TIMESTAMP__", timestamp);
            }

            r = new Relation(relationType, participants, rAttrs, this);
        }
        return r;
    }

    /**
     * Searches relations of a type. The checks, foreign search labels and sort handling mirror
     * findEntities, with three differences: requested field names are lower-cased, a FAILURE
     * status throws, and participants are attribute-less Entity objects built from each row's two
     * IDs. Participants stay null when either ID is null or empty. No relation lists or derived
     * values are added.
     */
    public List<Relation>  findRelations(String relationType, SearchCriteria filter,
                Set<String> attrs, long start, long end, String sortAttrName,
                RelationSearchable.SortOrder order, Map<String,Object> controls)
                throws NoSuchRelationException,UnsupportedOperationException,
                UnknownAttributeException,UnsearchableAttributeException,
                InvalidDataFormatException,InvalidDataTypeException,ProviderException{


        RelationSearchable s = (RelationSearchable)getRelationCapability(relationType,
                RelationSearchable.class);
        EntityManagerConfig emConfig = configMgr.getConfig(relationType);

        RelationDefinition relDef = emConfig.getRelationDefinition(relationType);
        checkSearchable(filter, relDef);
        HashMap<String, String> attrMap = emConfig.getRelationAttributeMap(relationType,true);

        // Foreign search params are read from the relation provider rather than from an entity
        // provider.
        Map<String,Object> params = emConfig.getRelationProvider(relationType).getInitParams() ;
        HashMap<String,String> attrMapIncludingForeignSearch = new HashMap<String, String>() ;
        String foreign_search_column_label_array=null;
        String foreign_search_column_array=null ;
        String foreign_search_column_alias_array=null ;
        String[] foreign_search_column_label = null ;
        String[] foreign_search_column = null ;
        String[] foreign_search_column_alias = null;
        if ( params != null ) {
            foreign_search_column_label_array = (String) params
                    .get("foreign_search_column_label");
            foreign_search_column_array = (String) params
                    .get("foreign_search_column");
            foreign_search_column_alias_array = (String) params
                    .get("foreign_search_column_alias");

            if ( foreign_search_column_label_array != null ) {
                foreign_search_column_label = foreign_search_column_label_array
                        .split(":");
            }

            if ( foreign_search_column_array != null ) {
                foreign_search_column = foreign_search_column_array
                        .split(":");
            }

            if ( foreign_search_column_alias_array != null ) {
                foreign_search_column_alias = foreign_search_column_alias_array
                        .split(":");
            }
        }



        if ( foreign_search_column_label != null
                && foreign_search_column != null && foreign_search_column_alias != null) {
            for ( int i = 0; i < foreign_search_column_label.length; i++ ) {
                attrMapIncludingForeignSearch.put(
                        foreign_search_column_label[i],
                        foreign_search_column_alias[i]);
            }
        }

        attrMapIncludingForeignSearch.putAll(attrMap);
        SearchCriteria cFilter = convertSearchCriteria(filter, attrMapIncludingForeignSearch,
                                              relationType);
        HashSet<String> fieldNames = new HashSet<String>();
        if (attrs == null) {
            attrs = attrMap.keySet();
        }
        for (String attrName : attrs) {
            if (attrMapIncludingForeignSearch.containsKey(attrName)) {
                // Only the requested field set is lower-cased; filter and sort fields keep the
                // case given by the maps.
                fieldNames.add(attrMapIncludingForeignSearch.get(attrName).toLowerCase());
            }
        }
        Set<String> attrNames =  relDef.getAttributeNames();

        if (!attrNames.containsAll(attrs)) {
            Set<String> unknownAttrNames = new HashSet<String>(attrs.size());
            unknownAttrNames.addAll(attrs);
            unknownAttrNames.removeAll(attrNames);
            Set<String> unknownAttrNamesToRemove = new HashSet<String>();


            for(String attrName : unknownAttrNames){
                if(foreign_search_column_label!= null){
                    for ( int i = 0; i < foreign_search_column_label.length; i++ ) {
                        if ( foreign_search_column_label[i].indexOf(attrName) != -1 ) {
                            unknownAttrNamesToRemove.add( attrName ) ;
                        }
                    }
                }
            }

            unknownAttrNames.removeAll(unknownAttrNamesToRemove);

            if(unknownAttrNames.size() != 0){
                throw new UnknownAttributeException(relationType,
                                                    unknownAttrNames);
            }
        }

        String sortFieldName = null;
        if (sortAttrName != null) {
            sortFieldName = (String) attrMapIncludingForeignSearch.get(sortAttrName);
            if (sortFieldName == null) {

                Set<String> names = new HashSet<String>();
                names.add(sortAttrName);
                throw new UnknownAttributeException(relationType, names);
            }
        }
        RelationshipSearchResult result = null;
        if (sortFieldName != null) {
            result = s.search(cFilter, relationType, fieldNames, start, end,
                    sortFieldName, order, controls);
        } else {
            result =  s.search(cFilter, relationType, fieldNames, start, end,(String)null,
                    (RelationSearchable.SortOrder)null,controls);
        }
        // Unlike findEntities, a FAILURE from the relation search is raised.
        if (result.getStatus() == DataProviderResult.Status.FAILURE) {
            throw new ProviderException(result.getError(), result.getCause());
        }


        List<RelationshipLookupResult> data = result.getResultSet();
        List<Relation> resultList = new ArrayList<Relation>();
        // Rows are processed whenever the provider returned a result set, even an empty one; a
        // null set leaves the list empty.
        if(data != null){
            attrMap  =  emConfig.getRelationAttributeMap(relationType,false);
            // As in findEntities, the reverse map ignores key case and holds alias-to-label pairs
            // first, with the incoming relation map laid on top.
            attrMapIncludingForeignSearch =  new CaseInsensitiveKeysMap<String,String>() ;

            if ( foreign_search_column_label != null
                    && foreign_search_column != null  && foreign_search_column_alias != null) {
                for ( int i = 0; i < foreign_search_column_label.length; i++ ) {
                    String alias = foreign_search_column_alias[i];
                    String label = foreign_search_column_label[i];
                    attrMapIncludingForeignSearch.put(
                            alias,
                            label);
                }
            }

            attrMapIncludingForeignSearch.putAll(attrMap);

            for (RelationshipLookupResult rlr : data) {
                HashMap<String, Object> rAttrs = new HashMap<String, Object>();
                HashMap<String,Object> fields = rlr.getRelationData() ;

                String reType1 = relDef.getEntityType1();
                String reType2 = relDef.getEntityType2();
                String reName1 = relDef.getAttributeName1();
                String reName2 = relDef.getAttributeName2();
                String entity1ID = rlr.getEntity1ID();
                String entity2ID = rlr.getEntity2ID() ;

                Map<String, Entity> participants = null;
                if( entity1ID != null && entity1ID.length() > 0 && entity2ID != null && entity2ID.length() > 0 ){
                    participants = new HashMap<String, Entity>();
                    boolean isChild = false ;
                    HashMap<String,Object> re1Attrs = null ;
                    HashMap<String,Object> re2Attrs = null ;
                    Entity e1 =  new Entity(reType1, entity1ID, isChild, re1Attrs, this);
                    Entity e2 =  new Entity(reType2, entity2ID, isChild, re2Attrs, this);
                    participants.put(reName1, e1);
                    participants.put(reName2, e2) ;
                }
                Object timestamp = rlr.getTimestamp() ;

                for (String attrName : fields.keySet()) {
                            if (attrMapIncludingForeignSearch.containsKey(attrName)) {
                                 rAttrs.put(attrMapIncludingForeignSearch.get(attrName),
                                         fields.get(attrName));
                            }
                }
               // Converted against the relation definition; values whose names have no attribute
               // definition stay as returned.
               convertFromBaseDataType(rAttrs, relDef);

                if(timestamp != null){
                rAttrs.put("__TIMESTAMP__", timestamp);
                }
                resultList.add(new Relation(relationType, participants, rAttrs, this));
            }
        }

        return resultList;
    }

    /**
     * Counts relations matching the filter with the same checks and translation as findRelations,
     * passing the relation type and no controls to RelationCountable.count; FAILURE becomes
     * ProviderException.
     */
    public long countRelations(String relationType, SearchCriteria filter)throws NoSuchRelationException,
    UnknownAttributeException,UnsearchableAttributeException,UnsupportedOperationException,
    ProviderException{

        RelationCountable rc = (RelationCountable)getRelationCapability(relationType,RelationCountable.class);
        EntityManagerConfig config = configMgr.getConfig(relationType);
        checkSearchable(filter, config.getRelationDefinition(relationType));
        HashMap<String, String> attrMap = config.getRelationAttributeMap(relationType,true);

        HashMap<String,String> attrMapIncludingForeignSearch = new HashMap<String, String>() ;
        RelationshipProvider relationshipProvider = config.getRelationProvider(
                relationType);
        Map<String,Object> params = relationshipProvider.getInitParams() ;
        String foreign_search_column_label_array=null;
        String foreign_search_column_array=null ;
        String foreign_search_column_alias_array=null ;
        String[] foreign_search_column_label = null ;
        String[] foreign_search_column = null ;
        String[] foreign_search_column_alias = null;
        if ( params != null ) {
            foreign_search_column_label_array = (String) params
                    .get("foreign_search_column_label");
            foreign_search_column_array = (String) params
                    .get("foreign_search_column");
            foreign_search_column_alias_array = (String) params
                    .get("foreign_search_column_alias");

            if ( foreign_search_column_label_array != null ) {
                foreign_search_column_label = foreign_search_column_label_array
                        .split(":");
            }

            if ( foreign_search_column_array != null ) {
                foreign_search_column = foreign_search_column_array
                        .split(":");
            }

            if ( foreign_search_column_alias_array != null ) {
                foreign_search_column_alias = foreign_search_column_alias_array
                        .split(":");
            }
        }



        if ( foreign_search_column_label != null
                && foreign_search_column != null && foreign_search_column_alias != null) {
            for ( int i = 0; i < foreign_search_column_label.length; i++ ) {
                attrMapIncludingForeignSearch.put(
                        foreign_search_column_label[i],
                        foreign_search_column_alias[i]);
            }
        }

        attrMapIncludingForeignSearch.putAll(attrMap);
        SearchCriteria cFilter =
            convertSearchCriteria(filter, attrMapIncludingForeignSearch,
            		              relationType);
        Map<String,Object> controls = null;

        DataProviderCountResult result = rc.count(cFilter,relationType, controls);

        if (result.getStatus() == DataProviderResult.Status.FAILURE) {
            throw new ProviderException(result.getError(), result.getCause());
        }

        long count = result.getCount();
        return count;
    }

    /**
     * Only the presence of the key counts, so a required attribute supplied with a null value
     * passes. The missing set is required minus supplied: required {A, B} and params {A, C} report
     * {B}.
     */
    private void checkRequired(Map<String, Object> attrs,
                               EntityDefinition eDef) throws MissingRequiredAttributeException {
        if (!attrs.keySet().containsAll(eDef.getRequiredAttributeNames())) {
            Set<String> names =
                new HashSet<String>(eDef.getRequiredAttributeNames());
            names.removeAll(attrs.keySet());
            throw new MissingRequiredAttributeException(names);
        }
    }

    /**
     * Same rule as the entity check, against the relation definition's required names.
     */
    private void checkRequired(Map<String, Object> attrs,
                               RelationDefinition rDef) throws MissingRequiredAttributeException {
        if (!attrs.keySet().containsAll(rDef.getRequiredAttributeNames())) {
            Set<String> names =
                new HashSet<String>(rDef.getRequiredAttributeNames());
            names.removeAll(attrs.keySet());
            throw new MissingRequiredAttributeException(names);
        }
    }

    /**
     * Checks each non-null value against its declared type. Control attributes take their type
     * from the control definition. MLS and multi-represented attributes only need to be a Map;
     * multi-valued ones must be IMultiValueData, with each element checked against the attribute
     * type. Other attributes use their own type, and a name with no definition at all passes.
     */
    private void checkDataType(Map<String, Object> attrs,
                               EntityDefinition eDef) throws InvalidDataTypeException {
        EntityManagerConfig config = configMgr.getConfig(eDef.getEntityType());
        Set<String> cAttrNames =
            eDef.getControlAttributeDefinitions().keySet();
        Object attrvalue = null;
        String type = null;
        // Every supplied value is checked, including ones that came from defaults.
        for (String name : attrs.keySet()) {
            attrvalue = attrs.get(name);
            if (attrvalue != null) {
                type = null;
                if (cAttrNames.contains(name)) {
                    ControlAttributeDefinition caDef = eDef.getControlAttributeDefinition(name);
                    if( caDef != null ){
                        type =caDef.getType();
                    }
                }else {
                    AttributeDefinition aDef = eDef.getAttributeDefinition(name);
                    if( aDef != null ){
                        // Map-based values skip any element check; only their container class is
                        // tested.
                        if (aDef.isMLS() || aDef.isMultiRepresented()) {
                        if (!(attrvalue instanceof Map)) {
                            throw new InvalidDataTypeException(name);
                        }
                        continue;
                    } else if (aDef.isMultiValued()) {
                        if (!(attrvalue instanceof IMultiValueData)) {
                            throw new InvalidDataTypeException(name);
                        }
                        IMultiValueData mvaValues = (IMultiValueData)attrvalue;
                        // Each element is checked against the attribute's single type, so a
                        // multi-valued number accepts Long or Integer elements.
                        for (Object mvaValue : mvaValues) {
                            validateDataType(config,aDef.getType(), name, mvaValue);
                        }
                        continue;
                    } else {
                        type = aDef.getType();
                    }
                }
                }
                validateDataType(config,type, name, attrvalue);
            }
        }
    }
    /**
     * Built-in type names and the classes they require: string needs String, number Long or
     * Integer, float Double, date Date, binary byte[], boolean Boolean. container and derived
     * types are not checked. Any other name needs a DataTypeDefinition whose class, loaded by
     * name, the value must be an instance of. A missing definition or a mismatch throws with a
     * message naming the attribute, expected and received types.
     */
    private void validateDataType(EntityManagerConfig config,String type,String name,Object attrvalue) throws InvalidDataTypeException{
        if (type != null ){
            if (type.equals("string")) {
                if(!(attrvalue instanceof String)) {
                    //at least datatype mismatch for Entity field
                    String exMsg = "Validation Failed. DataType mismatch.";
                    exMsg = exMsg + " ; Attribute name - " + name;
                    exMsg = exMsg + " ; Expected type - java.lang.String";
                    exMsg = exMsg + " ; Received type - ";
                    // A null can reach here only as an element of a multi-valued attribute, since
                    // checkDataType skips null values; it is reported as received type null.
                    if(attrvalue != null){
                        exMsg = exMsg + attrvalue.getClass().getName();
                    }else{
                        exMsg = exMsg + "null";
                    }
                    throw new InvalidDataTypeException(exMsg);
                }
            } else if (type.equals("number")) {
                if(!(attrvalue instanceof Long) && !(attrvalue instanceof Integer)) {
                    //at least datatype mismatch for Entity field
                    String exMsg = "Validation Failed. DataType mismatch.";
                    exMsg = exMsg + " ; Attribute name - " + name;
                    exMsg = exMsg + " ; Expected type - java.lang.Long (or) java.lang.Integer";
                    exMsg = exMsg + " ; Received type - ";
                    if(attrvalue != null){
                        exMsg = exMsg + attrvalue.getClass().getName();
                    }else{
                        exMsg = exMsg + "null";
                    }
                    throw new InvalidDataTypeException(exMsg);
                }
            } else if (type.equals("float")) {
                if(!(attrvalue instanceof Double)) {
                    //at least datatype mismatch for Entity field
                    String exMsg = "Validation Failed. DataType mismatch.";
                    exMsg = exMsg + " ; Attribute name - " + name;
                    exMsg = exMsg + " ; Expected type - java.lang.Double";
                    exMsg = exMsg + " ; Received type - ";
                    if(attrvalue != null){
                        exMsg = exMsg + attrvalue.getClass().getName();
                    }else{
                        exMsg = exMsg + "null";
                    }
                    throw new InvalidDataTypeException(exMsg);
                }
            } else if (type.equals("date")) {
                if(!(attrvalue instanceof Date)) {
                    //at least datatype mismatch for Entity field
                    String exMsg = "Validation Failed. DataType mismatch.";
                    exMsg = exMsg + " ; Attribute name - " + name;
                    exMsg = exMsg + " ; Expected type - java.util.Date";
                    exMsg = exMsg + " ; Received type - ";
                    if(attrvalue != null){
                        exMsg = exMsg + attrvalue.getClass().getName();
                    }else{
                        exMsg = exMsg + "null";
                    }
                    throw new InvalidDataTypeException(exMsg);
                }
            } else if (type.equals("binary")) {
                if(!(attrvalue instanceof byte[])) {
                    //at least datatype mismatch for Entity field
                    String exMsg = "Validation Failed. DataType mismatch.";
                    exMsg = exMsg + " ; Attribute name - " + name;
                    exMsg = exMsg + " ; Expected type - byte[]";
                    exMsg = exMsg + " ; Received type - ";
                    if(attrvalue != null){
                        exMsg = exMsg + attrvalue.getClass().getName();
                    }else{
                        exMsg = exMsg + "null";
                    }
                    throw new InvalidDataTypeException(exMsg);
                }
            } else if (type.equals("boolean")) {
                if(!(attrvalue instanceof Boolean)) {
                    //at least datatype mismatch for Entity field
                    String exMsg = "Validation Failed. DataType mismatch.";
                    exMsg = exMsg + " ; Attribute name - " + name;
                    exMsg = exMsg + " ; Expected type - java.lang.Boolean";
                    exMsg = exMsg + " ; Received type - ";
                    if(attrvalue != null){
                        exMsg = exMsg + attrvalue.getClass().getName();
                    }else{
                        exMsg = exMsg + "null";
                    }
                    throw new InvalidDataTypeException(exMsg);
                }
            } else if (!type.equals("container") && !config.isDerivedDataType(type)) {
                // Check supplied value is of the data type type
                try {
                    // Custom types are resolved through the configuration, and Class.forName loads
                    // the class with this class's loader.
                    DataTypeDefinition dtDef = config.getDataTypeDefinition(type);
                    if(dtDef == null){
                        String exMsg = "Validation Failed. DataType definition not configured for Expected type - " + type;
                        exMsg = exMsg + " ; Attribute name - " + name;
                        exMsg = exMsg + " ; Received type - ";
                        if(attrvalue != null){
                            exMsg = exMsg + attrvalue.getClass().getName();
                        }else{
                            exMsg = exMsg + "null";
                        }
                        throw new InvalidDataTypeException(exMsg);
                    }
                    Class dtClass = Class.forName(dtDef.getClassName());
                    if(!dtClass.isInstance(attrvalue)) {
                        String exMsg = "Validation Failed. DataType mismatch.";
                        exMsg = exMsg + " ; Attribute name - " + name;
                        exMsg = exMsg + " ; Expected type - " + dtDef.getClassName();
                        exMsg = exMsg + " ; Received type - ";
                        if(attrvalue != null){
                            exMsg = exMsg + attrvalue.getClass().getName();
                        }else{
                            exMsg = exMsg + "null";
                        }
                        throw new InvalidDataTypeException(exMsg);
                    }
                } catch (InvalidDataTypeException dataTypeEx) {
                    // Rethrown as is so the descriptive message survives. Any other failure, such
                    // as a class that cannot be loaded, becomes an InvalidDataTypeException with
                    // no message.
                    throw dataTypeEx;
                } catch (Exception e) {
                    throw new InvalidDataTypeException();
                }
            }
        }
    }

    /**
     * Relation variant of the type check, with narrower rules. number accepts only Long, not
     * Integer. MLS, multi-represented and multi-valued values have only their container class
     * checked, not their elements. Exceptions carry just the attribute name. container and derived
     * types get no exemption, so they go through the DataTypeDefinition lookup.
     */
    private void checkDataType(Map<String, Object> attrs,
                               RelationDefinition rDef) throws InvalidDataTypeException {
        for (String name : attrs.keySet()) {
            if (attrs.get(name) != null) {
                AttributeDefinition aDef = rDef.getAttributeDefinition(name);
                if(aDef != null){
                        String type = aDef.getType();
                        if (aDef.isMLS() || aDef.isMultiRepresented()) {
                            if(!(attrs.get(name) instanceof Map)) {
                                throw new InvalidDataTypeException(name);
                            }
                        } else if (aDef.isMultiValued()) {
                            if(!(attrs.get(name) instanceof IMultiValueData)) {
                                throw new InvalidDataTypeException(name);
                            }
                        } else if (type.equals("string")) {
                            if (!(attrs.get(name) instanceof String)) {
                                throw new InvalidDataTypeException(name);
                            }
                        } else if (type.equals("number")) {
                            if (!(attrs.get(name) instanceof Long)) {
                                throw new InvalidDataTypeException(name);
                            }
                        } else if (type.equals("float")) {
                            if (!(attrs.get(name) instanceof Double)) {
                                throw new InvalidDataTypeException(name);
                            }
                        } else if (type.equals("date")) {
                            if (!(attrs.get(name) instanceof Date)) {
                                throw new InvalidDataTypeException(name);
                            }
                        } else if (type.equals("binary")) {
                            if (!(attrs.get(name) instanceof byte[])) {
                                throw new InvalidDataTypeException(name);
                            }
                        } else if (type.equals("boolean")) {
                            if (!(attrs.get(name) instanceof Boolean)) {
                                throw new InvalidDataTypeException(name);
                            }
                        } else {
                            // Check supplied value is of the data type type
                            try {
                                DataTypeDefinition dtDef = configMgr.getConfig(rDef.getRelationType()).getDataTypeDefinition(type);
                                Class dtClass = Class.forName(dtDef.getClassName());
                                if (!dtClass.isInstance(attrs.get(name))) {
                                    throw new InvalidDataTypeException(name);
                                }
                            } catch (Exception e) {
                                // Also covers a missing definition, whose getClassName call
                                // throws. The mismatch exception thrown inside the try lands here
                                // too and is replaced by one without the attribute name.
                                throw new InvalidDataTypeException();
                            }
                        }
                    }
                }
            }
        }

    /**
     * Requires both participants, keyed by the definition's attribute names 1 and 2, to be present
     * and to have exactly the definition's entity types. Any miss throws
     * InvalidRelationParticipantException without detail. Extra keys in the map are not checked.
     */
    private void checkParticipants(HashMap<String, Entity> participants,
                                   RelationDefinition def) throws InvalidRelationParticipantException {
        String e1AttrName = def.getAttributeName1();
        String e2AttrName = def.getAttributeName2();
        if (participants.get(e1AttrName) != null) {
            Entity e1 = participants.get(e1AttrName);
            if (e1.getEntityType().equals(def.getEntityType1())) {
                if (participants.get(e2AttrName) != null) {
                    Entity e2 =
                        participants.get(e2AttrName);
                    if (!e2.getEntityType().equals(def.getEntityType2())) {
                        throw new InvalidRelationParticipantException();
                    }
                } else {
                    throw new InvalidRelationParticipantException();
                }
            } else {
                throw new InvalidRelationParticipantException();
            }
        } else {
            throw new InvalidRelationParticipantException();
        }
    }

    /**
     * Replaces each non-null value of a non-built-in type by its base form. Such values must
     * implement AttributeDataType; a value of another class, or a failing toBaseDataType, becomes
     * InvalidDataTypeException. Replacing a value with put during keySet iteration is allowed
     * because no key is added or removed.
     */
    private void convertToBaseDataType(Map<String,
                                       Object> params, RelationDefinition rDef) throws InvalidDataFormatException,
                                                                                       InvalidDataTypeException {
        for (String name : params.keySet()) {
            if (params.get(name) != null) {
                AttributeDefinition aDef = rDef.getAttributeDefinition(name);
                if (aDef != null) {
                    String type = aDef.getType();
                    if (type.equals("string") || type.equals("number") ||
                        type.equals("float") || type.equals("date") ||
                        type.equals("binary") || type.equals("boolean")) {
                        continue;
                    } else {
                        try {
                            AttributeDataType value =
                                    (AttributeDataType)params.get(name);
                            Object cValue = value.toBaseDataType();
                            params.put(name, cValue);
                        } catch (Exception e) {
                            throw new InvalidDataTypeException();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reverse of the base-type conversion for entity attributes read from a provider. For a custom
     * type, it loads the class named by the DataTypeDefinition and calls its public one-argument
     * constructor whose parameter is exactly the stored value's runtime class. Example: a String
     * value needs a constructor taking String; one taking Object or CharSequence is not found,
     * giving InvalidDataTypeException.
     */
    private void convertFromBaseDataType(Map<String,
                                         Object> params, EntityDefinition eDef) throws InvalidDataFormatException,
                                                                                       InvalidDataTypeException {
        EntityManagerConfig config = configMgr.getConfig(eDef.getEntityType());
        for (String name : params.keySet()) {
            if (params.get(name) != null) {
                AttributeDefinition aDef = eDef.getAttributeDefinition(name);
                if (aDef != null) {
                    String type = aDef.getType();
                if (type.equals("string") || type.equals("number") || type.equals("float") || type.equals("date") || type.equals("binary") || type.equals("boolean") ||
                        type.equals("container") || config.isDerivedDataType(type)) {
                        continue;
                    } else {
                        try {
                            // A null definition makes getClassName throw, which ends in
                            // InvalidDataTypeException.
                            DataTypeDefinition dtDef = config.getDataTypeDefinition(type);
                            Class dtClass =
                                Class.forName(dtDef.getClassName());
                            Object value = params.get(name);
                            if (value != null) {
                                Class[] cParams = new Class[1];
                                cParams[0] = value.getClass();
                                Constructor dtConstructor =
                                    dtClass.getConstructor(cParams);
                                Object[] initParams = new Object[1];
                                initParams[0] = value;
                                // A failure inside the constructor is reported as
                                // InvalidDataFormatException, apart from a missing class,
                                // definition or constructor, which become InvalidDataTypeException
                                // below.
                                try {
                                    Object cValue =
                                        dtConstructor.newInstance(initParams);
                                    params.put(name, cValue);
                                } catch (Exception e) {
                                    throw new InvalidDataFormatException();
                                }
                            } else {
                                params.put(name, value);
                            }
                        } catch (InvalidDataFormatException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new InvalidDataTypeException();
                        }
                    }
                }
            }
        }
    }

    /**
     * Relation counterpart of the entity conversion above, with the same exact-class constructor
     * rule. container and derived type names are not skipped here, so they too need a
     * DataTypeDefinition.
     */
    private void convertFromBaseDataType(Map<String,
                                         Object> params, RelationDefinition rDef) throws InvalidDataFormatException,
                                                                                       InvalidDataTypeException {
        for (String name : params.keySet()) {
            if (params.get(name) != null) {
                AttributeDefinition aDef = rDef.getAttributeDefinition(name);
                if (aDef != null) {
                    String type = aDef.getType();
                    if (type.equals("string") || type.equals("number") ||
                        type.equals("float") || type.equals("date") ||
                        type.equals("binary") || type.equals("boolean")) {
                        continue;
                    } else {
                        try {
                            EntityManagerConfig config = configMgr.getConfig(rDef.getRelationType());
                            DataTypeDefinition dtDef = config.getDataTypeDefinition(type);
                            Class dtClass =
                                Class.forName(dtDef.getClassName());
                            Object value = params.get(name);
                            if (value != null) {
                                Class[] cParams = new Class[1];
                                cParams[0] = value.getClass();
                                Constructor dtConstructor =
                                    dtClass.getConstructor(cParams);
                                Object[] initParams = new Object[1];
                                initParams[0] = value;
                                try {
                                    Object cValue =
                                        dtConstructor.newInstance(initParams);
                                    params.put(name, cValue);
                                } catch (Exception e) {
                                    throw new InvalidDataFormatException();
                                }
                            } else {
                                params.put(name, value);
                            }
                        } catch (InvalidDataFormatException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new InvalidDataTypeException();
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates one object per derived attribute. The class comes from the DerivedDataTypeDefinition
     * and must have a public constructor whose parameters are exactly the entity's runtime class
     * and java.util.Map. That constructor receives the entity and the definition's parameter map.
     * Any failure, including a missing definition, becomes InvalidDataTypeException.
     */
    private Map<String, Object> getDerivedData(EntityDefinition def,
                                               Entity entity,
                                               Set<String> derivedAttrs) throws InvalidDataTypeException {
        Map<String, Object> data = new HashMap<String, Object>();
        for (String name : derivedAttrs) {
            String type =
                def.getAttributeDefinition(name).getType();
            // The configuration is looked up by the type name, which reaches the same
            // configuration object as any other name.
            DerivedDataTypeDefinition dtDef = configMgr.getConfig(type).getDerivedDataTypeDefinition(type);
            try {
                // Class.forName resolves the name with this class's loader.
                Class dtClass = Class.forName(dtDef.getClassName());
                Map<String, String> dtParams = dtDef.getParams();
                Class[] parameterTypes = new Class[2];
                parameterTypes[0] = entity.getClass();
                parameterTypes[1] = Class.forName("java.util.Map");
                Constructor dtConst = dtClass.getConstructor(parameterTypes);
                Object[] params = new Object[2];
                params[0] = entity;
                params[1] = dtParams;
                Object dtInstance = dtConst.newInstance(params);
                data.put(name, dtInstance);
            } catch (Exception e) {
                throw new InvalidDataTypeException();
            }
        }
        return data;
    }

    /**
     * Creates many entities. If the provider offers BulkCreatable, each record is validated and
     * mapped and all accepted records go to it in one call; otherwise each record is created
     * separately through Creatable. Records failing validation are recorded as failed with their
     * original map and exception. Unlike createEntity, no required check runs and control
     * attributes are not separated.
     */
    public BulkResult createBulkEntity(String entityType,
                                        HashMap<String, Object>[] paramsList) throws NoSuchEntityException,
    UnsupportedOperationException,
             ProviderException{
        BulkResult result = new BulkResult();
        boolean bulkCreate = false;
        Creatable bc = null;
        // recordCount fixes the size of bulkRecords; slot i belongs to paramsList[i].
        int recordCount = paramsList.length;
        HashMap<String, Object>[] bulkRecords = null;


        try{
            // The bulk capability object is cast to Creatable, so it must implement both; a cast
            // failure escapes the fallback, which handles only UnsupportedOperationException.
            bc = (Creatable)getEntityCapability(entityType, oracle.iam.platform.entitymgr.spi.entity.BulkCreatable.class);
            bulkCreate = true;
            bulkRecords = new HashMap[recordCount];
        }catch(UnsupportedOperationException e){
            bc = (Creatable)getEntityCapability(entityType, Creatable.class);
        }


        EntityManagerConfig config = configMgr.getConfig(entityType);
        EntityDefinition def = config.getEntityDefinition(entityType);
        Set<String> attrNames = new HashSet<String>(def.getAttributeNames());
        HashMap<String, String> attrMap = mapAttributesAsNeeded(config, entityType, true);
        for(int i=0; i< recordCount; i++){
            HashMap<String, Object> params = paramsList[i] ;
            try{
                // Unknown names are collected in a TreeSet, so they are reported in sorted order.
                if (!attrNames.containsAll(params.keySet())) {
                    TreeSet<String> unknownAttrNames = new TreeSet<String>(params.keySet());
                    unknownAttrNames.removeAll(attrNames);
                    throw new UnknownAttributeException(entityType, unknownAttrNames);
                }
                for (String attrName : def.getAttributeNames()) {
                    if (!params.containsKey(attrName) && def.getAttributeDefinition(attrName).getDefaultValue() != null) {
                        params.put(attrName, def.getAttributeDefinition(attrName).getDefaultValue());
                    }
                }
                checkDataType(params, def);
                HashMap<String, Object> paramsCopy = (HashMap<String, Object>)params.clone();
                convertToBaseDataType(entityType, params, def);

                // Derived attributes are removed from the converted params; the snapshot still
                // holds them.
                for (String paramName : new HashSet<String>(params.keySet())) {
                    if (config.isDerivedDataType( def.getAttributeDefinition(paramName).getType())) {
                        params.remove(paramName);
                    }
                }

                String containerAttrName = config.getContainerAttributeName(entityType);

                HashMap<String, Object> record = mapAttributes(params, attrMap);
                // A record naming a container is rejected in bulk mode, because
                // BulkCreatable.create takes only field maps and no container ID.
                if(bulkCreate){
                    // Contained entities are not supported in bulk mode
                    if (!(containerAttrName != null && params.keySet().contains(containerAttrName))) {
                        // A rejected record leaves a null slot, which is filtered out below, so
                        // provider results no longer line up with input positions.
                        bulkRecords[i] = record;
                    }else{
                        throw new UnsupportedOperationException("Contained entities are not supported in bulk mode");
                    }
                }else{
                    Entity entity = null;
                    DataProviderCreateResult dpresult = null;
                    if (containerAttrName != null && params.keySet().contains(containerAttrName)) {
                        String containerType = config.getContainerType(entityType);
                        DataProvider containerProvider = config.getDataProvider(containerType, false);
                        Containable con = (Containable)containerProvider.getCapability(Containable.class);
                        String containerID = ((Entity)params.get(containerAttrName)).getID();
                        dpresult = con.createContainedEntity(bc, containerID, record, DataProvider.OperationMode.SYNCHRONUS);
                    }else{
                        // No controls are passed on the single-record path.
                        dpresult = bc.create(record, DataProvider.OperationMode.SYNCHRONUS, null);
                    }
                    if (dpresult.getStatus() == DataProviderResult.Status.SUCCESS) {
                        String id = dpresult.getId();
                        // The Entity holds the values as the caller gave them, taken from the
                        // snapshot made before base-type conversion; only its ID goes into the
                        // BulkResult.
                        entity = new Entity(entityType, id, false, paramsCopy, this);
                    }else if (dpresult.getStatus() == DataProviderResult.Status.FAILURE) {
                        throw new ProviderException(dpresult.getError(), dpresult.getCause());
                    }
                    result.addSuccess(entity.getID());
                }
            }catch (Throwable t){
                // Throwable is caught so that any failure, including runtime errors, marks only
                // this record as failed and the loop moves on to the next.
                result.addFailed(params, t);
            }
        }



        if(bulkCreate){
            // the provider gets only the records that passed the checks above
            bulkRecords = Arrays.stream(bulkRecords).filter(Objects::nonNull).toArray(HashMap[]::new);
            // The provider receives only accepted records; its results are mapped back to
            // attribute names and converted before being recorded.
            DataProviderBulkResult bulkResult = ((oracle.iam.platform.entitymgr.spi.entity.BulkCreatable)bc).create(bulkRecords, DataProvider.OperationMode.SYNCHRONUS);
            DataProviderResult[] dpr = bulkResult.getResult();

            for(int i=0; i< dpr.length; i++){
                DataProviderCreateResult dpcResult = (DataProviderCreateResult)dpr[i] ;
                Map<String, Object> fields = dpcResult.getAttributes();

                	attrMap = mapAttributesAsNeeded(config, entityType, false);
                // reverseAttrs holds the incoming name map plus its inverse, so each pair is
                // present in both directions.
                HashMap<String, String> reverseAttrs = new HashMap<String, String>(attrMap);
                for(String attr : attrMap.keySet()){
                    reverseAttrs.put(attrMap.get(attr), attr);
                }
                HashMap<String, Object> rAttrs = mapAttributes(fields, reverseAttrs);
                try{
                convertFromBaseDataType(rAttrs, def);
                }catch(InvalidDataTypeException e){
                 // A conversion error on any one result aborts the whole method as
                 // ProviderException, after the provider call has returned.
                 throw new ProviderException(e);
                }catch(InvalidDataFormatException e){
                 throw new ProviderException(e);
                }
                // Statuses other than SUCCESS, FAILURE and PENDING are not recorded.
                if (dpcResult.getStatus() == DataProviderResult.Status.SUCCESS) {
                    result.addSuccess(dpcResult.getId(), rAttrs);
                } else if (dpcResult.getStatus() == DataProviderResult.Status.FAILURE) {
                    result.addFailed(rAttrs, new ProviderException(dpcResult.getError(), dpcResult.getCause()));
                } else if (dpcResult.getStatus() == DataProviderResult.Status.PENDING) {
                    result.addPending(dpcResult.getId(), rAttrs);
                }
            }
        }
        return result;
    }
    /**
     * Modifies many entities. paramsList holds either one map per ID or a single map applied to
     * every ID. With BulkModifyable, all records go to the provider in one call; otherwise each is
     * modified through Modifyable. Per-record validation follows modifyEntity without controls,
     * and failures are logged and recorded with the ID and map.
     */
    public BulkResult modifyBulkEntity(String entityType,
                                       String [] ids,
                                       HashMap<String, Object>[] paramsList) throws NoSuchEntityException,
    UnsupportedOperationException,
             ProviderException{
        BulkResult result = new BulkResult();
        boolean bulkModify = false;
        Modifyable bm = null;
        Date[] timestampList = null;
        HashMap<String, Object>[] bulkRecords = null;


        try{
            // The bulk capability is cast to Modifyable, so it must implement both.
            bm = (Modifyable)getEntityCapability(entityType, BulkModifyable.class);
            bulkModify = true;
            bulkRecords = new HashMap[ids.length];
            timestampList = new Date[ids.length];
        }catch(UnsupportedOperationException e){
            bm = (Modifyable)getEntityCapability(entityType, Modifyable.class);
        }
        EntityManagerConfig config = configMgr.getConfig(entityType);
        EntityDefinition def = config.getEntityDefinition(entityType);
        Set<String> attrNames = def.getAttributeNames();
                for (int i=0;i<ids.length;i++) {
                    String id =ids[i] ;
                // With a single shared map, each ID works on its own clone, so removing
                // __TIMESTAMP__ or converting values for one ID leaves the map seen by the next
                // unchanged. Example: IDs [a, b, c] with one map all use clones of paramsList[0]
                // and so share its timestamp.
                HashMap<String, Object> params=(paramsList.length>1)?paramsList[i]:paramsList[0];
                Date timeStamp=null;
                if(null!=params){
                   if(paramsList.length<ids.length){
                      // one map shared by all ids: each id works on its own copy
                      params=(HashMap<String, Object>)params.clone();
                   }
                   // The timestamp is removed from the clone or, with one map per ID, from the
                   // caller's own map.
                   timeStamp=(Date)params.remove("__TIMESTAMP__");
                }
                try{
                if (!attrNames.containsAll(params.keySet())) {
                    Set<String> unknownAttrNames = params.keySet();
                    unknownAttrNames.removeAll(attrNames);
                    throw new UnknownAttributeException(entityType, unknownAttrNames);
                }
                checkDataType(params, def);
                convertToBaseDataType(entityType, params, def);
                for (String paramName : new HashSet<String>(params.keySet())) {
                    if (config.isDerivedDataType(def.getAttributeDefinition(paramName).getType())) {
                        params.remove(paramName);
                    }
                }
                HashMap<String, String> attrMap = mapAttributesAsNeeded(config, entityType, true);
                HashMap<String, Object> record = mapAttributes(params, attrMap);
                if(bulkModify){
                    // Records are stored by ID position. A record rejected above leaves a null in
                    // bulkRecords and timestampList, and both arrays are sent whole, nulls
                    // included.
                    bulkRecords[i] = record;
                    timestampList[i] = timeStamp;
                }else{
                    // A failed single modify is recorded with a ProviderException built from the
                    // result, and the loop continues.
                    DataProviderModifyResult dpresult = bm.modify(id, record, timeStamp, DataProvider.OperationMode.SYNCHRONUS, null);
                    if (dpresult.getStatus() == DataProviderResult.Status.FAILURE) {
                        result.addFailed(id, params, new ProviderException(dpresult.getError(), dpresult.getCause()));
                    }else{
                        result.addSuccess(id);
                    }
                }
                }catch (Throwable t){
                    // Validation and provider errors alike are logged at WARNING with IAM-0040033
                    // and the exception text before being recorded.
                    __.LOGGER.log(Level.WARNING,"IAM-0040033",t.toString());
                    result.addFailed(id, params, t);
                }
                }



        if(bulkModify){
            // Provider results are matched to maps by position: failed result i is reported with a
            // clone of paramsList[i], or of the single map.
            DataProviderBulkResult bulkResult = ((BulkModifyable)bm).modify(ids, bulkRecords, timestampList,DataProvider.OperationMode.SYNCHRONUS );
            DataProviderResult[] dpr = bulkResult.getResult();

            for(int i=0; i< dpr.length; i++){
                DataProviderModifyResult dpmResult = (DataProviderModifyResult)dpr[i] ;
                String id = dpmResult.getId();
                if (dpmResult.getStatus() == DataProviderResult.Status.SUCCESS) {
                    result.addSuccess(id);
                } else if (dpmResult.getStatus() == DataProviderResult.Status.FAILURE) {
                	result.addFailed(id, (HashMap<String, Object>)(((paramsList.length>1)?paramsList[i]:paramsList[0]).clone()), new ProviderException(dpmResult.getError(), dpmResult.getCause()));
                }
            }
        }

        return result;
    }

    public BulkResult deleteBulkEntity(String entityType,
                                       String [] ids,
                                       boolean permanent,
                                       HashMap<String, Object>[] paramsList) throws NoSuchEntityException,
            UnsupportedOperationException,
                    ProviderException{
    	// Delegates with no options, so the permanent path uses the plain BulkRemovable.remove.
    	return deleteBulkEntity(entityType, ids, permanent, paramsList, null);
    }

    public BulkResult deleteBulkEntity(String entityType,
            SearchCriteria filter,
            boolean permanent,
            HashMap<String, Object>[] paramsList) throws NoSuchEntityException,
            UnsupportedOperationException,
        ProviderException{
        // Delegates with no options.
        return deleteBulkEntity(entityType, filter, permanent, paramsList, null);
    }

    /**
     * Deletes many entities by ID. Permanent deletion uses BulkRemovable with timestamps taken
     * from paramsList. Non-empty options select the remove overload that also returns values,
     * which are copied into the result. Non-permanent deletion uses BulkDeletable without
     * timestamps. If the needed bulk capability is missing, each ID is deleted through
     * deleteEntity instead, with every failure recorded per ID.
     */
    public BulkResult deleteBulkEntity(String entityType,
    								   String [] ids,
    								   boolean permanent,
    								   HashMap<String, Object>[] paramsList,
    								   Map<String, Object> options) throws NoSuchEntityException,
            UnsupportedOperationException,
                    ProviderException{
    	BulkResult result = new BulkResult();
        try{
            if(permanent){
                oracle.iam.platform.entitymgr.spi.entity.BulkRemovable r = (oracle.iam.platform.entitymgr.spi.entity.BulkRemovable)getEntityCapability(entityType, oracle.iam.platform.entitymgr.spi.entity.BulkRemovable.class);
                // Runs after the capability lookup, so when that lookup fails the fallback below
                // still finds __TIMESTAMP__ in the caller's maps.
                Date[] timestampList = getTimestampList(paramsList);
                DataProviderBulkResult bulkResult = null;
                if(options != null && !options.isEmpty()){
                	bulkResult = r.remove(ids, timestampList, DataProvider.OperationMode.SYNCHRONUS, options);
                	result.setReturnValues(bulkResult.getReturnValues());
                }else {
                	bulkResult = r.remove(ids, timestampList, DataProvider.OperationMode.SYNCHRONUS);
                }
                int i = 0;
                for(DataProviderResult dpr : bulkResult.getResult()){
                    DataProviderRemoveResult dprResult = (DataProviderRemoveResult)dpr ;
                    if (dprResult.getStatus() == DataProviderResult.Status.SUCCESS) {
                        result.addSuccess(dprResult.getId());
                    } else if (dprResult.getStatus() == DataProviderResult.Status.FAILURE) {
                    	HashMap<String, Object> params = null;
                        // Failed rows are paired with paramsList by result position; when
                        // paramsList is shorter, the remaining rows get null params.
                        if(paramsList != null && i < paramsList.length){
                        	params = paramsList[i];
                        }
                        result.addFailed(dprResult.getId(), params , new ProviderException(dprResult.getError(), dprResult.getCause()));
                    }
                    i++;
                }
            }else{
                // BulkDeletable.delete takes only IDs; paramsList is not used in this branch.
                BulkDeletable d = (BulkDeletable)getEntityCapability(entityType, BulkDeletable.class);
                DataProviderBulkResult bulkResult = d.delete(ids);
                for(DataProviderResult dpr : bulkResult.getResult()){
                    DataProviderDeleteResult dpdResult = (DataProviderDeleteResult)dpr ;
                    if (dpdResult.getStatus() == DataProviderResult.Status.SUCCESS) {
                        result.addSuccess(dpdResult.getId());
                    } else if (dpdResult.getStatus() == DataProviderResult.Status.FAILURE) {
                        result.addFailed(dpdResult.getId(), null, new ProviderException(dpdResult.getError(), dpdResult.getCause()));
                    }
                }
            }
        }catch(UnsupportedOperationException e){
            // i counts from 1, so the params for the i-th ID is paramsList[i - 1], and IDs beyond
            // the end of paramsList are deleted with null params. deleteEntity reads the timestamp
            // from params itself.
            int i = 0;
            for(String id : ids){
                i++;
                HashMap<String, Object> params =null;
                Date timeStamp=null;
                try{
                    if(null!=paramsList && paramsList.length>=i){
                       params=paramsList[i - 1];
                      if(null!=params){
                          timeStamp=(Date)params.get("__TIMESTAMP__");
                      }
                    }
                    deleteEntity(entityType, id, permanent, params);
                    result.addSuccess(id);
                }catch(Throwable t){
                    result.addFailed(id, params, t);
                }
            }
        }
        return result;
    }
    
    /**
     * Deletes every entity matching the filter: findEntities collects the IDs, requesting only the
     * id attribute, and the ID-based form does the deletion, handling missing bulk capabilities
     * itself.
     */
    public BulkResult deleteBulkEntity(String entityType, 
    								   SearchCriteria filter, 
    								   boolean permanent,
    	                               HashMap<String, Object>[] paramsList,
    	                               Map<String, Object> options) throws NoSuchEntityException,
    	        UnsupportedOperationException,
    	            ProviderException{
    	BulkResult result = new BulkResult();
	    String[] ids = null;
	    try {
			Set<String> attrs = new HashSet<String>();
			attrs.add("id");
			// The id attribute must be a defined attribute or match a foreign label for the type;
			// otherwise the resulting UnknownAttributeException becomes NoSuchEntityException in
			// the last catch.
			List<Entity> entities = findEntities(entityType, filter, attrs, 1, -1, null, null);
			
			// ids is sized from the search results, one slot per entity found.
			ids = new String[entities.size()];
			int index = 0;
			for(Entity e : entities)
			{
				ids[index++] = e.getID();
			}
			result = deleteBulkEntity(entityType, ids, permanent, paramsList, options);
        }catch(UnsupportedOperationException e){
            int i = 0;
            for(String id : ids){
                i++;
                HashMap<String, Object> params =null;
                Date timeStamp=null;
                try{
                    if(null!=paramsList && paramsList.length>=i){
                       params=paramsList[i - 1];
                      if(null!=params){
                          timeStamp=(Date)params.get("__TIMESTAMP__");
                      }
                    }
                    deleteEntity(entityType, id, permanent, params);
                    result.addSuccess(id);
                }catch(Throwable t){
                    result.addFailed(id, params, t);
                }
            }
        }catch(Exception e){
        	// Any other failure of the search or the deletion is reported as NoSuchEntityException
        	// carrying only the original message.
        	throw new NoSuchEntityException(e.getMessage());
        }
	    
        return result;
    }

    /**
     * Removes __TIMESTAMP__ from each map and returns the values by position; a map without one
     * yields a null slot. Example: [{__TIMESTAMP__: t1}, {}] gives [t1, null] and leaves both maps
     * without the key. Null paramsList gives null.
     */
    private Date[] getTimestampList(HashMap<String, Object>[] paramsList){

        if(null==paramsList){
            return null;
        }
        Date[] timestampList = new Date[paramsList.length];
        int i=0;
        for(HashMap<String, Object> params : paramsList){
            timestampList[i] = (Date)params.remove("__TIMESTAMP__");
            i++;
        }
        return timestampList;
    }

    /**
     * Maps each attribute name through the outgoing map with an exact-case lookup; a name with no
     * mapping adds null to the result set.
     */
    public Set<String> getTargetFields(String entityType,
                                       Set<String> entityAttr) throws NoSuchEntityException{

         Set<String> targetFields = new HashSet<String>();
         // mapAttributesAsNeeded is used, so for User and Role under the IDS configuration each
         // name maps to itself.
         HashMap<String, String> entAttrMap =
                     mapAttributesAsNeeded(configMgr.getConfig(entityType), entityType, true);

         Iterator<String> iter = entityAttr.iterator();

         while(iter.hasNext()){
             String fieldName = iter.next();
             targetFields.add(entAttrMap.get(fieldName));
         }

         return targetFields;
    }

    /**
     * Looks names up ignoring case through the outgoing map; the result is keyed by the caller's
     * spelling and omits names without a mapping.
     */
    @Override
    public Map<String,String> mapEntityAttributes(String entityType,
                                                  Set<String> entityAttrs) throws NoSuchEntityException{
        Map<String,String> map = new HashMap<String, String>() ;
        HashMap<String, String> attrMap = mapAttributesAsNeeded(configMgr.getConfig(entityType), entityType, true);
        CaseInsensitiveKeysMap<String, String> attrMapCaseInsensitive = new CaseInsensitiveKeysMap<String, String>() ;
        attrMapCaseInsensitive.putAll(attrMap);
        for(String attrName :entityAttrs){
            if( attrMapCaseInsensitive.containsKey(attrName) ){
                map.put(attrName, attrMapCaseInsensitive.get(attrName)) ;
            }
        }
        return map ;
    }

    /**
     * Same as mapEntityAttributes but through the incoming map.
     */
    @Override
	public Map<String, String> mapEntityTargetFields(String entityType, Set<String> entityFields) throws NoSuchEntityException {
        Map<String,String> map = new HashMap<String, String>() ;
        HashMap<String, String> attrMap = mapAttributesAsNeeded(configMgr.getConfig(entityType), entityType, false);
        CaseInsensitiveKeysMap<String, String> attrMapCaseInsensitive = new CaseInsensitiveKeysMap<String, String>() ;
        attrMapCaseInsensitive.putAll(attrMap);
        for(String attrName :entityFields){
            if( attrMapCaseInsensitive.containsKey(attrName) ){
                map.put(attrName, attrMapCaseInsensitive.get(attrName)) ;
            }
        }
        return map ;
	}

    
    /**
     * Clears the provider of every entity and relation configuration whose repository instance
     * name equals repositoryName by setting it to null; configurations of other repositories keep
     * theirs.
     */
    public void reInitializeDataProviders(String repositoryName) {
    	HashMap<String, EntityConfig> e =  configMgr.m_config.getEntities() ;
    	Iterator<String> i = e.keySet().iterator();
    	while(i.hasNext()) {
    		String entType = i.next();
    		EntityConfig config = e.get(entType);
    		// equals is used, so the repository name must match in case as well.
    		if(config.getReposirotyInstanceName().equals(repositoryName)) {
    			config.setDataProvider(null);
    		}
    	}
  
    	HashMap<String, RelationConfig> r =  configMgr.m_config.getRelations() ;    	
    	Iterator<String> i1 = r.keySet().iterator();
    	while(i1.hasNext()) {
    		String relationType = i1.next();
    		RelationConfig config = r.get(relationType);
    		if(config.getReposirotyInstanceName().equals(repositoryName)) { 
    			config.setRelationProvider(null);
    		}
    	}
    }

    @Override
    public EntityManagerConfig getEntityManagerConfig() {
        // Returns the shared configuration object itself, so changes made through it affect this
        // manager.
        return configMgr.m_config;
    }
    /**
     * Replaces each non-null custom-typed value by its base form before it goes to a provider. The
     * type comes from the control definition for control attributes and from the attribute
     * definition otherwise. Built-in types, container and derived types are left alone, and names
     * without a definition are skipped. Other values must implement AttributeDataType, or
     * InvalidDataTypeException is thrown.
     */
    private void convertToBaseDataType(String entityType,
                                       Map<String,
                                       Object> params, EntityDefinition eDef) throws InvalidDataFormatException,
                                                                                       InvalidDataTypeException {
        Set<String> cAttrNames = eDef.getControlAttributeDefinitions().keySet();
        for (String name : params.keySet()) {
            if (params.get(name) != null) {
                String type=null;
                if(cAttrNames.contains(name)) {
                    ControlAttributeDefinition caDef = eDef.getControlAttributeDefinition(name);
                    if( caDef != null ){
                        type = caDef.getType();
                    }
                }else {
                    AttributeDefinition aDef = eDef.getAttributeDefinition(name);
                    if( aDef != null ){
                        type = aDef.getType();
                    }
                }
                if (type != null) {
                if (type.equals("string") || type.equals("number") || type.equals("float") || type.equals("date") || type.equals("binary") || type.equals("boolean") ||
                    type.equals("container") || configMgr.getConfig(entityType).isDerivedDataType( type)) {
                    continue;
                } else {
                    try {
                        AttributeDataType value =
                            (AttributeDataType)params.get(name);
                        // A put on an existing key during keySet iteration changes no structure,
                        // so the loop is not disturbed.
                        Object cValue = value.toBaseDataType();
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
