/*
 * Maps entity operations onto SQL against one configured table, with dialect branches for Oracle
 * and Microsoft SQL Server chosen from the JDBC product name. initialize must run before anything
 * else: it stores the repository and parameter maps, fills the capability list, builds the
 * foreign-search maps and records which database and locking options are in use. Single-record
 * create, modify and remove borrow a repository connection per call, build SQL from parameters
 * such as "table", "id_column", "modify_timestamp_column" and "data_level_column", and bind values
 * in the same order the SQL was built; most failures come back as FAILURE results rather than
 * exceptions. Search and count delegate to RDBMSProviderUtils, passing this provider's state
 * through the controls map. Bulk create and bulk remove run JDBC batches and turn per-row update
 * counts into per-record entries of a DataProviderBulkResult.
 */
package oracle.iam.platform.entitymgr.provider.rdbms;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.UUID;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.SchemaRetrieveException;
import oracle.iam.platform.entitymgr.SchemaUpdateException;
import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.resources.LRB;
import oracle.iam.platform.entitymgr.spi.entity.BulkCreatable;
import oracle.iam.platform.entitymgr.spi.entity.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.entity.Countable;
import oracle.iam.platform.entitymgr.spi.entity.Creatable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCountResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderDeleteResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Deletable;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Modifyable;
import oracle.iam.platform.entitymgr.spi.entity.Removable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.SchemaDetectable;
import oracle.iam.platform.entitymgr.spi.entity.SchemaModifiable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.Schema;
import oracle.iam.platform.entitymgr.vo.SchemaModification;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * One instance serves one entity table and itself implements the capability interfaces it
 * advertises, so getCapability hands back this same object for any capability that initialize
 * listed.
 */
public class RDBMSDataProvider
		    implements DataProvider, Creatable, Modifyable, Lookupable, Removable, Deletable, Searchable, Countable, SchemaDetectable, SchemaModifiable, BulkRemovable, BulkCreatable
		{
		  /**
		   * Parameter key whose value, when it equals "guid" ignoring case, makes create generate
		   * UUID strings as keys instead of relying on a sequence or an identity column.
		   */
		  private static String ID_TYPE = "id_type";
		  /**
		   * Filled by initialize; isCapable, getCapability and listAllCapabilities read it, so
		   * they must not be called before initialize.
		   */
		  protected ArrayList<Class> capabilities;
		  private Repository repository;
		  /**
		   * Provider configuration read each time SQL is built, keyed by names such as "table",
		   * "id_column", "id_sequence", "modify_timestamp_column", "data_level_column" and
		   * "optimistic_locking".
		   */
		  protected HashMap<String,Object> params;
		  /**
		   * Per-entity settings; initialize guarantees it holds an "ATTR_DATA_TYPES" map, which is
		   * the same instance as attrDataTypes.
		   */
		  protected HashMap<String,Object> entityParams;
		  /**
		   * Child entity providers keyed by attribute name; searchcriteria treats a first argument
		   * that matches a key as a reference to a child table and builds an IN or NOT IN
		   * subquery.
		   */
		  private HashMap<String,DataProvider> childProviders;
		  /**
		   * Attribute name to type name; the value "boolean" makes create and modify write true as
		   * 1 and false as 0.
		   */
		  private Map<String, String> attrDataTypes;
		  
		  /**
		   * Set by initialize when "optimistic_locking" is Boolean true and
		   * "modify_timestamp_column" is present; the batch remove path reads this flag, while
		   * single-record modify and remove re-evaluate the same condition from params on each
		   * call.
		   */
		  private boolean m_useOptLocking;
		  
		  /**
		   * Set by initialize when "data_level_column" is configured; read by the batch remove
		   * path only.
		   */
		  private boolean m_useDataLevel;
		  
		  /**
		   * Set once in initialize from the product name; stays false if the probe connection or
		   * metadata call fails, because those exceptions are discarded there. The batch remove
		   * path depends on it, while the other methods probe the product name again on each call.
		   */
		  private boolean m_oracle;
		  
		  /**
		   * Same probe as m_oracle; "Oracle" is tested first, so at most one of the two flags is
		   * true.
		   */
		  private boolean m_sqlServer;
		  
		  /**
		   * Per table name, foreign search column to the foreign table it lives in; filled by
		   * initForeignSearchAttributes and handed to search through the controls map.
		   */
		  protected Map<String, Map<String,String>> entityForeignSearchColumnList = new HashMap<String, Map<String,String>>();
		    
		    /**
		     * Per table name, foreign search column to its join condition text, built as "fromKey
		     * = toKey".
		     */
		    protected Map<String, Map<String,String>> entityForeignSearchColumnJoinMap = new HashMap<String, Map<String,String>>();
		    
		    /**
		     * Per table name, foreign table to the alias configured for it.
		     */
		    protected Map<String, Map<String,String>> entityForeignSearchTableAliasMap = new HashMap<String, Map<String,String>>();
		    
		    /**
		     * Per table name, foreign search column to its display label.
		     */
		    protected Map<String, Map<String,String>> entityForeignSearchColumnLabelMap = new HashMap<String, Map<String,String>>();
		    
		    /**
		     * Per table name, column alias back to the foreign column; the inverse of
		     * entityForeignSearchAliasColumnMap.
		     */
		    protected Map<String, Map<String,String>> entityForeignSearchColumnAliasMap = new HashMap<String, Map<String,String>>();
		    
		    /**
		     * Per table name, foreign column to its column alias.
		     */
		    protected Map<String, Map<String,String>> entityForeignSearchAliasColumnMap = new HashMap<String, Map<String,String>>();

		    /**
		     * Per table name, foreign column to its configured outer-join setting, kept as the raw
		     * string.
		     */
		    protected Map<String, Map<String, String>> entityForeignSearchColumnOuterMap = new HashMap<String, Map<String,String>>();
		    
		    /**
		     * Returns this provider when the class is in the capability list, otherwise null;
		     * DataProvider itself is not in the list, so asking for it yields null.
		     */
		    public Object getCapability(Class capability)
		    {
		      if (isCapable(capability)) {
		        return this;
		      }
		      return null;
		    }
		    
		    /**
		     * Hands out the stored params map itself, so changes a caller makes are seen by every
		     * later SQL build.
		     */
		    public Map<String,Object> getInitParams()
		    {
		      return this.params;
		    }
		    
		    /**
		     * Order matters here: params must be set before initForeignSearchAttributes, which
		     * reads "table" from this.params, and the locking and data-level flags are derived
		     * last from the same map.
		     */
		    public void initialize(Repository repository, HashMap<String, Object> params, HashMap<String,Object> entityParams, HashMap<String,DataProvider> childEntityProviders)
		    {
		      this.repository = repository;
		      this.params = params;
		      this.entityParams = entityParams;
		      // Reuses an ATTR_DATA_TYPES map that is already present so types registered
		      // elsewhere apply here; otherwise an empty map is created and stored back so both
		      // holders share one instance.
		      this.attrDataTypes = ((Map)entityParams.get("ATTR_DATA_TYPES"));
		      if (this.attrDataTypes == null)
		      {
		        this.attrDataTypes = new HashMap();
		        this.entityParams.put("ATTR_DATA_TYPES", this.attrDataTypes);
		      }
		      // Eleven capabilities are registered; isCapable compares by Class equality, so only
		      // these exact interfaces match.
		      this.capabilities = new ArrayList();
		      this.capabilities.add(Creatable.class);
		      this.capabilities.add(Modifyable.class);
		      this.capabilities.add(Lookupable.class);
		      this.capabilities.add(Removable.class);
		      this.capabilities.add(Deletable.class);
		      this.capabilities.add(Searchable.class);
		      this.capabilities.add(SchemaDetectable.class);
		      this.capabilities.add(SchemaModifiable.class);
		      this.capabilities.add(Countable.class);
		      this.capabilities.add(BulkCreatable.class);
		      this.capabilities.add(BulkRemovable.class);
		      this.childProviders = childEntityProviders;
		      initForeignSearchAttributes(params);
		      
		      Connection conn = null;
		      try
		      {
		        // Probes the product name once; "Oracle" is checked before "Microsoft SQL Server",
		        // and any other product leaves both flags false.
		        conn = (Connection)repository.getConnection();
		        if (conn.getMetaData().getDatabaseProductName().contains("Oracle"))
		        {
		          this.m_oracle = true;
		        }
		        else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
		        {
		          this.m_sqlServer = true;
		        }
		      }
		      catch (ConnectivityException e) {}catch (SQLException e) {}finally
		      {
		        if (conn != null) {
		          try
		          {
		            conn.close();
		          }
		          catch (Exception e) {}
		        }
		      }
		      // The "optimistic_locking" value must be a Boolean; locking is only switched on when
		      // a "modify_timestamp_column" is also configured, since the timestamp is what gets
		      // compared.
		      if ((params.get("optimistic_locking") != null) && 
		        (((Boolean)params.get("optimistic_locking")).booleanValue()) && 
		        (params.get("modify_timestamp_column") != null)) {
		        this.m_useOptLocking = true;
		      }
		      if (params.get("data_level_column") != null) {
		        this.m_useDataLevel = true;
		      }
		    }
		    
		    /**
		     * Each "foreign_search_*" parameter is a colon-separated list read position by
		     * position, so entry i of every list describes one foreign column. For example table
		     * "T1:T2" with column "C1:C2" maps C1 to T1 and C2 to T2. The loop runs over the table
		     * list, so the other seven lists need at least as many entries; a repeated column name
		     * keeps the values of its last position.
		     */
		    private void initForeignSearchAttributes(HashMap<String, Object> parameters)
		    {
		      Map<String,String> entityForeignSearchColumnTableMapping = null;
		      Map<String,String> entityForeignSearchColumnLabelMapping = null;
		      Map<String,String> entityForeignSearchJoinMapping = null;
		      Map<String, String> entityForeignSearchTableAliasMapping = null;
		      Map<String, String> entityForeignSearchColumnAliasMapping = null;
		      Map<String, String> entityForeignSearchAliasColumnMapping = null;
		      Map<String, String> entityForeignSearchColumnOuterMapping = null;
		      // The table name comes from this.params, not from the argument; initialize passes
		      // that same map, so both agree.
		      String table = (String)params.get("table");
		      String[] foreign_search_table = null;
		      String foreign_search_table_array = (String)parameters.get("foreign_search_table");
		      if (foreign_search_table_array != null) {
		        foreign_search_table = foreign_search_table_array.split(":");
		      }
		      String[] foreign_search_table_alias = null;
		      String foreign_search_table_alias_array = (String)parameters.get("foreign_search_table_alias");
		      if (foreign_search_table_alias_array != null) {
		        foreign_search_table_alias = foreign_search_table_alias_array.split(":");
		      }
		      String[] foreign_search_table_to_join_key = null;
		      String foreign_search_table_to_join_key_array = (String)parameters.get("foreign_search_table_to_join_key");
		      if (foreign_search_table_to_join_key_array != null) {
		        foreign_search_table_to_join_key = foreign_search_table_to_join_key_array.split(":");
		      }
		      String[] foreign_search_table_from_join_key = null;
		      String foreign_search_table_from_join_key_array = (String)parameters.get("foreign_search_table_from_join_key");
		      if (foreign_search_table_from_join_key_array != null) {
		        foreign_search_table_from_join_key = foreign_search_table_from_join_key_array.split(":");
		      }
		      String[] foreign_search_column = null;
		      String foreign_search_column_array = (String)parameters.get("foreign_search_column");
		      if (foreign_search_column_array != null) {
		        foreign_search_column = foreign_search_column_array.split(":");
		      }
		      String[] foreign_search_column_alias = null;
		      String foreign_search_column_alias_array = (String)parameters.get("foreign_search_column_alias");
		      if (foreign_search_column_alias_array != null) {
		        foreign_search_column_alias = foreign_search_column_alias_array.split(":");
		      }
		      String[] foreign_search_column_label = null;
		      String foreign_search_column_label_array = (String)parameters.get("foreign_search_column_label");
		      if (foreign_search_column_label_array != null) {
		        foreign_search_column_label = foreign_search_column_label_array.split(":");
		      }
		      String[] foreign_search_column_outer_join = null;
		      String foreign_search_column_outer_join_array = (String)parameters.get("foreign_search_column_outer_join");
		      if (foreign_search_column_outer_join_array != null) {
		        foreign_search_column_outer_join = foreign_search_column_outer_join_array.split(":");
		      }
		      // All eight lists must be present; if any is missing no maps are built and nothing
		      // is stored for this table.
		      if ((foreign_search_table != null) && (foreign_search_column != null) && (foreign_search_column_alias != null) && (foreign_search_column_label != null) && (foreign_search_table_alias != null) && (foreign_search_column_outer_join != null) && (foreign_search_table_from_join_key != null) && (foreign_search_table_to_join_key != null))
		      {
		        entityForeignSearchColumnTableMapping = new HashMap();
		        entityForeignSearchColumnLabelMapping = new HashMap();
		        entityForeignSearchTableAliasMapping = new HashMap();
		        entityForeignSearchColumnAliasMapping = new HashMap();
		        entityForeignSearchAliasColumnMapping = new HashMap();
		        entityForeignSearchColumnOuterMapping = new HashMap();
		        entityForeignSearchJoinMapping = new HashMap();
		        for (int i = 0; i < foreign_search_table.length; i++)
		        {
		          entityForeignSearchColumnTableMapping.put(foreign_search_column[i], foreign_search_table[i]);
		          entityForeignSearchColumnLabelMapping.put(foreign_search_column[i], foreign_search_column_label[i]);
		          entityForeignSearchTableAliasMapping.put(foreign_search_table[i], foreign_search_table_alias[i]);
		          entityForeignSearchColumnAliasMapping.put(foreign_search_column_alias[i], foreign_search_column[i]);
		          entityForeignSearchAliasColumnMapping.put(foreign_search_column[i], foreign_search_column_alias[i]);
		          entityForeignSearchColumnOuterMapping.put(foreign_search_column[i], foreign_search_column_outer_join[i]);
		          // The join text joins the two keys with " = "; for example from key "A.ID" and
		          // to key "B.REF" give "A.ID = B.REF".
		          entityForeignSearchJoinMapping.put(foreign_search_column[i], foreign_search_table_from_join_key[i] + " = " + foreign_search_table_to_join_key[i]);
		        }
		      }
		      // Each built map is stored under this provider's table name, which is how downstream
		      // search looks up the settings for a given table.
		      if (entityForeignSearchColumnTableMapping != null) {
		        this.entityForeignSearchColumnList.put(table, entityForeignSearchColumnTableMapping);
		      }
		      if (entityForeignSearchJoinMapping != null) {
		        this.entityForeignSearchColumnJoinMap.put(table, entityForeignSearchJoinMapping);
		      }
		      if (entityForeignSearchTableAliasMapping != null) {
		        this.entityForeignSearchTableAliasMap.put(table, entityForeignSearchTableAliasMapping);
		      }
		      if (entityForeignSearchColumnLabelMapping != null) {
		        this.entityForeignSearchColumnLabelMap.put(table, entityForeignSearchColumnLabelMapping);
		      }
		      if (entityForeignSearchColumnAliasMapping != null) {
		        this.entityForeignSearchColumnAliasMap.put(table, entityForeignSearchColumnAliasMapping);
		      }
		      if (entityForeignSearchAliasColumnMapping != null) {
		        this.entityForeignSearchAliasColumnMap.put(table, entityForeignSearchAliasColumnMapping);
		      }
		      if (entityForeignSearchColumnOuterMapping != null) {
		        this.entityForeignSearchColumnOuterMap.put(table, entityForeignSearchColumnOuterMapping);
		      }
		    }
		    
		    /**
		     * Membership test on the registered list; a subinterface or implementing class of a
		     * listed capability does not match.
		     */
		    public boolean isCapable(Class capability)
		    {
		      return this.capabilities.contains(capability);
		    }
		    
		    public List<Class> listAllCapabilities()
		    {
		      return this.capabilities;
		    }
		    
		    public DataProviderCreateResult create(HashMap<String,Object> attrs, DataProvider.OperationMode mode, HashMap<String,Object> controls)
		    {
		      Connection conn = null;
		      ResultSet rset = null;
		      PreparedStatement pstmt = null;
		      String sqlStmt = null;
		      try
		      {
		        conn = (Connection)this.repository.getConnection();
		        
		        // This one array drives both the column list in the SQL and the binding loop, so
		        // placeholders and values stay aligned whatever order the map's keys come in.
		        String[] column_names = attrs.keySet().toArray(new String[0]);
		        
		        boolean isOracle = false;
		        boolean isSqlServer = false;
		        
		        String guid = null;
		        // The UUID is made before the statement is built because on Oracle it is the first
		        // bound value.
		        String id_type = (String)this.params.get(ID_TYPE);
		        if ((id_type != null) && (id_type.equalsIgnoreCase("guid"))) {
		          guid = new UUID().getString();
		        }
		        // The product is checked again on each call rather than through the flags set in
		        // initialize; any other product ends in the "Unsupported Database" FAILURE result.
		        if (conn.getMetaData().getDatabaseProductName().contains("Oracle"))
		        {
		          isOracle = true;
		          sqlStmt = getCreateStatementForOracle(column_names);
		          // The int array {1} is passed so the insert can report generated keys, which are
		          // read back through getGeneratedKeys after the update.
		          pstmt = RDBMSProviderUtils.prepareStatement(conn, sqlStmt, new int[] { 1 });
		        }
		        else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
		        {
		          isSqlServer = true;
		          sqlStmt = getCreateStatementForSQLServer(column_names);
		          pstmt = RDBMSProviderUtils.prepareStatement(conn, sqlStmt);
		        }
		        else
		        {
		          throw new Exception("Unsupported Database");
		        }
		        // Binding order mirrors the Oracle statement: the guid key first when present,
		        // then the data level, then attributes in column_names order. A sequence key and
		        // the modify timestamp are SQL expressions, so they take no placeholder.
		        int counter = 1;
		        if (guid != null) {
		          pstmt.setObject(counter++, guid);
		        }
		        if (this.params.get("data_level_column") != null) {
		          // New rows start at data level 0, which keeps them within the levels that modify
		          // (0 or 1) and remove (0 or 2) accept.
		          pstmt.setObject(counter++, Integer.valueOf(0));
		        }
		        for (String str : column_names)
		        {
		          Object x = attrs.get(str);
		          String dataType = this.attrDataTypes.get(str);
		          // Boolean attributes typed "boolean" become Integer 1 or 0; for example true
		          // becomes 1.
		          if ((dataType != null) && (dataType.equals("boolean")) && (x != null))
		          {
		            Boolean bx = (Boolean)x;
		            if (bx.booleanValue()) {
		              x = new Integer(1);
		            } else {
		              x = new Integer(0);
		            }
		          }
		          if (null == x) {
		            // Type code 0 is java.sql.Types.NULL.
		            pstmt.setNull(counter++, 0);
		          } else if ((x instanceof Date)) {
		            // Dates are bound as Timestamp so the time of day is kept.
		            pstmt.setTimestamp(counter++, new Timestamp(((Date)x).getTime()));
		          } else {
		            pstmt.setObject(counter++, attrs.get(str));
		          }
		        }
		        __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "create", "executing dml={0}", pstmt);
		        pstmt.executeUpdate();
		        
		        String id_column = (String)this.params.get("id_column");
		        // Stays "-1" when no key row comes back from the database.
		        String primaryKey = "-1";
		        if (guid == null) {
		          if (isOracle)
		          {
		            // Only the first generated-key row is read, as an int converted to text.
		            rset = pstmt.getGeneratedKeys();
		            if (rset.next()) {
		              primaryKey = new Integer(rset.getInt(1)).toString();
		            }
		          }
		          else if (isSqlServer)
		          {
		            Statement stmt = conn.createStatement();
		            
		            // @@Identity returns the last identity value generated on this connection; the
		            // loop keeps the value of the last row returned.
		            String dml = "select @@Identity";
		            __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "create", "executing dml={0}", dml);
		            rset = stmt.executeQuery(dml);
		            while (rset.next()) {
		              primaryKey = new Integer(rset.getInt(1)).toString();
		            }
		            rset.close();
		            stmt.close();
		          }
		        }
		        else {
		          primaryKey = guid;
		        }
		        DataProviderCreateResult result = new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, primaryKey.toString());
		        return result;
		      }
		      catch (Exception e)
		      {
		        DataProviderCreateResult result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, null, e);
		        result.setError(e.toString());
		        return result;
		      }
		      finally
		      {
		        if (rset != null) {
		          try
		          {
		            rset.close();
		          }
		          catch (SQLException e) {}
		        }
		        if (pstmt != null) {
		          try
		          {
		            pstmt.close();
		          }
		          catch (SQLException e) {}
		        }
		        if (conn != null) {
		          try
		          {
		            this.repository.returnConnection(conn, true);
		          }
		          catch (ConnectivityException e) {}
		        }
		      }
		    }
		    
		    /**
		     * Builds the Oracle INSERT. Example: table T, id_column ID, no id_sequence,
		     * modify_timestamp_column MT, data_level_column DL and columns {A, B} give "insert
		     * into T( ID, MT, DL, A, B) values( T_SEQ.nextval,Systimestamp ,? ,? ,?)". With
		     * id_type "guid" the key becomes the first "?" instead of nextval. column_names must
		     * be non-empty, or the column list ends in a dangling ", ".
		     */
		    public String getCreateStatementForOracle(String[] column_names)
		    {
		      StringBuilder sqlStmtst = new StringBuilder("insert into ").append((String)this.params.get("table")).append("( ");
		      StringBuilder sqlStmtmed = new StringBuilder(") values( ");
		      
		      String id_column = (String)this.params.get("id_column");
		      String id_type = (String)this.params.get(ID_TYPE);
		      if ((id_type != null) && (id_type.equalsIgnoreCase("guid")))
		      {
		        sqlStmtst.append(id_column).append(", ");
		        sqlStmtmed = sqlStmtmed.append("? ,");
		      }
		      else
		      {
		        // With no "id_sequence" parameter the sequence name is the table name plus "_SEQ".
		        String sequence_name = (String)this.params.get("id_sequence");
		        if (sequence_name == null) {
		          sequence_name = (String)this.params.get("table") + "_SEQ";
		        }
		        sqlStmtst.append(id_column).append(", ");
		        sqlStmtmed = sqlStmtmed.append(sequence_name).append(".nextval,");
		      }
		      if (this.params.get("modify_timestamp_column") != null)
		      {
		        sqlStmtst = sqlStmtst.append((String)this.params.get("modify_timestamp_column")).append(", ");
		        // The database clock fills the timestamp, so callers never bind it.
		        sqlStmtmed = sqlStmtmed.append("Systimestamp ,");
		      }
		      int count = 1;
		      int countOffset = 0;
		      if (this.params.get("data_level_column") != null)
		      {
		        sqlStmtst = sqlStmtst.append((String)this.params.get("data_level_column")).append(", ");
		        sqlStmtmed = sqlStmtmed.append("? ,");
		        

		        countOffset++;
		      }
		      String sqlStmtend = ")";
		      int size = column_names.length;
		      for (String str : column_names)
		      {
		        sqlStmtst.append(str);
		        // The final column gets "?" with no trailing comma; count starts at 1 so it equals
		        // size on the last column.
		        if (count != size)
		        {
		          sqlStmtst.append(", ");
		          sqlStmtmed = sqlStmtmed.append("? ,");
		        }
		        else
		        {
		          sqlStmtmed = sqlStmtmed.append("?");
		        }
		        count++;
		      }
		      String sqlStmt = sqlStmtst.append(sqlStmtmed).append(sqlStmtend).toString();
		      return sqlStmt;
		    }
		    
		    public String getCreateStatementForSQLServer(String[] column_names)
		    {
		      StringBuilder sqlStmtst = new StringBuilder("insert into ").append((String)this.params.get("table")).append("( ");
		      StringBuilder sqlStmtmed = new StringBuilder(") values( ");
		      if (this.params.get("modify_timestamp_column") != null)
		      {
		        sqlStmtst = sqlStmtst.append((String)this.params.get("modify_timestamp_column")).append(", ");
		        sqlStmtmed = sqlStmtmed.append("GetDate(),");
		      }
		      int count = 1;
		      if (this.params.get("data_level_column") != null)
		      {
		        sqlStmtst = sqlStmtst.append((String)this.params.get("data_level_column")).append(", ");
		        sqlStmtmed = sqlStmtmed.append("? ,");
		      }
		      String sqlStmtend = ")";
		      int size = column_names.length;
		      for (String str : column_names)
		      {
		        sqlStmtst.append(str);
		        if (count != size)
		        {
		          sqlStmtst.append(", ");
		          sqlStmtmed = sqlStmtmed.append("? ,");
		        }
		        else
		        {
		          sqlStmtmed = sqlStmtmed.append("?");
		        }
		        count++;
		      }
		      String sqlStmt = sqlStmtst.append(sqlStmtmed).append(sqlStmtend).toString();
		      return sqlStmt;
		    }
		    
		    public DataProviderCreateResult createX(HashMap<String,Object> attrs, DataProvider.OperationMode mode, HashMap<String,Object> controls)
		    {
		      Connection conn = null;
		      Statement stmt = null;
		      ResultSet rset = null;
		      try
		      {
		        conn = (Connection)this.repository.getConnection();
		        
		        boolean isOracle = false;
		        boolean isSqlServer = false;
		        StringBuffer sqlStmtst = new StringBuffer("insert into " + (String)this.params.get("table") + "( ");
		        StringBuffer sqlStmtmed = new StringBuffer(") values( ");
		        String sequence_name = (String)this.params.get("id_sequence");
		        if (sequence_name == null) {
		          sequence_name = (String)this.params.get("table") + "_SEQ";
		        }
		        // Neither flag is set for other products, in which case no key column or key value
		        // is added.
		        if (conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
		          isOracle = true;
		        } else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
		          isSqlServer = true;
		        }
		        if (isOracle)
		        {
		          sqlStmtst.append(" " + (String)this.params.get("id_column") + ", ");
		          sqlStmtmed = sqlStmtmed.append("? ,");
		        }
		        if (this.params.get("modify_timestamp_column") != null)
		        {
		          sqlStmtst = sqlStmtst.append((String)this.params.get("modify_timestamp_column") + ", ");
		          if (isSqlServer) {
		            sqlStmtmed = sqlStmtmed.append("GetDate(),");
		          } else if (isOracle) {
		            sqlStmtmed = sqlStmtmed.append("Systimestamp ,");
		          }
		        }
		        if (this.params.get("data_level_column") != null)
		        {
		          sqlStmtst = sqlStmtst.append((String)this.params.get("data_level_column") + ", ");
		          sqlStmtmed = sqlStmtmed.append("? ,");
		        }
		        String sqlStmtend = ")";
		        
		        Object[] column_names = attrs.keySet().toArray();
		        int size = column_names.length;
		        int count = 0;
		        for (Object str : column_names)
		        {
		          count++;
		          sqlStmtst.append((String)str);
		          if (count != size)
		          {
		            sqlStmtst.append(", ");
		            sqlStmtmed = sqlStmtmed.append("? ,");
		          }
		          else
		          {
		            sqlStmtmed = sqlStmtmed.append("?");
		          }
		        }
		        String sqlStmt = sqlStmtst.toString() + sqlStmtmed.toString() + sqlStmtend;
		        PreparedStatement pstmt = RDBMSProviderUtils.prepareStatement(conn, sqlStmt);
		        int counter = 1;
		        int primary_key = -1;
		        if (isOracle)
		        {
		          stmt = conn.createStatement();
		          
		          // The value is taken from DUAL before the insert; the loop keeps the last row
		          // returned.
		          String dml = "select " + sequence_name + ".nextval from dual";
		          __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "createX", "executing dml={0}", dml);
		          rset = stmt.executeQuery(dml);
		          while (rset.next()) {
		            primary_key = rset.getInt(1);
		          }
		          rset.close();
		          rset = null;
		          stmt.close();
		          stmt = null;
		          
		          // The sequence value fills the key placeholder, which comes first in the Oracle
		          // column list.
		          pstmt.setObject(counter++, Integer.valueOf(primary_key));
		        }
		        if (this.params.get("data_level_column") != null) {
		          pstmt.setObject(counter++, Integer.valueOf(0));
		        }
		        for (Object str : column_names)
		        {
		          Object x = attrs.get((String)str);
		          if ((x instanceof Date)) {
		            pstmt.setTimestamp(counter++, new Timestamp(((Date)x).getTime()));
		          } else {
		            pstmt.setObject(counter++, attrs.get((String)str));
		          }
		        }
		        __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "createX", "executing dml={0}", pstmt);
		        pstmt.executeUpdate();
		        pstmt.close();
		        if (isSqlServer)
		        {
		          stmt = conn.createStatement();
		          
		          String dml = "select @@Identity";
		          __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "createX", "executing dml={0}", dml);
		          rset = stmt.executeQuery(dml);
		          while (rset.next()) {
		            primary_key = rset.getInt(1);
		          }
		          rset.close();
		          rset = null;
		          stmt.close();
		          stmt = null;
		        }
		        // The connection is returned here and the variable cleared so the finally block
		        // does not return it a second time.
		        this.repository.returnConnection(conn, true);
		        conn = null;
		        DataProviderCreateResult result = new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, new Integer(primary_key).toString());
		        return result;
		      }
		      catch (Exception e)
		      {
		        DataProviderCreateResult result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, null, e);
		        result.setError(e.toString());
		        return result;
		      }
		      finally
		      {
		        if (rset != null) {
		          try
		          {
		            rset.close();
		          }
		          catch (SQLException e) {}
		        }
		        if (stmt != null) {
		          try
		          {
		            stmt.close();
		          }
		          catch (SQLException e) {}
		        }
		        if (conn != null) {
		          try
		          {
		            this.repository.returnConnection(conn, true);
		          }
		          catch (ConnectivityException e) {}
		        }
		      }
		    }
		    
		    /**
		     * Inserts many rows with one prepared statement and a JDBC batch. The statement is
		     * built from the first record's keys, and every record is bound in that column order,
		     * so records should share the same keys; a key a record lacks is bound as NULL. An
		     * empty array fails at index 0 and yields a FAILURE bulk result.
		     */
		    public DataProviderBulkResult create(HashMap<String, Object>[] bulkRecords, DataProvider.OperationMode synchronus)
		    {
		      DataProviderBulkResult dpbResult = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);
		      Connection conn = null;
		      ResultSet rset = null;
		      PreparedStatement pstmt = null;
		      String sqlStmt = null;
		      try
		      {
		        conn = (Connection)this.repository.getConnection();
		        String[] column_names = bulkRecords[0].keySet().toArray(new String[0]);
		        if (conn.getMetaData().getDatabaseProductName().contains("Oracle"))
		        {
		          sqlStmt = getCreateStatementForOracle(column_names);
		          // No generated-key columns are requested, so database-generated keys are not
		          // read back; results carry the guid, which is null unless id_type is "guid".
		          pstmt = RDBMSProviderUtils.prepareStatement(conn, sqlStmt);
		        }
		        else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server"))
		        {
		          sqlStmt = getCreateStatementForSQLServer(column_names);
		          pstmt = RDBMSProviderUtils.prepareStatement(conn, sqlStmt);
		        }
		        else
		        {
		          throw new Exception("Unsupported Database");
		        }
		        String id_type = (String)this.params.get(ID_TYPE);
		        Object dataLevel = this.params.get("data_level_column");
		        
		        // guids and entityAttrs are kept index-aligned with bulkRecords so
		        // populateBulkResultForCreate can match update count i with record i.
		        List<String> guids = new ArrayList(bulkRecords.length);
		        List<HashMap<String, Object>> entityAttrs = new ArrayList(bulkRecords.length);
		        for (HashMap<String,Object> attrs : bulkRecords)
		        {
		          String guid = null;
		          if ((id_type != null) && (id_type.equalsIgnoreCase("guid")))
		          {
		            guid = new UUID().getString();
		          }
		          guids.add(guid);
		          entityAttrs.add(attrs);
		          int counter = 1;
		          if (guid != null) {
		            pstmt.setObject(counter++, guid);
		          }
		          if (dataLevel != null) {
		            pstmt.setObject(counter++, Integer.valueOf(0));
		          }
		          for (String str : column_names)
		          {
		            Object x = attrs.get(str);
		            if (null == x) {
		              pstmt.setNull(counter++, 0);
		            } else if ((x instanceof Date)) {
		              pstmt.setTimestamp(counter++, new Timestamp(((Date)x).getTime()));
		            } else {
		              pstmt.setObject(counter++, attrs.get(str));
		            }
		          }
		          // Every record adds one command to the batch, so update count i belongs to
		          // record i.
		          pstmt.addBatch();
		        }
		        try
		        {
		          int[] counts = pstmt.executeBatch();
		          
		          populateBulkResultForCreate(dpbResult, counts, guids, entityAttrs);
		          pstmt.clearBatch();
		        }
		        catch (BatchUpdateException bue)
		        {
		          // Depending on the driver, the counts cover only the commands before the failure
		          // or every command, with failed ones marked -3; both shapes are handled by
		          // populateBulkResultForCreate.
		          int[] counts = bue.getUpdateCounts();
		          
		          populateBulkResultForCreate(dpbResult, counts, guids, entityAttrs);
		          

		          // One extra FAILURE entry carries the batch exception itself, in addition to the
		          // per-record entries.
		          DataProviderResult providerResult = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, null, bue);
		          providerResult.setError(bue.toString());
		          dpbResult.add(providerResult);
		          pstmt.clearBatch();
		          // records after the failed one are reported as pending
		          for (int k = counts.length + 1; k < bulkRecords.length; k++) {
		            // Example: with 5 records and 2 counts, k takes 3 and 4, so those records are
		            // PENDING and record 2 is covered by the FAILURE entry above; when the driver
		            // reports a count for every record the loop does not run.
		            dpbResult.add(new DataProviderCreateResult(DataProviderResult.Status.PENDING, guids.get(k), entityAttrs.get(k)));
		          }
		        }
		        return dpbResult;
		      }
		      catch (Exception e)
		      {
		        // A failure outside the batch replaces the whole result, so no per-record entries
		        // are reported.
		        dpbResult = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
		        dpbResult.setError(e.toString());
		        return dpbResult;
		      }
		      finally
		      {
		        if (rset != null) {
		          try
		          {
		            rset.close();
		          }
		          catch (SQLException e) {}
		        }
		        if (pstmt != null) {
		          try
		          {
		            pstmt.close();
		          }
		          catch (SQLException e) {}
		        }
		        if (conn != null) {
		          try
		          {
		            this.repository.returnConnection(conn, true);
		          }
		          catch (ConnectivityException e) {}
		        }
		      }
		    }
		    
		    /**
		     * Walks the counts in order, adding a SUCCESS entry with the guid and attributes for
		     * each accepted count and a FAILURE entry otherwise; counts may be shorter than the
		     * record list.
		     */
		    private void populateBulkResultForCreate(DataProviderBulkResult dpbResult, int[] counts, List<String> guids, List<HashMap<String, Object>> entityAttrs)
		    {
		      for (int i = 0; i < counts.length; i++) {
		        if (verifyBatchResult(counts[i]))
		        {
		          dpbResult.add(new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, guids.get(i), entityAttrs.get(i)));
		        }
		        else
		        {
		          // The driver gives no per-row cause, so a generic exception stands in for it.
		          Exception exp = new Exception("Exception during bulk create.");
		          DataProviderResult providerResult = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, guids.get(i), entityAttrs.get(i), exp);
		          providerResult.setError(exp.toString());
		          dpbResult.add(providerResult);
		        }
		      }
		    }
		    
		    /**
		     * Updates one row by id. Example on Oracle with MT, DL and locking configured and
		     * attrs {A, B}: "update T set MT = Systimestamp , A=?, B=? where ID = ?  and (DL = 0
		     * or DL = 1) and  to_timestamp(...) = ?", bound as A, B, id, timestamp. When locking
		     * is off, zero updated rows still returns SUCCESS. attrs must be non-empty or the SET
		     * list is malformed.
		     */
		    public DataProviderModifyResult modify(String id, HashMap<String,Object> attrs, Date timestamp, DataProvider.OperationMode mode, HashMap<String,Object> controls)
		      throws StaleEntityException
		    {
		      PreparedStatement pstmt = null;
		      Connection conn = null;
		      try
		      {
		        conn = (Connection)this.repository.getConnection();
		        String sqlStmtstr = "update " + (String)this.params.get("table") + " set ";
		        StringBuffer sqlStmt = new StringBuffer(sqlStmtstr);
		        
		        boolean isSqlServer = false;boolean isOracle = false;boolean use_timestamp = false;
		        if (conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
		          isOracle = true;
		        } else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
		          isSqlServer = true;
		        }
		        // The modify timestamp is set from the database clock, which gives optimistic
		        // locking a new value to compare on the next update.
		        if (this.params.get("modify_timestamp_column") != null) {
		          if (isSqlServer) {
		            sqlStmt.append((String)this.params.get("modify_timestamp_column") + " = GetDate(), ");
		          } else if (isOracle) {
		            sqlStmt.append((String)this.params.get("modify_timestamp_column") + " = Systimestamp , ");
		          }
		        }
		        // One key array drives both the SET list and the binding loop so values line up
		        // with their placeholders.
		        String[] attr_names = attrs.keySet().toArray(new String[0]);
		        
		        int count = 1;
		        for (String str : attr_names)
		        {
		          if (count != attr_names.length) {
		            sqlStmt.append(str).append("=").append("?, ");
		          } else {
		            sqlStmt.append(str).append("=").append("? ");
		          }
		          count++;
		        }
		        sqlStmt.append("where ").append((String)this.params.get("id_column")).append(" = ").append("? ");
		        // Only rows at data level 0 or 1 are updated; a row at any other level counts as
		        // zero rows updated.
		        if (this.params.get("data_level_column") != null) {
		          sqlStmt.append(" and (" + (String)this.params.get("data_level_column") + " = 0 or " + (String)this.params.get("data_level_column") + " = 1)");
		        }
		        if ((this.params.get("optimistic_locking") != null) && 
		          (((Boolean)this.params.get("optimistic_locking")).booleanValue()) && 
		          (this.params.get("modify_timestamp_column") != null))
		        {
		          // With locking on, a missing timestamp is treated as stale before any SQL runs.
		          if (timestamp == null) {
		            throw new StaleEntityException();
		          }
		          if (isOracle) {
		            // The column is round-tripped through to_char and to_timestamp with FF3, which
		            // keeps three fractional digits so it compares with the millisecond Timestamp
		            // built from the caller's Date.
		            sqlStmt.append(" and  to_timestamp(to_char(").append((String)this.params.get("modify_timestamp_column")).append(", 'DD-MM-YY HH:MI:SS:FF3 AM'), 'DD-MM-YY HH:MI:SS:FF3 AM') ").append("= ?");
		          } else if (isSqlServer) {
		            sqlStmt.append(" and " + (String)this.params.get("modify_timestamp_column") + "= ?");
		          }
		          use_timestamp = true;
		        }
		        pstmt = RDBMSProviderUtils.prepareStatement(conn, sqlStmt.toString());
		        count = 1;
		        for (String str : attr_names)
		        {
		          Object value = attrs.get(str);
		          String dataType = this.attrDataTypes.get(str);
		          if ((dataType != null) && (dataType.equals("boolean")) && (value != null))
		          {
		            Boolean bx = (Boolean)value;
		            if (bx.booleanValue()) {
		              value = new Integer(1);
		            } else {
		              value = new Integer(0);
		            }
		          }
		          if ((value instanceof Date)) {
		            value = new Timestamp(((Date)value).getTime());
		          }
		          pstmt.setObject(count++, value);
		        }
		        // The id follows the attribute values and the lock timestamp comes last, matching
		        // the order of the placeholders in the SQL.
		        pstmt.setObject(count++, id);
		        if (use_timestamp) {
		          pstmt.setTimestamp(count++, new Timestamp(timestamp.getTime()));
		        }
		        try
		        {
		          __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "modify", "executing dml={0}", pstmt);
		          // With locking on, zero rows means either the row is gone or it no longer
		          // matches; the count query tells them apart: a count of 1 gives
		          // StaleEntityException, anything else gives NoSuchEntityException.
		          int rows = pstmt.executeUpdate();
		          if ((rows == 0) && (use_timestamp))
		          {
		            StringBuilder sb = new StringBuilder("select count(*) from ");
		            sb.append((String)this.params.get("table")).append(" where ");
		            sb.append((String)this.params.get("id_column")).append(" = ?");
		            
		            pstmt = RDBMSProviderUtils.prepareStatement(conn, sb.toString());
		            pstmt.setObject(1, id);
		            __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "modify", "executing dml={0}", pstmt);
		            ResultSet rset = pstmt.executeQuery();
		            while (rset.next()) {
		              rows = rset.getInt(1);
		            }
		            if (rows == 1) {
		              throw new StaleEntityException();
		            }
		            throw new NoSuchEntityException();
		          }
		        }
		        catch (SQLException e)
		        {
		          // Execution errors become a FAILURE result carrying the SQL message; the
		          // connection is returned here and cleared so the finally block skips it.
		          DataProviderModifyResult result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, e);
		          result.setError(e.getMessage());
		          this.repository.returnConnection(conn, true);
		          conn = null;
		          return result;
		        }
		        pstmt.close();
		        pstmt = null;
		        this.repository.returnConnection(conn, true);
		        conn = null;
		      }
		      catch (StaleEntityException e)
		      {
		        // Rethrown so callers see a version conflict as an exception rather than a result.
		        throw e;
		      }
		      catch (Exception e)
		      {
		        DataProviderModifyResult result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, e);
		        result.setError(e.getMessage());
		        return result;
		      }
		      finally
		      {
		        if (null != pstmt) {
		          try
		          {
		            pstmt.close();
		          }
		          catch (Exception e) {}
		        }
		        if (null != conn) {
		          try
		          {
		            this.repository.returnConnection(conn, true);
		          }
		          catch (Exception e) {}
		        }
		      }
		      // Reached only when the try block finishes without returning or throwing.
		      return new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);
		    }
		    
		    /**
		     * Runs search with an EQUAL criterion on the id column and the range 1 to -1, then
		     * reduces the hits: FAILURE is passed through with its error, no hits gives SUCCESS
		     * with an empty attribute map, more than one hit gives a "Non-Unique Id" FAILURE, and
		     * exactly one hit is returned as is. Any status other than FAILURE or SUCCESS yields
		     * null.
		     */
		    public DataProviderLookupResult lookup(String id, Set<String> attrs, HashMap<String,Object> controls)
		    {
		      SearchCriteria sc = new SearchCriteria((String)this.params.get("id_column"), id, SearchCriteria.Operator.EQUAL);
		      DataProviderSearchResult searchResult = search(sc, attrs, 1L, -1L, null, null, null);
		      DataProviderLookupResult result = null;
		      List<DataProviderResult> srs = searchResult.getResultSet();
		      DataProviderResult.Status status = searchResult.getStatus();
		      if (status == DataProviderResult.Status.FAILURE)
		      {
		        result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE, new HashMap(), null);
		        result.setError(searchResult.getError());
		      }
		      else if (status == DataProviderResult.Status.SUCCESS)
		      {
		        if (srs.size() > 1)
		        {
		          result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE, new HashMap(), null);
		          result.setError("Internal Error: Non-Unique Id: " + id);
		        }
		        else if ((srs == null) || (srs.size() == 0))
		        {
		          result = new DataProviderLookupResult(DataProviderResult.Status.SUCCESS, new HashMap(), null);
		        }
		        else
		        {
		          // The single hit is cast to DataProviderLookupResult, so search must produce
		          // entries of that type.
		          result = (DataProviderLookupResult)srs.get(0);
		        }
		      }
		      return result;
		    }
		    
		    /**
		     * Deletes one row by id. Only rows at data level 0 or 2 are deleted, unlike modify,
		     * which accepts 0 or 1. The timestamp check is added only when locking is configured
		     * and a timestamp is given, so a null timestamp skips it rather than raising a stale
		     * error. Example on SQL Server: "delete from T where ID = ? and (DL  = 0  or DL = 2 )
		     * and MT= ?".
		     */
		    public DataProviderRemoveResult remove(String id, Date timestamp, DataProvider.OperationMode mode, HashMap<String,Object> controls)
		      throws StaleEntityException
		    {
		      PreparedStatement pstmt = null;
		      Connection conn = null;
		      ResultSet rset = null;
		      try
		      {
		        conn = (Connection)this.repository.getConnection();
		        StringBuilder sqlStmt = new StringBuilder("delete from ");
		        
		        boolean use_optimistic_locking = false;
		        sqlStmt.append((String)this.params.get("table")).append(" where ").append((String)this.params.get("id_column")).append(" = ?");
		        if (this.params.get("data_level_column") != null) {
		          sqlStmt.append(" and (").append((String)this.params.get("data_level_column")).append("  = 0 ").append(" or ");
		          sqlStmt.append((String)this.params.get("data_level_column")).append(" = 2 )");
		        }
		        boolean isOracle = false;
		        boolean isSqlServer = false;
		        if (conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
		          isOracle = true;
		        } else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
		          isSqlServer = true;
		        }
		        if ((this.params.get("optimistic_locking") != null) && 
		          (((Boolean)this.params.get("optimistic_locking")).booleanValue()) && 
		          (this.params.get("modify_timestamp_column") != null) && 
		          (timestamp != null))
		        {
		          if (isOracle) {
		            sqlStmt.append(" and ").append(" to_timestamp(to_char(").append((String)this.params.get("modify_timestamp_column")).append(", 'DD-MM-YY HH:MI:SS:FF3 AM'), 'DD-MM-YY HH:MI:SS:FF3 AM') ").append("= ?");
		          }
		          else if (isSqlServer) {
		            sqlStmt.append(" and ").append((String)this.params.get("modify_timestamp_column")).append("= ?");
		          }
		          use_optimistic_locking = true;
		        }
		        pstmt = RDBMSProviderUtils.prepareStatement(conn, sqlStmt.toString());
		        pstmt.setObject(1, id);
		        if (use_optimistic_locking) {
		          // Position 2 because the id is the only other placeholder.
		          pstmt.setTimestamp(2, new Timestamp(timestamp.getTime()));
		        }
		        try
		        {
		          __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "remove", "executing dml={0}", pstmt);
		          int rows = pstmt.executeUpdate();
		          // Zero rows under locking triggers the existence check: a count of 1 means the
		          // row survived because its timestamp or data level differed, giving
		          // StaleEntityException; otherwise NoSuchEntityException. Without locking, zero
		          // deleted rows still returns SUCCESS.
		          if ((rows == 0) && (use_optimistic_locking))
		          {
		            StringBuilder sb = new StringBuilder("select count(*) from ");
		            sb.append((String)this.params.get("table")).append(" where ");
		            sb.append((String)this.params.get("id_column")).append(" = ?");
		            
		            pstmt = RDBMSProviderUtils.prepareStatement(conn, sb.toString());
		            pstmt.setObject(1, id);
		            __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "remove", "executing dml={0}", pstmt);
		            rset = pstmt.executeQuery();
		            while (rset.next()) {
		              rows = rset.getInt(1);
		            }
		            if (rows == 1) {
		              throw new StaleEntityException();
		            }
		            throw new NoSuchEntityException();
		          }
		        }
		        catch (SQLException e)
		        {
		          DataProviderRemoveResult result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE, e);
		          result.setError(e.getMessage());
		          this.repository.returnConnection(conn, true);
		          return result;
		        }
		        finally
		        {
		          if (rset != null) {
		            rset.close();
		          }
		        }
		        pstmt.close();
		        this.repository.returnConnection(conn, true);
		        conn = null;
		      }
		      catch (StaleEntityException e)
		      {
		        throw e;
		      }
		      catch (Exception e)
		      {
		        // Other failures return FAILURE with the exception but set no error text, unlike
		        // modify.
		        return new DataProviderRemoveResult(DataProviderResult.Status.FAILURE, e);
		      }
		      finally
		      {
		        if (null != pstmt) {
		          try
		          {
		            pstmt.close();
		          }
		          catch (SQLException e) {}
		        }
		        if (null != conn) {
		          try
		          {
		            conn.close();
		          }
		          catch (SQLException e) {}
		        }
		      }
		      return new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
		    }
		    
		    /**
		     * Calls remove with a null timestamp, so no timestamp condition is added; a
		     * StaleEntityException is still turned into a FAILURE result instead of propagating.
		     */
		    public DataProviderDeleteResult delete(String key)
		    {
		      try
		      {
		        DataProviderRemoveResult result = remove(key, null, DataProvider.OperationMode.SYNCHRONUS, null);
		        return new DataProviderDeleteResult(result.getStatus(), result.getCause());
		      }
		      catch (StaleEntityException e)
		      {
		        return new DataProviderDeleteResult(DataProviderResult.Status.FAILURE, e);
		      }
		    }
		    
		    /**
		     * Bulk removal with options always throws; the three-argument overload performs bulk
		     * removal.
		     */
		    public DataProviderBulkResult remove(String[] ids, Date[] timestampList, DataProvider.OperationMode operationMode, Map<String, Object> options)
		      throws oracle.iam.platform.entitymgr.UnsupportedOperationException
		    {
		      throw new oracle.iam.platform.entitymgr.UnsupportedOperationException("Bulk remove with options is not implemented in RDBMS data provider");
		    }
		    
		    /**
		     * Adds this provider's configuration, repository, child providers and foreign-search
		     * maps to controls and lets RDBMSProviderUtils do the search. A caller-supplied
		     * controls map is modified in place and keeps these entries afterwards; a null one is
		     * replaced with a new map.
		     */
		    public DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end, String sortAttrName, Searchable.SortOrder order, HashMap<String,Object> controls)
		    {
		      if (controls == null) {
		        controls = new HashMap();
		      }
		      controls.put("parameters", this.params);
		      controls.put("entityParams", this.entityParams);
		      controls.put("repository", this.repository);
		      controls.put("provider", this);
		      controls.put("childProviders", this.childProviders);
		      controls.put("entityForeignSearchColumnList", this.entityForeignSearchColumnList);
		      controls.put("entityForeignSearchColumnJoinMap", this.entityForeignSearchColumnJoinMap);
		      controls.put("entityForeignSearchTableAliasMap", this.entityForeignSearchTableAliasMap);
		      controls.put("entityForeignSearchColumnLabelMap", this.entityForeignSearchColumnLabelMap);
		      controls.put("entityForeignSearchColumnAliasMap", this.entityForeignSearchColumnAliasMap);
		      controls.put("entityForeignSearchAliasColumnMap", this.entityForeignSearchAliasColumnMap);
		      controls.put("entityForeignSearchColumnOuterMap", this.entityForeignSearchColumnOuterMap);
		      return RDBMSProviderUtils.search(criteria, attrs, start, end, sortAttrName, order, controls);
		    }
		    
		    /**
		     * Recursively turns a criteria tree into a WHERE fragment with "?" placeholders,
		     * appending bind values to args in the same left-to-right order the placeholders
		     * appear. Example: EQUAL on NAME with "Jo*" yields "(NAME like ?)" with "Jo%" added to
		     * args.
		     */
		    private String searchcriteria(SearchCriteria criteria, List<Object> args)
		    {
		      StringBuffer str = new StringBuffer();
		      Object first_arg = criteria.getFirstArgument();
		      Object second_arg = criteria.getSecondArgument();
		      SearchCriteria.Operator op = criteria.getOperator();
		      

		      String operator = null;
		      if (op == SearchCriteria.Operator.AND) {
		        operator = " and ";
		      } else if (op == SearchCriteria.Operator.OR) {
		        operator = " or ";
		      } else if (op == SearchCriteria.Operator.EQUAL) {
		        operator = " = ";
		      } else if (op == SearchCriteria.Operator.GREATER_EQUAL) {
		        operator = " >= ";
		      } else if (op == SearchCriteria.Operator.GREATER_THAN) {
		        operator = " > ";
		      } else if (op == SearchCriteria.Operator.LESS_EQUAL) {
		        operator = " <= ";
		      } else if (op == SearchCriteria.Operator.LESS_THAN) {
		        operator = " < ";
		      } else if (op == SearchCriteria.Operator.NOT) {
		        operator = " NOT ";
		      } else if (op == SearchCriteria.Operator.NOT_EQUAL) {
		        operator = " != ";
		      } else if (op == SearchCriteria.Operator.CONTAINS) {
		        // CONTAINS starts as " = " and is rewritten to " like " once its value is known.
		        operator = " = ";
		      } else {
		        throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044005", new Object[] { op }));
		      }
		      // AND and OR require criteria on both sides, since each side is rendered
		      // recursively.
		      if (((op == SearchCriteria.Operator.AND) || (op == SearchCriteria.Operator.OR)) && 
		        ((!(first_arg instanceof SearchCriteria)) || (!(second_arg instanceof SearchCriteria)))) {
		        throw new RuntimeException("Search where condition failed");
		      }
		      // NOT needs a nested criteria or a child provider name as its first argument.
		      if ((op == SearchCriteria.Operator.NOT) && 
		        (!(first_arg instanceof SearchCriteria)) && 
		        (!this.childProviders.containsKey((String)first_arg))) {
		        throw new RuntimeException("Search where condition failed");
		      }
		      // Comparison operators need an attribute name as the first argument.
		      if (((op == SearchCriteria.Operator.GREATER_THAN) || (op == SearchCriteria.Operator.GREATER_EQUAL) || (op == SearchCriteria.Operator.LESS_EQUAL) || (op == SearchCriteria.Operator.LESS_THAN) || (op == SearchCriteria.Operator.EQUAL) || (op == SearchCriteria.Operator.NOT_EQUAL)) && (!(first_arg instanceof String))) {
		        throw new RuntimeException("Search where condition failed");
		      }
		      String first = null;
		      if ((first_arg instanceof SearchCriteria))
		      {
		        first = searchcriteria((SearchCriteria)first_arg, args);
		      }
		      else if ((first_arg instanceof String))
		      {
		        // A first argument naming a child provider becomes a subquery over the child's
		        // table. Example: id_column ID and a child with parent_id_column PID and table C
		        // give "ID in ( Select PID from C where <inner> ) " for EQUAL, and "not in" for
		        // NOT.
		        if ((this.childProviders != null) && (this.childProviders.containsKey((String)first_arg)))
		        {
		          if (!(second_arg instanceof SearchCriteria)) {
		            throw new RuntimeException("Search where condition failed");
		          }
		          // The inner condition is rendered before the subquery text, so its bind values
		          // enter args at the right point.
		          String subsecond = searchcriteria((SearchCriteria)second_arg, args);
		          String subquery = null;
		          if ((op == SearchCriteria.Operator.EQUAL) || (op == SearchCriteria.Operator.NOT))
		          {
		            // The child provider must be an RDBMSChildDataProvider for its parameters to
		            // be read.
		            Map<String,Object> childinitparams = ((RDBMSChildDataProvider)this.childProviders.get(first_arg)).getInitParams();
		            if (op == SearchCriteria.Operator.EQUAL) {
		              subquery = (String)this.params.get("id_column") + " in ( Select " + (String)childinitparams.get("parent_id_column") + " from " + (String)childinitparams.get("table") + " where ";
		            } else {
		              subquery = (String)this.params.get("id_column") + " not in ( Select " + (String)childinitparams.get("parent_id_column") + " from " + (String)childinitparams.get("table") + " where ";
		            }
		            first = subquery;
		            return str.append(first).append(subsecond).append(" ) ").toString();
		          }
		          throw new RuntimeException("Search where condition failed");
		        }
		        first = (String)first_arg;
		      }
		      else
		      {
		        // Any other argument type is used as SQL text through toString.
		        first = first_arg.toString();
		      }
		      if (op == SearchCriteria.Operator.NOT)
		      {
		        // NOT wraps the inner fragment and turns any "*" into "%"; the second argument is
		        // ignored. Example: inner "(A = ?)" gives "( NOT ((A = ?)))".
		        str.append("(").append(operator).append("(").append(first.replace("*", "%")).append(")").append(")");
		        return str.toString();
		      }
		      String second = null;
		      if ((second_arg instanceof SearchCriteria)) {
		        second = searchcriteria((SearchCriteria)second_arg, args);
		      } else if ((second_arg instanceof Date)) {
		        second = "?";
		        // Dates are bound as Timestamp to keep the time of day.
		        args.add(new Timestamp(((Date)second_arg).getTime()));
		      } else if ((second_arg instanceof Boolean)) {
		        second = "?";
		        Boolean b = (Boolean)second_arg;
		        if (b.booleanValue()) {
		          // Booleans are bound as the strings "1" and "0", matching the 1 and 0 that
		          // create and modify store.
		          args.add("1");
		        } else {
		          args.add("0");
		        }
		      } else {
		        second = "?";
		        if (second_arg == null)
		        {
		          // A null value adds no bind value and becomes "is null", or "is not null" for
		          // NOT_EQUAL; every other operator, such as GREATER_THAN, also becomes " is ".
		          second = "null";
		          operator = " is ";
		          if (op == SearchCriteria.Operator.NOT_EQUAL) {
		            operator = " is not ";
		          }
		        }
		        else if ((second_arg.toString().indexOf("*") >= 0) && ((op == SearchCriteria.Operator.EQUAL) || (op == SearchCriteria.Operator.NOT_EQUAL)))
		        {
		          // "*" is a wildcard only for EQUAL and NOT_EQUAL, which turn into like and not
		          // like.
		          args.add(second_arg.toString().replace("*", "%"));
		          if (op == SearchCriteria.Operator.EQUAL) {
		            operator = " like ";
		          } else {
		            operator = " not like ";
		          }
		        }
		        else if (op == SearchCriteria.Operator.CONTAINS)
		        {
		          // CONTAINS wraps the value in "%" on both sides; for example "abc" binds
		          // "%abc%".
		          args.add("%" + second_arg.toString() + "%");
		          operator = " like ";
		        }
		        else
		        {
		          // Other values are bound as their toString text, so numbers are compared as
		          // strings.
		          args.add(second_arg.toString());
		        }
		      }
		      str.append("(").append(first).append(operator).append(second).append(")");
		      return str.toString();
		    }
		    
		    /**
		     * Like search, but passes only the parameters, entity parameters, repository and this
		     * provider to RDBMSProviderUtils.count; a non-null controls map is modified in place.
		     */
		    public DataProviderCountResult count(SearchCriteria criteria, Map<String,Object> controls)
		    {
		      if (controls == null) {
		        controls = new HashMap();
		      }
		      controls.put("parameters", this.params);
		      controls.put("entityParams", this.entityParams);
		      controls.put("repository", this.repository);
		      controls.put("provider", this);
		      return RDBMSProviderUtils.count(criteria, controls);
		    }
		    
		    public Schema getSchema()
		      throws SchemaRetrieveException
		    {
		      try
		      {
		        // A NoSuchEntityException for the table is swallowed and null is returned instead.
		        return this.repository.getSchema((String)this.params.get("table"));
		      }
		      catch (NoSuchEntityException e) {}
		      return null;
		    }
		    
		    public void updateSchema(List<SchemaModification> changes)
		      throws SchemaUpdateException
		    {
		      try
		      {
		        // Changes are applied to this provider's table; a NoSuchEntityException is
		        // ignored, so a missing table produces no error.
		        this.repository.updateSchema((String)this.params.get("table"), Repository.SchemaOperation.Modify, changes);
		      }
		      catch (NoSuchEntityException e) {}
		    }
		    

		    /**
		     * Adds no scope condition: returns empty SQL text and leaves pstmtArgs unchanged.
		     */
		    public String processScope(List<Object> pstmtArgs)
		    {
		      return "";
		    }
		    
		    /**
		     * Starts from an overall SUCCESS result; the worker appends one entry per processed id
		     * and sets FAILURE on the whole result only when setup or execution fails outside the
		     * batch.
		     */
		    public DataProviderBulkResult remove(String[] ids, Date[] timestampList, DataProvider.OperationMode operationMode)
		    {
		      DataProviderBulkResult results = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);
		      remove(ids, timestampList, results);
		      
		      return results;
		    }
		    
		    /**
		     * Deletes ids as one JDBC batch using the flags computed in initialize, then checks
		     * each id with a count query to tell deleted rows from stale or missing ones. After a
		     * batch failure it records the failure and calls itself on the ids after the failed
		     * one, appending to the same results.
		     */
		    private void remove(String[] ids, Date[] timestamps, DataProviderBulkResult results)
		    {
		      PreparedStatement pstmt = null;
		      Connection conn = null;
		      ResultSet rset = null;
		      try
		      {
		        conn = (Connection)this.repository.getConnection();
		        
		        StringBuilder sqlStmt = new StringBuilder("delete from ");
		        
		        sqlStmt.append((String)this.params.get("table")).append(" where ").append((String)this.params.get("id_column")).append(" = ?");
		        if (this.m_useDataLevel) {
		          sqlStmt.append(" and (").append((String)this.params.get("data_level_column")).append("  = 0 ").append(" or ");
		          sqlStmt.append((String)this.params.get("data_level_column")).append(" = 2 )");
		        }
		        if (this.m_useOptLocking)
		        {
		          if (this.m_oracle) {
		            sqlStmt.append(" and ").append(" to_timestamp(to_char(").append((String)this.params.get("modify_timestamp_column")).append(", 'DD-MM-YY HH:MI:SS:FF3 AM'), 'DD-MM-YY HH:MI:SS:FF3 AM') ").append("= ?");
		          }
		          else if (this.m_sqlServer)
		          {
		            sqlStmt.append(" and ").append((String)this.params.get("modify_timestamp_column")).append("= ?");
		          }
		        }
		        pstmt = RDBMSProviderUtils.prepareStatement(conn, sqlStmt.toString());
		        // The statement has at most two placeholders, id and lock timestamp, rebound for
		        // each id before addBatch.
		        for (int i = 0; i < ids.length; i++)
		        {
		          String id = ids[i];
		          pstmt.setObject(1, id);
		          if (this.m_useOptLocking)
		          {
		            Date timeStamp = null;
		            // timestamps may be shorter than ids; a missing entry is bound as NULL, and
		            // since a comparison with NULL never matches, that id's row is not deleted and
		            // the later check reports it stale if it still exists.
		            if (i < timestamps.length) {
		              timeStamp = timestamps[i];
		            }
		            if (timeStamp != null) {
		              pstmt.setTimestamp(2, new Timestamp(timeStamp.getTime()));
		            } else {
		              pstmt.setNull(2, 0);
		            }
		          }
		          pstmt.addBatch();
		          __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "remove", "deleting {0}", id);
		        }
		        __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "remove", "executing dml={0}", pstmt);
		        try
		        {
		          // One update count per id, in the order the ids were added.
		          int[] batchResults = pstmt.executeBatch();
		          // The same connection is passed so the follow-up count queries run where the
		          // deletes ran.
		          populateBulkResultForRemove(results, batchResults, ids, conn, false);
		          pstmt.clearBatch();
		        }
		        catch (BatchUpdateException bue)
		        {
		          int[] batchResults = bue.getUpdateCounts();
		          populateBulkResultForRemove(results, batchResults, ids, conn, true);
		          
		          DataProviderResult providerResult = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE, bue);
		          providerResult.setError(bue.toString());
		          results.add(providerResult);
		          pstmt.clearBatch();
		          // retry the entries that follow the failed one
		          if (batchResults.length + 2 <= ids.length)
		          {
		            // Example: 6 ids and 2 counts mean id 2 failed, so ids 3 to 5 are retried;
		            // with 3 ids and 2 counts the failed id was last, 2 + 2 <= 3 is false, and
		            // nothing is retried.
		            String[] pendingEntityIds = Arrays.copyOfRange(ids, batchResults.length + 1, ids.length);
		            Date[] pendingTimestamps = new Date[0];
		            if (timestamps.length >= batchResults.length + 1) {
		              // Timestamps are cut at the same offset; if there are too few, the empty
		              // array makes every retried id bind a NULL timestamp.
		              pendingTimestamps = Arrays.copyOfRange(timestamps, batchResults.length + 1, timestamps.length);
		            }
		            remove(pendingEntityIds, pendingTimestamps, results);
		          }
		        }
		        return;
		      }
		      catch (Exception e)
		      {
		        // A failure outside the batch marks the whole result FAILURE but keeps entries
		        // already added, including those from earlier recursive calls.
		        results.setStatus(DataProviderResult.Status.FAILURE);
		        results.setError(e.toString());
		        results.setReason(e);
		        return;
		      }
		      finally
		      {
		        if (pstmt != null) {
		          try
		          {
		            pstmt.close();
		          }
		          catch (Exception e) {}
		        }
		        if (conn != null) {
		          try
		          {
		            conn.close();
		          }
		          catch (Exception e) {}
		        }
		      }
		    }
		    
		    /**
		     * Prepares one count statement and reuses it for each batch entry: accepted counts go
		     * to ckAndSetEntityRemoveStatus to confirm the row is gone, and -3 entries get a
		     * generic FAILURE. A failure to prepare the statement is logged and rethrown to the
		     * caller.
		     */
		    private void populateBulkResultForRemove(DataProviderBulkResult results, int[] batchResults, String[] ids, Connection conn, boolean excepion)
		      throws SQLException
		    {
		      PreparedStatement pstmt = null;
		      
		      StringBuilder sb = generateEntitySelectQuery();
		      try
		      {
		        pstmt = RDBMSProviderUtils.prepareStatement(conn, sb.toString());
		      }
		      catch (SQLException e)
		      {
		        __.LOGGER.log(Level.WARNING, "populateBulkResultForRemove", e);
		        throw e;
		      }
		      try
		      {
		        for (int i = 0; i < batchResults.length; i++) {
		          if (verifyBatchResult(batchResults[i]))
		          {
		            // A count of 0 deleted rows also passes verifyBatchResult, so the row count
		            // check decides whether the delete really happened.
		            ckAndSetEntityRemoveStatus(pstmt, results, ids[i]);
		          }
		          else
		          {
		            // EXECUTE_FAILED entries carry no id, since the driver gives no per-row cause.
		            Exception exp = new Exception("Exception during Entity remove.");
		            __.LOGGER.log(Level.WARNING, "populateBulkResultForRemove", exp);
		            DataProviderRemoveResult providerResult = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE, exp);
		            
		            providerResult.setError(exp.toString());
		            results.add(providerResult);
		          }
		        }
		      }
		      finally
		      {
		        if (pstmt != null) {
		          try
		          {
		            pstmt.close();
		          }
		          catch (Exception e) {}
		        }
		      }
		    }
		    
		    /**
		     * Counts rows still holding the id after the delete. A count of 1 means the row
		     * survived: StaleEntityException when locking is on, otherwise NoSuchEntityException.
		     * Any other count, including 0 for an id that never existed, yields SUCCESS with the
		     * id set.
		     */
		    private void ckAndSetEntityRemoveStatus(PreparedStatement pstmt, DataProviderBulkResult results, String id)
		    {
		      ResultSet rset = null;
		      try
		      {
		        int rows = 0;
		        pstmt.setObject(1, id);
		        __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "ckAndSetEntityRemoveStatus", "executing dml={0}", pstmt);
		        rset = pstmt.executeQuery();
		        while (rset.next()) {
		          // The loop keeps the value of the last row; count(*) returns a single row.
		          rows = rset.getInt(1);
		        }
		        if (rows == 1)
		        {
		          Exception exp;
		          if (this.m_useOptLocking)
		          {
		            exp = new StaleEntityException();
		            __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "ckAndSetEntityRemoveStatus", "StaleEntityException raised for {0}", id);
		          }
		          else
		          {
		            exp = new NoSuchEntityException();
		            __.LOGGER.logp(Level.FINE, "RDBMSDataProvider", "ckAndSetEntityRemoveStatus", "NoSuchEntityException raised for {0}", id);
		          }
		          DataProviderRemoveResult providerResult = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE, exp);
		          providerResult.setError(exp.toString());
		          results.add(providerResult);
		        }
		        else
		        {
		          DataProviderRemoveResult result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
		          result.setId(id);
		          results.add(result);
		        }
		      }
		      catch (SQLException e)
		      {
		        // A query failure becomes a FAILURE entry without the id, and the remaining ids
		        // are still checked.
		        __.LOGGER.log(Level.WARNING, "ckAndSetEntityRemoveStatus", e);
		        Exception exp = new Exception("Exception during entity remove.");
		        DataProviderRemoveResult providerResult = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE, exp);
		        providerResult.setError(exp.toString());
		        results.add(providerResult);
		      }
		      finally
		      {
		        if (rset != null) {
		          try
		          {
		            rset.close();
		          }
		          catch (Exception e) {}
		        }
		      }
		    }
		    
		    /**
		     * Builds "select count(*) from T where ID = ?" for table T and id column ID.
		     */
		    private StringBuilder generateEntitySelectQuery()
		    {
		      StringBuilder sb = new StringBuilder("select count(*) from ");
		      sb.append((String)this.params.get("table")).append(" where ");
		      sb.append((String)this.params.get("id_column")).append(" = ?");
		      return sb;
		    }
		    
		    // -2 is SUCCESS_NO_INFO, -3 is EXECUTE_FAILED
		    private boolean verifyBatchResult(int status)
		    {
		      // Any non-negative count, including 0 rows affected, counts as success; the caller
		      // checks existence separately.
		      if (status >= 0) {
		        return true;
		      }
		      if (status == -2) {
		        return true;
		      }
		      if (status == -3) {
		        return false;
		      }
		      // Negative values other than -2 and -3 are treated as success.
		      return true;
		    }
}
