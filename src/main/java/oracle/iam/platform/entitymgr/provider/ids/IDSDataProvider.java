/*
 * Adapts entity-manager operations to a directory reached through EntityManagementSvc, turning
 * attribute maps into directory attributes or modification items and turning found entries back
 * into case-insensitive maps. idsInit must run before initialize, because initialize reads the id
 * attribute and the schema through what idsInit sets. initialize must run before any operation,
 * since it sets the bases, object classes, multilingual names, entity type and foreign-entity maps
 * that every path shares. Reads convert values by attribute definition, apply IPF, Status and Role
 * adjustments, and may add foreign-entity values. Searches unwind hierarchy and foreign-label
 * criteria, add start-date rules for Status, then render an LDAP filter.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapName;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.ids.IDSRepository;
import oracle.iam.platform.entitymgr.provider.ldap.CaseInsensitiveKeysMap;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPConstants;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.provider.ldap.vo.LDAPDataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.BulkModifyable;
import oracle.iam.platform.entitymgr.spi.entity.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.entity.Creatable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderChangelogResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderReserveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderUnreserveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderVerifyPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DeleteDetectable;
import oracle.iam.platform.entitymgr.spi.entity.DeltaDetectable;
import oracle.iam.platform.entitymgr.spi.entity.IdentityStoreDpi;
import oracle.iam.platform.entitymgr.spi.entity.Listable;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Modifyable;
import oracle.iam.platform.entitymgr.spi.entity.Removable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Reservable;
import oracle.iam.platform.entitymgr.spi.entity.SearchBaseDetectable;
import oracle.iam.platform.entitymgr.spi.entity.SearchCriteriaConvertable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.Unreservable;
import oracle.iam.platform.entitymgr.spi.entity.UserManagementChainable;
import oracle.iam.platform.entitymgr.spi.entity.VerifyPasswordable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.util.SearchUtil;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.LocaleOperationException;
import oracle.iam.platform.utils.LocaleUtil;
import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;
import oracle.idm.common.ipf.dpi.WellKnownSchemaAttributes;
import oracle.igf.ids.Attribute;
import oracle.igf.ids.Entity;
import oracle.igf.ids.EntityRelationManager;
import oracle.igf.ids.IDSException;
import oracle.igf.ids.IdentityDirectory;
import oracle.igf.ids.LDAPSchemaUtil;
import oracle.igf.ids.ObjectClassSchema;
import oracle.igf.ids.ReadOptions;
import oracle.igf.ids.ResultSet;
import oracle.igf.ids.SearchFilter;
import oracle.igf.ids.SearchOptions;

/**
 * Capabilities are derived reflectively from this implements list by the static block below, so
 * adding or removing an interface here changes what isCapable, getCapability and
 * listAllCapabilities report without further edits.
 */
public class IDSDataProvider implements DataProvider, Creatable, Reservable, Unreservable, Modifyable, Lookupable,
        Removable, Searchable, DeltaDetectable, DeleteDetectable, Listable, BulkModifyable,
        BulkRemovable, SearchBaseDetectable, SearchCriteriaConvertable, UserManagementChainable, IdentityStoreDpi,
        VerifyPasswordable {
    /**
     * Set by idsInit, not by initialize; every directory read and write in this class goes through
     * this service, so it must be set before initialize runs.
     */
    private EntityManagementSvc entitySvc;
    private EntityRelationManager relationMgr;
    /**
     * Supplies the IdentityDirectory used to map the RDN attribute to logical names in
     * modifyEntity and to read object-class schema in mapObjectClassesToRequiredAttributes.
     */
    private IDSRepository repository;

    /**
     * Static, so it is filled once per class load and shared by all instances; it holds interface
     * Class objects that isCapable tests by membership.
     */
    private static final Set<Class> capabilities = new HashSet<Class>();

    private List<String> excludeObjectclasses;
    private String idAttribute;
    /**
     * Parsed from entity.createbase in initialize; its text is passed to every create call and
     * also serves as the reserve container default.
     */
    private LdapName createBaseDN;
    /**
     * Parsed from entity.searchbase; its text is the base for lookup, verifyPassword and
     * getSearchBase, and for renames in modifyEntity.
     */
    private LdapName searchBaseDN;
    /**
     * Comes from entity.reservebase, else the create base text; reserve creates reserved entries
     * here and unreserve looks them up here.
     */
    private String reservedEntityContainer;
    private String roleDynamicAttribute;

    /**
     * Names of multilingual and multi-representation attributes, ordered case-insensitively;
     * getModificationItemsFromMap writes a map's base value only for names found here, and the set
     * is also handed to filter rendering.
     */
    private Set<String> mlAttributes;

    /**
     * Physical name of the RDN attribute; modifyEntity maps it to its logical names and turns a
     * change to any of them into a rename.
     */
    private String rdnAttribute;
    private List<String> objectclasses;
    /**
     * Added to the configured object classes when an entry is reserved.
     */
    private String entityIdentifierObjectClass;
    /**
     * These foreign maps stay null unless foreign_search_column is configured, so their readers
     * either test for null or are reached only after a foreign label has matched.
     */
    private Map<String, String> foreignAttributeToForeignColumnMap;//foreign attribute label->foreign entity column
    private Map<String, String> attributesMap;//attribute name->attribute alias
    private Map<String, String> foreignAttributeToEntityColumnMap;//foreign attribute label->entity attribute
    private Map<String, Map<String, String>> attributeToMapOfForeignColToEntityAttribute;
    /*
     * attribute alias->map( foreign entity column-> foreign attribute label)
     */
    private Map<String, String> attributeToForeignEntityMap;//attribute alias->foreign entity type
    private Map<String, String> foreignAttributeToEntityAttributeMap;//foreign attribute label->attribute alias
    /**
     * Read from ESP_ENTITY_TYPE; the values User and Role, compared ignoring case, switch on IPF
     * post-processing and the role object-class, subType and category handling.
     */
    private String entityType;
    /**
     * Resolved when the instance is built; used for cross-entity searches during criteria
     * unwinding and for organization-user navigation.
     */
    private EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);

    private HashMap<String, Object> providerParams;
    private HashMap<String, Object> entityParams;
    /**
     * Hyphenated locale codes from LocaleUtil; this stays null if loading fails, and
     * addMLSAttributeValues then keeps no language values.
     */
    private Set<String> supportedLocales;
    /**
     * Maps a lower-cased required attribute name to the object class that requires it, filled from
     * schema at initialize; when two classes require the same attribute, the later one read
     * replaces the earlier.
     */
    private Map<String, String> reqAttrsToOCMap = new HashMap<>();
    /**
     * Object classes added on create for roles whose subType is static or dynamic; the first
     * dynamic entry is also used to infer subType on read.
     */
    private List<String> staticRoleObjectclasses;
    private List<String> dynamicRoleObjectclasses;

    static {
        // Walks the implements list declared on this class; getName yields the binary class name,
        // and any interface whose name equals DataProvider ignoring case is skipped.
        Class[] interfaces = IDSDataProvider.class.getInterfaces();
        for (Class iface : interfaces) {
            if (iface.getName().equalsIgnoreCase("DataProvider")) {
                continue;
            }
            capabilities.add(iface);
        }
    }

    /**
     * Wires the service, relation manager and repository; initialize depends on entitySvc and
     * repository, so this call has to come first.
     */
    public void idsInit(EntityManagementSvc entitySvc, EntityRelationManager relationMgr, IDSRepository repo) {
        this.entitySvc = entitySvc;
        this.relationMgr = relationMgr;
        this.repository = repo;
    }

    /**
     * Order matters here: the create base is parsed before the reserve container falls back to it,
     * and intializeForeignEntityDetailMaps sets entityType and attributesMap, which the read,
     * write and search paths all consult. Parse and locale failures are logged and leave the
     * affected field null instead of aborting initialization.
     */
    @Override
    public void initialize(Repository repository,  HashMap<String,Object> params, HashMap<String,Object> entityParams, HashMap<String,DataProvider> childEntityProviders) {

        this.providerParams = params;
        this.entityParams = entityParams;

        try {
            String base = (String)params.get("entity.searchbase");
            if (base == null) base = "";
            this.searchBaseDN = getName(base);
        } catch (InvalidNameException e) {
            Logs.LOGGER.log(Level.SEVERE,"IAM-0042001", e);
        }

        // initialize create base
        try {
            String base = (String)params.get("entity.createbase");
            if (base == null) base = "";
            this.createBaseDN = getName(base);
        } catch (InvalidNameException e) {
            Logs.LOGGER.log(Level.SEVERE,"IAM-0042001", e);
        }

        // initialize supported locales
        try {
            supportedLocales = LocaleUtil.getAvailableLocaleCodes();
        } catch (LocaleOperationException e) {
            Logs.LOGGER.log(Level.SEVERE,"IAM-0042001", e);
        }

        // The service decides which attribute identifies entities; when it names none, the DN is
        // the identifier, so search results use the entry DN as id and addIDToSearch adds nothing.
        idAttribute = entitySvc.getIdAttribute();

        /*
            Get the id attribute.
            This attribute will be used to get id of the entity
         */
        if (idAttribute == null) {
            idAttribute = "dn";
        }


        // initialize the container of reserved entities
        reservedEntityContainer = (String) params.get("entity.reservebase");
        if (reservedEntityContainer == null) {
            reservedEntityContainer = createBaseDN.toString();
        }

        // init entityIdentifierObjectClass(objectclass used to tell apart
        // entity of this type)
        entityIdentifierObjectClass = (String) params.get("entityIdentifierObjectclass");


        // Configuration may give a list or a single string; a single string is wrapped in a
        // one-element list, and an absent value yields a list holding one null.
        Object objectclassesVal = params.get("entity.create.objclasses");
        if (objectclassesVal instanceof List) {
            objectclasses = (List<String>) objectclassesVal;
        } else {
            objectclasses = new ArrayList<String>(1);
            objectclasses.add((String) objectclassesVal);
        }

        //Populate list of excluding object classes
        Object excludeObjectclassesVal = params.get("excludeObjectclass");
        if (excludeObjectclassesVal instanceof List) {
            excludeObjectclasses = (List<String>) excludeObjectclassesVal;
        } else {
            excludeObjectclasses = new ArrayList<String>(1);
            excludeObjectclasses.add((String) excludeObjectclassesVal);
        }
        //Populate static and dynamic role objectclasses
        Object staticRoleObjectclassValues = params.get("staticRoleObjectclass");
        if (staticRoleObjectclassValues instanceof List) {
            staticRoleObjectclasses = (List<String>) staticRoleObjectclassValues;
        } else {
            staticRoleObjectclasses = new ArrayList<String>();
            staticRoleObjectclasses.add((String) staticRoleObjectclassValues);
        }

        Object dynamicRoleObjectclassValues = params.get("dynamicRoleObjectclass");
        if (dynamicRoleObjectclassValues instanceof List) {
            dynamicRoleObjectclasses = (List<String>) dynamicRoleObjectclassValues;
        } else {
            dynamicRoleObjectclasses = new ArrayList<String>();
            dynamicRoleObjectclasses.add((String) dynamicRoleObjectclassValues);
        }

        this.rdnAttribute = (String) params.get("rdnattribute");

        // Both MLS_ATTR_NAMES and MR_ATTR_NAMES feed this one set, so multi-representation
        // attributes are treated like multilingual ones when modification items are built.
        mlAttributes = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        if (entityParams != null) {

            Set mlAttributesVal = (Set) entityParams.get("MLS_ATTR_NAMES");
            if (mlAttributesVal != null && !mlAttributesVal.isEmpty()) {
                for (String attr : (Set<String>) mlAttributesVal) {
                    mlAttributes.add(attr.toLowerCase());
                }

            }

            Set mrAttributesVal = (Set) entityParams.get("MR_ATTR_NAMES");
            if (mrAttributesVal != null && !mrAttributesVal.isEmpty()) {
                for (String attr : (Set<String>) mrAttributesVal) {
                    mlAttributes.add(attr.toLowerCase());
                }

            }
        }

        // Must precede every operation because it sets entityType and attributesMap, not just the
        // foreign maps.
        intializeForeignEntityDetailMaps(entityParams, params);
        // Reads schema for the configured object classes so that addMissingObjectClasses knows
        // which attributes each class requires.
        mapObjectClassesToRequiredAttributes(objectclasses);
    }


    /**
     * Returns this provider itself for any registered capability and null otherwise, so callers
     * cast the result to the interface they asked for.
     */
    @Override
    public Object getCapability(Class capability) {
        return ((isCapable(capability)) ? this : null);
    }

    @Override
    public boolean isCapable(Class capability) {
        return capabilities.contains(capability);
    }

    @Override
    public List<Class> listAllCapabilities() {
        // A fresh copy wrapped read-only, so callers cannot alter the shared static set through
        // it.
        List<Class> list = new ArrayList<>(capabilities.size());
        list.addAll(capabilities);
        return Collections.unmodifiableList(list);
    }

    /**
     * Creates one entry. It turns a role owner key into a DN, reads the reserved-entity id and
     * container from controls, stamps a new Hash Key, encodes Status, builds directory attributes,
     * then creates either directly or after removing the reserved entry. On success the id comes
     * from getIdAttributeVal and the result attributes carry LDAP DN; failures become a FAILURE
     * result with parsed error text instead of an exception.
     */
    @SuppressWarnings("rawtypes")
	@Override
    public DataProviderCreateResult create(HashMap<String, Object> attrs, OperationMode mode, HashMap<String, Object> controls) {
        DataProviderCreateResult result;
        HashMap<String, Object> resultAttrs = new HashMap<String, Object>();

        String reservedentity = null;
        String container = null;
        
        //Role Owner Key will have GUID of User, Convert it to DN and populate it in attrs.
        if (attrs.get("Role Owner Key") != null)
        	convertRoleOwnerGUIDtoDN(attrs);

        if (controls != null) {
            if (controls.containsKey("reservedentityid")) {
                reservedentity = (String) controls.get("reservedentityid");
            }
            // A container key mapped to null leaves container null, the same as when the key is
            // absent.
            if (controls.containsKey("container")) {
                if (controls.get("container") != null) {
                    container = controls.get("container").toString();
                } else {
                    container = (String) controls.get("container");
                }
            }
        }

        /* For Hash update */
        attrs.put("Hash Key", "" + IDSUtils.generateHashForEntityCreation());
        // Status arrives as a display name and is encoded for storage: Active becomes 1, Disabled
        // and Disabled Until Start Date become 0, and Deleted becomes 2. Values that are already
        // codes, such as 1, pass through unchanged.
        if (attrs.get("Status") != null) //Status is kept as the search filter gives it (1, 0 or 2)
            attrs.put("Status", preProcessAttributeValue("Status", attrs.get("Status").toString(), null));

        result = null;
        // attrs now carries a freshly generated Hash Key, which overwrites any Hash Key the caller
        // sent, and the encoded Status, so both are among the attributes sent.
        List<Attribute> attributes = getLDAPAttributesFromMap(attrs);

        if (reservedentity == null) {
            try {
                Entity e = this.entitySvc.create(attributes, container, this.createBaseDN.toString());
                resultAttrs.put("LDAP DN", e.getPrincipal().getName());
                // use the result attributes to stash any info we may possible get
                // from lookup but which the client app will need at some future point
                result = new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, getIdAttributeVal(e), resultAttrs);
            } catch (Exception e) {
                Logs.LOGGER.log(Level.SEVERE, "IAM-0042002", e);
                result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
                if (e instanceof IDSException) {
                    IDSException idsE = (IDSException)e;
                    // Error code 21 from the directory is reported with the id LDAPError-21, so
                    // callers can tell it apart from other failures by the id alone.
                    if (idsE.getErrorCode() == 21) {
                        result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "LDAPError-21", e);
                    }
                }
                result.setError(LDAPUtil.parseLDAPError(e));
            }
        } else {
            HashMap<String, Object> modControls = null;

            try {
                if (controls == null || controls.size() == 0) {
                    modControls = new HashMap<String, Object>();
                    modControls.put("container", container);
                } else {
                    modControls = controls;
                    if (modControls.get("container") == null) {
                        modControls.put("container", container);
                    }
                }
                // The reserved entry is removed before the real entry is created; unreserve
                // reports failure through its result instead of throwing, so creation still goes
                // ahead if the reserved entry cannot be found or deleted.
                unreserve(reservedentity, null, null);
                
                Entity e = this.entitySvc.create(attributes, container, this.createBaseDN.toString());
                resultAttrs.put("LDAP DN", e.getPrincipal().getName());
                // use the result attributes to stash any info we may possible get
                // from lookup but which the client app will need at some future point
                result = new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, getIdAttributeVal(e), resultAttrs);
            } catch (Exception e) {
                Logs.LOGGER.log(Level.SEVERE, "IAM-0042002", e);
                result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "", e);
                result.setError(LDAPUtil.parseLDAPError(e));
            }
        }
        return result;
    }

    /**
     * Lists entries for reconciliation in one page. The two reconciliation controls are read and
     * then removed from the caller's map, a filter is built, and a subtree search returns at most
     * pageSize entries. The result carries a null cookie, and hasNext in this class returns false.
     */
    @SuppressWarnings("unchecked")
    @Override
    public DataProviderSearchResult list(int pageSize, Map<String, Object> controls, Set<String> keys) {
        DataProviderSearchResult result = null;
        try {
            String reconSearchBase = null;
            String reconSearchFilter = null;
            if (controls != null) {
                reconSearchBase = (String) controls.get("Reconciliation Search Base");
                reconSearchFilter = (String) controls.get("Reconciliation Search Filter");
                controls.remove("Reconciliation Search Base");
                controls.remove("Reconciliation Search Filter");
            }

            String filterStr = getEntityIdentifierFilter();

            SearchOptions options = new SearchOptions();
            // A non-empty reconciliation base replaces the default search base; an empty string is
            // ignored like a missing one.
            if (reconSearchBase != null && reconSearchBase.length() > 0) {//Reconsearchbase override's search base.
                options.setSearchBase(reconSearchBase);
            }

            // The reconciliation filter is wrapped in its own parentheses before being ANDed, so
            // it must be supplied without outer parentheses: uid=a* becomes (uid=a*) inside the (&
            // ... ) group.
            if (reconSearchFilter != null && reconSearchFilter.length() > 0) {
                //Append outer object class to recon search filter.
                filterStr = "(&" + "(" + reconSearchFilter + ")" + filterStr + ")";
            } 

            printDebug("IDSDataProvider::list:FILTER STRING " + filterStr);

            String excludeObjectClass = null;
            if (excludeObjectClass != null) {
                String excludeFilterStr = getExcludeObjectClassFilter();
                if (excludeFilterStr != null) {
                    StringBuilder filterStrBuf = new StringBuilder();
                    filterStr = filterStrBuf.append("(&").append(filterStr).append("(!").append(excludeFilterStr).append("))").toString();
                }
            }

            SearchFilter filter = SearchFilter.getSearchFilter(filterStr);
            Logs.LOGGER.log(Level.FINE, "IDSDataProvider::Search filter = "+filterStr);

            options.setSearchScope(ReadOptions.SearchScope.SUBTREE);
            if (controls != null) {
                options.setPageSize(pageSize);
            } else {
                options.setPageSize(pageSize);
            }

            // The service performs the directory search; getSearchResultListFromLDAPAttributes
            // then stops reading after pageSize entries.
            ResultSet<? extends Entity> results = getEntitySvc().searchInternal(options, filter);
            List<DataProviderResult> resultList = getSearchResultListFromLDAPAttributes(results, keys, pageSize);
            byte[] cookie = null;
            result = new LDAPDataProviderSearchResult(DataProviderResult.Status.SUCCESS, resultList, cookie);
            LDAPUtil.traceResults("search", (LDAPDataProviderSearchResult) result);

        } catch (Exception e) {
            Logs.LOGGER.log(Level.SEVERE, "IAM-0042008", e);
            result = new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null, e);
            result.setError(LDAPUtil.parseLDAPError(e));
        }
        return result;
    }

    private EntityManagementSvc getEntitySvc() {
        return this.entitySvc;
    }


    /**
     * Creates a reserved entry under the reserve container carrying the configured object classes
     * plus the identifier class; the caller's attrs map gains the objectclass entry. The id
     * returned is the first usr_key value of the created entry, which unreserve later uses to find
     * it. Only IDSException is turned into a FAILURE result; other exceptions propagate.
     */
    @SuppressWarnings("rawtypes")
	@Override
    public DataProviderReserveResult reserve(HashMap<String, Object> attrs, OperationMode mode, HashMap<String, Object> controls) {
        DataProviderReserveResult result = null;

        HashMap<String, Object> resultAttrs = new HashMap<String, Object>();

        String id = "";

        String reserveCreateBase = null;

        String container = getReservedEntityContainer();
        // MultiValueSet is multi-valued data, so getLDAPAttributesFromMap turns these classes into
        // one attribute with several values.
        Set objClass = new MultiValueSet(2);
        objClass.addAll(objectclasses);
        objClass.add(entityIdentifierObjectClass);

        attrs.put("objectclass", objClass);

        List<Attribute> attributes = getLDAPAttributesFromMap(attrs);
        try {
            // Unlike create, the last argument here is null, so only the reserve container is
            // passed as a location.
            Entity e = this.entitySvc.create(attributes, container, reserveCreateBase);
            id = (String) e.getAttribute("usr_key").getStringValues().get(0);
            resultAttrs.put("LDAP DN", e.getPrincipal().getName());
            result = new DataProviderReserveResult(DataProviderResult.Status.SUCCESS, id, resultAttrs);
        } catch (IDSException e) {
            Logs.LOGGER.log(Level.SEVERE, "IAM-0042003", e);
            result = new DataProviderReserveResult(DataProviderResult.Status.FAILURE, id, resultAttrs, e);
            result.setError(LDAPUtil.parseLDAPError(e));
        }
        return result;
    }

    /**
     * Finds the reserved entry by id under the reserve container, requesting no attributes, then
     * deletes it by its DN. Failures are logged and returned as FAILURE with the cause but without
     * parsed error text, unlike the other write methods.
     */
    @Override
    public DataProviderUnreserveResult unreserve(String id, OperationMode mode, HashMap<String, Object> controls) {
        DataProviderUnreserveResult result = null;

        //Look up the reserved entity to get its DN, then delete it
        String searchBase = getReservedEntityContainer();
        try {
            Entity entity = this.entitySvc.find(id, new HashSet(), searchBase);
            String dn = entity.getPrincipal().getName();
            this.entitySvc.delete(dn);
            result = new DataProviderUnreserveResult(DataProviderResult.Status.SUCCESS);
        } catch (Exception e) {
            Logs.LOGGER.log(Level.SEVERE, "IAM-0042004", e);
            result = new DataProviderUnreserveResult(DataProviderResult.Status.FAILURE, e);
        }
        return result;
    }

    /**
     * Applies the same owner-key and Status encoding as create, then delegates the actual update
     * to modifyEntity.
     */
    @Override
    public DataProviderModifyResult modify(String id, HashMap<String, Object> attrs, Date timestamp, OperationMode mode, HashMap<String, Object> controls) 
    throws StaleEntityException {

    	if (attrs.get("Role Owner Key") != null)     //Role Owner Key will have GUID of User, Convert it to DN and populate it in attrs.
        	convertRoleOwnerGUIDtoDN(attrs);
        if (attrs.get("Status") != null) //Status is kept as the search filter gives it (1, 0 or 2)
            attrs.put("Status", preProcessAttributeValue("Status", attrs.get("Status").toString(), null));

        String roleDynamicAttribute = getRoleDynamicAttribute();

        if (roleDynamicAttribute != null && attrs.keySet().contains(roleDynamicAttribute)) {
            String rule = (String)attrs.get(roleDynamicAttribute);
            if (rule != null) {
                List<String> availableSearchBases = Collections.emptyList();
                int size = availableSearchBases.size();
                if (size > 0) {
                    String[] rules = new String[size];
                    int count = 0;
                    for (String searchBase : availableSearchBases) {
                        rules[count++] = addNewSearchBase(rule, searchBase);
                    }
                    attrs.put(roleDynamicAttribute, rules);
                }
            }
        }
        return modifyEntity(id, attrs, controls, getSearchBase());
    }

    /**
     * Updates one entry in three phases. It looks up the current values of every attribute being
     * changed plus objectclass and Hash Key, renames the entry if an RDN attribute is among the
     * changes, then builds modification items against the looked-up values and applies them in one
     * call.
     */
    @SuppressWarnings("rawtypes")
	private DataProviderModifyResult modifyEntity(String id, HashMap<String, Object> attrs, HashMap<String, Object> controls, String searchBase) 
    throws StaleEntityException {
        DataProviderModifyResult result = null;

        HashMap<String, Object> resultAttrs = new HashMap<String, Object>();

        String container = null;
        if (controls != null) {
            if (controls.get("container") != null) {
                container = controls.get("container").toString();
            }
        }
        try {
            Set<String> reqAttrs = new HashSet<String>();

            HashMap srcAttrs = null;
            Iterator iter = attrs.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                reqAttrs.add(key);
            }
            // objectclass is needed by addMissingObjectClasses, and Hash Key by the check that
            // adds a hash when the entry has none; without them in the lookup, both checks would
            // see nothing.
            reqAttrs.add("objectclass"); //Adding objectclass in request attributes to find last updated object classes
            reqAttrs.add("Hash Key");
            // lookup adds foreign, IPF and id attributes to reqAttrs as a side effect, so the
            // looked-up map can hold more keys than attrs.
            DataProviderLookupResult lookupResult = lookup(id, reqAttrs, controls);
            if (lookupResult.getStatus() == DataProviderResult.Status.SUCCESS) {
                srcAttrs = lookupResult.getResult();
            } else {
                result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, id, resultAttrs, lookupResult.getCause());
                result.setError(lookupResult.getError());
            }

            // Each logical name mapped from the physical RDN attribute is checked; a change to one
            // triggers a rename to the new value, and the key is removed from attrs so it is not
            // sent again as an ordinary modification.
            List<String> rdnAttributes = repository.getIDS().getPhysicalToLogicalAttr(rdnAttribute);
            Iterator<String> rdnAttrIter = rdnAttributes.iterator();
            while (rdnAttrIter.hasNext()) {
                String rdnAttr = rdnAttrIter.next();
                if (attrs.containsKey(rdnAttr)) {
                    Map<String, String> generalOptions = new HashMap<String, String>();
                    generalOptions.put("searchBase", getSearchBase());
                    getEntitySvc().rename(id, (String) attrs.get((String) rdnAttr), generalOptions);
                    attrs.remove(rdnAttr);
                }
            }

            // result is still null here only when the lookup succeeded; a failed lookup leaves its
            // FAILURE result in place, and no items are written.
            if (result == null || result.getStatus() == DataProviderResult.Status.SUCCESS) {
                List<ModificationItem> modItems = getModificationItemsFromMap(attrs, srcAttrs);
                // An empty item list skips the directory call, but the modify still reports
                // SUCCESS.
                if (!(modItems == null || modItems.isEmpty())) {
                    entitySvc.modify(id, modItems, null);
                } else {
                    printDebug("modItems is empty");
                }
                result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS, id, resultAttrs);
            }
        } catch (Exception e) {
            Logs.LOGGER.log(Level.SEVERE, "IAM-0042005", e);
            result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, id, resultAttrs, e);
            if (e instanceof IDSException) {
                IDSException idsE = (IDSException)e;
                if (idsE.getErrorCode() == 21) {
                    result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, "LDAPError-21", e);
                }
            }
            result.setError(LDAPUtil.parseLDAPError(e));
        }
        return result;
    }

    /**
     * Turns requested changes into modification items by comparing each key with the current
     * values in srcAttrs. Null or empty values remove an attribute only if it currently has a
     * value; maps are multilingual values with a base entry and locale subtypes; arrays and
     * multi-value data replace all values; dates are formatted for the directory; anything else
     * replaces with its string form. Missing object classes and, when absent, a Hash Key are
     * appended last.
     */
    @SuppressWarnings({ "rawtypes", "unchecked"})
	protected List<ModificationItem> getModificationItemsFromMap(HashMap<String, Object> attrs, HashMap<String, Object> srcAttrs) {
        List<ModificationItem> modItemsList = new ArrayList<ModificationItem>();
        Iterator attrKeys = attrs.keySet().iterator();
        BasicAttribute ldapAttr = null;
        boolean isMLSAttr = false;
        while (attrKeys.hasNext()) {
            String key = (String) attrKeys.next();
            String idsKey = key;
            Object attrVal = (Object) attrs.get(key);

            // The DN is not changed through modification items; a new RDN value is handled by the
            // rename in modifyEntity.
            if (key.equalsIgnoreCase("dn")) {
                continue;
            }
            //Определяем, пустая ли переданное значение атрибута.
            if (attrVal == null || "".equals(attrVal)) { //Attribute value is empty.
                //Удаляем атрибут, если его значение пустое и
                //если он присутствует в принятом значении объекта прежде.
                if (LDAPUtil.getIgnoreCase(srcAttrs, key) != null) {//if attribute originally has some value, delete it.
                    modItemsList.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                                          new BasicAttribute(idsKey)));
                }
            } else if (attrVal instanceof HashMap) {//attribute value is a hashmap. 
                // baseAttrRemoved records that the whole attribute, with every language subtype,
                // is removed first, so the per-subtype removals below are skipped.
                boolean baseAttrRemoved = false;
                HashMap<String, Object> attrValMap = (HashMap<String, Object>) attrVal;
                HashMap<String, Object> srcAttrValMap = null;
                HashMap<String, Object> subTypeMap = null;

                Object srcAttrVal = LDAPUtil.getIgnoreCase(srcAttrs, key);
                if (srcAttrVal instanceof HashMap) {
                    srcAttrValMap = (HashMap<String, Object>) srcAttrVal;
                }

                // Setting a base value on an attribute the entry already has rewrites it from
                // scratch: the old attribute is removed, and the old subtype values are merged
                // with the new ones, new keys winning case-insensitively and blank or null keys
                // dropped. Example: old {base=A, fr=B} and new {base=C} give a removal, then
                // subTypeMap {fr=B, base=C}, so fr is written back alongside C. subTypeMap is then
                // the looked-up map itself, so srcAttrs is changed in place.
                if (LDAPUtil.containsIgnoreCase(attrValMap, "base") &&
                    srcAttrs != null && LDAPUtil.containsIgnoreCase(srcAttrs, key)) {
                    subTypeMap = new HashMap<String, Object>();
                    //if original attribute has some value and if we now want to set base value, remove the attribute.
                    if (srcAttrVal != null) {
                        modItemsList.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(idsKey)));
                    }
                    baseAttrRemoved = true;
                    if (srcAttrValMap != null) { //add any old mls values and then add current mls values to that map.
                        subTypeMap = srcAttrValMap;
                        for (String skey : attrValMap.keySet()) {
                            LDAPUtil.removeIgnoreCase(subTypeMap, skey);
                        }

                        subTypeMap.remove("");
                        subTypeMap.remove(null);
                    }
                    subTypeMap.putAll(attrValMap);
                } else {
                    subTypeMap = attrValMap;
                }

                String attrName = "";

                // Membership decides whether the base entry below is written; mlAttributes
                // compares case-insensitively.
                if (mlAttributes.contains(key.toLowerCase())) {

                    isMLSAttr = true;
                } else {

                    isMLSAttr = false;
                }

                // Only multilingual or multi-representation attributes write their base value, and
                // they write it with ADD, which follows the removal above when the attribute
                // already existed.
                if (isMLSAttr && LDAPUtil.containsIgnoreCase(subTypeMap, "base")) {
                    Object baseAttrVal = LDAPUtil.getIgnoreCase(subTypeMap, "base");
                    if (baseAttrVal != null) {
                        // Array bases drop null entries and entries whose string form is empty,
                        // and format dates; the rest go into one ADD item, and if nothing remains
                        // no item is added.
                        if (baseAttrVal.getClass().isArray()) {
                            Object[] multiVals = (Object[]) baseAttrVal;
                            BasicAttribute baseAttr = null;
                            for (int i = 0; i < multiVals.length; i++) {
                                if (multiVals[i] != null) {
                                    Object value = multiVals[i];
                                    if (value instanceof Date)
                                        value = IDSRepository.formatInputDateToLDAPFormat((Date) value);
                                    else
                                       value = value.toString();
                                    if (!value.toString().isEmpty()) {
                                        if (baseAttr == null) {
                                            baseAttr = new BasicAttribute(idsKey);
                                        }
                                        baseAttr.add(value);
                                    }
                                }
                            }
                            if (baseAttr != null) {
                                modItemsList.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, baseAttr));
                            }
                        } else {
                            if (baseAttrVal instanceof Date) {
                                modItemsList.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                                      new BasicAttribute(idsKey,
                                                                                         IDSRepository.formatInputDateToLDAPFormat((Date) baseAttrVal))));
                            } else if (!baseAttrVal.toString().isEmpty()) {
                                modItemsList.add(new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                                      new BasicAttribute(idsKey, String.valueOf(baseAttrVal))));
                            }
                        }
                    }
                }

                Iterator subTypeKeys = subTypeMap.keySet().iterator();
                String subType;
                Object subTypeVal;
                while (subTypeKeys.hasNext()) {
                    subType = (String) subTypeKeys.next();
                    subTypeVal = subTypeMap.get(subType);

                    // The base entry was handled above; this loop only writes locale subtypes,
                    // named attribute;subtype using the LDAP subtype derived from the locale key.
                    if (subType != null && subType.equalsIgnoreCase("base"))
                        continue;

                    attrName = idsKey + ";" + LDAPUtil.getLDAPSubTypeFromLocale(subType);

                    // A null subtype value deletes that subtype only when the entry had it and the
                    // whole attribute was not already removed.
                    if (subTypeVal == null) { //if there is some value present for attribute in original entity and we now want to delete the value, remove it.
                        if (!baseAttrRemoved && srcAttrValMap != null && LDAPUtil.containsIgnoreCase(srcAttrValMap, subType)) {
                            modItemsList.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(attrName)));
                        }
                    } else if (subTypeVal != null && subTypeVal.getClass().isArray()) {
                        // Array values keep non-null entries with a non-empty string form; if any
                        // remain they replace the subtype, otherwise the subtype is removed under
                        // the same conditions as a null value.
                        Object[] values = (Object[]) subTypeVal;
                        ldapAttr = null;
                        for (int i = 0; i < values.length; i++) {
                            if (values[i] != null) {
                                Object value = values[i];
                                if (values[i] instanceof Date)
                                    value = IDSRepository.formatInputDateToLDAPFormat((Date) value);
                                else
                                   value = value.toString();
                                if (!value.toString().isEmpty()) {
                                    if (ldapAttr == null) {
                                        ldapAttr = new BasicAttribute(attrName, value);
                                    } else {
                                        ldapAttr.add(value);
                                    }
                                }
                            }
                        }

                        if (ldapAttr == null) { //means that values of attributes are null in case of MCA or MVA. So remove the attribute
                            if (!baseAttrRemoved && srcAttrValMap != null && LDAPUtil.containsIgnoreCase(srcAttrValMap, subType)) {
                                modItemsList.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(attrName)));
                            }
                        } else {
                            modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
                        }
                    } else if (subTypeVal instanceof Date) {
                        ldapAttr =
                                new BasicAttribute(attrName, IDSRepository.formatInputDateToLDAPFormat((Date) subTypeVal));
                        modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
                    } else {
                        // A blank subtype after a full removal needs no item, since the whole
                        // attribute is already being removed.
                        if (subTypeVal.equals("") && baseAttrRemoved) {
                            continue;
                        }
                        ldapAttr = new BasicAttribute(attrName, String.valueOf(subTypeVal));

                        // A non-blank value replaces the subtype; a blank one removes it, but only
                        // if the entry had that subtype.
                        if (!subTypeVal.equals("")) {
                            modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
                        } else { //if blank value is set, delete the current value of attribute in original entity if present
                            if (srcAttrValMap != null && LDAPUtil.containsIgnoreCase(srcAttrValMap, subType)) {
                                modItemsList.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, ldapAttr));
                            }
                        }
                    }
                }
            } else {
                // Plain multi-valued data is flattened to an array and replaces every existing
                // value.
                if (isMultipleValues(attrVal)) {
                    if (attrVal instanceof IMultiValueData) {
                        createModItemsForMVA(modItemsList, idsKey, ((IMultiValueData) attrVal).toArray());
                    } else {
                        createModItemsForMVA(modItemsList, idsKey, attrVal);
                    }
                } else if (attrVal instanceof Date) {
                    ldapAttr =
                            new BasicAttribute(idsKey, IDSRepository.formatInputDateToLDAPFormat((Date) attrVal));
                    modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
                } else {
                    ldapAttr = new BasicAttribute(idsKey, (attrVal == null) ? "" : String.valueOf(attrVal));
                    modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
                }
            }
        }

        // Runs after all items are built, because it checks which required attributes this
        // modification writes before adding object classes.
        addMissingObjectClasses(modItemsList, srcAttrs);
        
        // A hash is added only when the caller sends none and the entry has none; it is derived
        // from the entry's usr_key as returned by the lookup.
        if (!attrs.containsKey("Hash Key") && srcAttrs.get("Hash Key") == null)
        	modItemsList.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("Hash Key", IDSUtils.generateHash((String)srcAttrs.get("usr_key")))));
             
        return modItemsList;
    }

    /**
     * Adds, in one ADD item, the configured object classes the entry lacks, except groupOfUrls and
     * any class whose required attribute is not among the modified attribute IDs. Example:
     * configured [top, person, extra] where extra requires foo, and the entry has [top, person]; a
     * modification writing foo adds objectclass extra, while one that does not write foo adds
     * nothing. Nothing happens if the lookup returned no objectclass.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addMissingObjectClasses(List<ModificationItem> modItemsList, HashMap<String, Object> srcAttrs) {
        if (srcAttrs.get("objectclass") != null) {
            Object existingObjectClasses = srcAttrs.get("objectclass");
            
            List<String> mandatoryObjectClasses = new ArrayList<>(5);
            mandatoryObjectClasses.addAll(objectclasses);

            Set<String> existingObjectClassesSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            if (existingObjectClasses instanceof String) {
                existingObjectClassesSet.add(existingObjectClasses.toString());
            } else if (existingObjectClasses instanceof Collection) {
                existingObjectClassesSet.addAll((Collection) existingObjectClasses);
            }

            // removeAll asks the case-insensitive set, so Person on the entry cancels person in
            // the configuration; the later removals below compare exact strings.
            mandatoryObjectClasses.removeAll(existingObjectClassesSet);
            if (mandatoryObjectClasses.contains("groupOfUrls")) mandatoryObjectClasses.remove("groupOfUrls");

            Set<String> modifiedAttrNames = new HashSet<>();

            for (ModificationItem modItem : modItemsList) {
                // IDs are lower-cased whole, so a subtyped ID such as name;x counts only under
                // that full name and not as name.
                modifiedAttrNames.add(modItem.getAttribute().getID().toLowerCase());
            }

            // reqAttrsToOCMap is empty if schema loading failed, in which case no class is held
            // back for missing required attributes.
            Set<String> requiredAttrNames = new HashSet<>(reqAttrsToOCMap.keySet());
            requiredAttrNames.removeAll(modifiedAttrNames);

            if (!requiredAttrNames.isEmpty()) {
                for (String missingReqAttr : requiredAttrNames) {
                    mandatoryObjectClasses.remove(reqAttrsToOCMap.get(missingReqAttr));
                }
            }

            if (!mandatoryObjectClasses.isEmpty()) {
                BasicAttribute ldapAttr = null;
                for (String oc : mandatoryObjectClasses) {
                    if (ldapAttr == null) {
                        ldapAttr = new BasicAttribute("objectclass", oc);
                    } else {
                        ldapAttr.add(oc);
                    }
                }
                modItemsList.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, ldapAttr));
            }
        }
    }

    /**
     * Builds one REPLACE item from an Object[]; a primitive array fails the cast. Null elements
     * stay as null values, unlike convertMVAasLDAPAttrs, which drops them, and dates are
     * formatted.
     */
    protected void createModItemsForMVA(List<ModificationItem> modItemsList, String key, Object attrVal) {
        Object values[] = (Object[]) attrVal;
        Object value;
        BasicAttribute ldapAttr = null;
        for (int i = 0; i < values.length; i++) {
            value = values[i];
            if (value instanceof Date) {
                value = IDSRepository.formatInputDateToLDAPFormat((Date) value);
            } else {
                value = (value == null) ? null : String.valueOf(value);
            }

            if (ldapAttr == null) {
                ldapAttr = new BasicAttribute(key, value);
            } else {
                ldapAttr.add(value);
            }
        }

        if (ldapAttr == null) {
            // MVA has no values - purge the field
            modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(key)));
        } else {
            modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
        }
    }

    /**
     * Reads one entry by id under the search base. The caller's attrs set is enlarged in place
     * with foreign-key, IPF, id and, for roles, objectclass names; objectclass is removed from the
     * result again unless the caller asked for it. A successful lookup adds LDAP DN to the data
     * and merges in foreign-entity values when a requested attribute is a foreign label. Failures
     * are logged at FINE and returned as FAILURE.
     */
    @Override
    public DataProviderLookupResult lookup(String id, Set<String> attrs, HashMap<String, Object> controls) {
        DataProviderLookupResult result = null;
        try {

            // A null name in attrs makes determineForeignAttribute throw, which ends in a FAILURE
            // result.
            Set<String> entityFKAttrs = determineForeignAttribute(attrs);
            attrs.addAll(entityFKAttrs);

            //Add IPF Logical Attributes
            Set<String> ipfAttrsAdded = addIPFAttributes(attrs);
            
            // Add ID attribute if it is missing
            attrs = addIDToSearch(attrs);

        	boolean clientRequestedOC = true;
            // Roles need objectclass so that populateSubType can infer a missing subType.
            if (entityType.equalsIgnoreCase("Role") && !attrs.contains("objectclass")) {
            	attrs.add("objectclass");
            	clientRequestedOC = false;
            }
            
            Entity entity = entitySvc.find(id, attrs, searchBaseDN.toString());
            Map<String, Attribute> attributes = entity.getAllAttributes();
            HashMap<String, Object> data = getMapFromLDAPAttributes(entity, attributes, attrs, true, ipfAttrsAdded);
            if (!clientRequestedOC)
            	data.remove("objectclass");

            data.put("LDAP DN", entity.getPrincipal().getName());
            result = new DataProviderLookupResult(DataProviderResult.Status.SUCCESS, id, data, null);

            if (entityFKAttrs != null && entityFKAttrs.size() > 0) {
                EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
                enrichWithForeignEntityDetails(entityMgr, entityFKAttrs, (DataProviderLookupResult)result, controls);
            }

        } catch (Exception e) {
            Logs.LOGGER.log(Level.FINE, "IAM-0042006", e.getMessage());
            Throwable ee = (Throwable) e;
            result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE, id, null, null, ee);
            result.setError(LDAPUtil.parseLDAPError(e));
        }
        return result;
    }

    /**
     * Builds the result map. Each requested name, or every returned attribute when none were
     * requested, maps to its converted value, or to null when the entry lacks it, so callers can
     * tell a requested but empty attribute from one that was not requested. Attribute definitions
     * come from entity parameters and are matched by exact name.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
	private HashMap<String, Object> getMapFromLDAPAttributes(Entity e, Map<String, Attribute> ldapAttrs, Set<String> attrs,
            boolean isLookup, Set<String> ipfAttrsAdded) throws NamingException {

        //Entity attribute definitions for validating if given attribute is MVA or not
        Map<String, AttributeDefinition> attrDefinitions =
            (Map<String, AttributeDefinition>)entityParams.get("ESP_ENTITY_ATTRIBUTES_DEFINITION");

        // Case-insensitive keys let later gets such as Status or objectclass match regardless of
        // key case.
        HashMap<String, Object> data = new CaseInsensitiveKeysMap<String, Object>();

        Set<String> retAttrs = new HashSet();
        if (attrs == null || attrs.isEmpty()) {
            retAttrs.addAll(ldapAttrs.keySet());
        } else {
            retAttrs.addAll(attrs);
        }

        Iterator attrIter = retAttrs.iterator();
        String attrName;
        while (attrIter.hasNext()) {
            attrName = (String) attrIter.next();
            Attribute curAttr = ldapAttrs.get(attrName);
            if (curAttr == null) {
                putLDAPAttributeValueInMap(data, attrName, null);
                continue;
            }

            // A missing definition leaves the value unconverted and treated as single-valued.
            AttributeDefinition defn = attrDefinitions.get(attrName);
            Object attrValue = convertLDAPAttributeValues(curAttr, defn);

            // For multilingual or multi-representation attributes, the returned map is filled in
            // place with locale values, so it needs no second put.
            if (defn != null && (defn.isMLS() || defn.isMultiRepresented())) {
                addMLSAttributeValues(attrName, attrValue, e);
            }

            putLDAPAttributeValueInMap(data, attrName, attrValue);
        }

        // objectclass takes the entity's object-class list rather than the attribute value;
        // populateSubType later casts it to ArrayList.
        if (attrs.contains("objectclass")) {
        	data.put("objectclass", e.getObjectClasses());
        }

        // IPF processing applies to User entities only; postProcessLDAPAttributeValues runs for
        // every type.
        if (entityType.equalsIgnoreCase("User")) {
            postProcessIPFAttributeValues(data, ipfAttrsAdded);
        }
        postProcessLDAPAttributeValues(data, isLookup);

        return data;
    }

    /**
     * Multi-valued definitions give a MultiValueSet of every converted value. Multilingual ones
     * give a map holding only base from the first value, with locale keys added later by
     * addMLSAttributeValues. Anything else keeps only the first value, dropping the rest.
     */
    private Object convertLDAPAttributeValues(Attribute curAttr, AttributeDefinition defn) {
        if (defn != null && defn.isMultiValued()) { //Multi value attribute
            IMultiValueData data = new MultiValueSet();
            for (int i = 0; i < curAttr.size(); i++) {
                Object attrVal = curAttr.get(i);
                data.add(convertAttributeValue(attrVal, defn));
            }
            return data;
        } else if (defn != null && (defn.isMLS() || defn.isMultiRepresented())) { //Multilingual or multi-representation attribute
            Object attrVal = curAttr.iterator().next();

            Map<String, Object> mlsMap = new HashMap();
            //Attribute assigned to base value map. Other keys will be populated later on by calling function.
            mlsMap.put("base", convertAttributeValue(attrVal, defn));
            return mlsMap;
        } else { // Single value attribute
            Object attrVal = curAttr.iterator().next();
            return convertAttributeValue(attrVal, defn);
        }
    }

    //Convert LDAP String to Java Object based on meta information of attribute
    private Object convertAttributeValue(Object value, AttributeDefinition defn) {
        // Conversion follows the definition type: number parses a long, so 42 becomes 42L; date is
        // parsed from directory format; string and unknown types pass through. Any conversion
        // error returns the raw value, so a non-numeric number attribute stays a string.
        if (value == null) {
            return null;
        }
        try {
            if (defn != null && defn.getType().equals("string"))
                return value;
            else if (defn != null && defn.getType().equals("number"))
                return Long.parseLong((String)value);
            else if (defn != null && defn.getType().equals("date")) {
                return IDSRepository.parseLdapDate(value);
            } else {
                return value;//non-conformance with meta information
            }
        } catch (Exception e) {
            return value;
        }
    }

    private void putLDAPAttributeValueInMap(HashMap<String, Object> data, String attrName, Object attrVal) {
        data.put(attrName, attrVal);
    }

    /**
     * Passes the map through IpfApi, building user info from the directory attributes and
     * converting it back, then merges the returned entries into data and drops the IPF attributes
     * that were fetched only for this step. A PasswordManagementException is logged and leaves
     * data as it was.
     */
    @SuppressWarnings("unchecked")
	private void postProcessIPFAttributeValues(HashMap<String, Object> data, Set<String> ipfAttrsAdded) {
        try {
            IpfApi ipf = (IpfApi) Platform.getBean(IpfApi.class);
            UserId id = new UserId(); //Not used hence passing empty User Id
            UserInfo info = ipf.getInfoFromIdStoreAttrs(id, 134217729, data, null,null, null, null);
            Map<String, Object> ipfdata = ipf.getIdStoreAttrsFromInfo(info, 1,false, false, null);

            data.putAll(ipfdata);
            for (String key : ipfAttrsAdded) {
            	data.remove(key);
            }

        } catch (PasswordManagementException e) {
            Logs.LOGGER.log(Level.SEVERE,"IAM-0042008", e);
        }
    }

    /**
     * Decodes stored Status codes into display names, the reverse of preProcessAttributeValue. 1
     * becomes Active; any other value becomes Disabled Until Start Date when Start Date lies in
     * the future, else Disabled. Example: Status 0 with a start date tomorrow reads as Disabled
     * Until Start Date, and Status 2 with no start date reads as Disabled. Status must be a String
     * and Start Date a Date here, or the casts fail.
     */
    private void postProcessLDAPAttributeValues(HashMap<String, Object> data, boolean isLookup) {
        IDSUtils.convertAttributesInOIMStyle(data, !isLookup);

        if (data.containsKey("Status")) {
            String status = (String) data.get("Status");
            if ("1".equals(status)) {
                data.put("Status", "Active");
            } else //Disabled or Disabled Until start date
            {
                Date startDate = (Date) data.get("Start Date");
                //Check Current Date with start Date
                if (startDate != null && startDate.after(new Date())) {
                    data.put("Status", "Disabled Until Start Date");
                } else {
                    data.put("Status", "Disabled");
                }
            }
        }

        // Roles get subType inferred and a default category when those keys are present but null.
        if (entityType.equalsIgnoreCase("Role")) {
            populateSubType(data);
            populateRoleCategory(data);
        }
    }

    /**
     * Deletes by the id passed in, without first resolving it to a DN as unreserve does.
     */
    @SuppressWarnings("resource")
	@Override
    public DataProviderRemoveResult remove(String id, Date timestamp, OperationMode mode, HashMap<String, Object> controls) {
        DataProviderRemoveResult result = null;
        printDebug("Calling delete on " + id);
        try {
            entitySvc.delete(id);
            result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
        } catch (Exception e) {
            Logs.LOGGER.log(Level.SEVERE, "IAM-0042007", e);
            result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE, e);
            result.setError(LDAPUtil.parseLDAPError(e));
        }

        printDebug("Finished calling delete on  " + id + " result is : " + result);
        return result;
    }

    /**
     * Runs a search. Criteria are unwound, foreign-key attributes are added, a null attribute name
     * ends the call with FAILURE, roles request objectclass, and then searchInternal runs. A
     * failed search is returned as a new result carrying the cause; an exception thrown anywhere
     * becomes FAILURE without a cause; a successful search may be enriched with foreign-entity
     * values.
     */
    @SuppressWarnings("unchecked")
	@Override
    public DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end,
                                           String sortAttrName, SortOrder order, HashMap<String, Object> controls) {
        try {
                criteria = unwindSearchCriteria(criteria);

                Set<String> entityFKAttrs = determineForeignAttribute(attrs);
                attrs.addAll(entityFKAttrs);
                for (String attr : attrs) {
                    if (attr == null) {
                        return new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null);
                    }
                }

        	boolean clientRequestedOC = true;
            if (entityType.equalsIgnoreCase("Role") && !attrs.contains("objectclass")) {
            	attrs.add("objectclass");
            	clientRequestedOC = false;
            }
            
            // searchInternal renders the unwound criteria with getSearchFilter, which also applies
            // the start-date rules.
            DataProviderSearchResult result = searchInternal(criteria, attrs, start, end, sortAttrName, order, controls);
            if (!clientRequestedOC)
            	removeOCFromResult(result);

            if(DataProviderResult.Status.FAILURE.equals(result.getStatus())){
                Logs.LOGGER.log(Level.WARNING,
                                                  "Error while doing entity search", result.getCause());
                return new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE,
                                                        null, null, result.getCause());
            }

            if (entityFKAttrs != null && entityFKAttrs.size() > 0 && result != null) {
                enrichWithForeignEntityDetails(entityFKAttrs, (DataProviderSearchResult)result, controls);
            }
            return result;
        } catch (Exception e) {
            Logs.LOGGER.log(Level.WARNING,"Error while doing entity search", e);
            return new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE,null,null);
        }
    }

    /**
     * Translates criteria and options into one directory search. The dn and scope controls are
     * consumed, that is, removed from the caller's map. With a dn, the search is rooted there with
     * the requested scope, default BASE, and no paging range; without one, it spans the subtree,
     * pages by 500 and requests entries start to end.
     */
    @SuppressWarnings({"unchecked", "rawtypes", "resource"})
	private DataProviderSearchResult searchInternal(SearchCriteria criteria, Set<String> attrs, long start, long end, String sortAttrName,
                                                    SortOrder order, HashMap<String, Object> controls) {
        for (String attr : attrs) {
            if (attr == null) {
                DataProviderSearchResult ldapResult = new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null);
                return ldapResult;
            }
        }

        DataProviderSearchResult result = null;
        List<String> reqAttrs = null;

        String dnVal = null;
        ReadOptions.SearchScope scope = ReadOptions.SearchScope.BASE;

        try {
            if (controls != null) {
                if (controls.containsKey("dn")) {
                    dnVal = (String) controls.get("dn");
                    controls.remove("dn");
                }
                if (controls.containsKey("scope")) {
                    // scope must be an Integer: 0 gives BASE, 1 ONELEVEL and 2 SUBTREE, and any
                    // other value falls back to BASE.
                    int val = ((Integer) controls.get("scope")).intValue();
                    scope = mapScope(val);
                    controls.remove("scope");
                }
            }

            String filterStr = getSearchFilter(criteria);
            Logs.LOGGER.log(Level.FINE, "search filter::"+filterStr);
            SearchFilter filter = SearchFilter.getSearchFilter(filterStr);

            SearchOptions options = new SearchOptions();
            if (dnVal != null) {
                options.setSearchScope(scope);
            } else {
                options.setSearchScope(ReadOptions.SearchScope.SUBTREE);
            }

            if (sortAttrName != null) {
                options.setSortAttrs(new String[]{sortAttrName});
            }
            boolean ascendingOrder = true;
            // A null order sorts ascending; a null sort name leaves the sort attributes unset.
            if(order != null){
                ascendingOrder = order.equals(SortOrder.ASCENDING);
            }
            options.setSortOrder(ascendingOrder);
            attrs = addIDToSearch(attrs);

            //Add IPF Logical Attributes
            Set<String> ipfAttrsAdded = addIPFAttributes(attrs);

            // IPF names were added to attrs just above, so the directory returns them;
            // ipfAttrsAdded lists the ones to drop after post-processing.
            reqAttrs = new ArrayList();
            reqAttrs.addAll(attrs);

            if (!reqAttrs.isEmpty()) {
                options.setRequestedAttrs(reqAttrs);
            }
            if (dnVal != null) {
                options.setSearchBase(dnVal, true);
            }

            int pageSize = 500;

            // Scope is SUBTREE whenever no dn control was given, so this block runs exactly when
            // dnVal is null. start and end arrive 1-based and become 0-based: start 1 and end 50
            // give 0 and 49; start 0 stays 0, and end 0 stays 0.
            if ((dnVal == null) && (
                                    options.getSearchScope() != ReadOptions.SearchScope.BASE &&
                                    options.getSearchScope() != ReadOptions.SearchScope.BASE)) {
                options.setPageSize(pageSize);
                start = (start > 1) ? (start - 1) : 0;
                end = (end > 0) ? (end - 1) : end;

                options.setRequestedEntities((int)start, (int)end);
            }

            ResultSet<? extends Entity> results = getEntitySvc().searchInternal(options, filter);

            // The same 500 also caps how many entries are turned into results.
            List<DataProviderResult> resultList = getSearchResultListFromLDAPAttributes(results, attrs, pageSize,ipfAttrsAdded);

            result = new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, resultList);
        } catch (Exception e) {
            Logs.LOGGER.log(Level.FINE, "IAM-0042008", e);
            result = new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null, e);
            result.setError(LDAPUtil.parseLDAPError(e));
        }
        return result;
    }

    /**
     * Convenience form for callers with no IPF attributes to strip.
     */
    public List<DataProviderResult> getSearchResultListFromLDAPAttributes(ResultSet<? extends Entity> results,
                                                                          Set<String> reqAttrs, int pageSize)
            throws InvalidNameException, NamingException, IDSException {
       return getSearchResultListFromLDAPAttributes(results,reqAttrs,pageSize,new HashSet<String>(0));
    }

    /**
     * Turns directory entries into lookup results until the result set ends or pageSize results
     * are collected. Each id is the DN when ids are DNs, otherwise the id attribute's value, which
     * is dropped from the data unless requested. An Object[] id marks the row FAILURE, keeps its
     * first element as the id and logs the entry.
     */
    public List<DataProviderResult> getSearchResultListFromLDAPAttributes(ResultSet<? extends Entity> results,
                                                                          Set<String> reqAttrs, int pageSize,Set<String> ipfAttrsAdded)
        throws InvalidNameException, NamingException, IDSException {
        List<DataProviderResult> resultList = new ArrayList();

        String id = null;
        Logs.LOGGER.log(Level.FINE, "LDAPDataProvider::Parsing search result:");
        boolean shouldIterate = true;
        while (shouldIterate && results.hasMore()) {
            DataProviderResult.Status status = DataProviderResult.Status.SUCCESS;
            Entity e = (Entity) results.getNext();

            Map<String, Attribute> attrMap = e.getAllAttributes();
            HashMap data = getMapFromLDAPAttributes(e, attrMap, reqAttrs, false, ipfAttrsAdded);
            String dn = e.getPrincipal().getName();
            if (idAttribute.equals("dn")) {
                id = dn;
            } else {
                Object idVal = data.get(idAttribute);
                if (idVal instanceof Object[]) {
                    status = DataProviderResult.Status.FAILURE;
                    StringBuilder sb = new StringBuilder();
                    sb.append("The record is invalid! Multiple values found for ID Attribute!");
                    sb.append("DN: " + dn);
                    sb.append("idAttribute = " + idAttribute);
                    sb.append("idAttribute value = " + idVal);
                    Object[] ids = (Object[])idVal;
                    for (Object o : ids) {
                        sb.append(idAttribute + " value = " + o);
                    }
                    sb.append("Ignoring this entry with data:");
                    sb.append(data);
                    if(ids.length>0 && ids[0] != null)
                        id = ids[0].toString();
                    Logs.LOGGER.log(Level.WARNING,"IAM-0042008", sb);
                } else {
                    id = (String) data.get(idAttribute);
                }
                if (!LDAPUtil.containsIgnoreCase(reqAttrs, idAttribute)) {
                    data.remove(idAttribute);
                }
            }
            // LDAP DN is added here only on request, whereas a successful lookup adds it every
            // time.
            if (LDAPUtil.containsIgnoreCase(reqAttrs, "LDAP DN")) {
                data.put("LDAP DN", dn);
            }
            Logs.LOGGER.log(Level.FINE, ("\nLDAPDataProvider::Search result = " + id + ":" + data));
            resultList.add(new DataProviderLookupResult(status, id, data, null));
            if(resultList.size()== pageSize)
                shouldIterate=false;
        }
        return resultList;
    }

    private ReadOptions.SearchScope mapScope(int val) {
        ReadOptions.SearchScope scope = ReadOptions.SearchScope.BASE;

        switch (val) {
        case 0:
            scope = ReadOptions.SearchScope.BASE;
            break;
        case 1:
            scope = ReadOptions.SearchScope.ONELEVEL;
            break;
        case 2:
            scope = ReadOptions.SearchScope.SUBTREE;
        }

        return scope;
    }

    @Override
    public DataProviderChangelogResult deltaDetect(String lastChangeNumber, int count,
                                                   Set<String> attrs, HashMap<String, Object> controls) {
        return null;
    }

    @Override
    public DataProviderChangelogResult deleteDetect(String lastChangeNumber, int count, HashMap<String, Object> controls) {
        return null;
    }

    @Override
    public boolean hasNext(Map<String, Object> controls) {
        return false;
    }

    /**
     * Returns the same map given to initialize, which getWellKnownSchemaAttributes also reads.
     */
    @Override
    public Map<String, Object> getInitParams() {
        return this.providerParams;
    }

    private String getEntityIdentifierFilter() {
        return null;
    }

    private String getExcludeObjectClassFilter() {

        return null;
    }

    /**
     * Runs modify once per id with a fresh empty controls map. A timestamp array is used only when
     * its length matches ids; otherwise each record gets the current time. Any exception,
     * including StaleEntityException, becomes a FAILURE with the message, and each result gets its
     * id before being added, so results line up with ids.
     */
    @Override
    public DataProviderBulkResult modify(String[] ids, HashMap<String, Object>[] bulkRecords, Date[] timestampList,
                                         OperationMode mode) {

        String METHOD_NAME = "modify (bulk)";

        DataProviderBulkResult resultBulk = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);

        // bulkRecords must be at least as long as ids, since both are indexed by idx.
        for (int idx = 0; idx < ids.length; idx++) {
            String id = ids[idx];
            HashMap<String, Object> attrs = bulkRecords[idx];
            Date timestamp = new Date();
            if ((timestampList != null) && (timestampList.length == ids.length)) {
                timestamp = timestampList[idx];
            }
            HashMap<String, Object> controls = new HashMap<String, Object>();

            DataProviderModifyResult result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);
            try {
                result = modify(id, attrs, timestamp, mode, controls);
            } catch (Exception e) {
                String msg = e.getMessage();
                Logs.LOGGER.log(Level.SEVERE, this.getClass().getName() + METHOD_NAME, msg);
                result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
                result.setError(msg);
            }
            result.setId(id);
            resultBulk.add(result);
        }
        return resultBulk;
    }

    /**
     * Same per-id pattern as bulk modify, calling remove with fresh controls and setting the id on
     * each result.
     */
    @Override
    public DataProviderBulkResult remove(String[] ids, Date[] timestampList, OperationMode mode) {
        String METHOD_NAME = "remove (bulk)";

        DataProviderBulkResult resultBulk = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);

        for (int idx = 0; idx < ids.length; idx++) {
            String id = ids[idx];
            Date timestamp = new Date();
            if ((timestampList != null) && (timestampList.length == ids.length)) {
                timestamp = timestampList[idx];
            }
            HashMap<String, Object> controls = new HashMap<String, Object>();

            DataProviderRemoveResult result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
            try {
                result = remove(id, timestamp, mode, controls);
            } catch (Exception e) {
                String msg = e.getMessage();
                Logs.LOGGER.log(Level.SEVERE, this.getClass().getName() + METHOD_NAME, msg);
                result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
                result.setError(msg);
            }
            result.setId(id);
            resultBulk.add(result);
        }
        return resultBulk;
    }

    @Override
    public DataProviderBulkResult remove(String[] ids, Date[] timestampList, OperationMode operationMode, Map<String, Object> options)
            throws oracle.iam.platform.entitymgr.UnsupportedOperationException {
        throw new oracle.iam.platform.entitymgr.UnsupportedOperationException("Bulk remove with options is not supported.");
    }

    @Override
    public String getSearchBase() {
        return searchBaseDN.toString();
    }

    /**
     * Start-date rules are applied before rendering, so Status names in criteria become code
     * comparisons combined with Start Date tests.
     */
    @Override
    public String getSearchFilter(SearchCriteria inCriteria) {
        inCriteria = appendStartDateSearchCriteria(inCriteria);
        return getSearchFilter(inCriteria, this.entityIdentifierObjectClass);
    }

    private String getSearchFilter(SearchCriteria searchCriteria, String objectClass) {
        String searchFilter = null;
        searchFilter = getSearchFilter(searchCriteria, this.mlAttributes);
        return searchFilter;
    }

    /**
     * Renders criteria into an LDAP filter recursively. Nested criteria become sub-filters and
     * dates are formatted; plain values are escaped, encoded by preProcessAttributeValue and, for
     * User or Role foreign attributes, swapped to DNs. Collections are not escaped here, because
     * IN and TABLE_OF_NUMBER escape each element, and raw queries are used verbatim. An operator
     * with no branch below yields an empty string.
     */
    protected String getSearchFilter(SearchCriteria criteria, Set<String> mlAttrs) {
        StringBuilder sb = new StringBuilder();

        Object arg1 = criteria.getFirstArgument(); // attribute will always be first arg
        Object arg2 = criteria.getSecondArgument(); // record id will always be
                                                    // second arg
        SearchCriteria.Operator op = criteria.getOperator();

        String arg1Str;

        if (arg1 instanceof SearchCriteria) {
            arg1Str = getSearchFilter((SearchCriteria) arg1, mlAttrs);
        } else {
            arg1Str = arg1.toString();
        }

        String arg2Str;
        if (arg2 instanceof SearchCriteria) {
            arg2Str = getSearchFilter((SearchCriteria) arg2, mlAttrs);
        } else if (arg2 instanceof Date) {
            arg2Str = IDSRepository.formatInputDateToLDAPFormat((Date) arg2);
        } else if (arg2 == null) {
            arg2Str = null;
        } else {
            arg2Str = arg2.toString();

            if (op != SearchCriteria.Operator.RAW_LDAP_QUERY && !(arg2 instanceof Collection)) {
                arg2Str = LDAPUtil.escapeFilterValue(arg2Str);
                arg2Str = preProcessAttributeValue(arg1Str, arg2Str, sb);
            }

            if(!(arg2 instanceof Collection))
                arg2Str = swapDNGUID(arg1Str, arg2Str);

        }

        boolean addClosedBracket = false;

        if (sb.length() > 0) {
            addClosedBracket = true;
            sb.append("(&");
        }

        // Composite operators join rendered sub-filters; NOT means the first but not the second,
        // so A NOT B gives (&A(!B)).
        if (op == SearchCriteria.Operator.AND) {
            sb.append("(&" + arg1Str + arg2Str + ")");
        } else if (op == SearchCriteria.Operator.OR) {
            sb.append("(|" + arg1Str + arg2Str + ")");
        } else if (op == SearchCriteria.Operator.NOT) {
            sb.append("(&" + arg1Str + "(!" + arg2Str + "))");
        } else if (op == SearchCriteria.Operator.EQUAL) {
            // A null value tests for absence: EQUAL null gives (!(attr=*)), and NOT_EQUAL null
            // below gives (attr=*).
            if (arg2Str == null) {
                sb.append("(!(" + arg1Str + "=" + "*" + "))");
            } else {
                sb.append("(" + arg1Str + "=" + arg2Str + ")");
            }
        } else if (op == SearchCriteria.Operator.GREATER_EQUAL) {
            // LDAP filters have only >= and <=, so the strict comparisons exclude equality: age
            // GREATER_THAN 5 gives (&(!(age=5))(age>=5)).
            sb.append("(" + arg1Str + ">=" + arg2Str + ")");
        } else if (op == SearchCriteria.Operator.GREATER_THAN) {
            // Adding the not equal so that we do not get results for
            // greater_than.
            sb.append("(&(!(" + arg1Str + "=" + arg2Str + "))" + "(" + arg1Str + ">=" + arg2Str + "))");
        } else if (op == SearchCriteria.Operator.LESS_EQUAL) {
            sb.append("(" + arg1Str + "<=" + arg2Str + ")");
        } else if (op == SearchCriteria.Operator.LESS_THAN) {
            sb.append("(&(!(" + arg1Str + "=" + arg2Str + "))" + "(" + arg1Str + "<=" + arg2Str + "))");
        } else if (op == SearchCriteria.Operator.NOT_EQUAL) {
            if (arg2Str == null) {
                sb.append("(" + arg1Str + "=" + "*" + ")");
            } else {
                sb.append("(!(" + arg1Str + "=" + arg2Str + "))");
            }
        } else if (op == SearchCriteria.Operator.CONTAINS || op == SearchCriteria.Operator.DOES_NOT_CONTAIN) {
            // Wildcards are added only where missing: CONTAINS abc gives (attr=*abc*), and *abc
            // also gives (attr=*abc*). The negated forms wrap the same filter with notFilter.
            StringBuffer filter = new StringBuffer();
            filter.append("(").append(arg1Str).append("=").append((arg2Str.startsWith("*")) ? "" : "*").append(arg2Str)
                    .append((arg2Str.endsWith("*")) ? "" : "*").append(")");

            if (op == SearchCriteria.Operator.DOES_NOT_CONTAIN) {
                sb.append(notFilter(filter));
            } else {
                sb.append(filter);
            }
        } else if (op == SearchCriteria.Operator.BEGINS_WITH || op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH) {
            // BEGINS_WITH abc gives (attr=abc*), and ENDS_WITH abc below gives (attr=*abc).
            StringBuffer filter = new StringBuffer();
            filter.append("(").append(arg1Str).append("=").append(arg2Str).append((arg2Str.endsWith("*")) ? "" : "*")
                    .append(")");

            if (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH) {
                sb.append(notFilter(filter));
            } else {
                sb.append(filter);
            }
        } else if (op == SearchCriteria.Operator.ENDS_WITH || op == SearchCriteria.Operator.DOES_NOT_END_WITH) {
            StringBuffer filter = new StringBuffer();
            filter.append("(").append(arg1Str).append("=").append((arg2Str.startsWith("*")) ? "" : "*").append(arg2Str)
                    .append(")");

            if (op == SearchCriteria.Operator.DOES_NOT_END_WITH) {
                sb.append(notFilter(filter));
            } else {
                sb.append(filter);
            }
        } else if (op == SearchCriteria.Operator.IN) {
            // Values are swapped to DNs where needed and each one escaped; one value gives
            // (attr=v), and several give (|(attr=a)(attr=b)). An empty collection gets -1 added,
            // which changes the caller's collection when no swap copied it, so the filter becomes
            // (attr=-1).
            if (arg2 instanceof Collection) {
                Collection values = swapDNGUID(arg1Str, (Collection) arg2);

                if (values.isEmpty()) {
                    values.add("-1");
                }

                if (!values.isEmpty()) {
                    if (values.size() > 1) {
                        sb.append("(|");
                    }

                    for (Object value : values) {
                        sb.append("(");
                        sb.append(arg1Str).append("=").append(LDAPUtil.escapeFilterValue(value.toString()));
                        sb.append(")");
                    }

                    if (values.size() > 1) {
                        sb.append(")");
                    }
                }
            } else if (arg2 instanceof SearchCriteria) {
                // A criteria second argument is used as already rendered.
                sb.append(arg2Str);
            }
        } else if (op == SearchCriteria.Operator.RAW_LDAP_QUERY) {
            sb.append(arg2Str);
        } else if (op == SearchCriteria.Operator.IN_HIERARCHY) {
            // Handled in unwindSearchCriteria.
        } else if (op == SearchCriteria.Operator.TABLE_OF_NUMBER) {
            sb.append(generateOr(arg1Str, swapDNGUID(arg1Str, (Collection)arg2)));
        } else if (op == SearchCriteria.Operator.UNION_ALL) {
            // UNION_ALL ORs the two sub-filters, or returns whichever one is non-empty.
            if (null == arg2Str || arg2Str.length() == 0) {
                sb.append(arg1Str);
            } else if (null == arg1Str || arg1Str.length() == 0) {
                sb.append(arg2Str);
            } else {
                sb.append("(|").append(arg1Str).append(arg2Str).append(")");
            }
        }

        if (addClosedBracket) {
            sb.append(")");
        }

        Logs.LOGGER.finest("Search Criteria : " + criteria);
        Logs.LOGGER.finest("LDAP Filter : " + sb.toString());

        return sb.toString();
    }

    /**
     * Same shape as IN: {a, b} gives (|(attr=a)(attr=b)), {a} gives (attr=a), and an empty
     * collection receives -1 in place before rendering.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private String generateOr(String attrName, Collection values) {
        if (values.isEmpty()) {
            values.add("-1");
        }

        StringBuilder sb = new StringBuilder();

        if (values.size() > 1) {
            sb.append("(|");
        }

        for (Object val : values) {
            sb.append("(").append(attrName).append("=").append(LDAPUtil.escapeFilterValue(val.toString())).append(")");
        }

        if (values.size() > 1) {
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * For attributes referencing User or Role entities, each value is converted with getDN into a
     * new set, so values that resolve to the same DN collapse into one; other attributes get the
     * original collection back.
     */
    @SuppressWarnings("unchecked")
    private Collection<String> swapDNGUID(String arg1Str, Collection<String> arg2Str) {
        Collection<String> dn = new HashSet();
        if (null != attributeToForeignEntityMap && attributeToForeignEntityMap.containsKey(arg1Str)) {

            String entityTypeVal = attributeToForeignEntityMap.get(arg1Str);
            if (entityTypeVal.equalsIgnoreCase("User") ||
                entityTypeVal.equalsIgnoreCase("Role")) {

                Iterator iter = arg2Str.iterator();

                while (iter.hasNext()) {
                    Object value = (String) iter.next();
                    dn.add(getDN(value.toString(), entityTypeVal));
                }

                return dn;
            }
        }
        return arg2Str;
    }

    /**
     * Single-value form: only attributes mapped to a User or Role foreign entity have their value
     * converted to a DN.
     */
    private String swapDNGUID(String arg1Str, String arg2Str) {
        if (null != attributeToForeignEntityMap && attributeToForeignEntityMap.containsKey(arg1Str)) {

            String entityTypeVal = attributeToForeignEntityMap.get(arg1Str);

            if (entityTypeVal.equalsIgnoreCase("User") ||
                entityTypeVal.equalsIgnoreCase("Role")) {
                arg2Str = getDN(arg2Str, entityTypeVal);
            }
        }

        return arg2Str;
    }

    /**
     * Leaves a value unchanged when it already parses as an LDAP name; otherwise looks the value
     * up as an entity id of the given type and returns its LDAP DN. Any lookup failure is
     * swallowed and the input returned, so an unresolved id reaches the filter as typed. Example:
     * cn=jo,ou=people is kept, while 1234 does not parse and is looked up.
     */
    private String getDN(String arg2Str, String entityTypeVal) {

        EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
        try {
            try {
                new LdapName(arg2Str);
            } catch (InvalidNameException ine) {
                Set<String> attrs = new HashSet<String>();
                attrs.add("LDAP DN");

                oracle.iam.platform.entitymgr.vo.Entity value =
                    entityMgr.findEntity(entityTypeVal, arg2Str, attrs);
                arg2Str = value.getAttribute("LDAP DN").toString();
            }
            return arg2Str;
        } catch (Exception e) {
        }
        return arg2Str;
    }

    /**
     * Reports true when the criterion, or a criterion nested through its first argument, is
     * NOT_EQUAL on uniquemember in any letter case; second arguments are not examined.
     */
    private boolean applyWorkaroundForOIDBug(SearchCriteria searchCriteria) {
        boolean applyWorkaroundForOIDBug = false;
        if (searchCriteria != null) {
            Object arg1 = searchCriteria.getFirstArgument(); // attribute will always be first arg
            SearchCriteria.Operator op = searchCriteria.getOperator(); //search operator
            if (arg1 instanceof String && op.equals(SearchCriteria.Operator.NOT_EQUAL)) {

                String arg1Str = (String) arg1;
                if (arg1Str.toLowerCase().equals("uniquemember")) {
                    applyWorkaroundForOIDBug = true;
                }
            } else if (arg1 instanceof SearchCriteria) {
                applyWorkaroundForOIDBug = applyWorkaroundForOIDBug((SearchCriteria) arg1);
            }
        }
        return applyWorkaroundForOIDBug;
    }

    /**
     * Wraps the given filter F as (!F).
     */
    private StringBuffer notFilter(StringBuffer filter) {
        StringBuffer sb = new StringBuffer();
        sb.append("(").append("!").append(filter);
        sb.append(")");
        return sb;
    }

    /**
     * Encodes a value for storage or filtering. Status display names become codes, any % becomes
     * the * wildcard, so 50% becomes 50*, and a usr_manager_key value is converted to a User DN.
     * Unlisted Status values, including codes, pass through.
     */
    protected String preProcessAttributeValue(String attrName, String attrValue, StringBuilder sb) {
        if (attrName.equalsIgnoreCase("Status")) {
            if (attrValue.equalsIgnoreCase("Active")) {
                attrValue = "1";
            } else if (attrValue.equalsIgnoreCase("Disabled")) {
                attrValue = "0";
            } else if (attrValue.equalsIgnoreCase("Deleted")) {
                attrValue = "2";
            } else if (attrValue.equalsIgnoreCase("Disabled Until Start Date")) {
                attrValue = "0";
            }
        }
        if (attrValue != null && attrValue.indexOf("%") != -1) {
            attrValue = attrValue.replace("%", "*");
        }
        if (attrName.equalsIgnoreCase("usr_manager_key"))
            attrValue = getDN(attrValue, "User");
        return attrValue;
    }

    /**
     * Current time in directory date format, used as the Start Date bound in the start-date rules.
     */
    private String getCurrentDate() {
        Date date = new Date();
        String currentDate = IDSRepository.formatInputDateToLDAPFormat(date);
        return currentDate;
    }

    /**
     * An IDSException yields an empty chain and is logged at Level.ALL instead of being raised.
     */
    @Override
    public List<String> getManagementChainForUser(String id) {
        List<String> chain = new ArrayList<String>(0);
        try {
            chain = getEntitySvc().getManagementChain(id);
        } catch (IDSException e) {
            Logs.LOGGER.log(Level.ALL, "Unable to locate user " + id, e);
        }
        return chain;
    }

    private void printDebug(String message) {
        Logs.LOGGER.log(Level.INFO, "DEBUG - IDSDataProvider.java: {0}", message);
    }
    
    /**
     * Adds the id attribute to the caller's set in place unless ids are DNs or it is already
     * present, and returns the same set.
     */
    public Set<String> addIDToSearch(Set<String> attrs) {
    	// if ID attribute is not there in the attrs, then add it
    	if (!idAttribute.equals("dn") && !attrs.contains(idAttribute)) {

    		attrs.add(idAttribute);
    	}
    	return attrs;
    }

    /**
     * initialize sets reservedEntityContainer to a non-null string, so the search-base branch
     * applies only if this runs before initialize.
     */
    private String getReservedEntityContainer() {
        if (reservedEntityContainer == null) {
            return getSearchBase();
        }
        return reservedEntityContainer.toString();
    }

    private String getRoleDynamicAttribute() {
        if(roleDynamicAttribute==null){

        }
        return roleDynamicAttribute;
    }

    private String addNewSearchBase(String rule, String newSearchBase) {
        int idx1 = rule.lastIndexOf("/");
        int idx2 = rule.indexOf("??");
        return rule.substring(0, idx1 + 1) + newSearchBase + rule.substring(idx2, rule.length());
    }

    /**
     * A null DN gives null, not an empty name; initialize passes an empty string instead of null.
     */
    static LdapName getName(String dn) throws InvalidNameException {
        LdapName name = null;
        if (dn == null) {
            return name;
        }
        return new LdapName(dn);
    }

    /**
     * Rewrites criteria bottom-up before rendering. Only leaves whose arguments are not criteria
     * are rewritten, and a parent is rebuilt only when a child came back as a different object.
     * The leaf rewrites handle SCOPE on the id attribute, IN_HIERARCHY, TABLE_OF_NUMBER on act_key
     * and searches on a foreign-attribute label; other leaves return unchanged.
     */
    protected SearchCriteria unwindSearchCriteria(SearchCriteria criteria) throws Exception {

        if (criteria == null) {
            return criteria;
        }

        Object firstSearchCriteria = criteria.getFirstArgument();
        Object secondSearchCriteria = criteria.getSecondArgument();

        SearchCriteria.Operator operator = criteria.getOperator();

        Object firstArgument = firstSearchCriteria;
        Object secondArgument = secondSearchCriteria;
        boolean criteriaChanged = false;
        boolean hasComplexCriteria = false;

        if (firstArgument instanceof SearchCriteria) {
            firstArgument = unwindSearchCriteria((SearchCriteria) firstArgument);
            hasComplexCriteria = true;
        }

        if (secondArgument instanceof SearchCriteria) {
            secondArgument = unwindSearchCriteria((SearchCriteria) secondArgument);
            hasComplexCriteria = true;
        }

        // This is an identity comparison, so a child counts as changed only when its rewrite built
        // a new object.
        criteriaChanged = !(firstArgument == firstSearchCriteria && secondArgument == secondSearchCriteria);

        if (!hasComplexCriteria) {
            
            // SCOPE on the id attribute becomes IN over whatever processScope collects; in this
            // class that set stays empty, which filter rendering turns into (id=-1).
            if (operator == SearchCriteria.Operator.SCOPE && firstArgument.toString().equalsIgnoreCase(idAttribute)) {
                HashSet all = new HashSet();         
                operator = SearchCriteria.Operator.IN;
                processScope(secondArgument, all);
                secondArgument =  all;
                criteriaChanged = true;
            }
            
            // IN_HIERARCHY becomes IN. For act_key, the set is every organization in the
            // hierarchy, ORed with usr_key IN the users of those organizations when any exist. For
            // other attributes, the reports of the matched users are gathered through manager
            // links and searched by the id attribute.
            if (operator == SearchCriteria.Operator.IN_HIERARCHY) {
                HashSet allUsers = new HashSet();
                HashSet allOrgs = new HashSet();
                HashSet all = new HashSet();
                criteriaChanged = true;
                processInHierarchy(firstArgument, secondArgument, all);
                operator = SearchCriteria.Operator.IN;

                if (firstArgument.toString().equalsIgnoreCase("act_key")) { //Organization key: union of the organizations in the hierarchy and their users

                    allOrgs.addAll(all); //All organizations in the hierarchy

                    secondArgument =  allOrgs;

                    // When the organizations have users, the organization test becomes the first
                    // argument and the user test the second, joined by OR.
                    SearchCriteria dynamicCriteria = populateDynamicUsersSearchCriteria(criteria, secondArgument);
                    if (null != dynamicCriteria) {
                        criteria = new SearchCriteria(firstArgument,secondArgument,SearchCriteria.Operator.IN);

                        secondArgument = dynamicCriteria;
                        firstArgument = criteria;
                        operator = SearchCriteria.Operator.OR;
                        criteriaChanged = true;
                    }
                }
                else {//Manager hierarchy: search by ID attribute

                    firstArgument = this.idAttribute;

                    // An empty report set gets String.valueOf(Long.MIN_VALUE) as its only element,
                    // so the IN list is not empty.
                    if (all != null && all.size() == 0)
                        allUsers.add(String.valueOf(Long.MIN_VALUE));
                    allUsers.addAll(all);
                    secondArgument = allUsers;

                }

            }else if (SearchCriteria.Operator.TABLE_OF_NUMBER == operator && "act_key".equalsIgnoreCase(firstArgument.toString())) {

                //Include the users of the given organizations
                secondArgument =  populateDynamicUsersSearchCriteria(criteria, secondArgument);

                // TABLE_OF_NUMBER on act_key becomes the original criteria ORed with usr_key IN
                // the organizations' users; with no users found, criteriaChanged stays false and
                // the original criteria is returned.
                if (null != secondArgument) {
                    firstArgument = criteria;
                    operator = SearchCriteria.Operator.OR;
                    criteriaChanged = true;
                }
            }
            else if (foreignAttributeToEntityAttributeMap != null && foreignAttributeToEntityAttributeMap.containsKey(firstArgument)) {
                /* foreignAttributeToEntityAttributeMap: is a map of foreign attribute label -> attribute alias.
                   Presence of this label in search indicates the search is on a foreign entity attribute.
                */
                String attributeAlias = foreignAttributeToEntityAttributeMap.get(firstArgument);
                // A foreign label is resolved by searching the foreign entity on the label's
                // column with the same operator and value, then filtering this entity's
                // foreign-key attribute by the ids found. Example: ids {42} give alias EQUAL 42;
                // {42, 43} give alias IN {42, 43}; no ids leave the criteria as it was.
                String foreignEntityName = attributeToForeignEntityMap.get(attributeAlias);
                String foreignEntityAttribute = foreignAttributeToForeignColumnMap.get(firstArgument);
                Set<String> retAttr = new HashSet();
                retAttr.add(foreignEntityAttribute);
                String entityFKColumn = determineFKColumnForAttribute(this.attributesMap, attributeAlias);
                SearchCriteria foreignEntitySearchCriteria = new SearchCriteria(foreignEntityAttribute, secondArgument, operator);
                List<oracle.iam.platform.entitymgr.vo.Entity> foreignEntities =
                    entityMgr.findEntities(foreignEntityName, foreignEntitySearchCriteria, retAttr, 0L, Integer.MAX_VALUE, null, null);
                if (foreignEntities != null && !foreignEntities.isEmpty()) {

                    Set<String> foreignIds = new HashSet();
                    for (oracle.iam.platform.entitymgr.vo.Entity foreignEntity : foreignEntities) {
                        foreignIds.add((String)foreignEntity.getID());
                    }
                    if (foreignIds.size() > 1) {
                        //search criteria will have operator IN for multiple values
                        operator = SearchCriteria.Operator.IN;
                        firstArgument = getAttributeAlias(entityFKColumn, this.attributesMap);
                        secondArgument = foreignIds;
                        criteriaChanged = true;
                    } else if (foreignIds.size() == 1) {

                        operator = SearchCriteria.Operator.EQUAL;
                        firstArgument = getAttributeAlias(entityFKColumn, this.attributesMap);
                        secondArgument = foreignIds.iterator().next();
                        criteriaChanged = true;
                    }
                }
            }
        }
        
        if (criteriaChanged) {
            criteria = new SearchCriteria(firstArgument, secondArgument, operator);
        }

        return criteria;
    }
    
    /**
     * Does nothing in this class, leaving the set empty.
     */
    protected void processScope(Object secondArgument, HashSet all) {
    }
    
    /**
     * For act_key, the Organization entity resolves the hierarchy itself, and its act_key values
     * are collected. Otherwise, the entities of this type matching the attribute IN the value are
     * found and their LDAP DNs collected, and getHierarchy swaps those DNs for the ids of everyone
     * reporting to them, directly or indirectly.
     */
    private void processInHierarchy(Object firstArgument, Object secondArgument, HashSet all) throws Exception
    {
        if (firstArgument.toString().equalsIgnoreCase("act_key")) {

            SearchCriteria criteriaOrg = new SearchCriteria("act_key", secondArgument, SearchCriteria.Operator.IN_HIERARCHY);
            Set<String> attrs = new HashSet();
            attrs.add("act_key");

            List<oracle.iam.platform.entitymgr.vo.Entity> foreignEntities =
                entityMgr.findEntities("Organization", criteriaOrg, attrs, 0L, Integer.MAX_VALUE,
                                       null, null);
            if (foreignEntities.size() > 0) {

                for (oracle.iam.platform.entitymgr.vo.Entity entity : foreignEntities) {
                    all.add(entity.getAttribute("act_key").toString());
                }
            }
        } else {
            SearchCriteria criteriaManager = new SearchCriteria(firstArgument, secondArgument,
                                                                SearchCriteria.Operator.IN);
            
            Set<String> attrs = new HashSet<String>();
            attrs.add("LDAP DN");

            List<oracle.iam.platform.entitymgr.vo.Entity> foreignEntities =
                entityMgr.findEntities(this.entityType, criteriaManager, attrs, 0L, Integer.MAX_VALUE, null, null);
            if (foreignEntities.size() <= 0) {
                return;
            }
            for (oracle.iam.platform.entitymgr.vo.Entity entity : foreignEntities) {
                all.add(entity.getAttribute("LDAP DN").toString());
            }
            getHierarchy(all);
        }
    }
    
    /**
     * Walks down manager links breadth-first. Each round finds entities whose usr_manager_key is
     * IN the current DNs, records their ids and queues DNs not seen before, so cycles end.
     * Example: A manages B and B manages C; from {A}, round one finds B, round two finds C, round
     * three finds nothing, and allUsers ends as {id of B, id of C}. The starting users are not in
     * the result.
     */
    private void getHierarchy(HashSet<String> allUsers) throws Exception {
        HashSet<String> allReports = new HashSet<String>();
        HashSet<String> visited = new HashSet<String>(allUsers);
        List<oracle.iam.platform.entitymgr.vo.Entity> reportEntities = null;
        do {
            SearchCriteria reportsCriteria =
                new SearchCriteria("usr_manager_key", allUsers, SearchCriteria.Operator.IN);
            reportEntities =
                entityMgr.findEntities(this.entityType, reportsCriteria, (Set<String>)null, 0L, Integer.MAX_VALUE, null,
                                       null);
            allUsers.clear();
            if (reportEntities.size() > 0) {
                for (oracle.iam.platform.entitymgr.vo.Entity entity : reportEntities) {
                    allReports.add(entity.getID());
                    String reportDN = entity.getAttribute("LDAP DN").toString();
                    if (visited.add(reportDN)) {
                        allUsers.add(reportDN);
                    }
                }
            }
        } while (!allUsers.isEmpty());
        allUsers.addAll(allReports);
    }

    /**
     * Reverse lookup in the attribute-to-alias map: returns the first key, in map iteration order,
     * whose alias equals the given one, or null if none does.
     */
    private String determineFKColumnForAttribute(Map<String, String> attrMap, String attributeAlias) {
        //Find the attribute whose alias is the given one.
        Set<String> keySet = attrMap.keySet();
        for (String key : keySet) {
            if (attrMap.get(key).equals(attributeAlias)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Collects, for each requested name that is a foreign label, the alias of this entity's column
     * that references the foreign entity: label to entity column, then column to alias. A null
     * name throws; with no foreign configuration the result is empty.
     */
    private Set<String> determineForeignAttribute(Set<String> attrs)
            throws Exception {
        Set<String> entityFKAttrs = new HashSet<String>();
        Set<String> foreignAttrKeySet =
            (foreignAttributeToForeignColumnMap != null) ? foreignAttributeToForeignColumnMap.keySet() : null;
        for (String attr : attrs) {
            if (attr == null)
                throw new Exception("Passed attribute cannot be null.");

            if (foreignAttrKeySet != null && foreignAttrKeySet.contains(attr)) {
                entityFKAttrs.add(this.attributesMap.get(this.foreignAttributeToEntityColumnMap.get(attr)));
            }
        }
        return entityFKAttrs;
    }

    /*
     *
     * @param entityFKAttrs : entity attributes whose values reference foreign entities.
     * @param result
     * @param controls
     */
    private void enrichWithForeignEntityDetails(Set<String> entityFKAttrs,
                                                DataProviderSearchResult result, HashMap<String, Object> controls) throws Exception {
        // Enriches each row in turn; an exception on one row is caught and ignored, so the other
        // rows are still enriched and the search still succeeds.
        EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
        List<DataProviderResult> data = result.getResultSet();
        Iterator<DataProviderResult> dprIter = data.iterator();

        while (dprIter.hasNext()) {
            DataProviderLookupResult row = (DataProviderLookupResult)dprIter.next();
            try {
                enrichWithForeignEntityDetails(entityMgr, entityFKAttrs, row, controls);
            } catch (Exception e) {
            }


        }
    }

    /**
     * For each foreign-key alias, reads the key value from the row, fetches the foreign entity by
     * that value with the configured lookup columns, and stores each found value under its foreign
     * label in the row's map. A map value contributes its first value, and other types their
     * string form. A failed fetch skips that column, and a null key value skips it without
     * logging.
     */
    private void enrichWithForeignEntityDetails(EntityManager entityMgr,
                                                Set<String> entityFKAttrs,
                                                DataProviderLookupResult row,
                                                HashMap<String, Object> controls) throws Exception {
        HashMap<String, Object> fields = row.getResult();
        for (String entityFKColumn : entityFKAttrs) {

            String entityFKcolumnAlias =
                getAttributeAlias(entityFKColumn, this.attributesMap);
            String foreignEntity = this.attributeToForeignEntityMap.get(entityFKcolumnAlias);
            Map<String, String> foreignColumnToEntityAttributeMap =
                this.attributeToMapOfForeignColToEntityAttribute.get(entityFKcolumnAlias);
            Set<String> setOfLookupAttributes = foreignColumnToEntityAttributeMap.keySet();
            Object attrValue = fields.get(entityFKcolumnAlias);
            if (attrValue != null) {
                Logs.LOGGER.info("****** foreign entity =" + foreignEntity +
                                ", attrValue=" + attrValue + ", lookup attr=" +
                                setOfLookupAttributes);
                oracle.iam.platform.entitymgr.vo.Entity fetchedEntity = null;
                try {
                    fetchedEntity =
                            entityMgr.findEntity(foreignEntity, attrValue.toString(),
                                                 setOfLookupAttributes);
                } catch (Exception e) {
                    Logs.LOGGER.log(Level.FINE,"***** Lookup entity failed for enrichment: foreign entity =" +
                                    foreignEntity + ", attrValue=" +
                                    attrValue, e);
                    continue;
                }

                for (String lookupAttribute : setOfLookupAttributes) {
                    Logs.LOGGER.info("****** foreign entity =" + foreignEntity +
                                    " , looked up attribute=" +
                                    fetchedEntity.getAttribute(lookupAttribute) +
                                    " ,lookupattr=" + lookupAttribute);
                    Object lookedUpValues = fetchedEntity.getAttribute(lookupAttribute);
                    if (lookedUpValues != null) {
                        String fetchedValue = null;
                        if (lookedUpValues instanceof Map) {
                            Map lookedUpValuesMap = (Map)lookedUpValues;
                            fetchedValue =
                                    (String)lookedUpValuesMap.values().iterator().next();
                        } else if (lookedUpValues instanceof String) {
                            fetchedValue = (String)lookedUpValues;
                        } else {
                            fetchedValue = lookedUpValues.toString();
                        }
                        //foreignColumnToEntityAttributeMap maps foreign column to foreign attribute label
                        String actualForeignLabelName =
                            foreignColumnToEntityAttributeMap.get(lookupAttribute);
                        Logs.LOGGER.info("****** Putting in fields Map :: actualForeignLabelName =" +
                                        actualForeignLabelName +
                                        " , fetchedValue =" + fetchedValue);
                        fields.put(actualForeignLabelName, fetchedValue);
                    }
                }
            }
        }
    }

    /**
     * Builds the attribute list for create and reserve. The keys container, usr_disabled,
     * usr_provisioned_data and dn, and null values, are left out. Map values write base, blank or
     * null subtypes under the plain name and other subtypes as name;subtype; arrays and
     * multi-value data become one multi-valued attribute; dates are formatted; the rest are
     * strings. Roles then get object classes for their subType.
     */
    @SuppressWarnings("rawtypes")
	private List<Attribute> getLDAPAttributesFromMap(HashMap<String, Object> attrs) {
        List<Attribute> attributes = new ArrayList<Attribute>();


        String key;
        Object attrVal;
        String attrName;
        String subType;
        Object subTypeVal;
        for (Map.Entry<String, Object> e : attrs.entrySet()) {
            key = e.getKey();

            if (key.equalsIgnoreCase("container") || key.equalsIgnoreCase("usr_disabled") ||
            	key.equalsIgnoreCase("usr_provisioned_data"))  //Skip this attribute from sending to Server 
                continue;

            attrVal = e.getValue();

            if (attrVal == null) {
                //Don't add this attribute to proceed further
                continue;
            } else if (key.equalsIgnoreCase("dn")) {
                //Don't add this attribute to proceed further
                continue;
            } else if (attrVal instanceof HashMap) { //if attribute is a map
                HashMap<String, Object> subTypeMap = (HashMap<String, Object>) attrVal;
                Iterator subTypeKeys = subTypeMap.keySet().iterator();
                attrName = "";
                while (subTypeKeys.hasNext()) {
                    subType = (String) subTypeKeys.next();
                    subTypeVal = subTypeMap.get(subType);

                    if (subTypeVal == null) {
                        //Don't add this attribute value to proceed further
                        continue;
                    } else {
                        // A blank subtype, or any subtype ending in base, maps to the plain
                        // attribute name.
                        if (subType == null || subType.trim().equals("")) {
                            attrName = key;
                        } else if (subType.endsWith("base")) {
                            attrName = key;
                        } else {
                            attrName = key + ";" + LDAPUtil.getLDAPSubTypeFromLocale(subType);
                        }

                        if (isMultipleValues(subTypeVal)) {
                            if (subTypeVal.getClass().isArray()) {
                                convertMVAasLDAPAttrs(attributes, key, subTypeVal);
                            } else if (subTypeVal instanceof IMultiValueData) {
                                convertMVAasLDAPAttrs(attributes, key, ((IMultiValueData) subTypeVal).toArray());
                            }
                        } else if (subTypeVal instanceof Date)
                            attributes.add(new Attribute(attrName, IDSRepository.formatInputDateToLDAPFormat((Date) subTypeVal)));
                        else
                            attributes.add(new Attribute(attrName, String.valueOf(subTypeVal)));
                    }
                }
            } else if (isMultipleValues(attrVal)) {
                if (attrVal.getClass().isArray()) {
                    convertMVAasLDAPAttrs(attributes, key, attrVal);
                } else if (attrVal instanceof IMultiValueData) {
                    convertMVAasLDAPAttrs(attributes, key, ((IMultiValueData) attrVal).toArray());
                }
            } else if (attrVal instanceof Date) {
                attributes.add(new Attribute(key, IDSRepository.formatInputDateToLDAPFormat((Date) attrVal)));
            }

            else {//if attr value is not a map
                attributes.add((new Attribute(key, String.valueOf(attrVal))));
            }
        }
        
        // Each role object class is added as its own single-valued objectclass attribute, so
        // several classes mean several list entries.
        if(entityType.equalsIgnoreCase("Role"))
        {
            String roleType = (String)attrs.get("subType");
           
            appendObjectclassAttr(roleType, attributes);
        }
        
        return attributes;
    }

    /**
     * Null elements are dropped and dates formatted; if nothing remains, no attribute is added at
     * all, unlike createModItemsForMVA, which then replaces with an empty value.
     */
    private void convertMVAasLDAPAttrs(List<Attribute> ldapAttrs, String key, Object valueObj) {
        Object value;

        Object values[] = (Object[]) valueObj;
        int i;

        Attribute ldapAttr = null;
        for (i = 0; i < values.length; i++) {
            value = values[i];
            if(value!=null){
                if (value instanceof Date)
                    value = IDSRepository.formatInputDateToLDAPFormat((Date) values[i]);
                else
                    value = String.valueOf(values[i]);

                if (ldapAttr == null) {
                    ldapAttr = new Attribute(key, value);
                } else {
                    ldapAttr.add(value);
                }
            }
        }
        if (ldapAttr != null)
            ldapAttrs.add(ldapAttr);
    }

    /**
     * True for any array, primitive arrays included, and for multi-value data; callers here check
     * for null before calling.
     */
    private boolean isMultipleValues(Object subTypeVal) {
        return subTypeVal.getClass().isArray() || subTypeVal instanceof IMultiValueData;
    }

    /**
     * Sets attributesMap and entityType on every call, then builds the foreign maps only when
     * foreign_search_column is non-empty. Columns and labels are colon-separated and paired by
     * position: columns col1:col2 with labels L1:L2 give L1 to col1 and L2 to col2, so there must
     * be at least as many labels as columns. Next, each attribute definition whose properties
     * carry entity-type is recorded as a foreign key, and its comma-separated
     * entity-type-attributes labels are linked to the attribute, its alias and the foreign
     * columns.
     */
    private void intializeForeignEntityDetailMaps(HashMap<String, Object> entityParams, HashMap<String, Object> params) {
        String foreignSearchColumnLabel =
            (String) params.get("foreign_search_column_label");
        String foreignSearchColumn = (String) params.get("foreign_search_column");
        //attributesMap->Map of attribute name to Attribute alias
        this.attributesMap =
                (Map<String, String>) entityParams.get("ESP_ENTITY_ATTRIBUTES_MAP");
        this.entityType = (String) entityParams.get("ESP_ENTITY_TYPE");
        if (foreignSearchColumn == null || foreignSearchColumn.isEmpty()) {
            return;
        }
        //these are passed as xyz:abc:pqr etc.
        String[] foreignSearchColumnArray = foreignSearchColumn.split(":");
        String[] foreignEntityLabelArray = foreignSearchColumnLabel.split(":");

        this.foreignAttributeToForeignColumnMap = new HashMap<String, String>();
        this.foreignAttributeToEntityColumnMap = new HashMap<String, String>();
        this.foreignAttributeToEntityAttributeMap = new HashMap<String, String>();
        this.attributeToMapOfForeignColToEntityAttribute = new HashMap<String, Map<String, String>>();
        this.attributeToForeignEntityMap = new HashMap<String, String>();

        int foreignColArrayLen = foreignSearchColumnArray.length;
        for (int ctr = 0; ctr < foreignColArrayLen; ctr++) {
            this.foreignAttributeToForeignColumnMap.put(foreignEntityLabelArray[ctr].trim(),
                                                        foreignSearchColumnArray[ctr].trim());
        }

        //Populate the foreign entity maps from attribute metadata.
        Map<String, AttributeDefinition> entityAttributesDef =
            (Map<String, AttributeDefinition>) entityParams.get("ESP_ENTITY_ATTRIBUTES_DEFINITION");
        Set<String> attributes = entityAttributesDef.keySet();
        for (String attribute : attributes) {
            // An attribute whose metadata has no properties map is skipped.
            Map attributeMetadata = (entityAttributesDef.get(attribute)).getAttachedMetadata();
            attributeMetadata = (Map)attributeMetadata.get("properties");
            String foreignEntityType = null;
            if (attributeMetadata != null) {
                foreignEntityType = (String)attributeMetadata.get("entity-type");
            }
            if (foreignEntityType != null) {
                String attributeAlias = getAttributeAlias(attribute, this.attributesMap);
                this.attributeToForeignEntityMap.put(attributeAlias, foreignEntityType);
                String foreignEntityAttributes =
                    (String)attributeMetadata.get("entity-type-attributes"); //foreign attribute
                if (foreignEntityAttributes != null) {
                    String[] foreignAttrArray = foreignEntityAttributes.split(",");
                    Map<String, String> foreignSearchColumnToColLabel = new HashMap<String, String>();
                    for (String foreignAttrName : foreignAttrArray) {
                        foreignAttrName = foreignAttrName.trim();
                        // A label not configured in foreign_search_column is stored under a null
                        // column key here.
                        foreignSearchColumnToColLabel.put(this.foreignAttributeToForeignColumnMap.get(foreignAttrName),
                                                          foreignAttrName);
                        this.foreignAttributeToEntityColumnMap.put(foreignAttrName, attribute);
                        this.foreignAttributeToEntityAttributeMap.put(foreignAttrName,
                                                                      attributeAlias);
                    }
                    this.attributeToMapOfForeignColToEntityAttribute.put(attributeAlias,
                                                                         foreignSearchColumnToColLabel);
                }
            }
        }
    }

    /**
     * Returns the alias of the attribute, or the attribute itself if it has none.
     */
    private String getAttributeAlias(String attribute,
                                     Map<String, String> attributesMap) {
        String attrAlias = attributesMap.get(attribute);
        return (attrAlias != null) ? attrAlias : attribute;
    }

    public EntityManagementSvc getEntityManamentSvc() {
        return this.entitySvc;
    }

    /**
     * Returns the definition placed in the provider parameters under wellKnownUserAttributeDefn,
     * or null when it is absent.
     */
    @Override
    public WellKnownSchemaAttributes getWellKnownSchemaAttributes() {
        if (providerParams.containsKey("wellKnownUserAttributeDefn"))
            return (WellKnownSchemaAttributes) providerParams.get("wellKnownUserAttributeDefn");

        return null;

    }


    /**
     * Success means the service raised no exception; any exception, including one from a null
     * password, becomes FAILURE with parsed error text.
     */
    @Override
    public DataProviderVerifyPasswordResult verifyPassword(String id, String password) {
        DataProviderVerifyPasswordResult result = null;

        try {
    	    entitySvc.verifyPassword(id, password.toCharArray(), searchBaseDN.toString(), false);
    	    result = new DataProviderVerifyPasswordResult(DataProviderResult.Status.SUCCESS);
    	} catch (Exception e) {
            Logs.LOGGER.log(Level.SEVERE, "IAM-0042008", e);
    	    result =  new DataProviderVerifyPasswordResult(DataProviderResult.Status.FAILURE);
    	    result.setError(LDAPUtil.parseLDAPError(e));
    	}
    	return result;
    }

    /**
     * Adds each locale value of the attribute to the map built by convertLDAPAttributeValues. Only
     * codes in supportedLocales are kept, and only the first value of each. The map is changed in
     * place, and it is the same object getMapFromLDAPAttributes puts into the result.
     */
    @SuppressWarnings({ "rawtypes", "unchecked"})
    private void addMLSAttributeValues(String attrName, Object attrValue, Entity e) {
        Map<Locale, Attribute> mlsValues = e.getAttributeLocaleValues(attrName);

        if (attrValue instanceof Map && mlsValues != null) {
            Map mlsMap = (Map)attrValue;

            for (Map.Entry<Locale, Attribute> mlsValueEntry : mlsValues.entrySet()) {
                String locale = mlsValueEntry.getKey().toString();
                //We need to convert IDS locale code in format en_US to en-us as platform uses latter format
                locale = locale.replaceAll("_", "-");

                if (supportedLocales != null && supportedLocales.contains(locale)) {
                    Object attrVal = mlsValueEntry.getValue().iterator().next();
                    mlsMap.put(locale, attrVal);
                }
            }
        }
    }


    /**
     * Rewrites Status conditions that depend on Start Date, since the directory stores only codes
     * and Disabled Until Start Date is derived from a future start date. Criteria with two nested
     * parts are processed recursively; any other shape is treated as a simple attribute-value
     * test.
     */
    private SearchCriteria appendStartDateSearchCriteria(SearchCriteria criteria) {
        SearchCriteria modifiedSeachCriteria = criteria;
        Object arg1 = criteria.getFirstArgument(); // attribute will always be first arg
        Object arg2 = criteria.getSecondArgument(); // record id will always be second arg
        SearchCriteria.Operator op = criteria.getOperator();

        if ((arg1 instanceof SearchCriteria && arg2 instanceof SearchCriteria)) { //Complex Search Criteria
            SearchCriteria modifiedSeachCriteria1 = appendStartDateSearchCriteria((SearchCriteria) arg1);
            SearchCriteria modifiedSeachCriteria2 = appendStartDateSearchCriteria((SearchCriteria) arg2);
            modifiedSeachCriteria = new SearchCriteria(modifiedSeachCriteria1, modifiedSeachCriteria2, op);
        } else { //Simple Search Criteria.
            String attrName = arg1.toString();
            if (attrName.equalsIgnoreCase("Status")) {
                String attrValue = arg2.toString();
                if (attrValue.equalsIgnoreCase("Disabled Until Start Date")) {
                        // Status EQUAL Disabled Until Start Date becomes that test AND Start Date
                        // after now, which renders as (&(Status=0)(&(!(Start Date=now))(Start
                        // Date>=now))).
                        if (op == SearchCriteria.Operator.EQUAL) {
                            SearchCriteria addSeachCriteria =
                                new SearchCriteria("Start Date", getCurrentDate(),
                                                   SearchCriteria.Operator.GREATER_THAN);
                            modifiedSeachCriteria = new SearchCriteria(criteria, addSeachCriteria, SearchCriteria.Operator.AND);
                        } else {
                            // Any other operator with Disabled Until Start Date becomes Status
                            // Disabled or Active without a future Start Date; NOT renders as
                            // (&A(!B)).
                            SearchCriteria addSeachCriteria1 =
                                new SearchCriteria("Status", "Disabled",
                                                   SearchCriteria.Operator.EQUAL);
                            SearchCriteria addSeachCriteria2 =
                                new SearchCriteria("Status", "Active", 
                                                   SearchCriteria.Operator.EQUAL);
                            SearchCriteria addSeachCriteria3 = new SearchCriteria(addSeachCriteria1, addSeachCriteria2, SearchCriteria.Operator.OR);
                            SearchCriteria addSeachCriteria4 =
                                new SearchCriteria("Start Date", getCurrentDate(),
                                                   SearchCriteria.Operator.GREATER_THAN);
                            modifiedSeachCriteria =
                                    new SearchCriteria(addSeachCriteria3, addSeachCriteria4, SearchCriteria.Operator.NOT);
                        }
                } else if (attrValue.equalsIgnoreCase("Disabled")) {
                    // Status EQUAL Disabled excludes entries whose start date is still ahead,
                    // since those read as Disabled Until Start Date.
                    if (op == SearchCriteria.Operator.EQUAL) {
                        SearchCriteria addSeachCriteria =
                            new SearchCriteria("Start Date", getCurrentDate(),
                                               SearchCriteria.Operator.GREATER_THAN);
                        modifiedSeachCriteria = new SearchCriteria(criteria, addSeachCriteria, SearchCriteria.Operator.NOT);
                    } else {
                        // Any other operator with Disabled is widened with the Disabled entries
                        // that have a future Start Date.
                        SearchCriteria addSeachCriteria1 =
                            new SearchCriteria("Status", "Disabled", SearchCriteria.Operator.EQUAL);
                        SearchCriteria addSeachCriteria2 =
                            new SearchCriteria("Start Date", getCurrentDate(),
                                               SearchCriteria.Operator.GREATER_THAN);
                        SearchCriteria addSeachCriteria3 = new SearchCriteria(addSeachCriteria1, addSeachCriteria2, SearchCriteria.Operator.AND);
                        modifiedSeachCriteria = new SearchCriteria(criteria, addSeachCriteria3, SearchCriteria.Operator.OR);
                    }
                } else if (attrValue.equalsIgnoreCase("Active")) {

                    // Status NOT_EQUAL Active is replaced outright by Status EQUAL Disabled.
                    if (op == SearchCriteria.Operator.NOT_EQUAL) {
                        SearchCriteria addSeachCriteria =
                            new SearchCriteria("Status", "Disabled", SearchCriteria.Operator.EQUAL);
                        modifiedSeachCriteria = addSeachCriteria;
                    }
                }
            }
        }
        return modifiedSeachCriteria;
    }
    
    /**
     * A subType of static or dynamic, compared with the constants ignoring case, selects the list;
     * any other value, including null, adds no object classes.
     */
    private void appendObjectclassAttr(String roleType, List<Attribute> attributes)
    {
        if (entityType.equalsIgnoreCase("Role")) {
            if(LDAPConstants.SUB_TYPE_STATIC.equalsIgnoreCase(roleType))
            {
                for(String staticRoleObjectClassVal : staticRoleObjectclasses)
                    attributes.add((new Attribute("objectclass", staticRoleObjectClassVal)));
            }
            else if(LDAPConstants.SUB_TYPE_DYNAMIC.equalsIgnoreCase(roleType))
            {
                for(String dynamicRoleObjectClassVal : dynamicRoleObjectclasses)
                    attributes.add((new Attribute("objectclass", dynamicRoleObjectClassVal)));
            }
        }
    }
    
    @SuppressWarnings("unchecked")
	private void convertRoleOwnerGUIDtoDN(HashMap<String, Object> attrs) 
    {
        // If getDN cannot resolve the key, the original value is written back unchanged.
        String roleOwnerKey = (String)attrs.get("Role Owner Key");
        String roleOwnerDN = getDN(roleOwnerKey, "User");

        attrs.put("Role Owner Key", roleOwnerDN);
    }
    
    //Returns the first value of the ID attribute of the underlying ids entity
    public String getIdAttributeVal(Entity entity){
    	// create returns this value as the new entry's id.
    	return (String)entity.getAttribute(this.idAttribute).getStringValues().get(0);
    }

    /*For Role*/
    @SuppressWarnings("unchecked")
    private void populateSubType(HashMap<String, Object> data) {

        if (data.containsKey("subType")) { // Not null. [It may be set as blank.]
            String subType = (String) data.get("subType");
            // A present but null subType is inferred from the object classes: the upper-cased text
            // of the list is searched for the first dynamic role class, giving dynamic on a match
            // and static otherwise. Without objectclass data nothing is set, which is why lookup
            // and search request objectclass for roles.
            if (subType == null) {

                ArrayList objClassList = (ArrayList) data.get("objectclass");
                if (objClassList != null) {
                    String objClasses = objClassList.toString();
                    objClasses = objClasses.toUpperCase();
                    if (objClasses.indexOf(dynamicRoleObjectclasses.get(0).toUpperCase()) != -1) {
                        data.put("subType", LDAPConstants.SUB_TYPE_DYNAMIC);
                    } else
                        data.put("subType", LDAPConstants.SUB_TYPE_STATIC);
                }
            }
        }

    }

    /**
     * Strips objectclass from every row when it was added only for role subType inference.
     */
    private void removeOCFromResult(DataProviderSearchResult result){
    	List<DataProviderResult> resultSet = result.getResultSet();

    	for (DataProviderResult record : resultSet) {
    		DataProviderLookupResult lookupRecord = (DataProviderLookupResult) record;
    		HashMap data = lookupRecord.getResult();
    		data.remove("objectclass");
    	}
    }
    
    //Add IPF Logical Attributes; returns the ones that were not requested
    private Set<String> addIPFAttributes(Set<String> attrs) {
    	// Status is set aside so that requesting it alone does not pull in the IPF attributes.
    	// Example: for attrs {cn, X} with X an IPF name, ipfAttrs becomes the IPF names minus X,
    	// attrs gains all IPF names, and the returned set lists the extras to strip later. A
    	// requested Status is kept out of that set. With no IPF name requested, attrs is unchanged
    	// apart from Status being restored, and an empty set is returned.
    	boolean statusRemoved = attrs.remove("Status");  //Handling STATUS
    	
    	Set<String> ipfAttrs = new HashSet<>();
    	ipfAttrs.addAll(IDSConstants.IPF_LOGICAL_ATTRS_NAME);
    	
    	boolean isSetChanged = ipfAttrs.removeAll(attrs);
    	
        if (statusRemoved) {
        	attrs.add("Status"); 
        	ipfAttrs.remove("Status");
        }
    	
        if (isSetChanged) {
        	attrs.addAll(IDSConstants.IPF_LOGICAL_ATTRS_NAME);	
        	return ipfAttrs;
        } else
        	return new HashSet<>(0);
    } 
    
    @SuppressWarnings("unchecked")
	private void populateRoleCategory(HashMap<String, Object> data) {

        // A present but null category becomes Default; an absent key stays absent.
        if (data.containsKey("Role Category Key")) { // Not null. [It may be set as blank.]
            String roleCat= (String) data.get("Role Category Key");
            if (roleCat== null) {
                data.put("Role Category Key", "Default");
            }
        }
    }
    
    /**
     * Navigates the OrganizationUser relation from each organization key, or from the single
     * value, and collects the related keys; a navigation FAILURE is thrown as IDSException. With
     * keys found it returns usr_key IN that list, built by SearchUtil; otherwise it returns null,
     * which callers read as nothing to add.
     */
    private SearchCriteria populateDynamicUsersSearchCriteria(SearchCriteria criteria, Object secondArg) throws Exception {


        String orgUser = "OrganizationUser";

        long ALL_ROWS = -1L;

        SearchCriteria calculatedCriteria=null;

        Navigatable navigatable = (Navigatable) entityMgr.getRelationCapability(orgUser, Navigatable.class);
        RelationshipNavigateResult rnr = null;

        Set<String> userKeys=null;
        Set<String> allUsersKeys=new HashSet<>();

       if (secondArg instanceof Collection) { //multiple organizations

            Collection<String> secondArgSet = (Collection<String>) secondArg;

            for (String orgKey : secondArgSet) {

                rnr = navigatable.navigate(orgKey, Navigatable.EntityType.Entity1, null, 0, 1, ALL_ROWS, null, null);
                if (rnr.getStatus() == ProviderResult.Status.FAILURE) {
                    Throwable e = rnr.getReason();
                    throw new IDSException((Throwable) e);
                }
                if(rnr.getRelationList().size()>0)
                    userKeys = new HashSet<>(rnr.getRelationList()); //to not get exception for empty data.

                if (userKeys != null && userKeys.size() > 0)
                    allUsersKeys.addAll(userKeys);
            }

       }
        else { //single value

           rnr = navigatable.navigate(secondArg.toString(), Navigatable.EntityType.Entity1, null, 0, 1, ALL_ROWS, null, null);
            if (rnr.getStatus() == ProviderResult.Status.FAILURE) {
                Throwable e = rnr.getReason();
                throw new IDSException((Throwable) e);
            }
            if(rnr.getRelationList().size()>0)
             allUsersKeys = new HashSet<>(rnr.getRelationList()); //to not get exception for empty data.


       }

        if(allUsersKeys.size()>0)
            calculatedCriteria = SearchUtil.generateListCriteria(new ArrayList<>(allUsersKeys), "usr_key", SearchCriteria.Operator.IN);

        return calculatedCriteria;
    }

    /**
     * Fills reqAttrsToOCMap from schema for the configured classes; an IDSException leaves the map
     * as filled so far, so addMissingObjectClasses holds back fewer classes.
     */
    protected void mapObjectClassesToRequiredAttributes(List<String> objectClasses) {
        IdentityDirectory ids = repository.getIDS();
        LDAPSchemaUtil schemaUtil = ids.getLDAPSchemaUtil();
        try {
            Set<ObjectClassSchema> ocSchemaSet = schemaUtil.getObjectClasses(true, objectClasses.toArray(new String[0]));

            for (ObjectClassSchema ocSchema : ocSchemaSet) {
                Set<String> requiredAttrs = new HashSet<>(ocSchema.getRequiredAttributes());

                for (String requiredAttr : requiredAttrs) {
                    reqAttrsToOCMap.put(requiredAttr.toLowerCase(), ocSchema.getName());
                }
            }
        } catch (IDSException e) {
            //not handling exception
        }
    }
}
