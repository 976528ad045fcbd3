/*
 * Exercises child entities (addresses held under a user) and relations (role memberships) through
 * one EntityManager obtained once for the class. All tests share the same data. Each test
 * therefore creates its own users and roles with distinct names and last names, and its searches
 * filter on those values. Static helpers build the attribute maps, child modifications and
 * participant maps the manager expects. They also turn relation results back into ordered lists of
 * ids, so assertions compare plain lists.
 */
package oracle.iam.platform.entitymgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.ChildEntityModification;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.RelationList;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Child entities, relations and bulk relation changes: addresses of users and role
 * memberships in the stand-in database, through the platform's Entity Manager.
 */
class ChildAndRelationJobsTest {

    /**
     * Set once in start and used by every test and helper.
     */
    static EntityManager em;

    @BeforeAll
    static void start() {
        em = TestPlatform.startOnDatabase("childrelationjobs");
    }

    /**
     * Roles are created without a last name, so it is only put when given; the returned entity
     * carries the new id.
     */
    static Entity create(String type, String name, String lastName) throws Exception {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("name", name);
        if (lastName != null) {
            attrs.put("lastName", lastName);
        }
        return em.createEntity(type, attrs);
    }

    /**
     * A modification with attributes and no id, the form used here to create new child rows.
     */
    static ChildEntityModification address(String city, String street) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("city", city);
        attrs.put("street", street);
        return new ChildEntityModification(attrs);
    }

    /**
     * Lists a user's addresses, rows 1 to 10 sorted by city, with no criteria and no chosen
     * attribute set.
     */
    static List<Entity> addresses(String userId) throws Exception {
        return em.findChildEntities("User", userId, "UserAddress", null, null, 1, 10, "city", null);
    }

    /**
     * The keys are the RoleUser participant names, and the same map shape serves add, find, modify
     * and delete.
     */
    static HashMap<String, Entity> membership(Entity role, Entity user) {
        HashMap<String, Entity> participants = new HashMap<String, Entity>();
        participants.put("role", role);
        participants.put("user", user);
        return participants;
    }

    /**
     * Keeps the relations in the order they were returned, so assertions on the result also check
     * that order.
     */
    static List<String> ids(Iterable<Relation> relations, String participant) {
        List<String> ids = new ArrayList<String>();
        relations.forEach(r -> ids.add(r.getParticipants().get(participant).getID()));
        return ids;
    }

    @Test
    void childEntitiesCreateFindModifySearchAndDelete() throws Exception {
        String ann = create("User", "ann", "Child").getID();
        String ben = create("User", "ben", "Child").getID();
        em.createChildEntity("User", ann, "UserAddress", List.of(address("Paris", "Rue 1"), address("Lyon", "Rue 2")));
        em.createChildEntity("User", ben, "UserAddress", List.of(address("Oslo", "Gate 3")));

        // Keyed by city so the check does not depend on row order; toMap would throw if two
        // addresses shared a city.
        Map<Object, Entity> anns = addresses(ann).stream().collect(Collectors.toMap(a -> a.getAttribute("city"), a -> a));
        assertEquals(Set.of("Lyon", "Paris"), anns.keySet());
        // No type was given when the address was created, so "home" comes from the child
        // definition's default.
        assertEquals("home", anns.get("Lyon").getAttribute("type"));
        String lyon = anns.get("Lyon").getID();
        // The criterion matches street "Rue 1" only, so of ann's two addresses just Paris comes
        // back, read with the city attribute requested.
        assertEquals(List.of("Paris"), em.findChildEntities("User", ann, "UserAddress",
                new SearchCriteria("street", "Rue 1", Operator.EQUAL), Set.of("city"), 1, 10, null, null)
                .stream().map(a -> a.getAttribute("city")).collect(Collectors.toList()));

        Map<String, Object> changes = new HashMap<String, Object>();
        changes.put("city", "Lille");
        // The modification names the child by its id and changes only city; street keeps its old
        // value, as the next asserts check.
        em.modifyChildEntity("User", ann, "UserAddress", List.of(new ChildEntityModification(lyon, changes, null)));
        Entity lille = em.findChildEntity("User", ann, "UserAddress", lyon, Set.of("city", "street"));
        assertEquals("Lille", lille.getAttribute("city"));
        assertEquals("Rue 2", lille.getAttribute("street"));

        // Searches parent users by a condition on their addresses: the outer criterion names the
        // addresses child and the inner one its UAD_CITY column, so ann (Paris) matches and ben
        // (Oslo) does not.
        SearchCriteria inParis = new SearchCriteria("addresses", new SearchCriteria("UAD_CITY", "Paris", Operator.EQUAL),
                Operator.EQUAL);
        // Unlike the manager's own calls, this capability is given column names such as USR_LOGIN
        // and USR_LAST_NAME.
        Searchable users = (Searchable) em.getEntityCapability("User", Searchable.class);
        DataProviderSearchResult inParisResult = users.search(inParis, new HashSet<String>(Set.of("USR_LOGIN")), 1, 10, null, null, null);
        // The provider's error is the assertion message, so a failed search reports why.
        assertEquals(DataProviderResult.Status.SUCCESS, inParisResult.getStatus(), inParisResult.getError());
        assertEquals(List.of(ann), inParisResult.getResultSet().stream().map(DataProviderResult::getId).collect(Collectors.toList()));
        // NOT on the addresses condition keeps users with no Paris address; ANDed with last name
        // Child it leaves only ben.
        SearchCriteria notInParis = new SearchCriteria(new SearchCriteria("USR_LAST_NAME", "Child", Operator.EQUAL),
                new SearchCriteria("addresses", inParis.getSecondArgument(), Operator.NOT), Operator.AND);
        assertEquals(List.of(ben), users.search(notInParis, new HashSet<String>(), 1, 10, null, null, null)
                .getResultSet().stream().map(DataProviderResult::getId).collect(Collectors.toList()));

        // The lyon id still names the address that now reads Lille; deleting it leaves ann with
        // one address.
        em.deleteChildEntity("User", ann, "UserAddress", List.of(new ChildEntityModification(lyon, null)));
        assertNull(em.findChildEntity("User", ann, "UserAddress", lyon, Set.of("city")));
        assertEquals(1, addresses(ann).size());
        // Deleting the parent with its current timestamp also removes its address, so ben's count
        // goes from 1 to 0.
        em.deleteEntity("User", ben, true, new HashMap<String, Object>(
                Map.of("__TIMESTAMP__", em.findEntity("User", ben).getAttribute("__TIMESTAMP__"))));
        assertEquals(0, addresses(ben).size());
    }

    @Test
    void childSearchReturnsTheRowsInTheRequestedOrder() throws Exception {
        String cara = create("User", "cara", "Sorted").getID();
        em.createChildEntity("User", cara, "UserAddress", List.of(address("Vienna", "Ring 1"), address("Graz", "Gasse 2")));
        // Rows were created Vienna then Graz, so ascending must really sort them to Graz, Vienna;
        // every other order is expected reversed.
        for (Searchable.SortOrder order : Searchable.SortOrder.values()) {
            List<Object> cities = em.findChildEntities("User", cara, "UserAddress", null, Set.of("city"), 1, 10, "city", order)
                    .stream().map(a -> a.getAttribute("city")).collect(Collectors.toList());
            assertEquals(order == Searchable.SortOrder.ASCENDING ? List.of("Graz", "Vienna") : List.of("Vienna", "Graz"), cities);
        }
    }

    @Test
    void relationsAddModifyFindNavigateSearchCountAndDelete() throws Exception {
        Entity joe = create("User", "joe", "Member");
        Entity admins = create("Role", "Admins", null);
        Entity readers = create("Role", "Readers", null);
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("priority", 1L);
        // A fixed instant, compared after the read below to check that dates come back unchanged.
        attrs.put("startDate", new Date(86400000L * 20000));
        em.addRelation("RoleUser", membership(admins, joe), attrs);
        em.addRelation("RoleUser", membership(readers, joe), new HashMap<String, Object>());
        HashMap<String, Object> unknown = new HashMap<String, Object>(Map.of("rank", 1L));
        // An attribute the RoleUser relation does not define is refused with
        // UnknownAttributeException.
        assertThrows(UnknownAttributeException.class, () -> em.addRelation("RoleUser", membership(admins, joe), unknown));

        Relation found = em.findRelation("RoleUser", membership(admins, joe), null);
        assertEquals(1L, found.getAttribute("priority"));
        assertEquals(new Date(86400000L * 20000), found.getAttribute("startDate"));

        HashMap<String, Object> changes = new HashMap<String, Object>();
        changes.put("priority", 2L);
        // The current timestamp travels with the changes as the version the modify is checked
        // against.
        changes.put("__TIMESTAMP__", found.getAttribute("__TIMESTAMP__"));
        em.modifyRelation("RoleUser", membership(admins, joe), changes);
        assertEquals(2L, em.findRelation("RoleUser", membership(admins, joe), Set.of("priority")).getAttribute("priority"));

        // Navigates from the user through its roles attribute; both memberships come back, admins
        // then readers.
        assertEquals(List.of(admins.getID(), readers.getID()), ids(em.findRelation(joe, "roles", null, 1, 10, null, null), "role"));
        assertEquals(List.of(joe.getID()), ids(em.findRelation(admins, "members", null, 1, 10, null, null), "user"));
        // The roles attribute of a fetched user is a RelationList, and iterating it yields the
        // same memberships as the direct query.
        RelationList lazy = (RelationList) em.findEntity("User", joe.getID()).getAttribute("roles");
        assertEquals(List.of(admins.getID(), readers.getID()), ids(lazy, "role"));
        // Joe has no Friendship relation, so a list built by hand for it is empty.
        assertEquals(List.of(), ids(new RelationList(joe.getID(), "User", "Friendship", "friends", em), "role"));

        SearchCriteria first = new SearchCriteria("priority", 2L, Operator.EQUAL);
        // Only the admins membership was raised to priority 2, so exactly one relation, with both
        // participants, matches and is counted.
        List<Relation> relations = em.findRelations("RoleUser", first, null, 1, 10, null, null, null);
        assertEquals(List.of(admins.getID()), ids(relations, "role"));
        assertEquals(List.of(joe.getID()), ids(relations, "user"));
        assertEquals(2L, relations.get(0).getAttribute("priority"));
        assertEquals(1, em.countRelations("RoleUser", first));

        Relation readerMembership = em.findRelation("RoleUser", membership(readers, joe), null);
        // Date(0) does not match the stored timestamp, so the delete is refused and the membership
        // stays for the real delete below.
        assertThrows(StaleDataException.class, () -> em.deleteRelation("RoleUser", membership(readers, joe), new Date(0)));
        em.deleteRelation("RoleUser", membership(readers, joe), (Date) readerMembership.getAttribute("__TIMESTAMP__"));
        assertNull(em.findRelation("RoleUser", membership(readers, joe), null));
        assertEquals(List.of(admins.getID()), ids(em.findRelation(joe, "roles", null, 1, 10, null, null), "role"));
    }

    @Test
    void bulkAddAndDeleteRelations() throws Exception {
        Entity auditors = create("Role", "Auditors", null);
        List<String> users = List.of(create("User", "al", "Bulk").getID(), create("User", "bo", "Bulk").getID());
        // The lists are paired by index: auditors with al and no attributes, auditors with bo and
        // priority 3.
        List<String> roles = List.of(auditors.getID(), auditors.getID());
        BulkRelationResult added = em.addRelations("RoleUser", roles, users,
                List.of(new HashMap<String, Object>(), new HashMap<String, Object>(Map.of("priority", 3L))));
        assertEquals(2, added.getSuccessful().size());
        assertEquals(users, ids(em.findRelation(auditors, "members", null, 1, 10, null, null), "user"));

        // Deletes by criteria rather than by participants: only bo's membership has priority 3, so
        // one delete succeeds and al remains.
        BulkRelationResult deleted = em.deleteRelations("RoleUser",
                new SearchCriteria("priority", 3L, Operator.EQUAL));
        assertEquals(1, deleted.getSuccessful().size());
        assertEquals(List.of(users.get(0)), ids(em.findRelation(auditors, "members", null, 1, 10, null, null), "user"));
    }
}
