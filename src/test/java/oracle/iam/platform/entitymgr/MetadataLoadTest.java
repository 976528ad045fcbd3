/*
 * Loads the shipped entity, child-entity and relation metadata from a temporary MDS root that also
 * holds two malformed entity documents. It then checks what the Entity Manager returns for
 * definitions, provider metadata, repositories and attribute-to-field mappings. The static setup
 * runs once before any test. It copies the metadata, writes the bad files, sets the MDS root
 * property and only then asks the platform for the Entity Manager, so the manager reads the folder
 * as written. All tests share that one manager.
 */
package oracle.iam.platform.entitymgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.provider.rdbms.RDBMSRepository;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shipped metadata, loaded from MDS through the platform's Entity Manager.
 */
class MetadataLoadTest {

    /**
     * Static, so JUnit creates one directory for the whole class rather than one per test.
     */
    @TempDir
    static Path mds;

    /**
     * Set once in start and shared by every test.
     */
    static EntityManager em;

    @BeforeAll
    static void start() throws Exception {
        TestPlatform.copyShippedMetadata(mds);
        // Two documents that must fail to load: Broken.xml never closes entity-definition, so it
        // is not well-formed; Invalid.xml is well-formed but has a child-entity attribute on
        // entity-type.
        Path broken = Files.createDirectories(mds.resolve("metadata/broken"));
        // Default namespace of the entity schema; inner elements reset it with xmlns="", as the
        // shipped documents do.
        String ns = "xmlns=\"http://www.oracle.com/schema/oim/entity\"";
        Files.writeString(broken.resolve("Broken.xml"),
                "<entity-definition " + ns + "><entity-type xmlns=\"\">Broken</entity-type>");
        Files.writeString(broken.resolve("Invalid.xml"),
                "<entity-definition " + ns + "><entity-type xmlns=\"\" child-entity=\"false\">Invalid</entity-type>"
                        + "</entity-definition>");
        // Set before getService so the Entity Manager it builds reads this folder.
        System.setProperty(Platform.MDS_ROOT, mds.toString());
        em = Platform.getService(EntityManager.class);
    }

    @Test
    void definitionsOfEntitiesChildEntitiesAndRelations() throws Exception {
        EntityDefinition user = em.getEntityDefinition("User");
        // containsAll rather than equality, so other required attributes of the shipped User do
        // not break the check.
        assertTrue(user.getRequiredAttributeNames().containsAll(Arrays.asList("name", "lastName")));
        assertEquals("Active", user.getAttributeDefinition("status").getDefaultValue());
        // The default of locked comes back as Boolean.FALSE, not as the text false.
        assertEquals(Boolean.FALSE, user.getAttributeDefinition("locked").getDefaultValue());
        assertEquals(Set.of("addresses"), user.getChildEntityNames());
        assertEquals("UserAddress", user.getChildEntityAttributeDefinition("addresses").getType());
        assertTrue(em.getChildEntityDefinition("UserAddress").getAttributeNames().contains("city"));

        // A relation is found from either end by entity type and the attribute naming it there;
        // User.roles and Role.members both resolve to RoleUser, with Role as entity 1.
        RelationDefinition membership = em.getRelationDefinition("User", "roles");
        assertEquals("RoleUser", membership.getRelationType());
        assertEquals("Role", membership.getEntityType1());
        assertEquals("members", membership.getAttributeNameInEntity1());
        assertEquals(Set.of("priority", "startDate", "create", "update"), membership.getAttributeNames());
        assertEquals(membership.getRelationType(), em.getRelationDefinition("Role", "members").getRelationType());

        assertThrows(NoSuchEntityException.class, () -> em.getEntityDefinition("Nobody"));
        assertThrows(NoSuchRelationException.class, () -> em.getRelationDefinition("User", "friends"));
        // The one-argument lookup takes a relation type name, so an unknown type also throws
        // NoSuchRelationException.
        assertThrows(NoSuchRelationException.class, () -> em.getRelationDefinition("Friendship"));
    }

    @Test
    void metadataRepositoryAndAttributeFieldMapping() throws Exception {
        EntityMetadata user = em.getEntityMetadata("User");
        assertEquals("OperationalDB", user.getRepositoryInstance());
        assertEquals("RDBMSDataProvider", user.getProviderType());
        // Provider parameters map each name to a list of values, so a single value compares
        // against a one-element list.
        assertEquals(List.of("USR"), user.getProviderParameters().get("table"));
        assertEquals(List.of("true"), user.getProviderParameters().get("optimistic_locking"));
        assertEquals("USR_LOGIN", user.getAttributeMap().get("name"));
        assertEquals("UserAddress", user.getChildEntityAttribute("addresses").getType());

        RelationMetadata membership = em.getRelationMetadata("RoleUser");
        assertEquals("USG", membership.getProviderParameters().get("table"));
        assertEquals("USG_PRIORITY", membership.getAttributeMap().get("priority"));
        assertThrows(NoSuchRelationException.class, () -> em.getRelationMetadata("Friendship"));
        // Adds an attribute with three flags set, writes the metadata to XML and parses it into a
        // fresh RelationMetadata, checking that the flags read back true.
        membership.addAttribute(new AttributeDefinition("tags", "string", null, false, true, true, true, null, "Basic",
                new HashMap<String, Map<String, String>>(), true));
        RelationMetadata reread = new RelationMetadata();
        reread.generateObject(membership.generateXml());
        AttributeDefinition tags = reread.getAttribute("tags");
        assertEquals(List.of(true, true, true), List.of(tags.isMultiValued(), tags.isMLS(), tags.isMultiRepresented()));

        assertInstanceOf(RDBMSRepository.class, em.getRepository("OperationalDB"));
        assertThrows(NoSuchRepositoryException.class, () -> em.getRepository("Elsewhere"));

        assertEquals(Set.of("USR_LOGIN", "USR_EMAIL"), em.getTargetFields("User", Set.of("name", "email")));
        // Names match fields regardless of case, the caller's spelling stays the key, and names
        // with no field are left out: {NAME, email, nope} gives {NAME=USR_LOGIN, email=USR_EMAIL}.
        Map<String, String> fields = em.mapEntityAttributes("User", new HashSet<>(List.of("NAME", "email", "nope")));
        assertEquals(Map.of("NAME", "USR_LOGIN", "email", "USR_EMAIL"), fields);
        // The reverse mapping also ignores case: lower-case usr_login maps back to name, keyed as
        // passed in.
        assertEquals(Map.of("usr_login", "name"), em.mapEntityTargetFields("User", Set.of("usr_login")));
    }

    @Test
    void malformedDocumentsAreSkippedWhileTheOthersLoad() throws Exception {
        // Neither bad document yields a type, yet User from the same root still loads, so a bad
        // file does not stop the others.
        assertThrows(NoSuchEntityException.class, () -> em.getEntityDefinition("Broken"));
        assertThrows(NoSuchEntityException.class, () -> em.getEntityDefinition("Invalid"));
        assertEquals("User", em.getEntityDefinition("User").getEntityType());
    }
}
