/*
 * Runs a sample session against the Entity Manager. It loads the operational schema script into
 * the database, reads the User entity definition and the User–roles relation definition, then
 * takes one user through create, find, search, modify, role membership and delete. Later steps
 * reuse the id, timestamps and relation attribute names that earlier steps produce, so the steps
 * must run in this order.
 */
package example;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Plays the host of the Entity Manager: gets it from the platform and runs a
 * few jobs on the shipped metadata, printing what comes back.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // the host's database: the operational schema the shipped metadata maps onto
        new ResourceDatabasePopulator(new ClassPathResource("META-INF/EntityMgr_Schema.sql"))
                .execute(Platform.getOperationalDS());
        // The schema script must already have run. getService hands back the single
        // EntityManagerImpl the platform keeps per process and creates it on the first call.
        EntityManager em = Platform.getService(EntityManager.class);

        EntityDefinition user = em.getEntityDefinition("User");
        System.out.println("Entity " + user.getEntityType() + ", child entities " + user.getChildEntityNames());
        for (String name : user.getAttributeNames()) {
            AttributeDefinition attr = user.getAttributeDefinition(name);
            // The required and default suffixes appear only when set, so an optional attribute
            // with no default prints as just name : type.
            System.out.println("  " + name + " : " + attr.getType() + (attr.isRequired() ? ", required" : "")
                    + (attr.getDefaultValue() != null ? ", default " + attr.getDefaultValue() : ""));
        }
        // This definition is kept because its attribute names later key the participants map and
        // read the role back out of each relation.
        RelationDefinition membership = em.getRelationDefinition("User", "roles");
        System.out.println("Relation " + membership.getRelationType() + ": " + membership.getEntityType1() + "."
                + membership.getAttributeNameInEntity1() + " <-> " + membership.getEntityType2() + "."
                + membership.getAttributeNameInEntity2() + ", attributes " + membership.getAttributeNames());

        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("name", "jdoe");
        attrs.put("firstName", "John");
        attrs.put("lastName", "Doe");
        attrs.put("startDate", new Date());
        String id = em.createEntity("User", attrs).getID();
        // status, locked and loginAttempts are not in attrs, so any values printed for them come
        // from the Entity Manager, not from this map.
        List<String> shown = List.of("name", "firstName", "lastName", "status", "locked", "loginAttempts");
        Entity jdoe = em.findEntity("User", id, new HashSet<String>(shown));
        System.out.println("Created " + jdoe + ": " + show(jdoe, shown));

        SearchCriteria doe = new SearchCriteria("lastName", "Doe", SearchCriteria.Operator.EQUAL);
        SearchCriteria j = new SearchCriteria("name", "j", SearchCriteria.Operator.BEGINS_WITH);
        // The two criteria are joined with AND, so a user must match both; jdoe, created above
        // with lastName Doe, meets both.
        List<Entity> found = em.findEntities("User", new SearchCriteria(doe, j, SearchCriteria.Operator.AND),
                Set.of("name"), 1, 10, "name", null);
        // The count uses the lastName criterion alone, so it can exceed the number of users the
        // AND search found.
        System.out.println("Users named Doe whose login begins with j: " + found + ", count "
                + em.countEntities("User", doe));

        HashMap<String, Object> changes = new HashMap<String, Object>();
        changes.put("email", "john.doe@example.com");
        changes.put("__TIMESTAMP__", jdoe.getAttribute("__TIMESTAMP__"));
        jdoe = em.modifyEntity("User", id, changes);
        System.out.println("Modified " + jdoe + ": email " + jdoe.getAttribute("email"));

        HashMap<String, Object> roleAttrs = new HashMap<String, Object>();
        roleAttrs.put("name", "Auditors");
        Entity auditors = em.createEntity("Role", roleAttrs);
        HashMap<String, Entity> participants = new HashMap<String, Entity>();
        // The role goes under the relation's first attribute name and the user under the second;
        // the loop below reads the role back with the same key.
        participants.put(membership.getAttributeName1(), auditors);
        participants.put(membership.getAttributeName2(), jdoe);
        HashMap<String, Object> relationAttrs = new HashMap<String, Object>();
        relationAttrs.put("priority", 1L);
        em.addRelation("RoleUser", participants, relationAttrs);
        Date membershipSeen = null;
        // Each relation found through jdoe's roles attribute is printed. membershipSeen keeps the
        // timestamp of the last one and stays null when none is found.
        for (Relation r : em.findRelation(jdoe, "roles", null, 1, 10, null, null)) {
            Entity role = r.getParticipants().get(membership.getAttributeName1());
            System.out.println(jdoe + " is in " + role + " (" + role.getAttribute("name") + "), priority "
                    + r.getAttribute("priority"));
            membershipSeen = (Date) r.getAttribute("__TIMESTAMP__");
        }

        em.deleteRelation("RoleUser", participants, membershipSeen);
        HashMap<String, Object> lastSeen = new HashMap<String, Object>();
        // The timestamp comes from a fresh read of the user by id, not from the jdoe object held
        // here.
        lastSeen.put("__TIMESTAMP__", em.findEntity("User", id).getAttribute("__TIMESTAMP__"));
        em.deleteEntity("User", id, true, lastSeen);
        System.out.println("Deleted " + jdoe + "; found after delete: " + em.findEntity("User", id));
    }

    /**
     * Joins name=value pairs with ", " and adds the separator only once the builder holds text, so
     * [name, firstName] gives "name=jdoe, firstName=John"; a null value prints as null.
     */
    private static String show(Entity e, List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(sb.length() > 0 ? ", " : "").append(name).append('=').append(e.getAttribute(name));
        }
        return sb.toString();
    }
}
