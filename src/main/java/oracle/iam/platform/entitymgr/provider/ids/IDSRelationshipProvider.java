/*
 * Manages relationships between two kinds of directory entries, a containing side and a contained
 * side, each served by its own IDSDataProvider. `initialize` must run before any relationship
 * call, because it stores both data providers and the search bases and object classes read from
 * them. `create`, `remove` and `lookup` resolve both ids to directory entities through the data
 * providers' entity services and then call the forward relation service. Failures come back as
 * failure results rather than as thrown exceptions. Navigation picks a data provider and a
 * relation service by which side the caller starts from, then turns the found entries into id
 * lists and per-id attribute maps. Indirect membership is built by walking child roles found
 * through the platform EntityManager and merging each child's results.
 */
package oracle.iam.platform.entitymgr.provider.ids;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.StaleDataException;
import oracle.iam.platform.entitymgr.ids.IDSRepository;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.resources.LRB;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.AbstractRelationshipProvider;
import oracle.iam.platform.entitymgr.spi.relation.BulkCreatable;
import oracle.iam.platform.entitymgr.spi.relation.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.relation.Creatable;
import oracle.iam.platform.entitymgr.spi.relation.Listable;
import oracle.iam.platform.entitymgr.spi.relation.Lookupable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.NavigatableWithCriteria;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipBulkResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipCreateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipLookupResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipRemoveResult;
import oracle.iam.platform.entitymgr.spi.relation.Removable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.igf.ids.Entity;
import oracle.igf.ids.ResultSet;
import oracle.igf.ids.SearchFilter;

/**
 * Capabilities are derived from the interfaces named in this implements clause, so adding or
 * removing one here changes what isCapable and getCapability report.
 */
public final class IDSRelationshipProvider extends AbstractRelationshipProvider implements Creatable,
		Navigatable, Lookupable, Removable, Listable, BulkCreatable,
		BulkRemovable, Previewable, NavigatableWithCriteria {

    /**
     * Filled once in the static block from getInterfaces, which returns only the interfaces
     * declared directly on this class (nine here), not those of AbstractRelationshipProvider.
     */
    static private final Set<Class> capabilities = new HashSet<Class>();

    /**
     * The map given to initialize, returned as-is by getInitParams; create and remove also read
     * "memberIdentifierObjectclass" from it to pick the wording of their error messages.
     */
    private HashMap<String, Object> providerParams;
    /**
     * Search base passed to every entity find and relation call; initialize defaults it to the
     * empty string when the parameter is absent.
     */
    private String base;
    /**
     * Defaults to "dn"; in list, that value makes each result id the entry's principal name
     * instead of the contained data provider's id attribute value.
     */
    private String idAttribute;
    /**
     * Defaults to "uniquemember"; list uses it in its LDAP filter, and both list and lookup use it
     * as the key of the per-id data map.
     */
    private String relationAttribute;
    /**
     * Read from the containing data provider's init parameters; list uses it as the objectclass
     * term of its filter.
     */
    private String entityIdentifierObjectclass;
    private String memberIdentifierObjectclass;
    /**
     * Lowercased "base" of the containing data provider; getSearchBase returns it for Entity1 and
     * may return null when that provider has no base.
     */
    private String entityIdentifierBase;
    private String memberIdentifierBase;

    /**
     * Overwritten by each list call; navigateWithCriteria computes its own local page size and
     * does not read this field.
     */
    private int pageSize = 250;

    private EntityManagementSvc userSvc;
    private EntityManagementSvc roleSvc;

    /**
     * Handles the relation named by the constructor's relationType; used for create, remove,
     * lookup, list and Entity1 navigation.
     */
    private EntityRelationManagementSvc containerRelationSvc;
    /**
     * Handles the reverse relation named "Memberof_" plus the relationType; getRelationSvc returns
     * it for Entity2 navigation.
     */
    private EntityRelationManagementSvc containedRelationSvc;

    /**
     * Stays STATIC unless initialize receives a "relationType" parameter matching DYNAMIC or BOTH.
     */
    private RelationType relationType = RelationType.STATIC;
    private String relationAttributeDynamic;
    private String memberOfAttribute;
    /**
     * Becomes true only when the "supportMemberOfInFilter" parameter equals "true", ignoring case.
     */
    private boolean supportMemberOfInFilter = false;
    private IDSDataProvider containingEntityDataProvider;
    private IDSDataProvider containedEntityDataProvider;

    /**
     * Shared by every find call in this class as the requested attribute set, so nothing may ever
     * be added to it.
     */
    final private static Set<String> EMPTY_SET = new HashSet<String>();
    /**
     * Passed as the depth argument by list; 0 is also the value getDepth returns for
     * DIRECT_AND_INDIRECT.
     */
    private static int ALL_LEVELS = 0;
    /**
     * Both constants hold one list and one map instance that every return of them shares, so
     * callers should not add to their contents.
     */
    private static final RelationshipNavigateResult NAVIGATION_RESULT_SUCCESS;
    private static final RelationshipNavigateResult NAVIGATION_RESULT_FAILURE;

    static {
		// Each interface in the implements clause becomes a capability key for isCapable.
		Class[] interfaces = IDSRelationshipProvider.class.getInterfaces();
		for (Class iface : interfaces) {
		    capabilities.add(iface);
		}

		// The success and failure constants are built around the same empty list and map.
		List<String> rList = new ArrayList<String>();
		HashMap<String, HashMap<String, Object>> rData = new HashMap<String, HashMap<String, Object>>();
		NAVIGATION_RESULT_SUCCESS = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList, rData, null);
		NAVIGATION_RESULT_FAILURE = new RelationshipNavigateResult(ProviderResult.Status.FAILURE, rList, rData, null);
    }

    /**
     * The relationType string here only names the two relation services, for example "member"
     * gives "member" and "Memberof_member"; it is separate from the "relationType" parameter that
     * initialize maps to STATIC, DYNAMIC or BOTH.
     */
    public IDSRelationshipProvider(IDSRepository repository, String relationType) {
		this.userSvc = EntityManagementSvc.getEntitySvc("User", repository);
		this.roleSvc = EntityManagementSvc.getEntitySvc("Role", repository);
		this.containerRelationSvc = new EntityRelationManagementSvc(relationType, repository.getRelationManager());
		this.containedRelationSvc = new EntityRelationManagementSvc("Memberof_" + relationType,
			repository.getRelationManager());
    }

    /**
     * Precondition: params must be non-null and both data providers must be IDSDataProvider
     * instances, or the casts at the end throw ClassCastException after the other fields are
     * already set.
     */
    public void initialize(Repository repository, DataProvider containingDataProvider, DataProvider containedDataProvider, HashMap<String, Object> params) {

		this.providerParams = params;
		this.base = (String) params.get("base");

		if (this.base == null) {
		    this.base = "";
		}

		this.idAttribute = (String) params.get("idattribute");

		if (this.idAttribute == null) {
		    this.idAttribute = "dn";
		}

		this.relationAttribute = (String) params.get("relationAttribute");

		if (this.relationAttribute == null) {
		    this.relationAttribute = "uniquemember";
		}

		// The same key is read from each data provider, giving the object class of the containing
		// side and of the contained side.
		String paramName = "entityIdentifierObjectclass";
		this.entityIdentifierObjectclass = (String)containingDataProvider.getInitParams().get(paramName);
		this.memberIdentifierObjectclass = (String)containedDataProvider.getInitParams().get(paramName);

		paramName = "base";
		String baseParam = (String)containingDataProvider.getInitParams().get(paramName);
		if (baseParam != null) {
			// Bases are lowercased here so that getSearchBase hands a normalised base to find.
			this.entityIdentifierBase = baseParam.toLowerCase();
		}
		baseParam = (String)containedDataProvider.getInitParams().get(paramName);
		if (baseParam != null) {
			this.memberIdentifierBase = baseParam.toLowerCase();
		}

		String relationTypeParam = (String)params.get("relationType");
	
		// An unrecognised value matches no branch in setRelationType and leaves the current
		// relation type unchanged.
		setRelationType(relationTypeParam);

		this.relationAttributeDynamic = (String)params.get("relationAttributeDynamic");
		// A dynamic or BOTH relation without this attribute only logs a warning; initialization
		// still continues.
		if (isRelationshipDynamic() && this.relationAttributeDynamic == null) {
	    	Logs.LOGGER.log(Level.WARNING, "relationAttributeDynamic should be set");
		}
		if (this.relationAttributeDynamic != null) {
	    	this.relationAttributeDynamic = this.relationAttributeDynamic.toLowerCase();
		}
		this.memberOfAttribute = (String)params.get("memberOfAttribute");
		if (this.memberOfAttribute != null) {
			this.memberOfAttribute = this.memberOfAttribute.toLowerCase();
		}
		String supportMemberOfInFilterStr = (String)params.get("supportMemberOfInFilter");
		if (supportMemberOfInFilterStr != null) {
			// Any value other than "true", ignoring case, for example "yes", leaves the flag
			// false.
			this.supportMemberOfInFilter = supportMemberOfInFilterStr.toLowerCase().equals("true");
		}
		// Kept as IDSDataProvider because later calls use methods beyond the DataProvider
		// interface, such as getEntityManamentSvc and getIdAttributeVal.
		this.containingEntityDataProvider = (IDSDataProvider)containingDataProvider;
		this.containedEntityDataProvider = (IDSDataProvider)containedDataProvider;
    }

    /**
     * Returns this provider itself as the implementation of any supported capability, and null for
     * any other.
     */
    public Object getCapability(Class capability) {
		return isCapable(capability) ? this : null;
    }

    public boolean isCapable(Class capability) {
		return capabilities.contains(capability);
    }

    public Map<String, Object> getInitParams() {
		return this.providerParams;
    }

    /**
     * Copies the static set into a new unmodifiable list so callers cannot change the shared
     * capability set.
     */
    public List<Class> listAllCapabilities() {
		List<Class> list = new ArrayList<Class>(capabilities.size());
		list.addAll(capabilities);
		return Collections.unmodifiableList(list);
    }

    /**
     * Looks up entity1 through the containing provider and entity2 through the contained provider,
     * both under base; the relation is written only when both entities are found.
     */
    public RelationshipCreateResult create(String entity1, String entity2, HashMap<String, Object> attrs) {
	final String METHOD_NAME = "create";
	RelationshipCreateResult result = null;
	Entity fromEntity = null;
	Entity toEntity = null;
	try {
	    EntityManagementSvc entitySvc1 = containingEntityDataProvider.getEntityManamentSvc();
	    fromEntity = entitySvc1.find(entity1, EMPTY_SET, this.base);
	    EntityManagementSvc entitySvc2 = containedEntityDataProvider.getEntityManamentSvc();
	    toEntity = entitySvc2.find(entity2, EMPTY_SET, this.base);

	    // The operation word depends on the provider parameter: "inetOrgPerson" gives
	    // "membership", "groupOfUniqueNames" gives "hierarchy", and any other value leaves it
	    // empty.
	    if (fromEntity == null) {
			String operation = "";
			String memberIdentifierObjectcalss = (String) this.providerParams.get("memberIdentifierObjectclass");
			if (memberIdentifierObjectcalss.equalsIgnoreCase("inetOrgPerson")) {
			    operation = "membership";
			}
			if (memberIdentifierObjectcalss.equalsIgnoreCase("groupOfUniqueNames")) {
			    operation = "hierarchy";
			}
			result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
			result.setError(LRB.DEFAULT.getString("IAM-0042020", new Object[] { operation, entity1 }));
			return result;
	    }

	    // A missing contained entity uses IAM-0042024 for inetOrgPerson and IAM-0042020 for
	    // groupOfUniqueNames; any other object class leaves the code empty.
	    if (toEntity == null) {
			String operation = "";
			String errorCode = "";
			String memberIdentifierObjectclass = (String) this.providerParams.get("memberIdentifierObjectclass");
			if (memberIdentifierObjectclass.equalsIgnoreCase("inetOrgPerson")) {
		    	operation = "membership";
		    	errorCode = "IAM-0042024";
			}
			if (memberIdentifierObjectclass.equalsIgnoreCase("groupOfUniqueNames")) {
		    	operation = "hierarchy";
		    	errorCode = "IAM-0042020";
			}
			result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
			result.setError(LRB.DEFAULT.getString(errorCode, new Object[] { operation, entity2 }));

			return result;
	    }

	    containerRelationSvc.create(fromEntity, toEntity, base);
	    result = new RelationshipCreateResult(ProviderResult.Status.SUCCESS);
	} catch (Exception e) {
	    result = new RelationshipCreateResult(ProviderResult.Status.FAILURE, e);
	    result.setError(e.getMessage());
	    IDSUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getLocalizedMessage());
	    IDSUtils.debug(this.getClass().getName(), METHOD_NAME, e);
	}
	return result;
    }

    /**
     * Always reports that there is no further page.
     */
    public boolean hasNext() {
	return false;
    }

    /**
     * Mirrors create, but only a missing contained entity gets a specific message: IAM-0042026 for
     * inetOrgPerson and IAM-0042025 for groupOfUniqueNames.
     */
    public RelationshipRemoveResult remove(String entity1, String entity2, Date timestamp) throws StaleDataException {
	final String METHOD_NAME = "remove";
	RelationshipRemoveResult result = null;
	Entity fromEntity = null;
	Entity toEntity = null;

	try {
	    EntityManagementSvc entitySvc1 = containingEntityDataProvider.getEntityManamentSvc();
	    fromEntity = entitySvc1.find(entity1, EMPTY_SET, this.base);
	    EntityManagementSvc entitySvc2 = containedEntityDataProvider.getEntityManamentSvc();
	    toEntity = entitySvc2.find(entity2, EMPTY_SET, this.base);

	    if (toEntity == null) {
		String operation = "";
		String errorCode = "";
		String memberIdentifierObjectclass = (String) this.providerParams
			.get("memberIdentifierObjectclass");
		if (memberIdentifierObjectclass.equalsIgnoreCase("inetOrgPerson")) {
		    operation = "membership";
		    errorCode = "IAM-0042026";
		}
		if (memberIdentifierObjectclass.equalsIgnoreCase("groupOfUniqueNames")) {
		    operation = "hierarchy";
		    errorCode = "IAM-0042025";
		}
		result = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
		result.setError(LRB.DEFAULT.getString(errorCode, new Object[] { operation, entity2 }));

		return result;
	    }

	    // Deletes the forward relation through containerRelationSvc; any exception from it falls
	    // into the catch below and becomes a failure result.
	    containerRelationSvc.delete(fromEntity, toEntity);

	    result = new RelationshipRemoveResult(ProviderResult.Status.SUCCESS);
	} catch (Exception e) {
	    result = new RelationshipRemoveResult(ProviderResult.Status.FAILURE, e);
	    result.setError(e.getMessage());
	    IDSUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getLocalizedMessage());
	    IDSUtils.debug(this.getClass().getName(), METHOD_NAME, e);
	}
	return result;
    }

    /**
     * Plain navigation is navigateWithCriteria restricted to DIRECT membership with no extra
     * criteria.
     */
    public RelationshipNavigateResult navigate(String entity, Navigatable.EntityType type, Set<String> attrNames,
	    int depth, long start, long end, String sortAttrName, Navigatable.SortOrder order) {

	return navigateWithCriteria(entity, type, attrNames, depth, start, end, sortAttrName, order, MemberShipType.DIRECT, null);
    }

    public RelationshipLookupResult lookup(String entity1, String entity2, Set<String> attrNames) {
	// Starts as a failure with no error, so a relationship that does not exist returns FAILURE
	// without any message.
	RelationshipLookupResult result = new RelationshipLookupResult(
		ProviderResult.Status.FAILURE, null, null);
	Entity fromEntity = null;
	Entity toEntity = null;
	try {
	    EntityManagementSvc entitySvc1 = containingEntityDataProvider.getEntityManamentSvc();

	    fromEntity = entitySvc1.find(entity1, EMPTY_SET, this.base);

	    EntityManagementSvc entitySvc2 = containedEntityDataProvider.getEntityManamentSvc();
	    toEntity = entitySvc2.find(entity2, EMPTY_SET, this.base);

	    // A null id returns IAM-0042020 with an operation word taken from
	    // memberIdentifierObjectclass, which initialize read from the contained data provider.
	    if (entity1 == null || entity2 == null) {
		String operation = "";
		if (this.memberIdentifierObjectclass.equalsIgnoreCase("inetOrgPerson")) {
		    operation = "membership";
		}
		if (this.memberIdentifierObjectclass.equalsIgnoreCase("groupOfUniqueNames")) {
		    operation = "hierarchy";
		}
		result = new RelationshipLookupResult(
			ProviderResult.Status.FAILURE, null, null);
		result.setError(LRB.DEFAULT.getString("IAM-0042020", new Object[] { operation }));
		return result;
	    }

	    List<String> reqAttrs = new ArrayList<String>();
	    boolean exists = this.containerRelationSvc.validateRelationship(fromEntity, toEntity, reqAttrs,
		    this.base);
	    if (exists) {
		// On a match, the data maps relationAttribute to the contained entity's principal name,
		// for example uniquemember to that entry's DN.
		HashMap<String, Object> data = new HashMap<String, Object>();

		data.put(this.relationAttribute, toEntity.getPrincipal().getName());
		result = new RelationshipLookupResult(ProviderResult.Status.SUCCESS, data, null);
	    }
	} catch (Exception e) {
	    Logs.LOGGER.log(Level.SEVERE, "IAM-0042006", e.toString());

	    result = new RelationshipLookupResult(ProviderResult.Status.FAILURE, null, null, e);

	    // The error text is passed through LDAPUtil.parseLDAPError rather than being the raw
	    // exception message.
	    result.setError(LDAPUtil.parseLDAPError(e));
	    final String METHOD_NAME1 = "lookup";
	    IDSUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME1, e.getLocalizedMessage());
	    IDSUtils.debug(this.getClass().getName(), METHOD_NAME1, e);
	}
	return result;
    }

    /**
     * Lists the entries related to one containing entity; it also stores pageSize in the instance
     * field as a side effect.
     */
    public RelationshipNavigateResult list(String entityId, int pageSize, HashMap<String, Object> controls) {

	final String METHOD_NAME = "list";

	RelationshipNavigateResult result = null;
	Entity entity = null;
	List<String> rList = new ArrayList<String>();
	HashMap<String, HashMap<String, Object>> relationShipData = new HashMap<String, HashMap<String, Object>>();
	try {
	    this.pageSize = pageSize;
	    EntityManagementSvc entitySvc = containingEntityDataProvider.getEntityManamentSvc();
	    
	    entity = entitySvc.find(entityId, EMPTY_SET, this.base);

	    // A missing containing entity gives a failure result with null list and data, not empty
	    // ones.
	    if (entity == null) {
		result = new RelationshipNavigateResult(
			ProviderResult.Status.FAILURE, null, null,  null, null);
		IDSUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "Entity not found");
		IDSUtils.debug(this.getClass().getName(), METHOD_NAME, "Entity not found for entityid " + entityId);
		return result;
	    }

	    List<String> reqAttrs = new ArrayList<String>();
	    // Only orclguid is requested for each matching entry.
	    reqAttrs.add("orclguid");

	    // With objectclass "groupOfUniqueNames", relationAttribute "uniquemember" and principal
	    // "cn=admins,dc=example", this yields
	    // "(&(objectclass=groupOfUniqueNames)(uniquemember=cn=admins,dc=example))".
	    String filter = new StringBuffer().append("(&(").append("objectclass").append("=")
		    .append(entityIdentifierObjectclass).append(")(").append(this.relationAttribute).append("=")
		    .append(entity.getPrincipal().getName()).append("))").toString();

	    Logs.LOGGER.log(Level.FINE, "IDSRelationshipProvider::Search filter = " + filter);

	    SearchFilter searchFilter = SearchFilter.getSearchFilter(filter, new Object[0]);

	    ResultSet results = this.containerRelationSvc.findRelationship(entity, searchFilter, reqAttrs, this.base,
		    pageSize, 0, new String[0], ALL_LEVELS);

	    Logs.LOGGER.log(Level.FINE, "IDSRelationshipProvider::Parsing search results:");
	    while (results.hasMore()) {
		Entity e = (Entity) results.getNext();
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Each entry's data records the queried containing entity's name, not the matched entry's
		// own name.
		data.put(this.relationAttribute, entity.getPrincipal().getName());

		// The id comes from the contained provider, unless idAttribute is "dn", in which case the
		// entry's principal name replaces it; a repeated id overwrites its map entry but appears
		// twice in rList.
		String id = containedEntityDataProvider.getIdAttributeVal(e);
		if (this.idAttribute.equals("dn")) {
		    id = e.getPrincipal().getName();
		}
		relationShipData.put(id, data);
		rList.add(id);
		Logs.LOGGER.log(Level.FINE, "IDSRelationshipProvider::Search result = " + id + ":" + data);
	    }
	    result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList, relationShipData,
		    null);
	    IDSUtils.traceResults("search", result);
	} catch (Exception e) {
	    result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE, null, null, null, e);
	    result.setError(e.getMessage());
	    IDSUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getLocalizedMessage());
	    IDSUtils.debug(this.getClass().getName(), METHOD_NAME, e);
	}
	return result;
    }

    /**
     * The three lists are read in parallel by index, so entity2List and attrsList must be at least
     * as long as entity1List. The overall status turns to FAILURE if any single create fails, and
     * each item's result is added in input order.
     */
    public RelationshipBulkResult create(List<String> entity1List, List<String> entity2List,
	    List<HashMap<String, Object>> attrsList) {

	final String METHOD_NAME = "create (bulk)";
	RelationshipBulkResult resultBulk = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);

	for (int idx = 0; idx < entity1List.size(); idx++) {

	    String entity1 = entity1List.get(idx);
	    String entity2 = entity2List.get(idx);
	    HashMap<String, Object> attrs = attrsList.get(idx);
	    RelationshipCreateResult result = new RelationshipCreateResult(
		    ProviderResult.Status.SUCCESS);
	    // Per-item exceptions are caught so that one failing pair does not stop the rest of the
	    // loop.
	    try {
		result = create(entity1, entity2, attrs);

		if (result.getStatus().equals(ProviderResult.Status.FAILURE)) {
		    resultBulk.setStatus(ProviderResult.Status.FAILURE);
		}
	    } catch (Exception e) {
		String msg = e.getMessage();
		Logs.LOGGER.log(Level.SEVERE, this.getClass().getName(), msg);

		result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
		result.setError(msg);

		IDSUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getLocalizedMessage());
		IDSUtils.debug(this.getClass().getName(), METHOD_NAME, e);
	    }
	    resultBulk.addResult(result);
	}
	return resultBulk;
    }

    /**
     * Removes pairs by index, passing a null timestamp to each remove. The overall status is left
     * as SUCCESS, so per-item outcomes are found only in the added results.
     */
    public RelationshipBulkResult remove(List<String> entity1List, List<String> entity2List, List<Date> timestamps) {

	final String METHOD_NAME = "remove (bulk)";
	RelationshipBulkResult resultBulk = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);

	for (int idx = 0; idx < entity1List.size(); idx++) {
	    String entity1 = (String) entity1List.get(idx);
	    String entity2 = (String) entity2List.get(idx);
	    RelationshipRemoveResult result = new RelationshipRemoveResult(ProviderResult.Status.SUCCESS);
	    try {
		result = remove(entity1, entity2, null);
	    } catch (Exception e) {
		String msg = e.getMessage();
		Logs.LOGGER.log(Level.SEVERE, this.getClass().getName(), msg);

		result = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
		result.setError(msg);

		IDSUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getLocalizedMessage());
		IDSUtils.debug(this.getClass().getName(), METHOD_NAME, e);
	    }
	    resultBulk.addResult(result);
	}
	return resultBulk;
    }

    /**
     * Runs each search rule separately against the contained side and merges the results through
     * IDSUtils; an empty rule list returns an empty SUCCESS result.
     */
    public RelationshipNavigateResult navigatePreview(List<SearchRule> searchRules,
	    SearchCriteria obligationSearchCriteria, Set<String> attrNames, int depth, long start, long end,
	    String sortAttrName, Navigatable.SortOrder order) {

	final String METHOD_NAME = "navigatePreview";

	if (IDSUtils.isDebug()) {
	    IDSUtils.debug(METHOD_NAME + " - "
		    + searchRules + " - " + obligationSearchCriteria + " - " + attrNames + " - " + depth +
		    " - " + start + " - " + end + " - " + sortAttrName + " - " + order);
	}

	List<String> rList = new ArrayList<String>();
	HashMap<String, HashMap<String, Object>> relationShipData = new HashMap<String, HashMap<String, Object>>();

	RelationshipNavigateResult result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList,
		relationShipData, null);
	for (SearchRule searchRule : searchRules) {

	    RelationshipNavigateResult sResult = previewSearchRule(searchRule, obligationSearchCriteria, attrNames,
		depth, start, end, sortAttrName, order);

	    result = IDSUtils.mergeRelationshipNavigateResult(result, sResult);
	}

	return result;
    }

    /**
     * Turns one search rule into a contained-side search: its base becomes the "dn" control and
     * its depth becomes the "scope" control.
     */
    private RelationshipNavigateResult previewSearchRule(SearchRule searchRule,
	SearchCriteria obligationSearchCriteria, Set<String> attrNames, int depth, long start, long end,
	String sortAttrName, Navigatable.SortOrder order) {

	final String METHOD_NAME = "PreviewSearchRule";

	if (IDSUtils.isDebug()) {
	    IDSUtils.debug(METHOD_NAME + " - " + searchRule + " - "
		    + obligationSearchCriteria + " - " + attrNames + " - " + depth +
		    " - " + start + " - " + end + " - " + sortAttrName + " - " + order);
	}

	RelationshipNavigateResult result = null;
	List<String> rList = new ArrayList<String>();
	HashMap<String, HashMap<String, Object>> relationShipData = new HashMap<String, HashMap<String, Object>>();
	HashMap<String, Object> controls = new HashMap<String, Object>();
	String baseDN = searchRule.getSearchBase();

	if (baseDN != null) {
	    controls.put("dn", baseDN);
	}

	int searchScope = IDSUtils.getSearchScope(searchRule.getSearchDepth());

	// A scope of -1 from IDSUtils adds no scope control, which leaves the scope to the data
	// provider.
	if (searchScope != -1) {
	    controls.put("scope", Integer.valueOf(searchScope));
	}

	if (obligationSearchCriteria != null) {
	    // The obligation criteria are ANDed onto a new rule, so they narrow what the rule alone
	    // would match.
	    searchRule = new SearchRule(searchRule,
		obligationSearchCriteria, SearchCriteria.Operator.AND);

	}

	DataProviderSearchResult dpsr = containedEntityDataProvider.search(searchRule,
	    attrNames, start, end, sortAttrName, getEntityOrder(order), controls);

	if (dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
	    List<DataProviderResult> resultSet = dpsr.getResultSet();
	    for (DataProviderResult dpr : resultSet) {
		DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
		// Each found entry contributes its id to the list and its attribute map as that id's
		// relation data.
		String id = dplr.getId();
		rList.add(id);
		relationShipData.put(id,
		    (HashMap<String, Object>) dplr.getResult());
	    }
	    if (IDSUtils.isDebug()) {
			IDSUtils.debug(METHOD_NAME + " - " + "FOUND" + " - " + rList);
	    }

	    result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList,
		relationShipData, null);
	    IDSUtils.traceResults(METHOD_NAME, result);
	} else {
	    // On failure the search's cause and error text are copied into a failure result, with the
	    // empty list and map kept.
	    Throwable e = dpsr.getCause();
	    result = new RelationshipNavigateResult(
		ProviderResult.Status.FAILURE, rList, relationShipData, null, e);
	    String error = dpsr.getError();
	    result.setError(error);
	    IDSUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, e.getLocalizedMessage());
	    IDSUtils.debug(getClass().getName(), METHOD_NAME, e);
	}

	return result;
    }

    /**
     * Navigates from one entity on the side given by type to its related entries on the other
     * side. UNASSIGNED searches the other side for entries not linked to this one, and the other
     * membership types read the relation service directly. INDIRECT and UNASSIGNED then pass
     * through the hierarchy step at the end.
     */
    public RelationshipNavigateResult navigateWithCriteria(String entity, Navigatable.EntityType type,
		Set<String> attrNames, int depth, long start, long end,
		String sortAttrName, Navigatable.SortOrder order,
		MemberShipType membershipType, SearchCriteria criteria) {

		final String METHOD_NAME = "navigateWithCriteria";
	
		if (IDSUtils.isDebug()) {
		    IDSUtils.debug(METHOD_NAME + " - " + entity + " - "
			    + type + " - " + attrNames + " - " + depth +
			    " - " + start + " - " + end + " - " + sortAttrName + " - " + order + " - " + membershipType + " - " + criteria);
		}

		long savedEnd = end;
		long savedStart = start;
	
		// traversing the hierarchy needs every member, so paging is switched off
		if (shouldTraverseHierarchy(membershipType)) {
		   start = 1L;
		   end = -1L;
		}
	
		final List<String> rList = new ArrayList<String>();
		final HashMap<String, HashMap<String, Object>> rData = new HashMap<String, HashMap<String, Object>>();
		RelationshipNavigateResult result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList,
			rData, null);
		// For start 50 and end 74, pageSize is 25 and requestedPage is 50/25 = 2; for end -1,
		// pageSize is Integer.MAX_VALUE and the page is 0. A pageSize of 0, when end equals start
		// - 1, gives page 0 and avoids division by zero.
		int pageSize = end == -1 ? Integer.MAX_VALUE : (int)(end + 1 - start);
		int requestedPage = pageSize == 0? 0: (int)(start/pageSize);
	
		try {
	
		    IDSDataProvider dp = getDataProvider(type);
		    EntityManagementSvc entitySvc = dp.getEntityManamentSvc();
	
		    Set<String> returnAttrs = new HashSet<String>(1);
		    // The lookup requests the side's id attribute so that the found entity carries its id.
		    returnAttrs = dp.addIDToSearch(returnAttrs);
		    Entity e = entitySvc.find(entity, returnAttrs, getSearchBase(type));
	
		    // An entity without a principal name returns the shared failure constant immediately,
		    // skipping the hierarchy step and tracing.
		    String dn = e.getPrincipal().getName();
		    if (dn == null) {
		    	return NAVIGATION_RESULT_FAILURE;
		    }
		    EntityRelationManagementSvc svc = getRelationSvc(type);
	
		    // attrNames must be non-null; a null set makes this constructor throw, and the catch
		    // below turns that into a failure result.
		    List<String> attrs = new ArrayList<String>(attrNames);
	
		    if (membershipType == MemberShipType.UNASSIGNED) {
	
				// Selects entries whose "ismemberof" is not this entity's DN, ANDed with the
				// caller's criteria, and searches the complementary side.
				SearchCriteria filter2 = new SearchCriteria("ismemberof", dn, SearchCriteria.Operator.NOT_EQUAL);
				final SearchCriteria searchCriteria = new SearchCriteria(criteria, filter2, SearchCriteria.Operator.AND);
	
				HashMap<String, Object> controls = new HashMap<String, Object>();
				final IDSDataProvider cdp = getComplementaryDataProvider(type);		
				final DataProviderSearchResult dpsr = cdp.search(searchCriteria, attrNames, start, end,
			    	sortAttrName, this.getEntityOrder(order), controls);
	
				if (dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
		   			List<DataProviderResult> resultSet = dpsr.getResultSet();
		    		for (DataProviderResult dpr : resultSet) {
						DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
						final String id = dplr.getId();
						rList.add(id);
						rData.put(id, (HashMap<String, Object>) dplr.getResult());	
						// Recursion happens only for depth 0 (unbounded) or depth above 1; for
						// example depth 3 recurses with 2, then 1, which stops.
						if (! (depth == 0 || depth > 1)) {
					    	continue;
						}            		
						// Each found id is navigated with the same type, and its ids and data are
						// appended to the shared rList and rData.
						result = navigateWithCriteria(id, type, attrNames, depth == 0 ? 0:  depth-1, 
						    start, end, sortAttrName, order, membershipType, criteria);
						    if (result.getRelationList() != null) {
								rList.addAll(result.getRelationList());
								rData.putAll(result.getRelationData());
		    				}
		   				}
		    		// Rebuilt after the loop because the recursive calls replaced result.
		    		result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList, 
		   				rData, null);
				} else {
		    		final Throwable th = dpsr.getCause();
		    		result = new RelationshipNavigateResult(
		    		   ProviderResult.Status.FAILURE, rList, rData, null, th);
		    			final String error = dpsr.getError();
		    			result.setError(error);
				}

		    } else {
	
				SearchFilter filter = null;
		
				if (criteria != null) {
		    		// The criteria are converted to an LDAP filter string by the complementary
		    		// data provider.
		    		String strFilter = getSearchFilter(criteria, type);
		    	
		    		filter = SearchFilter.getSearchFilter(strFilter, new Object[0]);
				}
		
				// The caller's depth is replaced here: DIRECT_AND_INDIRECT gives 0, and every
				// other type gives 1.
				depth = getDepth(membershipType);
		
				String[] sortAttrs = null;
		
				if (sortAttrName != null) {
		    		sortAttrs = new String[1];
		    		sortAttrs[0] = sortAttrName;
				} else {
		   			sortAttrs = new String[0];
				}

				boolean sortAscending = true;
				
				// A null order keeps ascending sorting.
				if (order != null) {
					sortAscending = order.equals(Navigatable.SortOrder.ASCENDING);
				}

				// Reads one page of related entries from the side's relation service, using the
				// entity's id under the relationship base.
				final ResultSet<? extends Entity> allEntries = svc.findRelationship(e.getId(),
							    filter, attrs, this.base, pageSize, requestedPage, sortAttrs, sortAscending, depth);
	
				final IDSDataProvider cprovider = getComplementaryDataProvider(type);			
				// The complementary provider turns the raw entries into lookup results with no
				// count limit, because paging was already applied by the relation service.
				final List<DataProviderResult> resultList =
		    		cprovider.getSearchResultListFromLDAPAttributes(allEntries, attrNames, Integer.MAX_VALUE);

				for (DataProviderResult dpr : resultList) {
		    		final DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
		     		rList.add(dplr.getId());
		    		rData.put(dplr.getId(), (HashMap<String, Object>) dplr.getResult());
				}
				result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList, rData, null);			    
		    }

		} catch (Exception e) {		    
		    result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE, rList, rData, null, e);
		    result.setError(e.getMessage());
		}
		
		// UNASSIGNED also enters this step, but shouldTraverseHierarchy is false for it, so its
		// result passes through unchanged.
		if (membershipType == MemberShipType.INDIRECT || (membershipType == MemberShipType.UNASSIGNED)) {
			result = this.navigateWithCriteriaFromContainingTraverseHierarchy(entity, type, attrNames, depth, 
				start, end, sortAttrName, order, membershipType, criteria, result);
		}		
		IDSUtils.traceResults(METHOD_NAME, result);
		return result;
    }

    /**
     * Expands membership through child roles, but only for INDIRECT or DIRECT_AND_INDIRECT and
     * only when the earlier step succeeded. The entity id is treated as a role key whatever side
     * type says.
     */
    private RelationshipNavigateResult navigateWithCriteriaFromContainingTraverseHierarchy(String entity, Navigatable.EntityType type,
    		Set<String> attrNames, int depth, long start, long end,
    		String sortAttrName, Navigatable.SortOrder order,
    		MemberShipType membershipType, SearchCriteria criteria, RelationshipNavigateResult result) {
    	if (shouldTraverseHierarchy(membershipType) && result.getStatus().equals(ProviderResult.Status.SUCCESS)) {
    		// The direct members are kept so that they can be subtracted after the merge.
    		RelationshipNavigateResult directResult = result;
    		// if indirect only, exclude direct reports
    		if (membershipType.equals(MemberShipType.INDIRECT)) {
    			// For INDIRECT, merging starts from a result reset through IDSUtils rather than
    			// from the direct members.
    			result = IDSUtils.resetRelationshipNavigateResult(result);
    		}
    		MemberShipType hMembershipType = MemberShipType.DIRECT_AND_INDIRECT;
    		List<oracle.iam.platform.entitymgr.vo.Entity> childrenRoles = findChildrenRoles(entity); 
			for (oracle.iam.platform.entitymgr.vo.Entity childRole : childrenRoles) {
				// Each child role is navigated as DIRECT_AND_INDIRECT, which getDepth maps to
				// depth 0, so the relation service returns all levels below that child.
				RelationshipNavigateResult hResult = navigateWithCriteria(childRole.getID(), type, attrNames, depth, 
			    		start, end, sortAttrName, order, hMembershipType, criteria); 
				result = IDSUtils.mergeRelationshipNavigateResult(result, hResult);						
			}	
			if (membershipType.equals(MemberShipType.INDIRECT)) {
				// If direct members are {a, b} and the child roles yield {b, c}, this step leaves
				// {c}.
				result = removeRelationshipNavigateResult(result, directResult);
			}
    	}
    	return result;
    }
 
    /**
     * Returns the entries of result whose ids are not in resultToRemove. An empty result list
     * returns the input unchanged, even when its status is FAILURE.
     */
    public static RelationshipNavigateResult removeRelationshipNavigateResult(RelationshipNavigateResult result, RelationshipNavigateResult resultToRemove) {
 
	if (result.getRelationList().size() == 0) {
	    return result;
	}

	ProviderResult.Status rstatus = ProviderResult.Status.SUCCESS;

	// The combined status is FAILURE if either input was not SUCCESS.
	if (!result.getStatus().equals(ProviderResult.Status.SUCCESS) ||
	    !resultToRemove.getStatus().equals(ProviderResult.Status.SUCCESS)) {
	    rstatus = ProviderResult.Status.FAILURE;
	}

	// Goes through a HashSet, so duplicate ids collapse and the original order is lost.
	Set<String> rSet = new HashSet<String>();

	rSet.addAll(result.getRelationList());
	rSet.removeAll(resultToRemove.getRelationList());
	List<String> rList = new ArrayList<String>();
	rList.addAll(rSet);
	HashMap<String, HashMap<String, Object>> rData =
	    new HashMap<String, HashMap<String, Object>>();
	// Data entries are dropped by key, matching the ids removed from the list.
	for (String entityID : (Set<String>)(result.getRelationData().keySet())) {
	    if (resultToRemove.getRelationData().keySet().contains(entityID)) {
			continue;
	    }
	    rData.put(entityID, result.getRelationData().get(entityID));
	}
	RelationshipNavigateResult returnResult = new RelationshipNavigateResult(rstatus, rList, rData, null);
	return returnResult;
    }

    /**
     * Maps the navigation order onto the search order, where null or ASCENDING gives ascending.
     */
    private Searchable.SortOrder getEntityOrder(Navigatable.SortOrder order) {
	Searchable.SortOrder entityOrder = Searchable.SortOrder.ASCENDING;
	if (order != null && order.equals(Navigatable.SortOrder.DESCENDING)) {
	    entityOrder = Searchable.SortOrder.DESCENDING;
	}
	return entityOrder;
    }

    private boolean isRelationshipDynamic() {
		return this.relationType != RelationType.STATIC;
    }

    private void setRelationType (String relationTypeParam) {
		// A null parameter or one matching STATIC's value gives STATIC; any value that matches no
		// case leaves the field as it was.
		if (relationTypeParam == null || relationTypeParam.equals(RelationType.STATIC.value())) {
		    this.relationType = RelationType.STATIC;
		} else if (relationTypeParam.equals(RelationType.DYNAMIC.value())) {
		    this.relationType = RelationType.DYNAMIC;
		} else if (relationTypeParam.equals(RelationType.BOTH.value())) {
		    this.relationType = RelationType.BOTH;
		}
    }

    /**
     * True only for INDIRECT and DIRECT_AND_INDIRECT; membershipType must be non-null, because
     * equals is called on it.
     */
    private boolean shouldTraverseHierarchy(MemberShipType membershipType) {
		boolean shouldTraverseHierarchy = false;
		if (membershipType.equals(MemberShipType.INDIRECT) || membershipType.equals(MemberShipType.DIRECT_AND_INDIRECT)) {
	   		shouldTraverseHierarchy = true;
		}
		return shouldTraverseHierarchy;
    }

    private List<oracle.iam.platform.entitymgr.vo.Entity> findChildrenRoles(String roleKey) { 
		final String METHOD_NAME = "findChildrenRoles";
		List<oracle.iam.platform.entitymgr.vo.Entity> roles = new ArrayList<oracle.iam.platform.entitymgr.vo.Entity>();
		final EntityManager entityManager = Platform.getService(EntityManager.class);
		// Builds a Role entity from the key so that IDSUtils can ask the EntityManager for its
		// direct child roles.
		oracle.iam.platform.entitymgr.vo.Entity role = new oracle.iam.platform.entitymgr.vo.Entity(
			"Role", roleKey, false, null);

		try {
		roles = IDSUtils.getDirectRoleChildren(role, entityManager);
		} catch (Exception e) {
	   		IDSUtils.debug(METHOD_NAME + " exception = " + e);
	   		Logs.LOGGER.log(Level.WARNING, METHOD_NAME + " - " + e.getMessage());
		}
		return roles;
    }

    /**
     * Entity1 uses the forward relation service and Entity2 the "Memberof_" one; any other value
     * gives null.
     */
    private EntityRelationManagementSvc getRelationSvc(Navigatable.EntityType type) {
		switch (type) {
		case Entity1: 
	    	return containerRelationSvc;
		case Entity2:
	    	return containedRelationSvc;
		default:			
	    	return null;
		}
    }

    /**
     * Returns the data provider for the side navigation starts from: Entity1 is the containing
     * side and Entity2 is the contained side.
     */
    private IDSDataProvider getDataProvider(Navigatable.EntityType type) {	
		IDSDataProvider provider = null;

		switch (type) {
			case Entity1: 
	   		 	provider = containingEntityDataProvider;
	    		break;
			case Entity2:
	    		provider = containedEntityDataProvider;
	    		break;
		}
		
		return provider;
    }

    /**
     * Returns the opposite side to getDataProvider: Entity1 gives the contained provider, and
     * every other value gives the containing provider.
     */
    private IDSDataProvider getComplementaryDataProvider(Navigatable.EntityType type) {	

		if (type == Navigatable.EntityType.Entity1) {
	    	return containedEntityDataProvider;
		} else {
	    	return containingEntityDataProvider;
		}
    }

    /**
     * Chooses the lowercased base of the side's own data provider, which may be null if that
     * provider had no "base" parameter.
     */
    private String getSearchBase(Navigatable.EntityType type) {	
		String base = "";

		switch (type) {
			case Entity1: 
	   		 	base = entityIdentifierBase;
	    		break;
			case Entity2:
	    		base = memberIdentifierBase;
	    		break;
		}
		return base;
    }

    /**
     * Only DIRECT_AND_INDIRECT maps to 0; every other membership type falls through to 1.
     */
    short getDepth(MemberShipType membershipType) {
		short depth = 1;
		
		switch (membershipType) {
			case DIRECT_AND_INDIRECT:
				depth = 0;
				break;
		}
		return depth;
    }

    /**
     * The criteria are first unwound by the complementary data provider, then turned into an LDAP
     * filter with an empty extra-attribute set.
     */
    private String getSearchFilter(SearchCriteria criteria, Navigatable.EntityType type) throws Exception {		
		IDSDataProvider dp = getComplementaryDataProvider(type);
		criteria = dp.unwindSearchCriteria(criteria);
		return dp.getSearchFilter(criteria, Collections.<String>emptySet());
    }
}
