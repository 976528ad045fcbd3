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

/**
 * What a caller of the entity-type managers brings and sets up: its typed
 * entity classes and its own copy of the shipped documents, where User, Role
 * and UserAddress name their class (Entity.Type.Info), User and Role without
 * optimistic locking (the managers lock, unlock and bulk-delete them without
 * timestamps). The host sets the logged-in user; the audit events are caught
 * from AuditEventManagerImpl's logger.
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

    /**
     * The documents are copied and edited, and MDS_ROOT is set, before startOnDatabase runs, so
     * the edits are already in place when the platform starts.
     */
    public static EntityManager start(Path mds, String database) throws Exception {
        TestPlatform.copyShippedMetadata(mds);
        Path entities = mds.resolve("db/appoc");
        typed(entities.resolve("User.xml"), User.class);
        typed(entities.resolve("Role.xml"), Role.class);
        typed(entities.resolve("UserAddress.xml"), Address.class);
        System.setProperty(Platform.MDS_ROOT, mds.toString());
        EntityManager em = TestPlatform.startOnDatabase(database);
        ContextManager.setValue(ContextManager.USERDETAILS.KEY.getKey(), "7");
        // A new handler is added on every call, so starting twice records each audit event twice;
        // AUDIT is never cleared.
        Logger.getLogger("oracle.iam.auditevent.impl").addHandler(new Handler() {
            public void publish(LogRecord r) {
                // getMessage gives the raw message, with any log parameters left unformatted.
                AUDIT.add(r.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return em;
    }

    /**
     * Both edits replace every match. A document without the marker is written back unchanged,
     * with no error. A second call on the same document adds a second attachment.
     */
    private static void typed(Path doc, Class<?> c) throws Exception {
        // xmlns="" keeps the attachment in no namespace, whatever default namespace the document
        // declares.
        edit(doc, "</entity-definition>", "<metadata-attachment xmlns=\"\"><metadata><name>Entity Class Path</name><value>"
                + c.getName() + "</value><category>Entity.Type.Info</category></metadata></metadata-attachment></entity-definition>");
        edit(doc, "optimistic_locking\"><value>true", "optimistic_locking\"><value>false");
    }

    private static void edit(Path doc, String from, String to) throws Exception {
        // Reads and writes the whole file as UTF-8.
        Files.writeString(doc, Files.readString(doc).replace(from, to));
    }
}
