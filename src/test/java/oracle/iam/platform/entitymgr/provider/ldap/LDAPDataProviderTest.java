/*
 * Runs the LDAP data provider end to end. An InMemoryOID server is started with a base domain and
 * three organizational units, and an AES key is published through CryptoUtil.KEY. The shipped MDS
 * metadata is copied to a temporary folder and extended with a Directory repository and two entity
 * definitions, and the EntityManager is obtained only after all of that. Each test drives the
 * provider through EntityManager or through a capability fetched with getEntityCapability, and
 * checks the effect by reading the directory directly. The server, key and manager are static and
 * shared by all tests, so each test deletes the entries it creates.
 */
package oracle.iam.platform.entitymgr.provider.ldap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchScope;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.TestPlatform;
import oracle.iam.platform.entitymgr.provider.ldap.vo.LDAPDataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.AccountLockCheckable;
import oracle.iam.platform.entitymgr.spi.entity.AccountLockable;
import oracle.iam.platform.entitymgr.spi.entity.Creatable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderChangelog;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderChangelogResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DeleteDetectable;
import oracle.iam.platform.entitymgr.spi.entity.DeltaDetectable;
import oracle.iam.platform.entitymgr.spi.entity.Listable;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.ModValue;
import oracle.iam.platform.entitymgr.spi.entity.Reservable;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.StatusCheckable;
import oracle.iam.platform.entitymgr.spi.entity.Unreservable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.ldap.oid.InMemoryOID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An entity kept in an LDAP directory (the in-memory stand-in for OID), through the
 * Entity Manager and the LDAP provider's capabilities.
 */
class LDAPDataProviderTest {

    /**
     * USER uses the directory's orclguid as its entity id and has a reserve container. USER_BY_DN
     * has neither, so its ids are DNs, as lookupOfAMissingEntryFails shows.
     */
    static final String USER = "LDAPUser", USER_BY_DN = "LDAPUserByDN";
    /**
     * Both entity types search under PEOPLE. STAFF lies inside it and is the target of the move
     * test, while RESERVE lies outside it.
     */
    static final String SUFFIX = "dc=example,dc=com", PEOPLE = "ou=People," + SUFFIX,
            STAFF = "ou=Staff," + PEOPLE, RESERVE = "ou=Reserve," + SUFFIX;

    @TempDir
    static Path mds;

    static InMemoryOID oid;
    static SecretKey key;
    static EntityManager em;

    @BeforeAll
    static void start() throws Exception {
        oid = new InMemoryOID("cn=orcladmin", "welcome1", SUFFIX);
        try (LDAPConnection c = oid.getServer().getConnection()) {
            c.add("dn: " + SUFFIX, "objectClass: domain", "dc: example");
            // ou.substring(3, ou.indexOf(',')) takes the value of the leading ou= RDN, so
            // ou=Staff,ou=People,... gives Staff. PEOPLE comes before STAFF in the array because
            // an entry's parent must exist before the entry is added.
            for (String ou : new String[] { PEOPLE, STAFF, RESERVE }) {
                c.add("dn: " + ou, "objectClass: organizationalUnit", "ou: " + ou.substring(3, ou.indexOf(',')));
            }
        }
        // A fresh random key is made for each run; the same key is Base64-encoded into the
        // CryptoUtil.KEY property and used by encrypt below.
        key = KeyGenerator.getInstance("AES").generateKey();
        System.setProperty(CryptoUtil.KEY, Base64.getEncoder().encodeToString(key.getEncoded()));

        // The shipped documents are copied first, so the files written next add to or overwrite
        // that copy.
        TestPlatform.copyShippedMetadata(mds);
        Path em = mds.resolve("metadata/entitymgr");
        // The repository points at the running server's URL, with the directory admin's bind DN
        // and password.
        Files.writeString(em.resolve("repository/Directory.xml"), root("repository-instance",
                "<name xmlns=''>Directory</name><type xmlns=''>LDAP</type><parameters xmlns=''>"
                        + param("url", oid.getURL()) + param("binddn", "cn=orcladmin")
                        + param("password", "welcome1") + "</parameters>"));
        // USER declares orclguid as its id attribute and RESERVE as the container for reserved
        // entries. Each row of the array is entity attribute, directory attribute, attribute
        // group.
        Files.writeString(mds.resolve("db/appoc/" + USER + ".xml"), entity(USER, param("idattribute", "orclguid")
                + param("reservedentitycontainer", RESERVE),
                new String[][] { { "name", "cn", "Basic" }, { "lastName", "sn", "Basic" },
                        { "firstName", "givenName", "Basic" }, { "email", "mail", "Basic" },
                        { "password", "userPassword", "Credentials" } }));
        Files.writeString(mds.resolve("db/appoc/" + USER_BY_DN + ".xml"), entity(USER_BY_DN, "",
                new String[][] { { "name", "cn", "Basic" }, { "lastName", "sn", "Basic" } }));
        // Set only after every metadata file is written, and the manager is fetched last.
        System.setProperty(Platform.MDS_ROOT, mds.toString());
        LDAPDataProviderTest.em = Platform.getService(EntityManager.class);
    }

    @AfterAll
    static void stop() {
        oid.shutDown();
    }

    /**
     * Wraps content in an element of the entity schema namespace; inner elements built by entity()
     * drop back to no namespace with xmlns=''.
     */
    static String root(String element, String content) {
        return "<" + element + " xmlns='http://www.oracle.com/schema/oim/entity'>" + content + "</" + element + ">";
    }

    /**
     * Renders one parameter with a value element per argument; objectclass, for example, passes
     * four values.
     */
    static String param(String name, String... values) {
        StringBuilder sb = new StringBuilder("<parameter name='" + name + "'>");
        for (String v : values) {
            sb.append("<value>").append(v).append("</value>");
        }
        return sb.append("</parameter>").toString();
    }

    /** @param attrs entity attribute, directory attribute, attribute group */
    static String entity(String type, String params, String[][] attrs) {
        // Attributes, target fields and attribute maps are built in one pass and in the same
        // order. Only name and lastName are marked required.
        StringBuilder a = new StringBuilder(), f = new StringBuilder(), m = new StringBuilder();
        for (String[] at : attrs) {
            a.append("<attribute name='").append(at[0]).append("'><type>string</type><required>")
                    .append(at[0].equals("name") || at[0].equals("lastName"))
                    .append("</required><searchable>true</searchable><attribute-group>").append(at[2])
                    .append("</attribute-group></attribute>");
            f.append("<field name='").append(at[1]).append("'><type>string</type><required>false</required></field>");
            m.append("<attribute-map><entity-attribute>").append(at[0]).append("</entity-attribute><target-field>")
                    .append(at[1]).append("</target-field></attribute-map>");
        }
        // Both types search under PEOPLE with the inetOrgPerson class chain. The extra params go
        // inside the provider parameters, and container capability is disabled.
        return root("entity-definition", "<entity-type xmlns='' child-entity='false'>" + type + "</entity-type>"
                + "<provider-instance xmlns=''><repository-instance>Directory</repository-instance>"
                + "<provider-type>LDAPDataProvider</provider-type><parameters>" + param("base", PEOPLE)
                + param("objectclass", "top", "person", "organizationalPerson", "inetOrgPerson")
                + param("entityIdentifierObjectclass", "inetOrgPerson") + params + "</parameters></provider-instance>"
                + "<container-capability xmlns=''><enabled>false</enabled></container-capability>"
                + "<entity-attributes xmlns=''>" + a + "</entity-attributes><target-fields xmlns=''>" + f
                + "</target-fields><attribute-maps xmlns=''>" + m + "</attribute-maps>");
    }

    /** The password as the platform keeps it: encrypted under its key. */
    static String encrypt(String password) throws Exception {
        // The output is the IV followed by the ciphertext, Base64-encoded. AES in CBC mode uses a
        // 16-byte IV, which is what the buffer size allows for.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] text = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(16 + text.length).put(cipher.getIV()).put(text).array());
    }

    static String create(String name) throws Exception {
        // Map.of is immutable, so its entries are copied into a HashMap for createEntity. The
        // firstName holds the non-ASCII ü, which reconciliation later expects back unchanged from
        // the change log.
        HashMap<String, Object> attrs = new HashMap<String, Object>(Map.of("name", name, "lastName", "Doe",
                "firstName", "J\u00fcrgen"));
        return em.createEntity(USER, attrs).getID();
    }

    /**
     * Searches the whole suffix by orclguid, so an entry is found wherever it was moved or
     * renamed. orclaccountlocked is named alongside *, and a null result means no entry exists.
     */
    static Entry entry(String guid) throws Exception {
        return oid.getServer().searchForEntry(SUFFIX, SearchScope.SUB, "(orclguid=" + guid + ")", "*", "orclaccountlocked");
    }

    /**
     * Any failure counts as false, including a wrong password and a missing entry, where entry()
     * returns null and getDN throws.
     */
    static boolean binds(String guid, String password) throws Exception {
        try (LDAPConnection c = oid.getServer().getConnection()) {
            c.bind(entry(guid).getDN(), password);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes alternating keys and values. An odd count fails with an index out of bounds, and a
     * repeated key keeps its last value.
     */
    static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    void createFindModifyRenameMoveDelete() throws Exception {
        // The password is passed encrypted; the bind with the plain text shows the directory holds
        // the decrypted value.
        String id = em.createEntity(USER, map("name", "jdoe", "lastName", "Doe", "firstName", "John",
                "password", encrypt("S3cret!"))).getID();
        // The new entry's DN is cn=<name> under the search base.
        assertEquals("cn=jdoe," + PEOPLE, entry(id).getDN());
        assertTrue(binds(id, "S3cret!"));

        Entity found = em.findEntity(USER, id);
        assertEquals("jdoe", found.getAttribute("name"));
        assertEquals("John", found.getAttribute("firstName"));

        // An empty string clears an attribute: givenName is removed from the entry, not stored as
        // empty.
        Entity modified = em.modifyEntity(USER, id, map("email", "jdoe@example.com", "firstName", ""));
        assertEquals("jdoe@example.com", modified.getAttribute("email"));
        assertNull(entry(id).getAttribute("givenName"));

        // Changing name, which maps to cn, renames the entry, and the id stays valid because it is
        // the orclguid.
        em.modifyEntity(USER, id, map("name", "john.doe"));
        assertEquals("cn=john.doe," + PEOPLE, entry(id).getDN());
        // An empty attribute map plus a container control moves the entry into STAFF with its RDN
        // unchanged.
        em.modifyEntity(USER, id, map(), map("container", STAFF));
        assertEquals("cn=john.doe," + STAFF, entry(id).getDN());
        assertEquals("john.doe", em.findEntity(USER, id).getAttribute("name"));

        // After deletion the entry is gone, and findEntity throws instead of returning null.
        em.deleteEntity(USER, id, true);
        assertNull(entry(id));
        assertThrows(ProviderException.class, () -> em.findEntity(USER, id));
    }

    @Test
    void lookupOfAMissingEntryFails() throws Exception {
        String dn = "cn=nobody," + PEOPLE;
        // USER_BY_DN has no idattribute, so lookup takes a DN.
        Lookupable byDN = (Lookupable) em.getEntityCapability(USER_BY_DN, Lookupable.class);
        // A missing entry gives a FAILURE result with no value instead of an exception. findEntity
        // turns the same case into a ProviderException, and does the same for an unknown guid.
        DataProviderLookupResult missing = byDN.lookup(dn, new HashSet<String>(Set.of("cn")), null);
        assertEquals(DataProviderResult.Status.FAILURE, missing.getStatus());
        assertNull(missing.getResult());
        assertThrows(ProviderException.class, () -> em.findEntity(USER_BY_DN, dn));
        assertThrows(ProviderException.class, () -> em.findEntity(USER, "0123456789ABCDEF0123456789ABCDEF"));

        // Creating the same cn twice under one base fails with a ProviderException whose message
        // starts with IAM-0042018. The first entry is still found by DN through USER_BY_DN, whose
        // id is the DN itself.
        String id = create("twice");
        ProviderException e = assertThrows(ProviderException.class, () -> create("twice"));
        assertTrue(e.getMessage().startsWith("IAM-0042018"), e.getMessage());
        assertEquals("cn=twice," + PEOPLE, em.findEntity(USER_BY_DN, "cn=twice," + PEOPLE).getID());
        em.deleteEntity(USER, id, true);
    }

    @Test
    void searchWithCriteriaAndPages() throws Exception {
        List<String> ids = new ArrayList<String>();
        for (String name : new String[] { "ann", "anna", "annette", "bob" }) {
            ids.add(create(name));
        }
        // The query is ann AND NOT(name = anna). Over ann, anna, annette and bob it matches ann
        // and annette: bob fails BEGINS_WITH and anna fails the NOT.
        SearchCriteria ann = new SearchCriteria("name", "ann", Operator.BEGINS_WITH);
        SearchCriteria notAnna = new SearchCriteria(new SearchCriteria("name", "anna", Operator.EQUAL), null, Operator.NOT);
        List<Entity> found = em.findEntities(USER, new SearchCriteria(ann, notAnna, Operator.AND), Set.of("name"),
                0, -1, null, null);
        Set<String> names = new HashSet<String>();
        for (Entity e : found) {
            names.add((String) e.getAttribute("name"));
            assertTrue(ids.contains(e.getID()));
        }
        assertEquals(Set.of("ann", "annette"), names);

        // Called directly on the capability, criteria use the directory name cn, and paging runs
        // through controls. firstPage true starts a search, and each later call passes firstPage
        // false with the cookie from the previous result.
        Searchable s = (Searchable) em.getEntityCapability(USER, Searchable.class);
        HashMap<String, Object> controls = map("firstPage", true);
        List<String> paged = new ArrayList<String>();
        // Together the three calls must return exactly the three ann* ids, with no repeats across
        // pages and no more than two rows on any page.
        for (int page = 0; page < 3; page++) {
            LDAPDataProviderSearchResult r = (LDAPDataProviderSearchResult) s.search(
                    new SearchCriteria("cn", "ann", Operator.BEGINS_WITH), new HashSet<String>(), 0, 1, null, null, controls);
            assertTrue(r.getResultSet().size() <= 2);
            for (DataProviderResult row : r.getResultSet()) {
                paged.add(((DataProviderLookupResult) row).getId());
            }
            controls = map("firstPage", false, "cookie", r.getCookie());
        }
        assertEquals(Set.copyOf(ids.subList(0, 3)), Set.copyOf(paged));
        assertEquals(3, paged.size());
        for (String id : ids) {
            em.deleteEntity(USER, id, true);
        }
    }

    @Test
    void reserveThenCreateOrRelease() throws Exception {
        // Reserving creates the entry under RESERVE with orclaccountlocked set to 1.
        Reservable r = (Reservable) em.getEntityCapability(USER, Reservable.class);
        String id = r.reserve(map("cn", "kept", "sn", "Keep"), DataProvider.OperationMode.SYNCHRONUS, null).getId();
        assertEquals("cn=kept," + RESERVE, entry(id).getDN());
        assertEquals("1", entry(id).getAttributeValue("orclaccountlocked"));
        Creatable c = (Creatable) em.getEntityCapability(USER, Creatable.class);
        // Create with RESERVED_ENTITY_ID reuses the reserved entry: it is moved to PEOPLE, keeps
        // its id, takes the new attributes and is no longer locked.
        assertEquals(DataProviderResult.Status.SUCCESS, c.create(map("cn", "kept", "sn", "Kept", "mail", "k@example.com"),
                DataProvider.OperationMode.SYNCHRONUS, map(LDAPDataProvider.RESERVED_ENTITY_ID, id)).getStatus());
        assertEquals("cn=kept," + PEOPLE, entry(id).getDN());
        assertEquals("k@example.com", em.findEntity(USER, id).getAttribute("email"));
        assertEquals(Boolean.FALSE, ((AccountLockCheckable) em.getEntityCapability(USER, AccountLockCheckable.class))
                .isLocked(id, null));
        em.deleteEntity(USER, id, true);

        // Unreserving a reservation deletes its entry from the directory.
        String released = r.reserve(map("cn", "released", "sn", "Gone"), DataProvider.OperationMode.SYNCHRONUS, null).getId();
        Unreservable u = (Unreservable) em.getEntityCapability(USER, Unreservable.class);
        assertEquals(DataProviderResult.Status.SUCCESS, u.unreserve(released, DataProvider.OperationMode.SYNCHRONUS, null).getStatus());
        assertNull(entry(released));
    }

    @Test
    void passwordStatusAndLock() throws Exception {
        String id = create("pat");
        ResetPasswordable p = (ResetPasswordable) em.getEntityCapability(USER, ResetPasswordable.class);
        assertEquals(DataProviderResult.Status.SUCCESS,
                p.resetPassword(id, encrypt("N3w-pass"), DataProvider.OperationMode.SYNCHRONUS, null).getStatus());
        assertTrue(binds(id, "N3w-pass"));
        assertFalse(binds(id, "wrong"));

        StatusChangeable sc = (StatusChangeable) em.getEntityCapability(USER, StatusChangeable.class);
        StatusCheckable check = (StatusCheckable) em.getEntityCapability(USER, StatusCheckable.class);
        // A fresh entry has no status yet, so isEnabled returns null. It becomes FALSE after
        // disable and TRUE after enable, which here is also passed an orclupdateby entry in its
        // last argument.
        assertNull(check.isEnabled(id, null));
        sc.disable(id, DataProvider.OperationMode.SYNCHRONUS, null);
        assertEquals(Boolean.FALSE, check.isEnabled(id, null));
        sc.enable(id, DataProvider.OperationMode.SYNCHRONUS, map("orclupdateby", "cn=orcladmin"));
        assertEquals(Boolean.TRUE, check.isEnabled(id, null));

        AccountLockable lock = (AccountLockable) em.getEntityCapability(USER, AccountLockable.class);
        AccountLockCheckable locked = (AccountLockCheckable) em.getEntityCapability(USER, AccountLockCheckable.class);
        // Lock and unlock are reflected by isLocked immediately.
        lock.lock(id, DataProvider.OperationMode.SYNCHRONUS, null);
        assertEquals(Boolean.TRUE, locked.isLocked(id, null));
        lock.unlock(id, DataProvider.OperationMode.SYNCHRONUS, null);
        assertEquals(Boolean.FALSE, locked.isLocked(id, null));
        em.deleteEntity(USER, id, true);
    }

    @Test
    void reconciliation() throws Exception {
        // The server's lastChangeNumber, read before any change, is the starting cookie for delta
        // detection, so changes made by earlier tests are not reported.
        String start = oid.getServer().getRootDSE().getAttributeValue("lastChangeNumber");
        String added = create("recon.add"), renamed = create("recon.old");
        em.modifyEntity(USER, added, map("email", "one@example.com", "lastName", "Done"));
        em.modifyEntity(USER, renamed, map("name", "recon.new"));

        Listable l = (Listable) em.getEntityCapability(USER, Listable.class);
        Map<String, Object> controls = new HashMap<String, Object>();
        Map<String, String> listed = new HashMap<String, String>();
        // Pages through all entries one per call, feeding each page's cookie back through controls
        // until hasNext reports no more. The listed cn values show that the rename has already
        // been applied.
        do {
            LDAPDataProviderSearchResult page = (LDAPDataProviderSearchResult) l.list(1, controls, null);
            assertTrue(page.getResultSet().size() <= 1);
            for (DataProviderResult row : page.getResultSet()) {
                assertNotNull(row.getId());
                listed.put(row.getId(), (String) ((DataProviderLookupResult) row).get("cn"));
            }
            controls.put("cookie", page.getCookie());
        } while (l.hasNext(controls));
        assertEquals("recon.add", listed.get(added));
        assertEquals("recon.new", listed.get(renamed));
        // A Reconciliation Search Filter control narrows the list to matching entries, while null
        // controls list every entry.
        assertEquals(1, l.list(Integer.MAX_VALUE, map("Reconciliation Search Filter", "cn=recon.add"), null).getResultSet().size());
        assertTrue(l.list(Integer.MAX_VALUE, null, null).getResultSet().size() > 1);

        DeltaDetectable delta = (DeltaDetectable) em.getEntityCapability(USER, DeltaDetectable.class);
        List<DataProviderChangelog> changes = new ArrayList<DataProviderChangelog>();
        String cookie = start;
        DataProviderChangelogResult r;
        // Each call returns at most two changes after the cookie plus a new last cookie. An empty
        // page leaves the cookie unchanged, which ends the loop. Four changes arrive in order: add
        // of added, add of renamed, modify of added, rename of renamed. The second, the add of
        // renamed, is not checked.
        do {
            r = delta.deltaDetect(cookie, 2, new HashSet<String>(Set.of("cn", "sn", "givenName", "mail")), null);
            assertEquals(DataProviderResult.Status.SUCCESS, r.getStatus());
            changes.addAll(r.getResultSet());
            assertEquals(r.getResultSet().isEmpty(), cookie.equals(r.getLastChangeLogCookie()));
            cookie = r.getLastChangeLogCookie();
        } while (!r.getResultSet().isEmpty());
        assertEquals(4, changes.size());
        DataProviderChangelog add = changes.get(0), modify = changes.get(2), rename = changes.get(3);
        assertEquals(added, add.getId());
        assertEquals(DataProviderChangelog.ChangeType.ADD, add.getChangeType());
        assertEquals("J\u00fcrgen", add.getData().get("givenName"));
        assertEquals(DataProviderChangelog.ChangeType.MODIFY, modify.getChangeType());
        assertEquals("one@example.com", ((ModValue) modify.getData().get("mail")).getValues());
        // A modify reports each changed attribute as a ModValue; sn comes back as a REPLACE.
        assertEquals(ModValue.Operation.REPLACE, ((ModValue) modify.getData().get("sn")).getOperation());
        assertEquals(renamed, rename.getId());
        // A rename reports cn as two ModValues, the new value first and the old one second.
        ModValue[] cn = (ModValue[]) rename.getData().get("cn");
        assertArrayEquals(new Object[] { "recon.new", "recon.old" }, new Object[] { cn[0].getValues(), cn[1].getValues() });

        // Deletes are detected separately from the last delta cookie; only renamed has been
        // deleted since, so exactly one DELETE comes back.
        em.deleteEntity(USER, renamed, true);
        DeleteDetectable deletes = (DeleteDetectable) em.getEntityCapability(USER, DeleteDetectable.class);
        List<DataProviderChangelog> deleted = deletes.deleteDetect(cookie, 10, null).getResultSet();
        assertEquals(1, deleted.size());
        assertEquals(renamed, deleted.get(0).getId());
        assertEquals(DataProviderChangelog.ChangeType.DELETE, deleted.get(0).getChangeType());
        em.deleteEntity(USER, added, true);
    }
}
