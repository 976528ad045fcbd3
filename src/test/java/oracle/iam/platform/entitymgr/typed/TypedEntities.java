package oracle.iam.platform.entitymgr.typed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.TestPlatform;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * What a caller of the entity-type managers brings and sets up: its typed
 * entity classes and its own copy of the shipped documents, where User, Role
 * and UserAddress name their class (Entity.Type.Info) and have the "id"
 * attribute the managers search by, User and Role without optimistic locking
 * (the managers lock, unlock and bulk-delete them without timestamps), and
 * the membership and the addresses carry the create/update attributes the
 * managers stamp, with their columns. The host sets the logged-in user; the
 * audit events are caught from AuditEventManagerImpl's logger.
 */
public final class TypedEntities {

    /** The caller's typed entities: a user, a role, an address of a user. */
    public static class User extends AbstractFixedEntity {
        public User(String id, boolean child) {
            super(id, child);
        }

        public String getEntityType() {
            return "User";
        }
    }

    public static class Role extends AbstractFixedEntity {
        public Role(String id, boolean child) {
            super(id, child);
        }

        public String getEntityType() {
            return "Role";
        }
    }

    public static class Address extends AbstractEntity {
        public Address(String id, boolean child) {
            super(id, child);
        }

        public String getEntityType() {
            return "UserAddress";
        }
    }

    /** The audit events recorded since the start, one line each. */
    public static final List<String> AUDIT = new ArrayList<String>();

    private TypedEntities() {
    }

    public static EntityManager start(Path mds, String database) throws Exception {
        TestPlatform.copyShippedMetadata(mds);
        Path entities = mds.resolve("metadata/entitymgr/entity");
        typed(entities.resolve("User.xml"), User.class, "USR");
        typed(entities.resolve("Role.xml"), Role.class, "UGP");
        typed(entities.resolve("UserAddress.xml"), Address.class, "UAD");
        stamped(entities.resolve("UserAddress.xml"), "UAD", "create", "createById", "update", "updateById");
        stamped(mds.resolve("metadata/entitymgr/relation/RoleUser.xml"), "USG", "create", "update");
        System.setProperty(Platform.MDS_ROOT, mds.toString());
        EntityManager em = TestPlatform.startOnDatabase(database);
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        db.execute("ALTER TABLE UAD ADD (UAD_CREATE DATE, UAD_CREATEBY VARCHAR2(256), UAD_UPDATE DATE, UAD_UPDATEBY VARCHAR2(256))");
        db.execute("ALTER TABLE USG ADD (USG_CREATE DATE, USG_UPDATE DATE)");
        ContextManager.setValue(ContextManager.USERDETAILS.KEY.getKey(), "7");
        Logger.getLogger("oracle.iam.auditevent.impl").addHandler(new Handler() {
            public void publish(LogRecord r) {
                AUDIT.add(r.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return em;
    }

    private static void typed(Path doc, Class<?> c, String table) throws Exception {
        edit(doc, "</entity-definition>", "<metadata-attachment xmlns=\"\"><metadata><name>Entity Class Path</name><value>"
                + c.getName() + "</value><category>Entity.Type.Info</category></metadata></metadata-attachment></entity-definition>");
        edit(doc, "optimistic_locking\"><value>true", "optimistic_locking\"><value>false");
        stamped(doc, table, "id");
    }

    private static void stamped(Path doc, String table, String... attrs) throws Exception {
        for (String a : attrs) {
            String type = a.equals("id") ? "number" : a.endsWith("ById") ? "string" : "date";
            String field = table + "_" + (a.equals("id") ? "KEY" : a.toUpperCase().replace("BYID", "BY"));
            String attr = "<attribute name=\"" + a + "\"><type>" + type + "</type><required>false</required>"
                    + "<searchable>true</searchable><attribute-group>Basic</attribute-group></attribute>";
            edit(doc, "</relation-attributes>", attr + "</relation-attributes>");
            edit(doc, "</entity-attributes>", attr + "</entity-attributes>");
            edit(doc, "</target-fields>", "<field name=\"" + field + "\"><type>" + type + "</type><required>false</required></field>"
                    + "</target-fields>");
            edit(doc, "</attribute-maps>", "<attribute-map><entity-attribute>" + a + "</entity-attribute><target-field>" + field
                    + "</target-field></attribute-map></attribute-maps>");
        }
    }

    private static void edit(Path doc, String from, String to) throws Exception {
        Files.writeString(doc, Files.readString(doc).replace(from, to));
    }
}
