/*
 * Drives the User entity through the EntityManager. It covers creation with defaults and attribute
 * checks, criteria search with paging, sorting and counts, timestamp-checked modify and delete,
 * and the bulk forms of these. The manager is fetched once and shared, so each test gives its
 * users their own last name and every search and count filters on it. Helpers build attribute
 * maps, read a user's current timestamp for the checked calls, and pull login names out of results
 * so ordered lists can be compared.
 */
package oracle.iam.platform.entitymgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Create, find, search, modify, delete and bulk changes of users in the stand-in database, through
 * the platform's Entity Manager.
 */
class EntityJobsTest {

    /**
     * Set once in start and used by every test and helper.
     */
    static EntityManager em;

    @BeforeAll
    static void start() {
        em = TestPlatform.startOnDatabase("entityjobs");
    }

    /**
     * Both name and last name are set because the checks below show a create without a last name
     * is refused.
     */
    static HashMap<String, Object> user(String login, String lastName) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("name", login);
        attrs.put("lastName", lastName);
        return attrs;
    }

    static String create(String login, String lastName) throws Exception {
        return em.createEntity("User", user(login, lastName)).getID();
    }

    /**
     * Modify and delete compare this value with the stored timestamp, so it must be read just
     * before a checked call; a copy taken earlier goes stale once the user changes.
     */
    static HashMap<String, Object> stamped(String id) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("__TIMESTAMP__", em.findEntity("User", id).getAttribute("__TIMESTAMP__"));
        return params;
    }

    static List<String> logins(List<Entity> users) {
        return users.stream().map(u -> (String) u.getAttribute("name")).collect(Collectors.toList());
    }

    @Test
    void createAppliesDefaultsAndChecksAttributesThenFindReturnsTheChosenSet() throws Exception {
        HashMap<String, Object> attrs = user("adams", "Adams");
        // GregorianCalendar months count from zero, so this is the first of March; the equality
        // below checks the date is stored as given.
        attrs.put("startDate", new GregorianCalendar(2024, 2, 1).getTime());
        String id = em.createEntity("User", attrs).getID();

        // Status, locked and loginAttempts were not supplied, so the values asserted here are the
        // definition's defaults.
        Entity found = em.findEntity("User", id, Set.of("name", "status", "locked", "loginAttempts", "startDate"));
        assertEquals("adams", found.getAttribute("name"));
        assertEquals("Active", found.getAttribute("status"));
        assertEquals(Boolean.FALSE, found.getAttribute("locked"));
        assertEquals(0L, found.getAttribute("loginAttempts"));
        assertEquals(new GregorianCalendar(2024, 2, 1).getTime(), found.getAttribute("startDate"));
        // The timestamp is returned even though it was not in the requested set.
        assertTrue(found.getAttribute("__TIMESTAMP__") instanceof Date);

        HashMap<String, Object> noLastName = new HashMap<String, Object>();
        noLastName.put("name", "nolast");
        assertThrows(MissingRequiredAttributeException.class, () -> em.createEntity("User", noLastName));
        HashMap<String, Object> unknown = user("unknown", "Unknown");
        unknown.put("shoeSize", 42L);
        assertThrows(UnknownAttributeException.class, () -> em.createEntity("User", unknown));
        HashMap<String, Object> wrongType = user("wrongtype", "Wrong");
        wrongType.put("loginAttempts", "three");
        assertThrows(InvalidDataTypeException.class, () -> em.createEntity("User", wrongType));
        // None of the refused creates left a row behind.
        assertEquals(0, em.countEntities("User", new SearchCriteria("lastName", "Wrong", Operator.EQUAL)));
        // Naming an unknown attribute in the requested set fails the same way as in a create.
        assertThrows(UnknownAttributeException.class, () -> em.findEntity("User", id, Set.of("shoeSize")));
    }

    @Test
    void searchWithCriteriaPagingAndSortAndCount() throws Exception {
        for (String login : Arrays.asList("sam", "sally", "sid", "bob")) {
            HashMap<String, Object> attrs = user(login, "Searcher");
            // The day of June is the login's length: sam, sid and bob fall on the 3rd, sally on
            // the 5th.
            attrs.put("startDate", new GregorianCalendar(2023, 5, login.length()).getTime());
            em.createEntity("User", attrs);
        }
        SearchCriteria searchers = new SearchCriteria("lastName", "Searcher", Operator.EQUAL);
        SearchCriteria s = new SearchCriteria(searchers, new SearchCriteria("name", "s", Operator.BEGINS_WITH),
                Operator.AND);
        Set<String> names = Set.of("name");

        // Rows are numbered from 1 and both ends are included: the "s" logins sorted by name are
        // sally, sam, sid, so rows 1 to 2 give sally, sam; a null order sorts ascending.
        assertEquals(List.of("sally", "sam"), logins(em.findEntities("User", s, names, 1, 2, "name", null)));
        // Descending, the order is sid, sam, sally, so rows 1 to 2 give sid, sam.
        assertEquals(List.of("sid", "sam"),
                logins(em.findEntities("User", s, names, 1, 2, "name", Searchable.SortOrder.DESCENDING)));
        // Only three rows match, so asking for rows 3 to 4 returns just the third, sid.
        assertEquals(List.of("sid"), logins(em.findEntities("User", s, names, 3, 4, "name", null)));
        assertEquals(3, em.countEntities("User", s));
        // Of the Searcher logins only sam and sally contain "a".
        assertEquals(2, em.countEntities("User",
                new SearchCriteria(searchers, new SearchCriteria("name", "a", Operator.CONTAINS), Operator.AND)));

        SearchCriteria onJune3 = new SearchCriteria("startDate", new GregorianCalendar(2023, 5, 3).getTime(),
                Operator.EQUAL);
        // Equality on a date matches the three users created on the 3rd.
        assertEquals(List.of("bob", "sam", "sid"), logins(em.findEntities("User", onJune3, names, 1, 10, "name", null)));
        SearchCriteria after = new SearchCriteria("startDate", new GregorianCalendar(2023, 5, 3).getTime(),
                Operator.GREATER_THAN);
        // Only sally starts after the 3rd, so bob OR later matches bob and sally.
        SearchCriteria bobOrLater = new SearchCriteria(new SearchCriteria("name", "bob", Operator.EQUAL), after,
                Operator.OR);
        assertEquals(List.of("bob", "sally"), logins(em.findEntities("User",
                new SearchCriteria(searchers, bobOrLater, Operator.AND), names, 1, 10, "name", null)));
        // NOT takes one criterion and a null second argument; among the Searchers it leaves only
        // bob.
        SearchCriteria notS = new SearchCriteria(searchers, new SearchCriteria(
                new SearchCriteria("name", "s", Operator.BEGINS_WITH), null, Operator.NOT), Operator.AND);
        assertEquals(List.of("bob"), logins(em.findEntities("User", notS, names, 1, 10, null, null)));

        // The three failures differ: description exists but cannot be searched, shoeSize is not
        // defined, and a string compared with the startDate date is refused by the provider.
        assertThrows(UnsearchableAttributeException.class, () -> em.countEntities("User",
                new SearchCriteria("description", "x", Operator.EQUAL)));
        assertThrows(UnknownAttributeException.class, () -> em.countEntities("User",
                new SearchCriteria("shoeSize", "x", Operator.EQUAL)));
        assertThrows(ProviderException.class, () -> em.countEntities("User",
                new SearchCriteria("startDate", "x", Operator.EQUAL)));
    }

    @Test
    void modifyChecksTheTimestampAndDeleteRemovesTheUser() throws Exception {
        String id = create("mod", "Modify");
        // Read before the change, so it no longer matches once the modify below moves the
        // timestamp on.
        HashMap<String, Object> stale = stamped(id);
        HashMap<String, Object> changes = stamped(id);
        changes.put("email", "mod@example.com");
        changes.put("locked", true);
        // The pause keeps the new timestamp out of the millisecond of the one just read, so the
        // stale copy really differs.
        Thread.sleep(5);
        Entity modified = em.modifyEntity("User", id, changes);
        assertEquals("mod@example.com", modified.getAttribute("email"));
        assertEquals(Boolean.TRUE, modified.getAttribute("locked"));
        HashMap<String, Object> cleared = stamped(id);
        // Setting locked to null brings back its default, FALSE.
        cleared.put("locked", null);
        Thread.sleep(5);
        assertEquals(Boolean.FALSE, em.modifyEntity("User", id, cleared).getAttribute("locked"));

        stale.put("email", "stale@example.com");
        assertThrows(StaleEntityException.class, () -> em.modifyEntity("User", id, stale));
        // A change carrying no timestamp at all is refused like a stale one.
        assertThrows(StaleEntityException.class, () -> em.modifyEntity("User", id, user("mod", "Modify")));
        assertThrows(StaleEntityException.class, () -> em.deleteEntity("User", id, true,
                new HashMap<String, Object>(Map.of("__TIMESTAMP__", new Date(0)))));

        em.deleteEntity("User", id, true, stamped(id));
        assertNull(em.findEntity("User", id));
        String soft = create("soft", "Modify");
        // With the flag false and no timestamp map, the user still disappears from find and from
        // the count below.
        em.deleteEntity("User", soft, false);
        assertNull(em.findEntity("User", soft));
        assertEquals(0, em.countEntities("User", new SearchCriteria("lastName", "Modify", Operator.EQUAL)));
    }

    @Test
    void bulkCreateModifyAndDelete() throws Exception {
        @SuppressWarnings("unchecked")
        HashMap<String, Object>[] users = new HashMap[] { user("bulk1", "Bulk"), user("bulk2", "Bulk") };
        BulkResult created = em.createBulkEntity("User", users);
        assertEquals(2, created.getSuccessful().length);
        assertEquals(0, created.getFailed().length);
        SearchCriteria bulk = new SearchCriteria("lastName", "Bulk", Operator.EQUAL);
        List<Entity> found = em.findEntities("User", bulk, Set.of("name"), 1, 10, "name", null);
        assertEquals(List.of("bulk1", "bulk2"), logins(found));
        // The ids are taken in name order, so ids[0] is bulk1 and ids[1] is bulk2.
        String[] ids = { found.get(0).getID(), found.get(1).getID() };

        @SuppressWarnings("unchecked")
        HashMap<String, Object>[] changes = new HashMap[] { stamped(ids[0]), stamped(ids[1]) };
        changes[0].put("status", "Disabled");
        changes[1].put("status", "Disabled");
        // Ids and change maps are paired by index, each map carrying that user's own timestamp.
        BulkResult modified = em.modifyBulkEntity("User", ids, changes);
        assertEquals(2, modified.getSuccessful().length);
        assertEquals(2, em.countEntities("User", new SearchCriteria(bulk,
                new SearchCriteria("status", "Disabled", Operator.EQUAL), Operator.AND)));

        @SuppressWarnings("unchecked")
        HashMap<String, Object>[] stamps = new HashMap[] { stamped(ids[0]), stamped(ids[1]) };
        // Only bulk2's stamp is made stale, so the batch deletes bulk1 and reports bulk2 as failed
        // without undoing the first delete.
        stamps[1].put("__TIMESTAMP__", new Date(0));
        BulkResult deleted = em.deleteBulkEntity("User", ids, true, stamps);
        assertEquals(List.of(ids[0]), Arrays.asList(deleted.getSuccessful()));
        assertEquals(1, deleted.getFailed().length);
        assertEquals(1, em.countEntities("User", bulk));
    }

    @Test
    void bulkCreateCreatesTheGoodRecordsBesideARefusedOne() throws Exception {
        HashMap<String, Object> refused = user("xpet", "Pet");
        // shoeSize is not a User attribute, so this record fails while the other one is still
        // created.
        refused.put("shoeSize", 40);
        @SuppressWarnings("unchecked")
        HashMap<String, Object>[] users = new HashMap[] { refused, user("ypet", "Pet") };
        BulkResult created = em.createBulkEntity("User", users);
        assertEquals(1, created.getSuccessful().length);
        assertEquals(1, created.getFailed().length);
        // Each failed entry keeps the exception that refused its record.
        assertTrue(created.getFailed()[0].getReason() instanceof UnknownAttributeException);
        assertEquals(List.of("ypet"), logins(em.findEntities("User", new SearchCriteria("lastName", "Pet", Operator.EQUAL),
                Set.of("name"), 1, 10, "name", null)));
    }
}
