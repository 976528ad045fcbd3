/*
 * Finds the packages and package bodies in the connecting user's schema of the operational
 * database that are marked invalid, then recompiles each by name. All names are read first, which
 * closes the result set before the same statement runs any ALTER.
 */
package com.oracle.iam.platform.utils.dbschema;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.Platform;

/**
 * Recompiles the database packages a schema change left invalid.
 */
public final class RecompilePackages {

    private RecompilePackages() {
    }

    /**
     * @param dbType the kind of database ("RDBMS": the operational database)
     */
    public static void recompilePackages(String dbType) throws Exception {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             Statement stmt = conn.createStatement()) {
            List<String> invalid = new ArrayList<String>();
            // GROUP BY gives one row per name when both the spec and the body are invalid.
            try (ResultSet rs = stmt.executeQuery("SELECT OBJECT_NAME FROM USER_OBJECTS"
                    + " WHERE OBJECT_TYPE IN ('PACKAGE', 'PACKAGE BODY') AND STATUS = 'INVALID' GROUP BY OBJECT_NAME")) {
                while (rs.next()) {
                    invalid.add(rs.getString(1));
                }
            }
            for (String name : invalid) {
                stmt.execute("ALTER PACKAGE " + name + " COMPILE");
            }
        }
    }
}
