/* Stand-in for the Oracle JDBC driver and the Oracle database (oracle.jdbc.OracleDriver): jdbc:oracle: URLs open an in-process H2 database in Oracle mode. */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Accepts jdbc:oracle: URLs and opens the H2 in-memory database named after
 * the URL's last part (the service or SID), in MODE=Oracle, kept while the
 * process runs. Its connections name the product "Oracle" and drop the
 * sequence options H2 does not know (NOORDER, a MAXVALUE beyond BIGINT);
 * everything else goes to H2 as is.
 */
public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Driver h2 = new org.h2.Driver();

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String name = url.substring(url.lastIndexOf(url.lastIndexOf('/') > 0 ? '/' : ':') + 1)
                .replaceAll("[^A-Za-z0-9_]", "_");
        Connection h2Conn = h2.connect("jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1", info);
        return wrap(Connection.class, h2Conn, null);
    }

    /** A proxy of target that passes every call on, but for the members the stand-in changes. */
    private static <T> T wrap(Class<T> type, Object target, Object connection) {
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                String name = m.getName();
                if (type == DatabaseMetaData.class && name.equals("getDatabaseProductName")) {
                    return "Oracle";
                }
                if (type == DatabaseMetaData.class && name.equals("getConnection")) {
                    return connection;
                }
                if (type == Connection.class && name.equals("getMetaData")) {
                    return wrap(DatabaseMetaData.class, m.invoke(target, args), proxy);
                }
                if (type == Connection.class && name.startsWith("prepare") && args != null
                        && args[0] instanceof String) {
                    args[0] = toH2((String) args[0]);
                }
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
        return type.cast(Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, handler));
    }

    /** Drops the sequence options of Oracle that H2 does not know. */
    static String toH2(String sql) {
        if (!sql.trim().regionMatches(true, 0, "CREATE SEQUENCE", 0, 15)) {
            return sql;
        }
        return sql.replaceAll("(?i)\\s+NOORDER\\b", " ").replaceAll("(?i)\\s+MAXVALUE\\s+\\d{20,}", " ");
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 19;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
