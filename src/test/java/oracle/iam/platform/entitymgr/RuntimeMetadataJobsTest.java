/*
 * Changes entity metadata at run time through the configuration object of an Entity Manager
 * started on the runtimemetadata database, then checks each change through the configuration's
 * read methods and through entity operations. The static setup copies the shipped metadata and
 * adds a derived data type Caption. It then splices a caption attribute of that type into the User
 * and UserAddress documents, all before the platform starts, so the edits are part of what it
 * loads. All tests share one manager, one config and one database. So each test works on its own
 * entity type or removes what it added to User, and its users are told apart by lastName.
 */
package oracle.iam.platform.entitymgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.ChildEntityModification;
import oracle.iam.platform.entitymgr.vo.ControlAttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Entity types and attributes defined at run time on the flex table FLX of
 * the stand-in database, written to the test's own MDS folder and seen after
 * the reload, through the platform's Entity Manager; and attributes of a
 * derived data type, which are not stored.
 */
class RuntimeMetadataJobsTest {

    /**
     * Static, so JUnit makes one folder for the class; documents written by createEntityMetadata,
     * such as /db/appoc/Ticket.xml, land under the same db/appoc layout the setup edits.
     */
    @TempDir
    static Path mds;

    static EntityManager em;
    /**
     * Taken from em, so types it creates are the ones em stores entities of.
     */
    static EntityManagerConfig config;

    @BeforeAll
    static void start() throws Exception {
        TestPlatform.copyShippedMetadata(mds);
        // a derived data type, and an attribute of it on User and UserAddress that no field holds
        Files.writeString(mds.resolve("metadata/entitymgr/Caption.xml"), "<derived-datatype-definition"
                + " xmlns=\"http://www.oracle.com/schema/oim/entity\"><name xmlns=\"\">Caption</name>"
                + "<class xmlns=\"\">java.lang.Object</class></derived-datatype-definition>");
        // The replace needs each document to contain exactly the opening tag <entity-attributes
        // xmlns="">; caption goes in as its first child, and with any other spelling nothing would
        // be inserted.
        for (String type : List.of("User", "UserAddress")) {
            Path doc = mds.resolve("db/appoc/" + type + ".xml");
            Files.writeString(doc, Files.readString(doc).replace("<entity-attributes xmlns=\"\">",
                    "<entity-attributes xmlns=\"\"><attribute name=\"caption\"><type>Caption</type>"
                    + "<required>false</required><attribute-group>Basic</attribute-group></attribute>"));
        }
        System.setProperty(Platform.MDS_ROOT, mds.toString());
        // The MDS root is set just before this call, which starts the platform on it.
        em = TestPlatform.startOnDatabase("runtimemetadata");
        config = em.getEntityManagerConfig();
    }

    /**
     * Builds an attribute in group Basic with no description; callers vary only name, type,
     * required and searchable, and the last two decide the flex column family.
     */
    static AttributeDefinition attribute(String name, String type, boolean required, boolean searchable) {
        return new AttributeDefinition(name, type, null, required, searchable, false, null, "Basic", null);
    }

    /** A new entity type on the flex table: only attributes, no fields and no mapping. */
    static EntityMetadata flexType(String type, AttributeDefinition... attrs) {
        EntityMetadata md = new EntityMetadata(type, false);
        md.setRepositoryInstance("OperationalDB");
        md.setProviderType("RDBMSDataProvider");
        Map<String, List<String>> params = md.getProviderParameters();
        // Each parameter holds a one-element list, as provider parameters are lists of strings.
        params.put("table", List.of("FLX"));
        params.put("id_column", List.of("FLX_KEY"));
        params.put("id_sequence", List.of("FLX_SEQ"));
        params.put("modify_timestamp_column", List.of("FLX_ROWVER"));
        // Each prefix names a column family; an attribute takes the next free column of the family
        // chosen by its type and searchable flag, so the first searchable string is FLX_SSTR1 and
        // the next FLX_SSTR2, and binaries use FLX_BLOB whether searchable or not.
        params.put("flex_searchable_string_prefix", List.of("FLX_SSTR"));
        params.put("flex_non_searchable_string_prefix", List.of("FLX_NSTR"));
        params.put("flex_searchable_number_prefix", List.of("FLX_SNUM"));
        params.put("flex_non_searchable_number_prefix", List.of("FLX_NNUM"));
        params.put("flex_searchable_date_prefix", List.of("FLX_SDATE"));
        params.put("flex_non_searchable_date_prefix", List.of("FLX_NDATE"));
        params.put("flex_blob_prefix", List.of("FLX_BLOB"));
        // Columns are chosen later by createEntityMetadata, as the loaded attribute map shows.
        for (AttributeDefinition attr : attrs) {
            md.addAttribute(attr);
        }
        return md;
    }

    @Test
    void createdTypeLivesOnDistinctFlexColumnsAndKeepsEntities() throws Exception {
        AttributeDefinition title = new AttributeDefinition("title", "string", "Short text", true, true, false, null,
                "Basic", null);
        // Attached metadata nests maps: section ui, then key label with value Title.
        title.getAttachedMetadata().put("ui", new HashMap<String, String>(Map.of("label", "Title")));
        // title is a searchable string, note a non-searchable string, priority a searchable
        // number, due a searchable date and scan a binary, so each lands in a different family.
        EntityMetadata md = flexType("Ticket", title, attribute("note", "string", false, false),
                attribute("priority", "number", false, true), attribute("due", "date", false, true),
                attribute("scan", "binary", false, false));
        md.addMetadataAttachment("ui", "icon", "ticket");
        md.addControlAttribute(new ControlAttributeDefinition("reason", "string", "why", false));
        // createEntityMetadata returns the path of the stored document, beside the shipped types.
        assertEquals("/db/appoc/Ticket.xml", config.createEntityMetadata(md));

        EntityDefinition def = config.getEntityDefinition("Ticket");
        assertEquals(Set.of("title", "note", "priority", "due", "scan"), def.getAttributeNames());
        assertEquals(Set.of("title"), def.getRequiredAttributeNames());
        assertEquals("Short text", def.getAttributeDefinition("title").getDescription());
        assertEquals("Title", def.getAttributeDefinition("title").getAttachedMetadata("ui").get("label"));
        assertEquals("ticket", def.getAttachedMetadata("ui").get("icon"));
        assertEquals("why", def.getControlAttributeDefinition("reason").getDescription());
        EntityMetadata loaded = config.getEntityMetadata("Ticket");
        // The provider parameters come back as they were given, prefixes included.
        assertEquals(md.getProviderParameters(), loaded.getProviderParameters());
        // Each family counts from 1, so the first attribute of each kind gets column 1.
        assertEquals(Map.of("title", "FLX_SSTR1", "note", "FLX_NSTR1", "priority", "FLX_SNUM1",
                "due", "FLX_SDATE1", "scan", "FLX_BLOB1"), loaded.getAttributeMap());
        // Every mapped column has a field entry, and no field exists without a mapped attribute.
        assertEquals(Set.copyOf(loaded.getAttributeMap().values()), loaded.getFields().keySet());

        // The map is reused for the second ticket: title and priority are overwritten, due stays,
        // and note and scan are never set.
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("title", "Printer jam");
        attrs.put("priority", 2L);
        attrs.put("due", new GregorianCalendar(2024, 5, 1).getTime());
        // The id of the first ticket, kept to read it back.
        String id = em.createEntity("Ticket", attrs).getID();
        attrs.put("title", "Disk full");
        attrs.put("priority", 1L);
        em.createEntity("Ticket", attrs);
        Entity found = em.findEntity("Ticket", id);
        assertEquals("Printer jam", found.getAttribute("title"));
        assertEquals(2L, found.getAttribute("priority"));
        assertEquals(new GregorianCalendar(2024, 5, 1).getTime(), found.getAttribute("due"));
        // Only the second ticket has priority 1, so the search on the searchable number column
        // returns just Disk full.
        List<Entity> urgent = em.findEntities("Ticket", new SearchCriteria("priority", 1L, Operator.EQUAL),
                Set.of("title"), 1, 10, null, null);
        assertEquals(List.of("Disk full"), urgent.stream().map(t -> t.getAttribute("title")).collect(Collectors.toList()));

        // A second type named Ticket is refused, even with no attributes.
        assertThrows(DuplicateEntityMetadataException.class, () -> config.createEntityMetadata(flexType("Ticket")));
    }

    @Test
    void attributesAddedUpdatedAndRemovedAreSeenAfterTheReload() throws Exception {
        // Asset starts with one searchable string and one binary, so the attributes added next
        // take the second column of each family.
        config.createEntityMetadata(flexType("Asset", attribute("tag", "string", true, true),
                attribute("photo", "binary", false, false)));
        config.addEntityAttributeDefinition("Asset", attribute("room", "string", false, true));
        config.addEntityAttributeDefinition("Asset", attribute("plan", "binary", false, false));
        Map<String, String> map = config.getEntityMetadata("Asset").getAttributeMap();
        // tag holds FLX_SSTR1 and photo FLX_BLOB1, so room gets FLX_SSTR2 and plan gets FLX_BLOB2.
        assertEquals(Map.of("tag", "FLX_SSTR1", "room", "FLX_SSTR2", "photo", "FLX_BLOB1", "plan", "FLX_BLOB2"), map);
        // Refused on the name alone, though the definition is identical.
        assertThrows(DuplicateAttributeDefinitionException.class,
                () -> config.addEntityAttributeDefinition("Asset", attribute("room", "string", false, true)));

        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("tag", "A-1");
        attrs.put("room", "B12");
        // room is written and read straight after being added.
        String id = em.createEntity("Asset", attrs).getID();
        assertEquals("B12", em.findEntity("Asset", id).getAttribute("room"));

        // Keeps type string and searchable, turns required on and adds a ui label; B12 still reads
        // back afterwards, so the column mapping is unchanged.
        AttributeDefinition room = attribute("room", "string", true, true);
        room.getAttachedMetadata().put("ui", new HashMap<String, String>(Map.of("label", "Room")));
        config.updateEntityAttributeDefinition("Asset", room);
        EntityDefinition def = config.getEntityDefinition("Asset");
        assertTrue(def.getRequiredAttributeNames().contains("room"));
        assertEquals("Room", def.getAttributeDefinition("room").getAttachedMetadata("ui").get("label"));
        assertEquals("B12", em.findEntity("Asset", id).getAttribute("room"));
        // Only the type differs from the stored room attribute, and that change is refused.
        assertThrows(java.lang.UnsupportedOperationException.class,
                () -> config.updateEntityAttributeDefinition("Asset", attribute("room", "number", false, true)));

        config.removeEntityAttributeDefinition("Asset", "room");
        assertFalse(config.getEntityDefinition("Asset").getAttributeNames().contains("room"));
        // The second removal fails because room is no longer known.
        assertThrows(UnknownAttributeException.class, () -> config.removeEntityAttributeDefinition("Asset", "room"));
    }

    @Test
    void childEntityAttributesAddedAndRemovedAreSeenAfterTheReload() throws Exception {
        // A child-entity attribute's type names the child entity type; sites is a second child
        // attribute of the existing UserAddress.
        config.addChildEntityAttributeDefinition("User", attribute("sites", "UserAddress", false, false));
        assertEquals(Set.of("addresses", "sites"), config.getEntityDefinition("User").getChildEntityNames());
        assertEquals("UserAddress", config.getEntityDefinition("User").getChildEntityAttributeDefinition("sites").getType());
        // Role is not found as a child entity type, so it cannot be the type of a child attribute.
        assertThrows(NoSuchEntityException.class,
                () -> config.addChildEntityAttributeDefinition("User", attribute("more", "Role", false, false)));
        // Removing sites leaves the shared User with its shipped child names for the other tests.
        config.removeChildEntityAttributeDefinition("User", "sites");
        assertEquals(Set.of("addresses"), config.getEntityDefinition("User").getChildEntityNames());
    }

    /**
     * Pairs arguments as name then value, so an odd count throws ArrayIndexOutOfBoundsException,
     * and always adds caption: captioned("city", "Linz") gives {city=Linz, caption=not stored}.
     */
    static HashMap<String, Object> captioned(String... attrs) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < attrs.length; i += 2) {
            map.put(attrs[i], attrs[i + 1]);
        }
        map.put("caption", "not stored");
        return map;
    }

    @Test
    void attributesOfADerivedTypeAreNotStored() throws Exception {
        // Both users share lastName Caption so one search finds just them; cap1 and cap2 keep them
        // apart.
        @SuppressWarnings("unchecked")
        HashMap<String, Object>[] users = new HashMap[] { captioned("name", "cap1", "lastName", "Caption"),
                captioned("name", "cap2", "lastName", "Caption") };
        // Both creates succeed though each map holds caption, which no column stores.
        BulkResult created = em.createBulkEntity("User", users);
        assertEquals(2, created.getSuccessful().length);
        List<Entity> found = em.findEntities("User", new SearchCriteria("lastName", "Caption", Operator.EQUAL),
                Set.of("name"), 1, 10, "name", null);
        String[] ids = { found.get(0).getID(), found.get(1).getID() };
        @SuppressWarnings("unchecked")
        HashMap<String, Object>[] changes = new HashMap[2];
        for (int i = 0; i < 2; i++) {
            // Each change sets email and caption and carries the row's current __TIMESTAMP__, read
            // just before, since User is stored with optimistic_locking set.
            changes[i] = captioned("email", "cap" + i + "@example.com");
            changes[i].put("__TIMESTAMP__", em.findEntity("User", ids[i], Set.of("name")).getAttribute("__TIMESTAMP__"));
        }
        assertEquals(2, em.modifyBulkEntity("User", ids, changes).getSuccessful().length);

        // Child create, modify by child id and the combined create-delete all take maps holding
        // caption too.
        em.createChildEntity("User", ids[0], "UserAddress",
                List.of(new ChildEntityModification(captioned("city", "Linz"))));
        // Linz is the user's only address so far, so the first result is it.
        Entity linz = em.findChildEntities("User", ids[0], "UserAddress", null, Set.of("city"), 1, 10, null, null).get(0);
        em.modifyChildEntity("User", ids[0], "UserAddress",
                List.of(new ChildEntityModification(linz.getID(), captioned("city", "Wels", "type", "work"), null)));
        assertEquals("Wels", em.findChildEntities("User", ids[0], "UserAddress", null, Set.of("city"), 1, 10, null, null)
                .get(0).getAttribute("city"));
        // Adds Steyr and deletes the address first created as Linz, now Wels, in one call, leaving
        // only Steyr.
        em.createDeleteChildEntity("User", ids[0], "UserAddress", List.of(new ChildEntityModification(captioned("city", "Steyr"))),
                List.of(new ChildEntityModification(linz.getID(), null)));
        assertEquals(List.of("Steyr"), em.findChildEntities("User", ids[0], "UserAddress", null, Set.of("city"), 1, 10, null, null)
                .stream().map(a -> a.getAttribute("city")).collect(Collectors.toList()));
    }

    @Test
    void removedTypeIsGone() throws Exception {
        // Removing a type makes later lookups and a second removal throw as for an unknown type.
        config.createEntityMetadata(flexType("Lamp", attribute("watts", "number", false, true)));
        config.removeEntityMetadata("Lamp");
        assertThrows(NoSuchEntityException.class, () -> config.getEntityDefinition("Lamp"));
        assertThrows(NoSuchEntityException.class, () -> config.removeEntityMetadata("Lamp"));
    }

    @Test
    void attributeOfATypeWithoutFlexSchemaIsRefused() {
        // User is a shipped type without the flex parameters, and adding an attribute to it throws
        // NoSuchEntityException.
        assertThrows(NoSuchEntityException.class,
                () -> config.addEntityAttributeDefinition("User", attribute("shoeSize", "number", false, false)));
    }
}
