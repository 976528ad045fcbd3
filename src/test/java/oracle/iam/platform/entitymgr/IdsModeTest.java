/*
 * Runs the EntityManager in IDS mode, where users, roles and their relations are kept by the
 * directory service rather than by database tables. Setup prepares its metadata store and sets the
 * mode before fetching the manager, so the definitions come from the profile. The tests cover
 * those definitions, the user and role life cycle, memberships and the role hierarchy, password
 * checks and the management chain. They share one manager and use attribute names as the profile
 * spells them, such as "User Login".
 */
package oracle.iam.platform.entitymgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.UserManagementChainable;
import oracle.iam.platform.entitymgr.spi.entity.VerifyPasswordable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Users, roles and memberships in IDS mode, kept by the Identity Directory Service (profile
 * OIMProfile).
 */
class IdsModeTest {

    /**
     * A temporary directory JUnit creates once for the class; static because the BeforeAll method
     * fills it.
     */
    @TempDir
    static Path mds;

    static EntityManager em;

    @BeforeAll
    static void start() throws Exception {
        // an IDS deployment's metadata store: the shipped documents less the RDBMS User, Role and RoleUser
        TestPlatform.copyShippedMetadata(mds);
        Files.delete(mds.resolve("db/appoc/User.xml"));
        Files.delete(mds.resolve("db/appoc/Role.xml"));
        Files.delete(mds.resolve("metadata/entitymgr/relation/RoleUser.xml"));
        // Both properties are system-wide and are set before the manager is fetched, so it sees
        // this store and the IDS mode.
        System.setProperty(Platform.MDS_ROOT, mds.toString());
        System.setProperty("oim.dataprovider.mode", "IDS");
        // Fetched once; every test and helper goes through this manager.
        em = Platform.getService(EntityManager.class);
    }

    /**
     * Login and last name are required User attributes, as the definitions test checks; the first
     * name is extra.
     */
    static Entity user(String login, String first, String last) throws Exception {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("First Name", first);
        attrs.put("Last Name", last);
        return em.createEntity("User", attrs);
    }

    static Entity role(String name) throws Exception {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("Role Name", name);
        return em.createEntity("Role", attrs);
    }

    /**
     * A one-entry map, used both as attribute changes and as extra create parameters.
     */
    static HashMap<String, Object> attrs(String name, Object value) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(name, value);
        return attrs;
    }

    static HashMap<String, Entity> participants(String name1, Entity e1, String name2, Entity e2) {
        HashMap<String, Entity> participants = new HashMap<String, Entity>();
        participants.put(name1, e1);
        participants.put(name2, e2);
        return participants;
    }

    /**
     * Sorts by login, descending; start 1 with end -1 returns every match, as most calls below use
     * it.
     */
    static List<String> logins(SearchCriteria criteria, long start, long end) throws Exception {
        List<String> logins = new ArrayList<String>();
        for (Entity e : em.findEntities("User", criteria, Set.of("User Login"), start, end, "User Login",
            Searchable.SortOrder.DESCENDING)) {
            logins.add((String) e.getAttribute("User Login"));
        }
        return logins;
    }

    /**
     * Relations are read from e's side with end -1 for all rows; e itself is skipped, so only the
     * other participants' ids are returned.
     */
    static List<String> related(Entity e, String relationAttr) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Relation r : em.findRelation(e, relationAttr, null, 1, -1, null, null)) {
            for (Entity p : r.getParticipants().values()) {
                if (!p.getID().equals(e.getID())) {
                    ids.add(p.getID());
                }
            }
        }
        return ids;
    }

    @Test
    void definitionsAndRelationsComeFromTheProfile() throws Exception {
        EntityDefinition user = em.getEntityDefinition("User");
        assertTrue(user.getRequiredAttributeNames().containsAll(Set.of("User Login", "Last Name")));
        // The key column is not among the attributes a caller must supply.
        assertFalse(user.getRequiredAttributeNames().contains("usr_key"));
        assertEquals("Active", user.getAttributeDefinition("Status").getDefaultValue());
        assertTrue(em.getEntityDefinition("Role").getAttributeNames().contains("Role Name"));
        RelationDefinition roleUser = em.getRelationDefinition("RoleUser");
        assertEquals("Role", roleUser.getEntityType1());
        assertEquals("User", roleUser.getEntityType2());
        // Seen from the user's side, RoleUser memberships sit under the grants attribute.
        assertEquals("grants", roleUser.getAttributeNameInEntity2());
        assertEquals("Role", em.getRelationDefinition("RoleRole").getEntityType2());
    }

    @Test
    void usersAreCreatedFoundSearchedModifiedRenamedAndDeleted() throws Exception {
        Entity jdoe = user("ujdoe", "John", "Doe");
        user("uamy", "Amy", "Doe");
        user("uzed", "Zed", "Roe");
        Entity found = em.findEntity("User", jdoe.getID());
        assertEquals("John", found.getAttribute("First Name"));
        assertEquals("Active", found.getAttribute("Status"));
        // A login that is already taken makes the create fail in the provider.
        assertThrows(ProviderException.class, () -> user("ujdoe", "Jane", "Doe"));
        HashMap<String, Object> elsewhere = attrs("User Login", "uelse");
        elsewhere.put("Last Name", "Else");
        // Creating in the container named by the extra parameter fails, and the next line shows no
        // user was left behind.
        assertThrows(ProviderException.class, () -> em.createEntity("User", elsewhere, attrs("container", "us/users")));
        assertEquals(List.of(), logins(new SearchCriteria("User Login", "uelse", Operator.EQUAL), 1, -1));

        assertEquals(List.of("ujdoe"), logins(new SearchCriteria("User Login", "ujdoe", Operator.EQUAL), 1, -1));
        // The three u logins in descending order: uzed, ujdoe, uamy.
        assertEquals(List.of("uzed", "ujdoe", "uamy"), logins(new SearchCriteria("User Login", "u", Operator.BEGINS_WITH), 1, -1));
        // Rows 2 to 2 select just the second of that list, ujdoe.
        assertEquals(List.of("ujdoe"), logins(new SearchCriteria("User Login", "u", Operator.BEGINS_WITH), 2, 2));
        SearchCriteria does = new SearchCriteria("Last Name", "Doe", Operator.EQUAL);
        SearchCriteria active = new SearchCriteria("Status", "Active", Operator.EQUAL);
        SearchCriteria zed = new SearchCriteria("First Name", "Zed", Operator.EQUAL);
        assertEquals(List.of("ujdoe", "uamy"), logins(new SearchCriteria(does, active, Operator.AND), 1, -1));
        // OR adds uzed, whose last name is Roe, to the two Does.
        assertEquals(List.of("uzed", "ujdoe", "uamy"), logins(new SearchCriteria(does, zed, Operator.OR), 1, -1));

        // Disabling jdoe drops him from the Doe AND Active search.
        em.modifyEntity("User", jdoe.getID(), attrs("Status", "Disabled"));
        assertEquals(List.of("uamy"), logins(new SearchCriteria(does, active, Operator.AND), 1, -1));
        HashMap<String, Object> renameAndEnable = attrs("User Login", "ujohn");
        renameAndEnable.put("Status", "Active");
        // The login changes in place; the id stays the same, as the later calls with jdoe's id
        // show.
        Entity renamed = em.modifyEntity("User", jdoe.getID(), renameAndEnable);
        assertEquals("ujohn", renamed.getAttribute("User Login"));
        assertEquals("Active", renamed.getAttribute("Status"));
        assertEquals(List.of("ujohn", "uamy"), logins(new SearchCriteria(does, active, Operator.AND), 1, -1));

        // No timestamp map is passed; the delete takes null here.
        em.deleteEntity("User", jdoe.getID(), true, null);
        // A deleted user is reported by a ProviderException rather than by a null result.
        assertThrows(ProviderException.class, () -> em.findEntity("User", jdoe.getID()));
        assertEquals(List.of(), logins(new SearchCriteria("User Login", "ujohn", Operator.EQUAL), 1, -1));
        // Deleted right after creation, without being read first.
        Entity unread = user("ugone", "Gil", "Gone");
        em.deleteEntity("User", unread.getID(), true, null);
        assertThrows(ProviderException.class, () -> em.findEntity("User", unread.getID()));
    }

    @Test
    void rolesAreCreatedFoundSearchedModifiedRenamedAndDeleted() throws Exception {
        Entity auditors = role("rauditors");
        // A new role given no subType reads back as Static.
        assertEquals("Static", em.findEntity("Role", auditors.getID()).getAttribute("subType"));
        em.modifyEntity("Role", auditors.getID(), attrs("Role Description", "reads the books"));
        // Renaming keeps the description set just before.
        Entity renamed = em.modifyEntity("Role", auditors.getID(), attrs("Role Name", "rreaders"));
        assertEquals("rreaders", renamed.getAttribute("Role Name"));
        assertEquals("reads the books", renamed.getAttribute("Role Description"));
        // The prefix search finds the role under its new name with the same id.
        List<Entity> found = em.findEntities("Role", new SearchCriteria("Role Name", "rread", Operator.BEGINS_WITH),
            Set.of("Role Name"), 1, -1, null, null);
        assertEquals(1, found.size());
        assertEquals(auditors.getID(), found.get(0).getID());

        em.deleteEntity("Role", auditors.getID(), true, null);
        assertThrows(ProviderException.class, () -> em.findEntity("Role", auditors.getID()));
    }

    @Test
    void membershipsAndTheRoleHierarchyFollowTheirEntities() throws Exception {
        Entity member = user("mkim", "Kim", "Lee");
        Entity staff = role("mstaff");
        Entity admins = role("madmins");
        HashMap<String, Entity> membership = participants("role", staff, "user", member);
        em.addRelation("RoleUser", membership, new HashMap<String, Object>());
        assertNotNull(em.findRelation("RoleUser", membership, null));
        // RoleRole names its participants parent and child; staff becomes the parent of admins.
        em.addRelation("RoleRole", participants("parent", staff, "child", admins), new HashMap<String, Object>());

        // Renaming the user after the memberships exist leaves them intact; the four lookups below
        // still find them from both sides.
        em.modifyEntity("User", member.getID(), attrs("User Login", "mkimlee"));
        assertEquals(List.of(member.getID()), related(staff, "members"));
        assertEquals(List.of(staff.getID()), related(member, "grants"));
        assertEquals(List.of(admins.getID()), related(staff, "children"));
        assertEquals(List.of(staff.getID()), related(admins, "parent"));

        // Deleting the membership removes it from both sides, and a direct lookup then fails.
        em.deleteRelation("RoleUser", membership, null);
        assertEquals(List.of(), related(staff, "members"));
        assertEquals(List.of(), related(member, "grants"));
        assertThrows(ProviderException.class, () -> em.findRelation("RoleUser", membership, null));
        // Deleting the child role removes it from staff's children.
        em.deleteEntity("Role", admins.getID(), true, null);
        assertEquals(List.of(), related(staff, "children"));
    }

    @Test
    void passwordsAreVerifiedAndTheManagementChainFollowsTheManagers() throws Exception {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "pceo");
        attrs.put("Last Name", "Ceo");
        // The password is given at creation and checked through the VerifyPasswordable capability.
        attrs.put("usr_password", "Welcome1");
        Entity ceo = em.createEntity("User", attrs);
        Entity boss = user("pboss", "Bo", "Boss");
        Entity clerk = user("pclerk", "Cy", "Clerk");
        VerifyPasswordable passwords = (VerifyPasswordable) em.getEntityCapability("User", VerifyPasswordable.class);
        assertEquals(DataProviderResult.Status.SUCCESS, passwords.verifyPassword(ceo.getID(), "Welcome1").getStatus());
        // The check is case sensitive: "welcome1" fails.
        assertEquals(DataProviderResult.Status.FAILURE, passwords.verifyPassword(ceo.getID(), "welcome1").getStatus());

        // A manager is referenced by the directory DN that dn reads.
        em.modifyEntity("User", boss.getID(), attrs("usr_manager_key", dn(ceo)));
        em.modifyEntity("User", clerk.getID(), attrs("usr_manager_key", dn(boss)));
        UserManagementChainable chains =
            (UserManagementChainable) em.getEntityCapability("User", UserManagementChainable.class);
        // The chain starts at the direct manager: for clerk it is boss, then ceo; ceo, with no
        // manager, has an empty chain.
        assertEquals(List.of(boss.getID(), ceo.getID()), chains.getManagementChainForUser(clerk.getID()));
        assertEquals(List.of(), chains.getManagementChainForUser(ceo.getID()));
    }

    /**
     * Reads only the LDAP DN attribute of the user.
     */
    static Object dn(Entity user) throws Exception {
        return em.findEntity("User", user.getID(), Set.of("LDAP DN")).getAttribute("LDAP DN");
    }
}
