/*
 * Runs EntityTypeManagerHelper's static calls on typed users, roles, RoleUser memberships and
 * UserAddress children, on a database and metadata copy that TypedEntities.start prepares once for
 * the class. Each test makes its own entities with its own names or last names, so its searches
 * and counts match only its rows. Outcomes are checked both by results and exceptions and by audit
 * lines. AUDIT only grows across tests, so assertAudited searches it for any matching line. The
 * user id 7 that start puts in the context shows up as createById and updateById.
 */
package oracle.iam.platform.entitymgr.typed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.typed.TypedEntities.Address;
import oracle.iam.platform.entitymgr.typed.TypedEntities.Role;
import oracle.iam.platform.entitymgr.typed.TypedEntities.User;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The typed entity jobs through EntityTypeManagerHelper's static methods on
 * users, roles, their membership and addresses, and their audit events.
 */
class EntityTypeManagerHelperTest {

    @TempDir
    static Path mds;

    static EntityManager em;

    @BeforeAll
    static void start() throws Exception {
        // Besides starting the platform, this sets the current user to 7 and hooks the audit
        // logger, so it must precede every helper call.
        em = TypedEntities.start(mds, "typedhelper");
    }

    /**
     * Builds a top-level user: a null id lets create assign one, and a null name stays unset.
     * lastName is always set, even to null, which is what makes bulk3 fail to create.
     */
    static User user(String id, String name, String lastName) {
        User u = new User(id, false);
        if (name != null) {
            u.setName(name);
        }
        u.setAttribute("lastName", lastName);
        return u;
    }

    /**
     * Makes a sparse copy with only the id and a description, so a modify sends nothing but the
     * description.
     */
    static User described(User u, String description) {
        User changed = new User(u.getEntityId(), false);
        changed.setDescription(description);
        return changed;
    }

    /** An audit event: success (IAM-0050001) or failure (IAM-0050002) of an action on an entity. */
    static void assertAudited(String key, String action, String id) {
        // Audit lines read key [id, ..., action, ...]. For example, key IAM-0050001, action LOCK
        // and id 12 match a line starting IAM-0050001 [12, and containing , LOCK, and the failure
        // message lists every recorded line.
        assertTrue(TypedEntities.AUDIT.stream().anyMatch(a -> a.startsWith(key + " [" + id + ",") && a.contains(", " + action + ",")),
                key + " " + action + " " + id + " in " + TypedEntities.AUDIT);
    }

    @Test
    void createModifyLockGetSearchCountAndDelete() throws Exception {
        User ann = EntityTypeManagerHelper.createEntity(user(null, "ann", "Typed"));
        assertEquals("7", ann.getCreateById());
        assertAudited("IAM-0050001", "CREATE", ann.getEntityId());
        // A leading space and upper case still count as a duplicate of ann.
        assertThrows(EntityAlreadyExistsException.class, () -> EntityTypeManagerHelper.createEntity(user(null, " ANN", "Typed")));
        // A failed create has no id, so its audit line carries the text null.
        assertAudited("IAM-0050002", "CREATE", "null");

        User modified = EntityTypeManagerHelper.modifyEntity(described(ann, "first"));
        assertEquals("first", modified.getDescription());
        assertEquals("7", modified.getUpdateById());
        assertAudited("IAM-0050001", "MODIFY", ann.getEntityId());
        User unknown = described(ann, "unknown");
        // rank is not a User attribute, so validation fails and a failed MODIFY is audited.
        unknown.setAttribute("rank", 1L);
        assertThrows(ValidationFailedException.class, () -> EntityTypeManagerHelper.modifyEntity(unknown));
        assertAudited("IAM-0050002", "MODIFY", ann.getEntityId());

        EntityTypeManagerHelper.lockEntity("User", ann.getEntityId());
        assertAudited("IAM-0050001", "LOCK", ann.getEntityId());
        // The type witness is needed because the generic result is dereferenced at once.
        assertTrue(EntityTypeManagerHelper.<User>getEntity("User", ann.getEntityId(), null).isLocked());
        // A locked user can't be modified until it is unlocked.
        assertThrows(EntityLockedException.class, () -> EntityTypeManagerHelper.modifyEntity(described(ann, "locked")));
        EntityTypeManagerHelper.unlockEntity("User", ann.getEntityId());
        assertAudited("IAM-0050001", "UNLOCK", ann.getEntityId());
        assertEquals("unlocked", EntityTypeManagerHelper.modifyEntity(described(ann, "unlocked")).getDescription());

        EntityTypeManagerHelper.createEntity(user(null, "bob", "Typed"));
        SearchCriteria typed = new SearchCriteria("lastName", "Typed", Operator.EQUAL);
        // Sorting by name fixes the list order as ann, then bob.
        Map<String, Object> page = new HashMap<String, Object>(Map.of("sortAttrName", "name"));
        // The set names the attributes to fetch.
        List<User> found = EntityTypeManagerHelper.getEntities("User", typed, Set.of("name", "lastName"), page);
        assertEquals(List.of("ann", "bob"), found.stream().map(User::getName).collect(Collectors.toList()));
        assertEquals(2, EntityTypeManagerHelper.countEntities("User", typed));

        EntityTypeManagerHelper.deleteEntity("User", ann.getEntityId());
        assertAudited("IAM-0050001", "DELETE", ann.getEntityId());
        // A deleted user reads back as null, not as an exception.
        assertNull(EntityTypeManagerHelper.getEntity("User", ann.getEntityId(), null));
    }

    @Test
    void bulkCreateModifyAndDelete() throws Exception {
        // bulk3 has a null lastName and fails, so two of the three succeed.
        BulkResult created = EntityTypeManagerHelper.createBulkEntities("User",
                Set.of(user(null, "bulk1", "Bulk"), user(null, "bulk2", "Bulk"), user(null, "bulk3", null)));
        assertEquals(2, created.getSuccessful().length);
        // Bulk create lines carry null for the id and put the name in second place.
        assertTrue(TypedEntities.AUDIT.stream().anyMatch(a -> a.startsWith("IAM-0050001 [null, bulk2, User, BULK_CREATE,")));
        assertTrue(TypedEntities.AUDIT.stream().anyMatch(a -> a.startsWith("IAM-0050002 [null, bulk3, User, BULK_CREATE,")));
        SearchCriteria bulk = new SearchCriteria("lastName", "Bulk", Operator.EQUAL);
        // A null attribute set and a null paging map are accepted and return both users.
        List<User> users = EntityTypeManagerHelper.getEntities("User", bulk, null, null);
        assertEquals(2, users.size());
        // Locking the second user makes the bulk modify and the first bulk delete fail for it
        // alone.
        EntityTypeManagerHelper.lockEntity("User", users.get(1).getEntityId());

        User one = described(users.get(0), "bulk");
        User two = described(users.get(1), "bulk");
        BulkResult modified = EntityTypeManagerHelper.modifyBulkEntities("User", Set.of(one, two));
        assertEquals(List.of(users.get(0).getEntityId()), List.of(modified.getSuccessful()));
        // The failure entry carries the id of the locked user.
        assertEquals(users.get(1).getEntityId(), modified.getFailed()[0].getId());
        assertAudited("IAM-0050001", "BULK_MODIFY", users.get(0).getEntityId());
        assertAudited("IAM-0050002", "BULK_MODIFY", users.get(1).getEntityId());

        BulkResult deleted = EntityTypeManagerHelper.deleteBulkEntities("User",
                Set.of(users.get(0).getEntityId(), users.get(1).getEntityId()));
        assertEquals(List.of(users.get(0).getEntityId()), List.of(deleted.getSuccessful()));
        assertAudited("IAM-0050001", "BULK_DELETE", users.get(0).getEntityId());
        assertAudited("IAM-0050002", "BULK_DELETE", users.get(1).getEntityId());
        EntityTypeManagerHelper.unlockEntity("User", users.get(1).getEntityId());
        // The criteria overload deletes every match, which by now is only the unlocked user.
        assertEquals(1, EntityTypeManagerHelper.deleteBulkEntities("User", bulk).getSuccessful().length);
        assertAudited("IAM-0050001", "BULK_DELETE", users.get(1).getEntityId());
        assertEquals(0, EntityTypeManagerHelper.countEntities("User", bulk));
    }

    /**
     * Returns a mutable map, so the modify step can add __TIMESTAMP__ to it.
     */
    static HashMap<String, Object> priority(long p) {
        return new HashMap<String, Object>(Map.of("priority", p));
    }

    /**
     * Maps each relation to the id of the participant under the given role name, role or user.
     */
    static List<String> ids(List<Relation> relations, String participant) {
        return relations.stream().map(r -> r.getParticipants().get(participant).getID()).collect(Collectors.toList());
    }

    @Test
    void relationsAddModifyNavigateFindSearchCountAndDelete() throws Exception {
        String joe = EntityTypeManagerHelper.createEntity(user(null, "joe", "Member")).getEntityId();
        Role r = new Role(null, false);
        r.setName("Admins");
        String admins = EntityTypeManagerHelper.createEntity(r).getEntityId();
        // Relation events are audited under the role's id.
        EntityTypeManagerHelper.addEntityRelation("RoleUser", "Role", admins, "User", joe, priority(1));
        assertAudited("IAM-0050001", "ADD", admins);
        // 999 names no user, so the add fails and a failed ADD is audited.
        assertThrows(EntityModifyException.class,
                () -> EntityTypeManagerHelper.addEntityRelation("RoleUser", "Role", admins, "User", "999", priority(1)));
        assertAudited("IAM-0050002", "ADD", admins);

        Relation found = EntityTypeManagerHelper.getEntityRelation("RoleUser", "Role", admins, "User", joe, null);
        // Numeric relation attributes come back as Long.
        assertEquals(1L, found.getAttribute("priority"));
        HashMap<String, Object> changes = priority(2);
        // The modify carries the __TIMESTAMP__ just read along with the new priority.
        changes.put("__TIMESTAMP__", found.getAttribute("__TIMESTAMP__"));
        EntityTypeManagerHelper.modifyEntityRelation("RoleUser", "Role", admins, "User", joe, changes);
        assertAudited("IAM-0050001", "UPDATE", admins);
        // Navigates from the user side through roles; the role participant holds admins.
        assertEquals(List.of(admins), ids(EntityTypeManagerHelper.getEntityRelations("User", joe, "roles", null, null), "role"));
        SearchCriteria second = new SearchCriteria("priority", 2L, Operator.EQUAL);
        assertEquals(List.of(joe), ids(EntityTypeManagerHelper.findRelations("RoleUser", second, null, null), "user"));
        assertEquals(1, EntityTypeManagerHelper.countRelations("RoleUser", second));

        // The timestamp is read again after the modify and handed to the delete.
        Date stamp = (Date) EntityTypeManagerHelper.getEntityRelation("RoleUser", "Role", admins, "User", joe, null).getAttribute("__TIMESTAMP__");
        EntityTypeManagerHelper.deleteEntityRelation("RoleUser", "Role", admins, "User", joe, stamp);
        assertAudited("IAM-0050001", "DELETE", admins);
        assertEquals(0, EntityTypeManagerHelper.countRelations("RoleUser", second));

        String al = EntityTypeManagerHelper.createEntity(user(null, "al", "Member")).getEntityId();
        EntityTypeManagerHelper.lockEntity("User", al);
        // The lists pair up by index, admins with joe and admins with al, each at priority 3. The
        // locked al fails, so one add succeeds and both a success and a failure are audited.
        BulkRelationResult added = EntityTypeManagerHelper.addEntityRelations("RoleUser", List.of(admins, admins), List.of(joe, al),
                List.of(priority(3), priority(3)));
        assertEquals(1, added.getSuccessful().size());
        assertAudited("IAM-0050001", "BULK_ADD", admins);
        assertAudited("IAM-0050002", "BULK_ADD", admins);
        EntityTypeManagerHelper.unlockEntity("User", al);
        EntityTypeManagerHelper.addEntityRelations("RoleUser", List.of(admins), List.of(al), List.of(priority(4)));
        // al was re-added with priority 4, so this criteria delete removes only joe's priority 3
        // membership and leaves al as the one member.
        BulkRelationResult deleted = EntityTypeManagerHelper.deleteEntityRelations("RoleUser", new SearchCriteria("priority", 3L, Operator.EQUAL));
        assertEquals(1, deleted.getSuccessful().size());
        assertAudited("IAM-0050001", "BULK_REMOVE", admins);
        assertEquals(List.of(al), ids(EntityTypeManagerHelper.getEntityRelations("Role", admins, "members", null, null), "user"));
    }

    @Test
    void childEntitiesAddModifyGetFindAndDelete() throws Exception {
        String ann = EntityTypeManagerHelper.createEntity(user(null, "cann", "Child")).getEntityId();
        // User declares one child relation, addresses, of type UserAddress.
        assertEquals(Set.of("addresses"), EntityTypeManagerHelper.getChildEntityNames("User"));
        assertEquals(Set.of("UserAddress"), EntityTypeManagerHelper.getChildEntityTypes("User"));
        EntityTypeManagerHelper.addChildEntity("User", ann, "UserAddress", address(null, "Paris"));
        EntityTypeManagerHelper.addChildEntities("User", ann, "UserAddress", List.of(address(null, "Lyon"), address(null, "Oslo")));
        // Child creates are audited with null as the id.
        assertAudited("IAM-0050001", "CREATE", "null");
        Address unknown = address(null, "Rome");
        unknown.setAttribute("floor", 2L);
        assertThrows(ValidationFailedException.class, () -> EntityTypeManagerHelper.addChildEntity("User", ann, "UserAddress", unknown));
        assertAudited("IAM-0050002", "CREATE", "null");
        // Keyed by city, which differs for each address, so toMap meets no duplicate keys.
        Map<Object, Address> all = EntityTypeManagerHelper.<Address>getChildEntities("User", ann, "UserAddress", null, null, null)
                .stream().collect(Collectors.toMap(a -> a.getAttribute("city"), a -> a));
        assertEquals(Set.of("Lyon", "Oslo", "Paris"), all.keySet());
        // Children also get createById from the current user.
        assertEquals("7", all.get("Lyon").getAttribute("createById"));
        // The paging map's end of 2 cuts the three addresses down to two.
        assertEquals(2, EntityTypeManagerHelper.getChildEntities("User", ann, "UserAddress", null, null,
                Map.of("end", 2L)).size());

        String lyon = all.get("Lyon").getEntityId();
        String oslo = all.get("Oslo").getEntityId();
        // The id makes this a modify of the existing Lyon address, changing both city and street.
        EntityTypeManagerHelper.modifyChildEntity("User", ann, "UserAddress", address(lyon, "Lille"));
        assertAudited("IAM-0050001", "MODIFY", lyon);
        assertEquals("Lille", EntityTypeManagerHelper.<Address>getChildEntity("User", ann, "UserAddress", lyon, null).getAttribute("city"));
        EntityTypeManagerHelper.modifyChildEntities("User", ann, "UserAddress", List.of(address(oslo, "Bergen")));
        assertEquals(List.of(oslo), EntityTypeManagerHelper.<Address>getChildEntities("User", ann, "UserAddress",
                new SearchCriteria("city", "Bergen", Operator.EQUAL), null, null).stream()
                .map(Address::getEntityId).collect(Collectors.toList()));

        EntityTypeManagerHelper.deleteChildEntity("User", ann, "UserAddress", lyon);
        assertAudited("IAM-0050001", "DELETE", lyon);
        // A deleted child reads back as null.
        assertNull(EntityTypeManagerHelper.getChildEntity("User", ann, "UserAddress", lyon, null));
        EntityTypeManagerHelper.deleteChildEntities("User", ann, "UserAddress", List.of(oslo, all.get("Paris").getEntityId()));
        assertEquals(0, EntityTypeManagerHelper.getChildEntities("User", ann, "UserAddress", null, null, null).size());
    }

    /**
     * Builds a child address (second argument true) whose street derives from the city, e.g. Paris
     * street.
     */
    static Address address(String id, String city) {
        Address a = new Address(id, true);
        a.setAttribute("city", city);
        a.setAttribute("street", city + " street");
        return a;
    }
}
