/* Stand-in for the Oracle JDBC driver's oracle.sql.TIMESTAMP: an Oracle TIMESTAMP value. The database stand-in (oracle.jdbc.OracleDriver) hands back java.sql.Timestamp. */
package oracle.sql;

import java.sql.SQLException;
import java.sql.Timestamp;

public class TIMESTAMP {

    private final Timestamp value;

    public TIMESTAMP(Timestamp value) {
        this.value = value;
    }

    public Timestamp timestampValue() throws SQLException {
        return value;
    }
}
