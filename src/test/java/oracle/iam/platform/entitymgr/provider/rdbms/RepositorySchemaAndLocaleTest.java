/*
 * Checks, on a database started once for the class, that the OperationalDB repository lists and
 * describes existing tables and rejects unknown ones. It also checks that the repository creates,
 * alters and drops a table together with its sequence, and that the User provider's parameters
 * carry the database's default locale. nextFromSequence reads a sequence over a plain JDBC
 * connection to see whether the repository created or dropped it. The schema test creates PET and
 * drops it again itself, so the schema ends as it began.
 */
package oracle.iam.platform.entitymgr.provider.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.SchemaUpdateException;
import oracle.iam.platform.entitymgr.TestPlatform;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Repository.SchemaOperation;
import oracle.iam.platform.entitymgr.vo.Schema;
import oracle.iam.platform.entitymgr.vo.SchemaAttribute;
import oracle.iam.platform.entitymgr.vo.SchemaModification;
import oracle.iam.platform.entitymgr.vo.SchemaModification.Operation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The operational database's schema through the repository the
 * Entity Manager hands out, and the default locale the providers receive.
 */
class RepositorySchemaAndLocaleTest {

    /**
     * Set once by start before any test runs and shared by both tests.
     */
    static EntityManager em;

    @BeforeAll
    static void start() {
        em = TestPlatform.startOnDatabase("repositoryschema");
    }

    /**
     * Selects the named sequence's nextval from dual, so each call also advances the sequence. The
     * name goes into the SQL text as given, and a missing sequence makes the query throw
     * SQLException.
     */
    static long nextFromSequence(String sequence) throws SQLException {
        try (Connection conn = Platform.getOperationalDS().getConnection();
                ResultSet rs = conn.createStatement().executeQuery("select " + sequence + ".nextval from dual")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    void listReadCreateAlterAndDropTables() throws Exception {
        Repository db = em.getRepository("OperationalDB");
        assertTrue(db.getEntityTypes().containsAll(List.of("USR", "UGP", "UAD", "USG", "PTY")));
        Schema usr = db.getSchema("USR");
        // Column types come back as the generic names number, string and date rather than as
        // database type names.
        assertEquals("number", usr.getAttribute("USR_KEY").getType());
        assertEquals("string", usr.getAttribute("USR_LOGIN").getType());
        assertEquals(256, usr.getAttribute("USR_LOGIN").getLength());
        assertTrue(usr.getAttribute("USR_LOGIN").isRequired());
        assertFalse(usr.getAttribute("USR_EMAIL").isRequired());
        assertEquals("date", usr.getAttribute("USR_ROWVER").getType());
        // An unknown table throws instead of yielding an empty schema.
        assertThrows(NoSuchEntityException.class, () -> db.getSchema("NOTABLE"));

        SchemaModification key = new SchemaModification("PET_KEY", Operation.Add,
                new SchemaAttribute("PET_KEY", "number", null, 19, null, true, null));
        key.setPrimaryKey();
        SchemaModification name = new SchemaModification("PET_NAME", Operation.Add,
                new SchemaAttribute("PET_NAME", "string", null, 100, null, true, null));
        name.setIndexed();
        // PET_KIND is optional and, through the last constructor argument, defaults to cat.
        SchemaModification kind = new SchemaModification("PET_KIND", Operation.Add,
                new SchemaAttribute("PET_KIND", "string", null, 20, null, false, null), "cat");
        db.updateSchema("PET", SchemaOperation.Add, List.of(key, name, kind));
        assertEquals(Set.of("PET_KEY", "PET_NAME", "PET_KIND"), db.getSchema("PET").getAttributeNames());
        // Creating PET also created PET_SEQ, whose first value is 1.
        assertEquals(1, nextFromSequence("PET_SEQ"));
        try (Connection conn = Platform.getOperationalDS().getConnection()) {
            // PET_KIND is left out, so the row gets its default, cat.
            conn.createStatement().executeUpdate("insert into PET (PET_KEY, PET_NAME) values (1, 'Tom')");
            ResultSet rs = conn.createStatement().executeQuery("select PET_KIND from PET");
            rs.next();
            assertEquals("cat", rs.getString(1));
        }
        // A table name carrying a second statement is refused with SchemaUpdateException; USR
        // still being listed at the end shows the second statement did not run.
        assertThrows(SchemaUpdateException.class, () -> db.updateSchema("PET; DROP TABLE USR", SchemaOperation.Add,
                List.of(key)));

        db.updateSchema("PET", SchemaOperation.Modify, List.of(new SchemaModification("PET_BORN", Operation.Add,
                new SchemaAttribute("PET_BORN", "date", null, null, null, false, null))));
        assertEquals("date", db.getSchema("PET").getAttribute("PET_BORN").getType());
        // Removing a column needs no attribute, so null is passed.
        db.updateSchema("PET", SchemaOperation.Modify, List.of(new SchemaModification("PET_NAME", Operation.Remove, null)));
        assertFalse(db.getSchema("PET").getAttributeNames().contains("PET_NAME"));

        // Dropping the whole table takes no modifications; it removes PET_SEQ as well, as the next
        // two checks show.
        db.updateSchema("PET", SchemaOperation.Remove, null);
        assertThrows(NoSuchEntityException.class, () -> db.getSchema("PET"));
        assertThrows(SQLException.class, () -> nextFromSequence("PET_SEQ"));
        assertTrue(db.getEntityTypes().contains("USR"));
    }

    @Test
    void theDefaultLocaleReachesTheProvidersFromTheDatabase() throws Exception {
        // The provider behind User's Lookupable capability is cast to RDBMSDataProvider to read
        // its entityParams field directly.
        RDBMSDataProvider users = (RDBMSDataProvider) em.getEntityCapability("User", Lookupable.class);
        // DEFAULT_LOCALE holds the language and region read from the database as one map.
        assertEquals(Map.of("DEFAULT_LANGUAGE", "en", "DEFAULT_REGION", "US"), users.entityParams.get("DEFAULT_LOCALE"));
    }
}
