/*
 * Stores the child rows of a parent entity in one relational table whose table and column names
 * come from the params map given to initialize ("table", "id_column", "parent_id_column",
 * "id_sequence", "modify_timestamp_column", "data_level_column", "optimistic_locking"). initialize
 * must run first, because every other method reads params, attrDataTypes and capabilities. Each
 * create, lookup, modify, remove and search call gets a connection from the repository and builds
 * its SQL text for that call. The SQL shape depends on whether the database product name contains
 * "Oracle" or "Microsoft SQL Server". Values are bound in the same order their placeholders were
 * appended, and errors come back as FAILURE results with a message instead of exceptions. Searches
 * turn a SearchCriteria tree into a where clause through the recursive searchcriteria helper.
 */
package oracle.iam.platform.entitymgr.provider.rdbms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.UUID;
import oracle.iam.platform.entitymgr.spi.entity.ChildEntity;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.ChildEntityModification;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.sql.TIMESTAMP;

public class RDBMSChildDataProvider implements DataProvider, ChildEntity
{
    /**
     * Source of connections; each operation gets one with getConnection and hands it back with
     * returnConnection(conn, true).
     */
    private Repository repository;
    /**
     * Provider configuration keyed by the names listed in the overview; it is also handed out by
     * getInitParams, so a parent provider can read this provider's "table" and "parent_id_column".
     */
    private HashMap<String,Object> params;
    /**
     * Kept as given; within this class only its "ATTR_DATA_TYPES" entry is read, during
     * initialize.
     */
    private HashMap<String,Object> entityParams;
    /**
     * Keyed by attribute name; searchcriteria treats a String first argument that is a key here as
     * a nested child table and casts the value to RDBMSChildDataProvider.
     */
    private HashMap<String,DataProvider> childProviders;
    /**
     * Attribute name to type name; only the value "boolean" changes how values are handled on read
     * and write.
     */
    private Map<String, String> attrDataTypes;
    /**
     * Filled in initialize with the single entry ChildEntity.class, so only that capability is
     * reported.
     */
    private ArrayList<Class> capabilities;

    /**
     * Returns this provider itself as the capability object when the class is listed, else null;
     * it throws if initialize has not yet set capabilities.
     */
    public Object getCapability(Class cap)
    {
        if (isCapable(cap))
            return this;
        return null;
    }

    /**
     * searchcriteria in a parent provider reads "parent_id_column" and "table" from this map to
     * build its "in ( Select ... )" subquery.
     */
    public Map<String,Object> getInitParams()
    {
       return params;
    }

    /**
     * Order matters only in that attrDataTypes is derived from entityParams, which must not be
     * null here or the cast lookup throws.
     */
    public void initialize(Repository repository,
                           HashMap<String,Object> params,
                           HashMap<String,Object> entityParams,
                           HashMap<String,DataProvider> childEntityProviders)
    {
        this.repository = repository;
        this.params = params;
        this.entityParams = entityParams;
        this.childProviders = childEntityProviders;

        // get the attribute data types
        attrDataTypes = (Map<String, String>)entityParams.get("ATTR_DATA_TYPES");
        // A missing type map becomes empty, so every type lookup yields null and no boolean
        // handling happens.
        if (attrDataTypes == null)
            attrDataTypes = new HashMap<String, String>();
        // collect capabilities
        capabilities = new ArrayList<Class>();
        // Capability checks use List.contains, so they compare Class objects with equals.
        capabilities.add(ChildEntity.class);
    }

    public boolean isCapable(Class cap)
    {
        return capabilities.contains(cap);
    }

    public List<Class> listAllCapabilities()
    {
        return capabilities;
    }

    /**
     * Inserts one row per change under parentID, using the dialect-specific statement builder,
     * over one shared connection. The first exception stops the loop and yields FAILURE with
     * e.toString(); rows inserted earlier in the same loop are not undone by this method.
     */
    public DataProviderCreateResult createChildEntity(String parentID,
                                                      List<ChildEntityModification> changes)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try
        {
            conn = (Connection)repository.getConnection();

            for (ChildEntityModification change : changes)
            {
                Map<String,Object> attrs = change.getAttributes();
                // The column order is fixed once in this array and reused both to build the SQL
                // and to bind values, which keeps each placeholder aligned with its value.
                String[] column_names = attrs.keySet().toArray(new String[0]);
                String sqlStmt = null;
                String guid = null;
                // With ID_TYPE "guid" (case ignored), a fresh UUID string is made per row and
                // bound as the first parameter; otherwise the Oracle builder takes the id from a
                // sequence instead.
                String id_type = (String)params.get(RDBMSRepository.ID_TYPE);
                if (id_type != null && id_type.equalsIgnoreCase("guid")) {
                  UUID uuid = new UUID();
                  guid = uuid.getString();
                }
                // The dialect is picked by a substring of the product name; any other product
                // throws "Unsupported Database", which the catch below turns into a FAILURE
                // result.
                if(conn.getMetaData().getDatabaseProductName().contains("Oracle"))
                {
                    sqlStmt = getCreateStatementForOracle(parentID, column_names);

                }
                else if(conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
                {
                    sqlStmt = getCreateStatementForSQLServer(parentID, column_names);
                }
                else
                {
                    throw new Exception("Unsupported Database");
                }

                pstmt = conn.prepareStatement(sqlStmt);
                // The binding order must match the placeholder order produced by
                // getCreateStatementForOracle: the guid, then the data level, then the attributes;
                // the parent id and timestamp are literals in the SQL and take no parameter.
                int counter = 1;
                
                if (guid != null) {
                  pstmt.setObject(counter++,guid);
                }
                
                // New rows get data level 0; modifyChildEntity only touches rows whose level is 0
                // or 1, and removeChildEntity only those whose level is 0 or 2.
                if (params.get("data_level_column") != null) {
                    pstmt.setObject(counter++,0);

                }
                for (String str: column_names)
                {
                    Object x = attrs.get(str);
                    String dataType = (String)attrDataTypes.get(str);
                    if ((dataType != null) && (dataType.equals("boolean")) && (x != null))
                    {
                        Boolean bx = (Boolean)x;
                        if (bx)
                            x = new Integer(1);
                        else
                            x = new Integer(0);
                    }
                    // Dates are bound through setTimestamp so the time of day is kept; every other
                    // value goes through setObject.
                    if (x instanceof java.util.Date)
                        pstmt.setTimestamp(counter++, new java.sql.Timestamp(((java.util.Date)x).getTime())); 
                    else
                        pstmt.setObject(counter++,attrs.get(str));

                }
                pstmt.executeUpdate();
                pstmt.close();
            }
            repository.returnConnection(conn, true);

            DataProviderCreateResult result =
               new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, null);
            return result;
        }
        catch (Exception e)
        {
            DataProviderCreateResult result =
                new DataProviderCreateResult(DataProviderResult.Status.FAILURE, null);
            result.setError(e.toString());
            return result;
        }
        finally
        {
            if (pstmt != null)
            {
                try
                {
                   pstmt.close();
                }
                catch(SQLException e) {}
            }
            if (conn != null)
            {
                try
                {
                   repository.returnConnection(conn, true);
                }
                catch(ConnectivityException e) {}
            }
        }
    }

    /**
     * Builds the Oracle insert text for one row. Example: with table T, id_column ID,
     * parent_id_column PID, modify_timestamp_column MTS, no id_sequence, no guid and no data
     * level, columns [A, B] and parentId p'1 give "insert into T( ID, PID, MTS, A, B) values(
     * T_SEQ.nextval, 'p''1' , Systimestamp ,? ,?)".
     */
    public String getCreateStatementForOracle(String parentId, String[] column_names)
    {
        StringBuilder sqlStmtst = new StringBuilder("insert into ").append((String)params.get("table")).append("( ");
        StringBuilder sqlStmtmed = new StringBuilder(") values( ");
        String id_column = (String)params.get("id_column");
        String id_type = (String)params.get(RDBMSRepository.ID_TYPE);
        // In guid mode the id becomes a placeholder, so the caller must bind the generated guid
        // first.
        if (id_type != null && id_type.equalsIgnoreCase("guid")) {
          sqlStmtst.append(id_column).append(", ");
          sqlStmtmed = sqlStmtmed.append("? ,");
        } else {
        String sequence_name = (String)params.get("id_sequence");
        // Without "id_sequence", the sequence name defaults to the table name plus "_SEQ".
        if (sequence_name == null)
            sequence_name = (String)params.get("table") + "_SEQ";
            sqlStmtst.append((String)params.get("id_column")).append(", ");
            sqlStmtmed = sqlStmtmed.append(sequence_name).append(".nextval,");
        }

        sqlStmtst.append((String)params.get("parent_id_column")).append(", ");
        // The parent id is written into the SQL as a quoted literal with each single quote
        // doubled, so it takes no placeholder; String.valueOf turns a null parentId into the text
        // null.
        sqlStmtmed.append(" '").append(String.valueOf(parentId).replace("'", "''")).append("' , ");

        if (params.get("modify_timestamp_column") != null) {

            sqlStmtst = sqlStmtst.append((String)params.get("modify_timestamp_column")).append(", ");
            // The modify timestamp is set by the database clock rather than bound from Java.
            sqlStmtmed = sqlStmtmed.append("Systimestamp ,");
        }
        int count = 1;
        int countOffset = 0;

        // When a data level column is configured it takes the placeholder just before the
        // attributes.
        if (params.get("data_level_column") != null) {
            sqlStmtst = sqlStmtst.append((String)params.get("data_level_column")).append(", ");
            sqlStmtmed = sqlStmtmed.append("? ,");
            countOffset++;
        }                    

        String sqlStmtend = ")";
        int size = column_names.length;
        // Each column except the last gets a trailing comma and "? ,", and the last gets a bare
        // "?", so the two lists close cleanly before ")".
        for (String str : column_names)
        {
            sqlStmtst.append(str);
            if (count != size)
            {
                sqlStmtst.append(", ");
                sqlStmtmed = sqlStmtmed.append("? ,");
            }

            else
                sqlStmtmed =  sqlStmtmed.append( "?");
            count++;
        }

        String sqlStmt = sqlStmtst.append(sqlStmtmed).append(sqlStmtend).toString();
        return sqlStmt;

    }


    /**
     * Builds the SQL Server insert text; unlike the Oracle form it names no id column, so the
     * first placeholder is the data level when configured and otherwise the first attribute.
     * Example: table T, parent_id_column PID, no timestamp or data level, columns [A] and parentId
     * 9 give "insert into T( PID, A) values(  '9' , ?)".
     */
    public String getCreateStatementForSQLServer(String parentId, String[] column_names)
    {
        StringBuilder sqlStmtst = new StringBuilder("insert into ").append((String)params.get("table")).append("( ");
        StringBuilder sqlStmtmed = new StringBuilder(") values( ");

        sqlStmtst.append((String)params.get("parent_id_column")).append(", ");
        sqlStmtmed.append(" '").append(String.valueOf(parentId).replace("'", "''")).append("' , ");

        if (params.get("modify_timestamp_column") != null)
        {
            sqlStmtst = sqlStmtst.append((String)params.get("modify_timestamp_column")).append(", ");
            // GetDate() fills the modify timestamp from the server clock, like Systimestamp in the
            // Oracle form.
            sqlStmtmed = sqlStmtmed.append("GetDate(),");
        }
        int count = 1;

        if (params.get("data_level_column") != null)
        {
            sqlStmtst = sqlStmtst.append((String)params.get("data_level_column")).append(", ");
            sqlStmtmed = sqlStmtmed.append("? ,");
        }
        String sqlStmtend = ")";
        int size = column_names.length;
        for (String str : column_names)
        {
            sqlStmtst.append(str);
            if (count != size)
            {
                sqlStmtst.append(", ");sqlStmtmed = sqlStmtmed.append("? ,");
            }

            else
                sqlStmtmed =  sqlStmtmed.append( "?");
            count++;
        }

        String sqlStmt = sqlStmtst.append(sqlStmtmed).append(sqlStmtend).toString();
        return sqlStmt;
    }

    public DataProviderCreateResult createChildEntityX(String parentID,
                                                      List<ChildEntityModification> changes)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        ResultSet rset = null;
        try
        {
            conn = (Connection)repository.getConnection();

            for (ChildEntityModification change : changes)
            {
                boolean isOracle = false, isSqlServer = false;
                Map<String,Object> attrs = change.getAttributes();
                StringBuffer sqlStmtst = new StringBuffer("insert into " +
                      (String)params.get("table") + "( ");
                StringBuffer sqlStmtmed = new StringBuffer(") values( ");
                String sequence_name = (String)params.get("id_sequence");
                // Same sequence default as the Oracle builder: the table name plus "_SEQ".
                if (sequence_name == null)
                    sequence_name = (String)params.get("table") + "_SEQ";
                if(conn.getMetaData().getDatabaseProductName().contains("Oracle"))
                    isOracle = true;
                else if(conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
                    isSqlServer = true;

                if(isOracle)
                {
                    sqlStmtst.append(" " + (String)params.get("id_column") + ", ");
                    sqlStmtmed =  sqlStmtmed.append( "? ,");
                }
                sqlStmtst.append(" " + (String)params.get("parent_id_column") + ", ");
                sqlStmtmed.append(" '" + String.valueOf(parentID).replace("'", "''") + "' , ");

                if (params.get("modify_timestamp_column") != null)
                {
                    sqlStmtst = sqlStmtst.append((String)params.get("modify_timestamp_column") + ", ");
                    if(isSqlServer)
                        sqlStmtmed = sqlStmtmed.append("GetDate(),");
                    else if(isOracle)
                        sqlStmtmed = sqlStmtmed.append("Systimestamp ,");
                }
                // count starts at 0 and is raised before the comparison, so the last of the
                // columns gets "?" without a trailing comma.
                int count = 0;
                if (params.get("data_level_column") != null)
                {
                    sqlStmtst = sqlStmtst.append((String)params.get("data_level_column") + ", ");
                    sqlStmtmed = sqlStmtmed.append("? ,");
                }
                String sqlStmtend = ")";
                Object[] column_names = attrs.keySet().toArray();
                int size = column_names.length;

                for (Object str : column_names)
                {
                    count++;
                    sqlStmtst.append((String)str);
                    if (count != size)
                    {
                        sqlStmtst.append(", ");sqlStmtmed = sqlStmtmed.append("? ,");
                    }

                    else
                        sqlStmtmed =  sqlStmtmed.append( "?");
                }

                String sqlStmt =  sqlStmtst.toString() + sqlStmtmed.toString() + sqlStmtend;

                pstmt = conn.prepareStatement(sqlStmt);
                int counter = 1;
                int primary_key =-1;

                if(isOracle)
                {
                    stmt = conn.createStatement();
                    // The loop keeps the last value read; primary_key stays -1 if the query
                    // returns no row.
                    rset = stmt.executeQuery("select " + sequence_name + ".nextval from dual");
                    while (rset.next()) {
                        primary_key = rset.getInt(1);
                    }
                    rset.close();
                    stmt.close();
                    // The Oracle id is bound first, matching the id placeholder appended at the
                    // start of the values list.
                    pstmt.setObject(counter++, primary_key);
                }
                if (params.get("data_level_column") != null)
                {
                    pstmt.setObject(counter++, 0);
                }

                for (Object str : column_names)
                {
                    Object x = attrs.get((String)str);
                    if (x instanceof java.util.Date)
                        pstmt.setTimestamp(counter++, new java.sql.Timestamp(((java.util.Date)x).getTime())); 
                    else
                        pstmt.setObject(counter++, attrs.get((String)str));
                }
                pstmt.executeUpdate();
                pstmt.close();
                if(isSqlServer)
                {
                    stmt = conn.createStatement();
                    rset = stmt.executeQuery("select @@Identity");
                    while (rset.next())
                    {
                        primary_key = rset.getInt(1);
                    }
                    rset.close();
                    stmt.close();
                }
            }
            repository.returnConnection(conn, true);

            DataProviderCreateResult result =
               new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, null);
            return result;
        }
        catch (Exception e)
        {
            DataProviderCreateResult result =
                new DataProviderCreateResult(DataProviderResult.Status.FAILURE, null);
            result.setError(e.toString());
            return result;
        }
        finally
        {
            if (rset != null)
            {
                try
                {
                   rset.close();
                }
                catch(SQLException e) {}
            }
            if (stmt != null)
            {
                try
                {
                   stmt.close();
                }
                catch(SQLException e) {}
            }
            if (pstmt != null)
            {
                try
                {
                   pstmt.close();
                }
                catch(SQLException e) {}
            }
            if (conn != null)
            {
                try
                {
                   repository.returnConnection(conn, true);
                }
                catch(ConnectivityException e) {}
            }
        }
    }

    /**
     * Reads one child row by its id and returns the requested attributes. The caller's attrs set
     * is changed in place: the modify timestamp column is added when optimistic locking is on.
     * Values are normalised: Oracle TIMESTAMP and java.sql.Timestamp become java.util.Date, and
     * BigDecimal becomes Long when exact and otherwise Double. The modify timestamp goes to the
     * result's separate timestamp slot rather than the column map, and boolean-typed attributes
     * become Boolean.
     */
    public DataProviderLookupResult lookupChildEntity(String parentID,
                                                      String id,
                                                      Set<String> attrs)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        ResultSet rset = null;

        try
        {
            conn = (Connection)repository.getConnection();
            boolean isOracle = false;
            StringBuffer sqlStmt = new StringBuffer("Select ");
            int count = 1;
            // The "optimistic_locking" value is cast to Boolean and unboxed, so it must hold a
            // Boolean when present.
            if (params.get("optimistic_locking") != null &&
                ((Boolean)params.get("optimistic_locking") == true) &&
                !attrs.contains((String)params.get("modify_timestamp_column")))
            {
               attrs.add((String)params.get("modify_timestamp_column"));
            }

            // The name array is taken after the possible add, so the timestamp column is both
            // selected and read back.
            Object[] attrs_names = attrs.toArray();
            // Builds the select list with a comma after every name but the last; for attrs [A, B]
            // with table T and id_column ID the SQL is "Select A, B from T where ID = ?".
            for (Iterator iterator = attrs.iterator(); iterator.hasNext();) {
                Object str = iterator.next();
                if(count != attrs.size()){
                  sqlStmt.append((String)str + ", ");
                }
                else
                  sqlStmt.append((String)str);
                count++;
            }
            sqlStmt.append(" from ").append((String)params.get("table")).append(" where ").append((String)params.get("id_column")).append(" = ?");

            if(conn.getMetaData().getDatabaseProductName().contains("Oracle"))
                isOracle = true;

            pstmt = conn.prepareStatement(sqlStmt.toString());
            count = 1;
            // A numeric id such as "42" is bound with setInt; a value that does not parse, such as
            // "a7", falls back to setString.
            try{
            pstmt.setInt(count, Integer.parseInt(id));
            }
            catch (NumberFormatException nfe){
            pstmt.setString(count, id);
            }
            HashMap<String,Object> columns = new HashMap<String,Object>();
            java.util.Date timestamp = null;
            try
            {
                //Use result set
                rset = pstmt.executeQuery();

                // If several rows match, later rows overwrite earlier values in the same map; with
                // no match the result is SUCCESS with an empty map and a null timestamp.
                while (rset.next()) {
                    for (Object str : attrs_names)
                    {

                        // The timestamp column is converted to java.util.Date but kept out of
                        // columns, since it is reported through the result's timestamp argument.
                        if (str.equals(params.get("modify_timestamp_column")))
                        {
                                if( rset.getObject((String)str) instanceof oracle.sql.TIMESTAMP)
                                timestamp = new java.util.Date(((TIMESTAMP)rset.getObject(str.toString())).timestampValue().getTime());
                                else if(rset.getObject((String)str) instanceof java.sql.Timestamp)
                                    timestamp =  new java.util.Date(((Timestamp)rset.getObject((String)str)).getTime());
                                else if(rset.getObject((String)str) instanceof java.util.Date)
                                    timestamp = (java.util.Date)rset.getObject(str.toString());
                        }

                        else 
                        {
                            if( rset.getObject((String)str) instanceof oracle.sql.TIMESTAMP)
                                columns.put((String)str, new java.util.Date(((TIMESTAMP)rset.getObject((String)str)).timestampValue().getTime()));
                            else if(rset.getObject((String)str) instanceof java.sql.Timestamp)
                            {
                                java.util.Date value = new java.util.Date(((Timestamp)rset.getObject((String)str)).getTime());
                                columns.put((String)str, value);
                            }
                            else if (rset.getObject((String)str) instanceof java.math.BigDecimal)
                            {
                                java.math.BigDecimal dValue = (java.math.BigDecimal)rset.getObject((String)str);
                                try
                                {
                                    // longValueExact throws for a fraction or an out-of-range
                                    // value: 12 becomes Long 12, while 12.5 falls to the catch and
                                    // becomes Double 12.5.
                                    columns.put((String)str,  new Long(dValue.longValueExact()));
                                }
                                catch(ArithmeticException e )
                                {
                                    columns.put((String)str,  new Double(dValue.doubleValue()));
                                }
                            }
                            else
                                columns.put((String)str, rset.getObject(str.toString()));
                        }
                        String dataType = (String)attrDataTypes.get(str);
                        // Boolean attributes are read as numbers: null or 0 become false and any
                        // other value true; the cast requires the stored value to be a Number.
                        if ((dataType != null) && (dataType.equals("boolean")))
                        {
                            Number value = (Number)columns.get(str);
                            if (value == null || value.intValue() == 0)
                                columns.put((String)str, new Boolean(false));
                            else
                                columns.put((String)str, new Boolean(true));
                        }
                    }

                }
                rset.close();

            }
            catch (SQLException sqle)
            {
                //return failure result with sqle.getMessage()
                DataProviderLookupResult result =
                new DataProviderLookupResult(DataProviderResult.Status.FAILURE, null, null);
                result.setError(sqle.getMessage());
                repository.returnConnection(conn, true);
                return result;
            }
            pstmt.close();
            repository.returnConnection(conn, true);
            // A timestamp is returned only when the timestamp column was among the attributes,
            // which the optimistic-locking step above guarantees when locking is on.
            if(attrs.contains((String)params.get("modify_timestamp_column")))
                return new DataProviderLookupResult(DataProviderResult.Status.SUCCESS,
                        columns, timestamp);
            else
                return new DataProviderLookupResult(DataProviderResult.Status.SUCCESS,
                        columns, null);

        }
        catch (Exception e) {
            DataProviderLookupResult result =
                new DataProviderLookupResult(DataProviderResult.Status.FAILURE, null, null);
            result.setError(e.toString());
            return result;
        }
        finally
        {
         if (rset != null)
            {
                try
                {
                   rset.close();
                }
                catch(SQLException e) {}
            }
            if (stmt != null)
            {
                try
                {
                   stmt.close();
                }
                catch(SQLException e) {}
            }
            if (pstmt != null)
            {
                try
                {
                   pstmt.close();
                }
                catch(SQLException e) {}
            }
            if (conn != null)
            {
                try
                {
                   repository.returnConnection(conn, true);
                }
                catch(ConnectivityException e) {}
            }

        }
   }

    /**
     * Updates one row per change, matched by its id. Example on Oracle with table T, MTS as
     * timestamp column, data level DL, locking on and attributes [A, B]: "update T set MTS =
     * Systimestamp , A=?, B=? where ID = ?  and (DL = 0 or DL = 1) and  to_timestamp(to_char(MTS,
     * ...), ...) = ?", bound as A, B, id and then the change's timestamp. Changes applied earlier
     * in the loop stay in place when a later one fails.
     */
    public DataProviderModifyResult modifyChildEntity(String parentID,
                                                      List<ChildEntityModification> changes)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        ResultSet rset = null;

        try{
            conn = (Connection)repository.getConnection();

            for (ChildEntityModification change : changes)
            {
                String id = change.getID();
                Map<String,Object> attrs = change.getAttributes();
                java.util.Date timestamp = change.getTimeStamp();
                String sqlStmtstr = "update "+ (String)params.get("table") +" set ";
                StringBuffer sqlStmt = new StringBuffer(sqlStmtstr);
                boolean isSqlServer = false, isOracle = false, use_timestamp = false;
                if(conn.getMetaData().getDatabaseProductName().contains("Oracle"))
                    isOracle = true;
                else if(conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
                    isSqlServer = true;

                // The timestamp column is refreshed by the database clock on every update, which
                // gives the next optimistic-locking check a new value to compare.
                if (params.get("modify_timestamp_column") != null)
                {
                    if(isSqlServer)
                        sqlStmt.append((String)params.get("modify_timestamp_column") + " = GetDate(), ");
                    else if(isOracle)
                        sqlStmt.append((String)params.get("modify_timestamp_column") + " = Systimestamp , ");
                }
                int count = 1;
                Object[] attr_names = attrs.keySet().toArray();
                for (Object str : attr_names)
                {
                    if(count != attr_names.length)
                        sqlStmt.append((String)str).append("=").append("?, ");
                    else
                        sqlStmt.append((String)str).append("=").append("? ");
                    count++;

                }
                sqlStmt.append("where ").append((String)params.get("id_column")).append(" = ").append("? ");

                // Only rows with data level 0 or 1 are updated.
                if (params.get("data_level_column") != null)
                    sqlStmt.append(" and ("+(String)params.get("data_level_column")+ " = 0 or "+(String)params.get("data_level_column")+ " = 1)");

                // Locking needs both the flag and a timestamp column; without a timestamp column
                // the update runs with no timestamp check.
                if (params.get("optimistic_locking") != null &&
                 ((Boolean)params.get("optimistic_locking") == true) && params.get("modify_timestamp_column") != null)
                {
                    // Formatting the column with FF3 and parsing it back cuts its fraction to
                    // milliseconds, matching the millisecond precision of the java.util.Date bound
                    // below.
                    if(isOracle)
                        sqlStmt.append(" and "+ " " + "to_timestamp(to_char(" 
                                       + (String)params.get("modify_timestamp_column")
                                       + ", 'DD-MM-YY HH:MI:SS:FF3 AM'),  'DD-MM-YY HH:MI:SS:FF3 AM') " + "= ?");										
                    else if(isSqlServer)
                        sqlStmt.append(" and "+ (String)params.get("modify_timestamp_column") + "= ?");
                    use_timestamp = true;
                }
                pstmt = conn.prepareStatement(sqlStmt.toString());

                count = 1;
                for (Object str : attr_names)
                {
                    Object x = attrs.get((String)str);
                    String dataType = (String)attrDataTypes.get(str);
                    if ((dataType != null) && (dataType.equals("boolean")) && (x != null))
                    {
                        Boolean bx = (Boolean)x;
                        if (bx)
                            x = new Integer(1);
                        else
                            x = new Integer(0);
                    }
                    if (x instanceof java.util.Date)  
                        pstmt.setTimestamp(count++, new java.sql.Timestamp(((java.util.Date)x).getTime())); 
                    else
                        pstmt.setObject(count++, attrs.get((String)str));
                }

                // The id follows the attribute placeholders because the where clause comes after
                // the set list.
                pstmt.setObject(count++, id);
                if(use_timestamp)
                {
                    // With locking on, the change must carry a non-null timestamp, otherwise
                    // getTime throws and the outer catch reports FAILURE.
                    pstmt.setTimestamp(count++, new java.sql.Timestamp(timestamp.getTime()));
                }
                try
                {
                    int updated = pstmt.executeUpdate();
                    // Zero updated rows under locking means the row's timestamp no longer matches
                    // or the row is gone, so the call stops with a conflict error; without
                    // locking, zero rows still count as success.
                    if (use_timestamp && updated == 0)
                    {
                        DataProviderModifyResult result =
                        new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
                        result.setError("Row was modified or removed since it was read");
                        return result;
                    }
                }
                catch (SQLException e)
                {
                    DataProviderModifyResult result =
                    new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
                    result.setError(e.getMessage());
                    repository.returnConnection(conn, true);
                    return result;
                }
                pstmt.close();
            }
            repository.returnConnection(conn, true);
            return new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);
        }
        catch (Exception e)
        {
            DataProviderModifyResult result =
                new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
            result.setError(e.toString());
            return result;
        }
        finally
        {
            if (rset != null)
            {
                try
                {
                   rset.close();
                }
                catch(SQLException e) {}
            }
            if (stmt != null)
            {
                try
                {
                   stmt.close();
                }
                catch(SQLException e) {}
            }
            if (pstmt != null)
            {
                try
                {
                   pstmt.close();
                }
                catch(SQLException e) {}
            }
            if (conn != null)
            {
                try
                {
                   repository.returnConnection(conn, true);
                }
                catch(ConnectivityException e) {}
            }
        }
    }

    /**
     * Deletes one row per change by id, limited to rows with data level 0 or 2 when that column is
     * configured. With optimistic locking the change's timestamp must still match the stored one,
     * using the same millisecond comparison as modifyChildEntity. Rows deleted earlier in the loop
     * stay deleted when a later change fails.
     */
    public DataProviderRemoveResult removeChildEntity(String parentID,
                                                      List<ChildEntityModification> changes)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try{
            conn = (Connection)repository.getConnection();
            for (ChildEntityModification change : changes)
            {
                String id = change.getID();
                java.util.Date timestamp = change.getTimeStamp();
                StringBuffer sqlStmt = new StringBuffer("delete from ");
                boolean use_optimistic_locking = false;
                sqlStmt.append((String)params.get("table")).append(" where ").append((String)params.get("id_column")).append(" = ?");

                if (params.get("data_level_column") != null)
                {
                    sqlStmt.append(" and (").append((String)params.get("data_level_column")).append("  = 0 ").append(" or ");
                    sqlStmt.append((String)params.get("data_level_column")).append(" = 2 )");
                }

                if (params.get("optimistic_locking") != null &&
                 ((Boolean)params.get("optimistic_locking") == true))
                {
                   // Locking without a timestamp column returns FAILURE straight away, with no
                   // error text set.
                   if (params.get("modify_timestamp_column") == null)
                      return new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);

                   boolean isOracle = false, isSqlServer = false;
                   if (conn.getMetaData().getDatabaseProductName().contains("Oracle"))
                       isOracle = true;
                   else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
                       isSqlServer = true;
                   if (isOracle)
                       sqlStmt.append(" and "+ " "+"to_timestamp(to_char("
                                      + (String)params.get("modify_timestamp_column")
                                      + ", 'DD-MM-YY HH:MI:SS:FF3 AM'), 'DD-MM-YY HH:MI:SS:FF3 AM') " + "= ?");
                   else if (isSqlServer)
                       sqlStmt.append(" and "+ (String)params.get("modify_timestamp_column") +"= ?");

                   use_optimistic_locking = true;
                }

                pstmt = conn.prepareStatement(sqlStmt.toString());
                // Unlike lookupChildEntity, the id is always bound with setObject as given.
                pstmt.setObject(1, id);
                if(use_optimistic_locking)
                {
                    // The timestamp always takes position 2, directly after the id, since no other
                    // placeholder is added.
                    pstmt.setTimestamp(2, new java.sql.Timestamp(timestamp.getTime()));
                }
                try{
                    int removed = pstmt.executeUpdate();
                    // Zero deleted rows under locking means a conflict; without locking, deleting
                    // nothing is still SUCCESS.
                    if (use_optimistic_locking && removed == 0)
                    {
                        DataProviderRemoveResult result =
                        new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
                        result.setError("Row was modified or removed since it was read");
                        return result;
                    }
                }catch (SQLException sqle)
                {
                    DataProviderRemoveResult result =
                    new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
                    result.setError(sqle.getMessage());
                    repository.returnConnection(conn, true);
                    return result;
                }
                pstmt.close();
            }
            repository.returnConnection(conn, true);
            return new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
        }
        catch(Exception e){
            DataProviderRemoveResult result =
            new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
            result.setError(e.toString());
            return result;

        }
        finally
        {
            if (pstmt != null)
            {
                try
                {
                   pstmt.close();
                }
                catch(SQLException e) {}
            }
            if (conn != null)
            {
                try
                {
                   repository.returnConnection(conn, true);
                }
                catch(ConnectivityException e) {}
            }
        }
    }

    /**
     * Replaces children by removing deleteList first and inserting createList only when the
     * removal succeeded; a failed removal's error text is copied into a create-style FAILURE. If
     * the inserts then fail, the removals already done stay in place.
     */
    public DataProviderCreateResult createRemoveChildEntity(String parentID,
                                                      List<ChildEntityModification> createList,
                                                      List<ChildEntityModification> deleteList)
    {
        DataProviderRemoveResult result = removeChildEntity(parentID, deleteList); 
        if (result.getStatus() == DataProviderResult.Status.SUCCESS)
            return createChildEntity(parentID, createList);
        else
        {
            DataProviderCreateResult result2 =
               new DataProviderCreateResult(DataProviderResult.Status.FAILURE, null);
            result2.setError(result.getError()); 
            return result2;
        }
    }

    /**
     * Searches child rows matching criteria and returns them grouped by parent. The caller's attrs
     * set is changed in place: the id and parent id columns are removed, because they are always
     * selected first, and the timestamp column is added when locking is on. Rows are numbered by
     * parent id ascending, then by the sort attribute, and only numbers from start to end
     * (inclusive) are returned. An end of -1 means no upper limit.
     */
    public DataProviderSearchResult searchChildEntity(SearchCriteria criteria,
                                                      Set<String> attrs,
                                                      long start,
                                                      long end,
                                                      String sortAttrName,
                                                      Searchable.SortOrder order)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try
        {
            conn = (Connection)repository.getConnection();

            StringBuffer sqlStmt = new StringBuffer("Select ");

            if (attrs.contains((String) params.get("id_column")))
            {
                attrs.remove((String) params.get("id_column"));
            }

            if (attrs.contains((String) params.get("parent_id_column")))
            {
                attrs.remove((String) params.get("parent_id_column"));
            }

            if (params.get("optimistic_locking") != null &&
                ((Boolean)params.get("optimistic_locking") == true) &&
                !attrs.contains((String)params.get("modify_timestamp_column")))
            {
                attrs.add((String)params.get("modify_timestamp_column"));
            }

            sqlStmt.append((String)params.get("id_column"));

            sqlStmt.append(", " + (String)params.get("parent_id_column"));

            Object[] attr_list = attrs.toArray();
            for (Object str : attr_list)
                sqlStmt.append(", " + (String)str);

            sqlStmt.append(", row_number() over (");
            sqlStmt.append(" order by " + (String)params.get("parent_id_column") + " asc, ");
            // With no sort attribute, rows are ordered by the id column within each parent; with
            // no order given, ascending is used.
            if (sortAttrName == null)
                sortAttrName = (String)params.get("id_column");

            if (order == null)
                order = Searchable.SortOrder.ASCENDING;

            sqlStmt.append(sortAttrName);

            if (order == Searchable.SortOrder.ASCENDING)
                sqlStmt.append(" asc");
            else
                sqlStmt.append(" desc");
            sqlStmt.append(") as rownumber");

            sqlStmt.append(" from " + (String)params.get("table") + " where ");

            List<Object> args = new ArrayList<Object>();
            // The where text and the args list are built together so that every "?" in the
            // criteria has its value at the matching index; they are bound before the two paging
            // bounds.
            String where_condition = searchcriteria(criteria, args);

            sqlStmt.append(where_condition);
            
            if(conn.getMetaData().getDatabaseProductName().contains("Oracle"))
            {
                // Oracle does not allow the row_number alias in the same query's where clause, so
                // the query is wrapped and filtered outside.
                sqlStmt.insert(0,"select * from (");
                sqlStmt.append(") where rownumber between ? and ? order by rownumber");

            }
            else if(conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
            {
                // SQL Server gets the same paging through a common table expression; the current
                // time only gives the expression a name.
                String qName = "OIM_QUERY_" + System.currentTimeMillis();
                sqlStmt.insert(0, "with " + qName + " as(");
                sqlStmt.append(") ");
                sqlStmt.append("select * from " + qName +
                                    " where rownumber between ? and ? order by rownumber");

            }

            pstmt = conn.prepareStatement(sqlStmt.toString());
            int count = 1;

            for (Object arg : args)
            {
               pstmt.setObject(count++, arg);
            }
            pstmt.setLong(count++, start);
            // -1 for end becomes Long.MAX_VALUE, so "between ? and ?" takes every row from start
            // on.
            pstmt.setLong(count++, end == -1 ? Long.MAX_VALUE : end);
            try
            {
                //Use result set
                rset = pstmt.executeQuery();
                List<DataProviderResult> results = new ArrayList<DataProviderResult>();
                String prevParentId = null;  
                DataProviderSearchResult sr = null;

                while (rset.next()) {
                    HashMap<String,Object> row = new HashMap<String,Object>();
                    String parentId = rset.getString((String)params.get("parent_id_column"));
                    String id = rset.getString((String)params.get("id_column"));

                    for (Object str : attr_list)
                    {
                        if( rset.getObject((String)str) instanceof oracle.sql.TIMESTAMP)
                            row.put((String)str, new java.util.Date(((TIMESTAMP)rset.getObject((String)str)).timestampValue().getTime()));
                        else if(rset.getObject((String)str) instanceof java.sql.Timestamp)
                            row.put((String)str, new java.util.Date(((Timestamp)rset.getObject((String)str)).getTime()));
                        else if (rset.getObject((String)str) instanceof java.math.BigDecimal)
                        {
                            java.math.BigDecimal dValue = (java.math.BigDecimal)rset.getObject((String)str);
                            try
                            {
                                row.put((String)str,  new Long(dValue.longValueExact()));
                            }
                            catch(ArithmeticException e )
                            {
                                row.put((String)str,  new Double(dValue.doubleValue()));
                            }
                        }
                        else if (rset.getObject((String)str) instanceof java.sql.Clob)
                        {
                            // Included for multi-line text attributes (Clob attributes)
                            java.sql.Clob clob = (java.sql.Clob)rset.getObject((String)str);
                            // Clob values are read fully into a String by
                            // RDBMSProviderUtils.getClobString.
                            String s = RDBMSProviderUtils.getClobString(clob);
                            row.put((String)str, s);
                        }
                        else
                        {
                           Object content = rset.getObject((String)str);

                           row.put((String)str, content);
                        }

                        String dataType = (String)attrDataTypes.get(str);
                        // Same boolean rule as lookupChildEntity: null or 0 become false, any
                        // other number true.
                        if ((dataType != null) && (dataType.equals("boolean")))
                        {
                            Number value = (Number)row.get(str);
                            if (value == null || value.intValue() == 0)
                                row.put((String)str, new Boolean(false));
                            else
                                row.put((String)str, new Boolean(true));
                        }
                    }
                    java.util.Date timestamp = null;
                    if (attrs.contains((String)params.get("modify_timestamp_column")))
                    {
                        // The timestamp is taken out of the row map and passed to the lookup
                        // result on its own.
                        timestamp = (java.util.Date)row.remove((String)params.get("modify_timestamp_column"));
                    }
                     
                    // Because row numbers order by parent id first, each parent's rows arrive
                    // together, so a change of parent id starts a new group. Example: rows
                    // (P1,c1), (P1,c2), (P2,c3) give two search results: P1 holding c1 and c2, and
                    // P2 holding c3.
                    if (prevParentId == null || !prevParentId.equals(parentId))
                    {
                        sr = new DataProviderSearchResult(DataProviderResult.Status.SUCCESS);
                        sr.setId(parentId);
                        results.add(sr); 
                        prevParentId = parentId;
                    }

                    sr.addResult(new DataProviderLookupResult(DataProviderResult.Status.SUCCESS,
                        id, row, timestamp));
                        
                }
                // The outer result wraps the per-parent results; when no rows match, its list is
                // empty and the status is still SUCCESS.
                return new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, results);
            }
            catch (SQLException sqle)
            {
                // return failure result with sqle.getMessage()
                DataProviderSearchResult result =
                new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
                result.setError(sqle.getMessage());
                return result;
            }
        }
        catch (Exception e)
        {
            DataProviderSearchResult result =
            new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
            result.setError(e.toString());
            return result;
        }
        finally
        {
            if (rset != null)
            {
                try
                {
                   rset.close();
                }
                catch(SQLException e) {}
            }
            if (pstmt != null)
            {
                try
                {
                   pstmt.close();
                }
                catch(SQLException e) {}
            }
            if (conn != null)
            {
                try
                {
                   repository.returnConnection(conn, true);
                }
                catch(ConnectivityException e) {}
            }
        }
   }

    /**
     * Turns a SearchCriteria tree into a parenthesised where fragment, appending bound values to
     * args in the same left-to-right order as their "?" marks. Example: AND of EQUAL(ParentID,
     * "7") and GREATER_THAN("age", 3) gives "((PID = ?) and (age > ?))" with args ["7", "3"]. Any
     * unsupported shape throws RuntimeException, which searchChildEntity reports as FAILURE.
     */
    private String searchcriteria(SearchCriteria criteria, List<Object> args)
    {
        StringBuffer str = new StringBuffer();
        Object first_arg = criteria.getFirstArgument();
        Object second_arg = criteria.getSecondArgument();
        SearchCriteria.Operator op = criteria.getOperator();
        String operator = null;
        if (op == SearchCriteria.Operator.AND)
        {
            operator =  " and ";
        }
        else if (op == SearchCriteria.Operator.OR)
        {
            operator =  " or ";
        }
        else if (op == SearchCriteria.Operator.EQUAL)
        {
            operator =  " = ";
        }
        else if (op == SearchCriteria.Operator.GREATER_EQUAL)
        {
            operator =  " >= ";
        }
        else if (op == SearchCriteria.Operator.GREATER_THAN)
        {
            operator =  " > ";
        }
        else if (op == SearchCriteria.Operator.LESS_EQUAL)
        {
            operator =  " <= ";
        }
        else if (op == SearchCriteria.Operator.LESS_THAN)
        {
            operator =  " < ";
        }
        else if (op == SearchCriteria.Operator.NOT)
        {
            operator =  " NOT ";
        }
        else if (op == SearchCriteria.Operator.NOT_EQUAL)
        {
            operator =  " != ";
        } 
        else
        {
            throw new RuntimeException("Search where condition failed");
        }
    
        // Since && binds tighter than ||, this accepts every non-AND/OR operator, and AND or OR
        // only when both arguments are nested criteria.
        if (op != SearchCriteria.Operator.AND && op != SearchCriteria.Operator.OR ||
            first_arg instanceof  SearchCriteria && second_arg instanceof  SearchCriteria)
        {
            if (op == SearchCriteria.Operator.NOT &&
                ! (first_arg instanceof SearchCriteria) &&
                !childProviders.containsKey((String)first_arg))
            {
                throw new RuntimeException("Search where condition failed");
            }
            else if (((op == SearchCriteria.Operator.GREATER_THAN) ||
                      (op == SearchCriteria.Operator.GREATER_EQUAL) ||
                      (op == SearchCriteria.Operator.LESS_EQUAL) ||
                      (op == SearchCriteria.Operator.LESS_THAN) ||
                      (op == SearchCriteria.Operator.EQUAL) ||
                      (op == SearchCriteria.Operator.NOT_EQUAL)) &&
                      (!(first_arg instanceof SearchCriteria.Argument) &&
                       !(first_arg instanceof String)))
            {
                throw new RuntimeException("Search where condition failed");
            }
            else
            {
                String first = null;
                // Only the ParentID argument maps to a column name here; other Argument values
                // fall to the toString branch below.
                if (first_arg == SearchCriteria.Argument.ParentID)
                    first = (String)params.get("parent_id_column");
                else if (first_arg instanceof SearchCriteria)
                {
                    first = searchcriteria((SearchCriteria)first_arg, args);
                }
                else if (first_arg instanceof String)
                {
                    // A String that names a child provider turns the test into a subquery on that
                    // child's table, with the second criteria as its where clause, using the
                    // child's own column names. Example: EQUAL("roles", c) gives "ID in ( Select
                    // PID2 from T2 where " + c + " ) ". NOT gives "not in"; any other operator
                    // throws.
                    if (childProviders != null &&
                        childProviders.containsKey((String)first_arg))
                    {
                        String subquery = null;
                        String subsecond = null;
                        if (second_arg instanceof SearchCriteria)
                           subsecond = searchcriteria((SearchCriteria)second_arg, args);
                        else
                           throw new RuntimeException("Search where condition failed");
                        if (op == SearchCriteria.Operator.EQUAL ||
                            op == SearchCriteria.Operator.NOT)
                        {
                            Map<String, Object> childinitparams =
                                ((RDBMSChildDataProvider)childProviders.get((String)first_arg)).getInitParams();
                            if (op == SearchCriteria.Operator.EQUAL)
                                subquery = (String)(params.get("id_column")) + " in ( Select " +
                                              (String)((String)childinitparams.get("parent_id_column")) + " from " +
                                              (String)((String)childinitparams.get("table")) + " where ";
                            else
                                subquery = (String)(params.get("id_column")) + " not in ( Select " +
                                              (String)((String)childinitparams.get("parent_id_column")) + " from " +
                                              (String)((String)childinitparams.get("table")) + " where ";
                        }
                        else
                        {
                            throw new RuntimeException("Search where condition failed");
                        }
                        first = subquery;
                        return str.append(first).append(subsecond).append(" ) ").toString();
                    }
                        else
                            first = (String)first_arg;
                }
                else
                    first = first_arg.toString();
                
                // NOT reaches this point only with a nested criteria, and wraps it as "( NOT
                // (inner))", turning any "*" in the inner text into "%".
                if (op == SearchCriteria.Operator.NOT)
                {
                    str.append("(").append(operator).append("(").append(first.replace("*","%")).append(")").append(")");
                    return str.toString();
                }
                    
                String second = null;
                if (second_arg instanceof SearchCriteria)
                {
                    second = searchcriteria((SearchCriteria)second_arg, args);
                        
                    
                }
                else if (second_arg instanceof java.util.Date)
                {
                    // Dates are bound as java.sql.Timestamp so the comparison keeps the time of
                    // day.
                    second = "?";
                    args.add(new java.sql.Timestamp(((java.util.Date)second_arg).getTime()));
                    
                }
                else if (second_arg instanceof Boolean)
                {
                    // Booleans are bound as the strings "1" and "0", matching how boolean
                    // attributes are compared as numbers.
                    second = "?";
                    Boolean b = (Boolean)second_arg;
                    if(b)
                       args.add("1");
                    else 
                       args.add("0");
                }    
                else
                {
                    second = "?";
                    // A "*" in the value turns EQUAL into like and NOT_EQUAL into not like, with
                    // each "*" as the SQL "%": EQUAL("name", "ab*") gives "(name like ?)" with arg
                    // "ab%". Other operators keep "*" as a literal character.
                    if (second_arg.toString().indexOf("*") >= 0 &&
                       ((op == SearchCriteria.Operator.EQUAL) ||
                       (op == SearchCriteria.Operator.NOT_EQUAL)))
                    {
                        args.add(second_arg.toString().replace("*","%"));
                        if (op == SearchCriteria.Operator.EQUAL)
                            operator = " like ";
                        else
                            operator = " not like ";
                    }
                    else
                        args.add(second_arg.toString());
                }
                str.append("(").append(first).append(operator).append(second).append(")");
                return str.toString();
            }
        }
        else
        {
            throw new RuntimeException("Search where condition failed");
        }
    }

    /**
     * Deletes every child row whose parent id column equals parentID, with no data level or
     * timestamp check; deleting zero rows still returns SUCCESS.
     */
    public DataProviderRemoveResult removeAllChildEntities(String parentID)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try
        {
            conn = (Connection)repository.getConnection();

            StringBuffer sqlStmt = new StringBuffer("delete from ");
            sqlStmt.append((String)params.get("table")).append(" where ").append((String)params.get("parent_id_column")).append(" = ?");
            pstmt = conn.prepareStatement(sqlStmt.toString());
            pstmt.setObject(1, parentID);
            try
            {
                pstmt.executeUpdate();
            }
            catch (SQLException e)
            {
                DataProviderRemoveResult result =
                new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
                result.setError(e.getMessage());
                repository.returnConnection(conn, true);
                return result;
            }
            pstmt.close();
            repository.returnConnection(conn, true);
            return new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
        }
        catch (Exception e)
        {
            DataProviderRemoveResult result =
                new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
            result.setError(e.toString());
            return result;
        }
        finally
        {
            if (pstmt != null)
            {
                try
                {
                   pstmt.close();
                }
                catch(SQLException e) {}
            }
            if (conn != null)
            {
                try
                {
                   repository.returnConnection(conn, true);
                }
                catch(ConnectivityException e) {}
            }
        }
   }
}
