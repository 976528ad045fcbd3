package oracle.iam.platform;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.impl.EntityManagerImpl;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.mds.core.MDSInstance;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The start of the platform: its services, beans, data sources and metadata
 * store. The settings are Java system properties (see README).
 */
public final class Platform {

    /** Folder of the metadata store; by default the shipped documents. */
    public static final String MDS_ROOT = "oim.mds.root";
    /** JDBC URL of the operational database. */
    public static final String OPERATIONAL_DB_URL = "oim.db.operational.url";
    /** JDBC URL of the audit database. */
    public static final String AUDIT_DB_URL = "oim.db.audit.url";

    private static EntityManager entityManager;
    private static final Map<Class<?>, Object> BEANS = new HashMap<Class<?>, Object>();
    private static final Map<String, DataSource> DATA_SOURCES = new HashMap<String, DataSource>();

    private Platform() {
    }

    /**
     * @return the platform service of that type: one Entity Manager per process
     */
    public static synchronized <T> T getService(Class<T> service) {
        if (service != EntityManager.class) {
            throw new IllegalArgumentException(service.getName());
        }
        if (entityManager == null) {
            entityManager = new EntityManagerImpl();
        }
        return service.cast(entityManager);
    }

    /**
     * @return the bean of that type, the first implementation registered for it
     *         in META-INF/services
     */
    public static synchronized <T> T getBean(Class<T> type) {
        Object bean = BEANS.get(type);
        if (bean == null) {
            bean = ServiceLoader.load(type).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(type.getName()));
            BEANS.put(type, bean);
        }
        return type.cast(bean);
    }

    public static DataSource getOperationalDS() {
        return getDataSource(OPERATIONAL_DB_URL, "jdbc:oracle:thin:@//localhost:1521/oim");
    }

    public static DataSource getAuditDS() {
        return getDataSource(AUDIT_DB_URL, "jdbc:oracle:thin:@//localhost:1521/oimaudit");
    }

    private static synchronized DataSource getDataSource(String setting, String defaultUrl) {
        String url = System.getProperty(setting, defaultUrl);
        DataSource ds = DATA_SOURCES.get(url);
        if (ds == null) {
            ds = new DriverManagerDataSource(url);
            DATA_SOURCES.put(url, ds);
        }
        return ds;
    }

    public static MDSInstance getMDSInstance() {
        String root = System.getProperty(MDS_ROOT);
        if (root != null) {
            return MDSInstance.getInstance(new File(root));
        }
        URL shipped = Platform.class.getClassLoader().getResource("mds");
        try {
            return MDSInstance.getInstance(new File(shipped.toURI()));
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return a namespace-aware document builder factory
     */
    public static DocumentBuilderFactory getDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }

    /**
     * @return a transaction manager over the operational database
     */
    public static OIMTransactionManager getOIMTransactionManager() {
        return new OIMTransactionManager(new DataSourceTransactionManager(getOperationalDS()));
    }
}
