/*
 * Runs entity, bulk, relation and child jobs as instance calls on UserManager, a subclass of
 * AbstractEntityTypeManager that adds three typed shortcuts over inherited methods.
 * TypedEntities.start prepares the database and metadata once, and every test shares the single
 * static UserManager, which declares no fields. Inherited methods return AbstractEntity, so
 * callers cast to User or Role. The casts hold because start names those classes in the User and
 * Role documents. Each test uses its own names and last names, so its searches see only its own
 * rows.
 */
package oracle.iam.platform.entitymgr.typed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.impl.AbstractEntityTypeManager;
import oracle.iam.platform.entitymgr.typed.TypedEntities.Address;
import oracle.iam.platform.entitymgr.typed.TypedEntities.Role;
import oracle.iam.platform.entitymgr.typed.TypedEntities.User;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The typed entity jobs through a caller's own subclass of
 * AbstractEntityTypeManager on users, roles, their membership and addresses.
 */
class EntityTypeManagerSubclassTest {

    /** The caller's manager of users, their roles and addresses. */
    static class UserManager extends AbstractEntityTypeManager {
        /**
         * Creates a top-level user with a null id so the manager assigns one, and returns the
         * stored user.
         */
        User create(String name, String lastName) throws Exception {
            User u = new User(null, false);
            u.setName(name);
            u.setAttribute("lastName", lastName);
            return (User) createEntity(u);
        }

        /**
         * Returns null when no user has the id, which the delete checks rely on.
         */
        User find(String id) throws Exception {
            return (User) getEntity("User", id, null);
        }

        /**
         * Lists the ids of the user's roles by navigating roles and reading the role participant;
         * the list is empty when the user has none.
         */
        List<String> roleIds(String userId) throws Exception {
            return getEntityRelations("User", userId, "roles", null, null).stream()
                    .map(r -> r.getParticipants().get("role").getID()).collect(Collectors.toList());
        }
    }

    @TempDir
    static Path mds;

    /**
     * Built when the class loads, before start runs, but only called from tests, which run after
     * start.
     */
    static UserManager users = new UserManager();

    @BeforeAll
    static void start() throws Exception {
        // The returned EntityManager is not kept; every call goes through users.
        TypedEntities.start(mds, "typedsubclass");
    }

    /**
     * Sets one attribute and returns the same entity so calls can nest, e.g. with(with(new
     * User(null, false), name, b1), lastName, Bulk).
     */
    static <T extends AbstractEntity> T with(T e, String attr, Object value) {
        e.setAttribute(attr, value);
        return e;
    }

    @Test
    void createModifyLockGetSearchAndDelete() throws Exception {
        User ann = users.create("ann", "Sub");
        User bob = users.create("bob", "Sub");
        // Only the description is sent, yet the result still has lastName Sub, so modifyEntity
        // returns the full stored user.
        assertEquals("Sub", users.modifyEntity(with(new User(ann.getEntityId(), false), "description", "first"))
                .getAttribute("lastName"));
        assertEquals("first", users.find(ann.getEntityId()).getDescription());

        users.lockEntity("User", ann.getEntityId());
        assertTrue(users.find(ann.getEntityId()).isLocked());
        users.unlockEntity("User", ann.getEntityId());
        assertFalse(users.find(ann.getEntityId()).isLocked());
        Role admins = (Role) users.createEntity(with(new Role(null, false), "name", "Admins"));
        // Roles lock without a timestamp too, since start turns optimistic locking off for Role.
        users.lockEntity("Role", admins.getEntityId());
        assertTrue(((Role) users.getEntity("Role", admins.getEntityId(), null)).isLocked());

        Map<String, Object> page = new HashMap<String, Object>(Map.of("sortAttrName", "name"));
        // Only name is fetched, and sorting by name fixes the order.
        List<AbstractEntity> found = users.getEntities("User", new SearchCriteria("lastName", "Sub", Operator.EQUAL),
                Set.of("name"), page);
        assertEquals(List.of("ann", "bob"), found.stream().map(u -> ((User) u).getName()).collect(Collectors.toList()));

        users.deleteEntity("User", ann.getEntityId());
        assertNull(users.find(ann.getEntityId()));
        // Both deleteEntity overloads leave find returning null.
        users.deleteEntity("User", bob.getEntityId(), true);
        assertNull(users.find(bob.getEntityId()));
    }

    @Test
    void bulkCreateModifyAndDelete() throws Exception {
        BulkResult created = users.createBulkEntities("User", Set.of(with(with(new User(null, false), "name", "b1"), "lastName", "Bulk"),
                with(with(new User(null, false), "name", "b2"), "lastName", "Bulk")));
        assertEquals(2, created.getSuccessful().length);
        SearchCriteria bulk = new SearchCriteria("lastName", "Bulk", Operator.EQUAL);
        // Collected as a set so it can be compared with the bulk delete's successes regardless of
        // order.
        Set<String> ids = users.getEntities("User", bulk, null, null).stream().map(AbstractEntity::getEntityId).collect(Collectors.toSet());
        assertEquals(2, ids.size());

        // Each sparse user carries only its id and the new status.
        BulkResult modified = users.modifyEntities("User", ids.stream().map(id -> with(new User(id, false), "status", "Disabled"))
                .collect(Collectors.toSet()));
        assertEquals(2, modified.getSuccessful().length);
        assertEquals(2, users.getEntities("User", new SearchCriteria("status", "Disabled", Operator.EQUAL), null, null).size());

        // Every id comes back as a success.
        assertEquals(ids, Set.of(users.deleteBulkEntities("User", ids, false).getSuccessful()));
        assertEquals(0, users.getEntities("User", bulk, null, null).size());
    }

    @Test
    void relationsAddModifyNavigateFindAndDelete() throws Exception {
        String joe = users.create("joe", "Member").getEntityId();
        String al = users.create("al", "Member").getEntityId();
        String readers = users.createEntity(with(new Role(null, false), "name", "Readers")).getEntityId();
        users.addEntityRelation("RoleUser", "Role", readers, "User", joe, new HashMap<String, Object>(Map.of("priority", 1L)));
        // 999 names no user, so the add throws.
        assertThrows(EntityModifyException.class, () -> users.addEntityRelation("RoleUser", "Role", readers, "User", "999",
                new HashMap<String, Object>()));
        // The lists pair by index; here they hold one role, one user and an empty attribute map.
        users.addEntityRelations("RoleUser", List.of(readers), List.of(al), List.of(new HashMap<String, Object>()));
        assertEquals(List.of(readers), users.roleIds(al));

        Relation found = users.getEntityRelation("RoleUser", "Role", readers, "User", joe, null);
        assertEquals(1L, found.getAttribute("priority"));
        // The new priority goes with the __TIMESTAMP__ just read.
        users.modifyEntityRelation("RoleUser", "Role", readers, "User", joe,
                new HashMap<String, Object>(Map.of("priority", 2L, "__TIMESTAMP__", found.getAttribute("__TIMESTAMP__"))));
        // Re-read so the delete gets the timestamp as it stands after the modify.
        found = users.getEntityRelation("RoleUser", "Role", readers, "User", joe, null);
        assertEquals(2L, found.getAttribute("priority"));

        users.deleteEntityRelation("RoleUser", "Role", readers, "User", joe, (Date) found.getAttribute("__TIMESTAMP__"));
        assertEquals(List.of(), users.roleIds(joe));
        Date stamp = (Date) users.getEntityRelation("RoleUser", "Role", readers, "User", al, null).getAttribute("__TIMESTAMP__");
        // Role ids, user ids and timestamps pair by index.
        users.deleteEntityRelations("RoleUser", List.of(readers), List.of(al), List.of(stamp));
        assertEquals(List.of(), users.roleIds(al));
    }

    /**
     * A child address with only a city set.
     */
    static Address address(String id, String city) {
        return with(new Address(id, true), "city", city);
    }

    @Test
    void childEntitiesAddModifyGetFindAndDelete() throws Exception {
        String ann = users.create("cann", "Child").getEntityId();
        assertEquals(Set.of("addresses"), users.getChildEntityNames("User"));
        assertEquals(Set.of("UserAddress"), users.getChildEntityTypes("User"));
        users.addChildEntity("User", ann, "UserAddress", address(null, "Paris"));
        users.addChildEntities("User", ann, "UserAddress", List.of(address(null, "Lyon"), address(null, "Oslo")));
        // Maps each city to its address id for the later calls.
        Map<Object, String> all = users.getChildEntities("User", ann, "UserAddress", null, null, null).stream()
                .collect(Collectors.toMap(a -> a.getAttribute("city"), AbstractEntity::getEntityId));
        assertEquals(Set.of("Lyon", "Oslo", "Paris"), all.keySet());

        // Same id, new city, so the Lyon address becomes Lille; it is still looked up by its Lyon
        // id below.
        users.modifyChildEntity("User", ann, "UserAddress", address(all.get("Lyon"), "Lille"));
        users.modifyChildEntities("User", ann, "UserAddress", List.of(address(all.get("Oslo"), "Bergen")));
        assertEquals("Lille", users.getChildEntity("User", ann, "UserAddress", all.get("Lyon"), null).getAttribute("city"));
        assertEquals(List.of(all.get("Oslo")), users.getChildEntities("User", ann, "UserAddress",
                new SearchCriteria("city", "Bergen", Operator.EQUAL), null, null).stream()
                .map(AbstractEntity::getEntityId).collect(Collectors.toList()));

        users.deleteChildEntity("User", ann, "UserAddress", all.get("Lyon"));
        assertNull(users.getChildEntity("User", ann, "UserAddress", all.get("Lyon"), null));
        users.deleteChildEntities("User", ann, "UserAddress", List.of(all.get("Oslo"), all.get("Paris")));
        assertEquals(0, users.getChildEntities("User", ann, "UserAddress", null, null, null).size());
    }
}
