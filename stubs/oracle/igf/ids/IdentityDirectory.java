/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.IdentityDirectory): one profile's directory. Its configuration is the profile's data file (<profile>.xml beside this class on the class path); its entries are kept, searched, sorted and paged by an UnboundID in-memory directory server (schema off, so logical attribute names with blanks are kept as they are) started in-process. */
package oracle.igf.ids;

import java.io.InputStream;
import java.security.Principal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.ServerSideSortRequestControl;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.ldap.sdk.controls.SortKey;
import com.unboundid.ldap.sdk.controls.VirtualListViewRequestControl;

import oracle.igf.ids.config.AttributeDef;
import oracle.igf.ids.config.AttributeRef;
import oracle.igf.ids.config.EntitiesConfig;
import oracle.igf.ids.config.EntityDef;
import oracle.igf.ids.config.EntityRelationship;
import oracle.igf.ids.config.IdentityStoreConfig;
import oracle.igf.ids.config.OperationalConfig;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IdentityDirectory {

    /** The relationship attribute that stands for an entity's DN. */
    static final String PRINCIPAL = "principal";

    private final String profile;
    private final OperationalConfig overrides;
    private final InMemoryDirectoryServer server;
    private final UserManager userManager;
    private final GroupManager groupManager;
    private final EntityRelationManager relationManager;

    private String base;
    private OperationalConfig operationalConfig;
    private EntitiesConfig entitiesConfig;
    private IdentityStoreConfig identityStoreConfig;
    private Map<String, AttributeDef> attributeDefs;
    private Map<String, String> physicalAttrs;
    private Map<String, EntityDef> entities;
    private Map<String, String> keyAttrs;
    private Map<String, EntityCapabilities> capabilities;
    private List<EntityRelationship> relationships;

    IdentityDirectory(String profile, OperationalConfig overrides) throws IDSException {
        this.profile = profile;
        this.overrides = overrides;
        load();
        try {
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
            config.setSchema(null);
            // With operational attributes turned off, the UnboundID in-memory server adds none of
            // the attributes it otherwise generates, such as entryUUID, createTimestamp,
            // modifyTimestamp, creatorsName and modifiersName. A directory server keeps these, but
            // here an entity read back holds only the attributes written to it.
            config.setGenerateOperationalAttributes(false);
            List<String> passwordAttrs = getPhysicalToLogicalAttr("userpassword");
            if (!passwordAttrs.isEmpty()) {
                config.setPasswordAttributes(passwordAttrs);
            }
            // the attributes that hold DNs of entities follow the entities' deletes and renames
            Set<String> dnAttrs = new LinkedHashSet<String>();
            for (EntityRelationship rel : relationships) {
                if (PRINCIPAL.equalsIgnoreCase(rel.getToAttr())) {
                    dnAttrs.add(rel.getFromAttr());
                } else if (PRINCIPAL.equalsIgnoreCase(rel.getFromAttr())) {
                    dnAttrs.add(rel.getToAttr());
                }
            }
            config.setReferentialIntegrityAttributes(dnAttrs);
            server = new InMemoryDirectoryServer(config);
            server.add(new com.unboundid.ldap.sdk.Entry(base, new com.unboundid.ldap.sdk.Attribute("objectclass", "top",
                "container")));
            for (EntityDef def : entities.values()) {
                addContainers(property(def, "entity.searchbase"));
                addContainers(property(def, "entity.createbase"));
            }
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
        userManager = new UserManager(this, entity(EntityDef.EntityType.USER).getName());
        groupManager = new GroupManager(this, entity(EntityDef.EntityType.GROUP).getName());
        relationManager = new EntityRelationManager(this);
    }

    public UserManager getUserManager() throws IDSException {
        return userManager;
    }

    public GroupManager getGroupManager() throws IDSException {
        return groupManager;
    }

    public EntityRelationManager getEntityRelationManager() throws IDSException {
        return relationManager;
    }

    public OperationalConfig getOperationalConfig() {
        return operationalConfig;
    }

    public EntitiesConfig getEntitiesConfig() {
        return entitiesConfig;
    }

    public IdentityStoreConfig getIdentityStoreConfig() {
        return identityStoreConfig;
    }

    public LDAPSchemaUtil getLDAPSchemaUtil() {
        return new LDAPSchemaUtil();
    }

    /**
     * @return the directory attribute the logical attribute is kept in; an unmapped name is its own
     */
    public String getLogicalToPhysicalAttr(String logicalAttr) {
        String physical = physicalAttrs.get(logicalAttr);
        return (physical == null) ? logicalAttr : physical;
    }

    public List<String> getPhysicalToLogicalAttr(String physicalAttr) {
        List<String> logical = new ArrayList<String>();
        for (Map.Entry<String, String> e : physicalAttrs.entrySet()) {
            if (e.getValue().equalsIgnoreCase(physicalAttr)) {
                logical.add(e.getKey());
            }
        }
        return logical;
    }

    /**
     * Reads the profile's configuration again; the entries stay.
     */
    public void reload() throws IDSException {
        load();
    }

    /**
     * The in-memory directory holds no connection to release: its entries stay for the profile's next
     * user, as a directory server's would.
     */
    public void close() {
    }

    private void load() throws IDSException {
        Element root;
        try (InputStream in = IdentityDirectory.class.getResourceAsStream(profile + ".xml")) {
            if (in == null) {
                throw new IDSException("Unknown profile " + profile);
            }
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IDSException e) {
            throw e;
        } catch (Exception e) {
            throw new IDSException(e);
        }
        base = root.getAttribute("base");
        identityStoreConfig = new IdentityStoreConfig(
            IdentityStoreConfig.UserStateMode.valueOf(root.getAttribute("userStateMode")));
        attributeDefs = new TreeMap<String, AttributeDef>(String.CASE_INSENSITIVE_ORDER);
        physicalAttrs = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Element a : children(root, "attribute")) {
            Map<String, String> props = settings(a);
            String name = props.remove("name");
            physicalAttrs.put(name, props.remove("physical"));
            AttributeDef.DataType type = AttributeDef.DataType.valueOf(props.remove("type").toUpperCase());
            attributeDefs.put(name, new AttributeDef(props.get("description"), type, props));
        }
        operationalConfig = new OperationalConfig();
        entities = new LinkedHashMap<String, EntityDef>();
        keyAttrs = new HashMap<String, String>();
        capabilities = new HashMap<String, EntityCapabilities>();
        for (Element e : children(root, "entity")) {
            Map<String, String> settings = settings(e);
            String name = settings.get("name");
            List<AttributeRef> attrs = new ArrayList<AttributeRef>();
            for (String attr : children(e, "attributes").get(0).getTextContent().split(",")) {
                attrs.add(new AttributeRef(attr.trim()));
            }
            Map<String, String> operational = texts(e, "operational");
            if (overrides != null && overrides.getEntityProperties(name) != null) {
                operational.putAll(overrides.getEntityProperties(name));
            }
            operationalConfig.setEntityProperties(name, operational);
            entities.put(name, new EntityDef(name, EntityDef.EntityType.valueOf(settings.get("type")), attrs,
                texts(e, "property"), settings));
            keyAttrs.put(name, settings.get("keyAttr"));
            capabilities.put(name, new EntityCapabilities(Boolean.parseBoolean(settings.get("create")),
                Boolean.parseBoolean(settings.get("modify")), Boolean.parseBoolean(settings.get("delete")),
                Boolean.parseBoolean(settings.get("search"))));
        }
        entitiesConfig = new EntitiesConfig(entities);
        relationships = new ArrayList<EntityRelationship>();
        for (Element r : children(root, "relationship")) {
            relationships.add(new EntityRelationship(r.getAttribute("name"), r.getAttribute("from"),
                r.getAttribute("fromAttr"), r.getAttribute("to"), r.getAttribute("toAttr")));
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                found.add((Element) n);
            }
        }
        return found;
    }

    private static Map<String, String> settings(Element e) {
        Map<String, String> settings = new HashMap<String, String>();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            settings.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        return settings;
    }

    private static Map<String, String> texts(Element parent, String name) {
        Map<String, String> texts = new HashMap<String, String>();
        for (Element e : children(parent, name)) {
            texts.put(e.getAttribute("name"), e.getTextContent().trim());
        }
        return texts;
    }

    private void addContainers(String dn) throws LDAPException {
        DN baseDN = new DN(base);
        List<DN> missing = new ArrayList<DN>();
        for (DN d = new DN(dn); d != null && d.isDescendantOf(baseDN, false); d = d.getParent()) {
            missing.add(0, d);
        }
        for (DN d : missing) {
            if (server.getEntry(d.toString()) == null) {
                server.add(new com.unboundid.ldap.sdk.Entry(d, new com.unboundid.ldap.sdk.Attribute("objectclass", "top",
                    "container")));
            }
        }
    }

    // the profile, as the managers use it

    EntityDef entity(String name) throws IDSException {
        EntityDef def = entities.get(name);
        if (def == null) {
            throw new IDSException("Unknown entity " + name);
        }
        return def;
    }

    private EntityDef entity(EntityDef.EntityType type) throws IDSException {
        for (EntityDef def : entities.values()) {
            if (def.getEntityType() == type) {
                return def;
            }
        }
        throw new IDSException("No entity of type " + type);
    }

    AttributeDef attributeDef(String name) {
        return attributeDefs.get(name);
    }

    String keyAttr(EntityDef def) {
        return keyAttrs.get(def.getName());
    }

    EntityCapabilities capabilities(String entityName) {
        return capabilities.get(entityName);
    }

    List<EntityRelationship> relationships() {
        return Collections.unmodifiableList(relationships);
    }

    EntityRelationship relationship(String name) throws IDSException {
        for (EntityRelationship rel : relationships) {
            if (rel.getName().equalsIgnoreCase(name)) {
                return rel;
            }
        }
        throw new IDSException("Unknown relationship " + name);
    }

    private String property(EntityDef def, String name) {
        return operationalConfig.getEntityProperties(def.getName()).get(name);
    }

    private String[] values(EntityDef def, String property) {
        String value = property(def, property);
        return (value == null || value.trim().isEmpty()) ? new String[0] : value.trim().split("\\s*[,:]\\s*");
    }

    /**
     * @return the entity's logical attributes kept in the directory attribute, then that attribute itself
     */
    private List<String> attrsOf(EntityDef def, String physicalAttr) {
        List<String> attrs = new ArrayList<String>();
        for (AttributeRef ref : def.getAttributes()) {
            if (physicalAttr.equalsIgnoreCase(getLogicalToPhysicalAttr(ref.getName()))) {
                attrs.add(ref.getName());
            }
        }
        attrs.add(physicalAttr);
        return attrs;
    }

    private Filter entityFilter(EntityDef def) {
        List<Filter> classes = new ArrayList<Filter>();
        for (String oc : values(def, "entity.filter.objclasses")) {
            classes.add(Filter.createEqualityFilter("objectclass", oc));
        }
        return Filter.createANDFilter(classes);
    }

    boolean isOf(EntityDef def, com.unboundid.ldap.sdk.Entry entry) {
        for (String oc : values(def, "entity.filter.objclasses")) {
            if (!entry.hasObjectClass(oc)) {
                return false;
            }
        }
        return true;
    }

    boolean isGroup(com.unboundid.ldap.sdk.Entry entry) {
        for (EntityDef def : entities.values()) {
            if (def.getEntityType() == EntityDef.EntityType.GROUP && isOf(def, entry)) {
                return true;
            }
        }
        return false;
    }

    Entity toEntity(EntityDef def, com.unboundid.ldap.sdk.Entry entry) {
        return (def.getEntityType() == EntityDef.EntityType.USER) ? new User(this, def, entry)
            : new Entity(this, def, entry);
    }

    // the entries

    Principal create(EntityDef def, List<Attribute> attributes, CreateOptions options) throws IDSException {
        Map<String, Set<String>> values = new TreeMap<String, Set<String>>(String.CASE_INSENSITIVE_ORDER);
        List<Attribute> all = new ArrayList<Attribute>(attributes);
        for (String oc : values(def, "entity.create.objclasses")) {
            all.add(new Attribute("objectclass", oc));
        }
        for (Attribute attr : all) {
            if (!values.containsKey(attr.getName())) {
                values.put(attr.getName(), new LinkedHashSet<String>());
            }
            values.get(attr.getName()).addAll(attr.getStringValues());
        }
        if (!values.containsKey(keyAttr(def))) {
            values.put(keyAttr(def), Collections.singleton(UUID.randomUUID().toString().replace("-", "").toUpperCase()));
        }
        String nameAttr = property(def, "entity.name.attr");
        String name = null;
        for (String attr : attrsOf(def, nameAttr)) {
            if (name == null && values.containsKey(attr) && !values.get(attr).isEmpty()) {
                name = values.get(attr).iterator().next();
            }
        }
        if (name == null) {
            throw new IDSException(ResultCode.NAMING_VIOLATION_INT_VALUE, "No value for the naming attribute " + nameAttr);
        }
        String container = (options.getCreateBase() != null) ? options.getCreateBase() : property(def, "entity.createbase");
        try {
            DN dn = new DN(new RDN(nameAttr, name), new DN(container));
            com.unboundid.ldap.sdk.Entry entry = new com.unboundid.ldap.sdk.Entry(dn);
            for (Map.Entry<String, Set<String>> attr : values.entrySet()) {
                entry.addAttribute(attr.getKey(), attr.getValue().toArray(new String[0]));
            }
            server.add(entry);
            return new IDSPrincipal(dn.toString());
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }

    Entity read(EntityDef def, String dn, ReadOptions options) throws IDSException {
        SearchRequest request = request(def, null, options);
        request.setBaseDN(dn);
        request.setScope(SearchScope.BASE);
        List<? extends com.unboundid.ldap.sdk.Entry> found = search(request).getSearchEntries();
        if (found.isEmpty()) {
            throw new IDSException(ResultCode.NO_SUCH_OBJECT_INT_VALUE, "No " + def.getName() + " " + dn);
        }
        return toEntity(def, found.get(0));
    }

    Entity searchOne(EntityDef def, String attrName, String attrValue, ReadOptions options) throws IDSException {
        List<? extends com.unboundid.ldap.sdk.Entry> found =
            search(request(def, Filter.createEqualityFilter(attrName, attrValue), options)).getSearchEntries();
        if (found.size() != 1) {
            throw new IDSException(found.isEmpty() ? ResultCode.NO_SUCH_OBJECT_INT_VALUE : 0,
                found.size() + " " + def.getName() + " entities with " + attrName + "=" + attrValue);
        }
        return toEntity(def, found.get(0));
    }

    <T extends Entity> ResultSet<T> search(EntityDef def, Filter filter, SearchOptions options) throws IDSException {
        SearchRequest request = request(def, filter, options);
        List<SortKey> keys = new ArrayList<SortKey>();
        for (String attr : (options.getSortAttrs() == null) ? new String[0] : options.getSortAttrs()) {
            if (attr != null) {
                keys.add(new SortKey(attr, !options.isAscending()));
            }
        }
        int first = options.getFirstEntity();
        int last = options.getLastEntity();
        boolean range = first > 0 || last >= 0;
        if (range && keys.isEmpty()) {
            keys.add(new SortKey(keyAttr(def)));
        }
        if (!keys.isEmpty()) {
            request.addControl(new ServerSideSortRequestControl(keys.toArray(new SortKey[0])));
        }
        if (range) {
            if (last >= 0 && last < first) {
                return new Results<T>(this, def, Collections.<com.unboundid.ldap.sdk.Entry>emptyList());
            }
            request.addControl(new VirtualListViewRequestControl(first + 1, 0,
                (last < 0) ? Integer.MAX_VALUE / 2 : last - first, 0, null));
            return new Results<T>(this, def, request, 0, -1);
        }
        return new Results<T>(this, def, request, options.getPageSize(), options.getRequestedPage());
    }

    private SearchRequest request(EntityDef def, Filter filter, ReadOptions options) {
        String searchBase = (options.getSearchBase() != null) ? options.getSearchBase()
            : property(def, "entity.searchbase");
        SearchScope scope = (options.getSearchScope() == ReadOptions.SearchScope.BASE) ? SearchScope.BASE
            : (options.getSearchScope() == ReadOptions.SearchScope.ONELEVEL) ? SearchScope.ONE : SearchScope.SUB;
        List<String> attrs = new ArrayList<String>();
        if (options.getRequestedAttrs() == null || options.getRequestedAttrs().isEmpty()) {
            attrs.add("*");
        } else {
            attrs.addAll(options.getRequestedAttrs());
            attrs.add(keyAttr(def));
            attrs.add("objectclass");
        }
        Filter f = (filter == null) ? entityFilter(def) : Filter.createANDFilter(entityFilter(def), filter);
        return new SearchRequest(searchBase, scope, f, attrs.toArray(new String[0]));
    }

    SearchResult search(SearchRequest request) throws IDSException {
        try {
            return server.search(request);
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }

    /**
     * @return the entry with all its attributes, or null when there is none
     */
    com.unboundid.ldap.sdk.Entry entry(String dn) throws IDSException {
        try {
            return server.getEntry(dn);
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }

    void delete(EntityDef def, String dn) throws IDSException {
        read(def, dn, new ReadOptions());
        try {
            server.delete(dn);
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }

    Principal rename(EntityDef def, String dn, String newName, String newContainerDN) throws IDSException {
        read(def, dn, new ReadOptions());
        String nameAttr = property(def, "entity.name.attr");
        try {
            RDN rdn = new RDN(nameAttr, newName);
            server.modifyDN(dn, rdn.toString(), true, newContainerDN);
            DN newDN = new DN(rdn, (newContainerDN != null) ? new DN(newContainerDN) : new DN(dn).getParent());
            List<Modification> names = new ArrayList<Modification>();
            for (String attr : attrsOf(def, nameAttr)) {
                names.add(new Modification(ModificationType.REPLACE, attr, newName));
            }
            server.modify(newDN.toString(), names);
            return new IDSPrincipal(newDN.toString());
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }

    void modify(String dn, List<Modification> mods) throws IDSException {
        try {
            server.modify(dn, mods);
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }

    boolean compare(String dn, String attr, String value) throws IDSException {
        try {
            return server.compare(dn, attr, value).compareMatched();
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }

    void validatePassword(EntityDef def, String dn, char[] password) throws IDSException {
        read(def, dn, new ReadOptions());
        try {
            server.bind(dn, new String(password));
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }

    /**
     * @return the entries the relationship joins to the entry, of whatever entity
     */
    List<com.unboundid.ldap.sdk.Entry> step(EntityRelationship rel, com.unboundid.ldap.sdk.Entry from) throws IDSException {
        List<com.unboundid.ldap.sdk.Entry> reached = new ArrayList<com.unboundid.ldap.sdk.Entry>();
        String[] values = PRINCIPAL.equalsIgnoreCase(rel.getFromAttr()) ? new String[] { from.getDN() }
            : from.getAttributeValues(rel.getFromAttr());
        if (values == null || values.length == 0) {
            return reached;
        }
        if (PRINCIPAL.equalsIgnoreCase(rel.getToAttr())) {
            for (String dn : values) {
                com.unboundid.ldap.sdk.Entry entry = entry(dn);
                if (entry != null) {
                    reached.add(entry);
                }
            }
        } else {
            List<Filter> any = new ArrayList<Filter>();
            for (String value : values) {
                any.add(Filter.createEqualityFilter(rel.getToAttr(), value));
            }
            reached.addAll(search(new SearchRequest("", SearchScope.SUB, Filter.createORFilter(any))).getSearchEntries());
        }
        return reached;
    }

    /**
     * @return the normalized DN, by which two spellings of one DN compare equal
     */
    static String normalize(String dn) throws IDSException {
        try {
            return new DN(dn).toNormalizedString();
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }

    /**
     * The entities a search found: from a given list, or fetched page by page from the directory.
     */
    static final class Results<T extends Entity> implements ResultSet<T> {

        private final IdentityDirectory directory;
        private final EntityDef def;
        private final SearchRequest request;
        private final int pageSize;
        private final Deque<com.unboundid.ldap.sdk.Entry> entries = new ArrayDeque<com.unboundid.ldap.sdk.Entry>();
        private ASN1OctetString cookie;
        private boolean done;

        Results(IdentityDirectory directory, EntityDef def, List<? extends com.unboundid.ldap.sdk.Entry> found) {
            this.directory = directory;
            this.def = def;
            this.request = null;
            this.pageSize = 0;
            entries.addAll(found);
            done = true;
        }

        /**
         * @param pageSize      entries fetched at a time; 0 or less fetches all at once
         * @param requestedPage the page (0-based) returned alone, or below 0 for all pages
         */
        Results(IdentityDirectory directory, EntityDef def, SearchRequest request, int pageSize, int requestedPage)
            throws IDSException {
            this.directory = directory;
            this.def = def;
            this.request = request;
            this.pageSize = pageSize;
            if (pageSize <= 0) {
                requestedPage = -1;
            }
            for (int page = 0; page < requestedPage && !done; page++) {
                fetch();
                entries.clear();
            }
            if (!done) {
                fetch();
            }
            done = done || requestedPage >= 0;
        }

        private void fetch() throws IDSException {
            SearchRequest page = request.duplicate();
            if (pageSize > 0) {
                page.addControl(new SimplePagedResultsControl(pageSize, cookie));
            }
            SearchResult result = directory.search(page);
            entries.addAll(result.getSearchEntries());
            done = true;
            if (pageSize > 0) {
                try {
                    SimplePagedResultsControl paged = SimplePagedResultsControl.get(result);
                    done = paged == null || !paged.moreResultsToReturn();
                    cookie = (paged == null) ? null : paged.getCookie();
                } catch (LDAPException e) {
                    throw new IDSException(e);
                }
            }
        }

        @Override
        public boolean hasMore() throws IDSException {
            if (entries.isEmpty() && !done) {
                fetch();
            }
            return !entries.isEmpty();
        }

        @Override
        @SuppressWarnings("unchecked")
        public T getNext() throws IDSException {
            if (!hasMore()) {
                throw new IDSException("No more entities");
            }
            return (T) directory.toEntity(def, entries.poll());
        }
    }
}
