/*
 * Turns entity search and count requests into SQL against a relational repository, runs them, and
 * converts the rows into provider result objects. search and count read a controls map, take a
 * connection from getConnection, and build the statement in a fixed order: select list, joined
 * foreign tables, entity table, WHERE text from getSearchFilter, optional obligation filter, join
 * conditions, and for search a paging wrapper. getSearchFilter and getObligationFilter append bind
 * values to one shared list, always in the same left-to-right order as the placeholders they
 * write. Statements come from prepareStatement as a proxy that records bound values so the
 * statement can print itself with them filled in. search's rows go through getResult, and every
 * connection goes back through returnConnection in a finally block.
 */
package oracle.iam.platform.entitymgr.provider.rdbms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.resources.LRB;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCountResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchObligation;
import oracle.sql.TIMESTAMP;

public class RDBMSProviderUtils {

  /**
   * The wildcard a caller types in a filter value; escapeFilterValue turns each one into
   * SQL_WILD_CARD, and that change is what makes getSearchFilter switch an equality test to LIKE.
   */
  protected static final String UI_WILD_CARD = "*";
  protected static final String SQL_WILD_CARD = "%";
  protected static final String LIKE    = " LIKE ";
  protected static final String NOT_LIKE    = " NOT LIKE ";
  /**
   * Same value that search compares end against: passing -1 as end turns paging off, so start is
   * ignored and the full result comes back.
   */
  public static final long ALL_ROWS = -1L;
  /**
   * Pattern used both to turn Date filter values into text in getSearchFilter and to parse that
   * text again in formatDate, so date filter values always travel as year-month-day strings.
   */
  protected static final String DATE_FORMAT = "yyyy-MM-dd";
  /**
   * Controls key; when it maps to a SearchObligation, search and count append the output of
   * getObligationFilter right after the main WHERE filter.
   */
  public static final String USR_SEARCH_OBLIGATIONS = "UserMgmt.UserSearchAuthObligations";
    
  /**
   * Keys of the controls map. search and count reject a missing entity params, parameters,
   * repository or provider entry, and getSearchFilter rejects a missing parameters or provider
   * entry; the other keys are optional and default to empty maps.
   */
  public static final String ENTITY_PARAMS = "entityParams";
  public static final String PARAMETERS = "parameters";
  public static final String REPOSITORY = "repository";
  public static final String PROVIDER = "provider";
  public static final String CHILD_PROVIDERS = "childProviders";
  /**
   * Each foreign-search map is keyed first by the entity table name taken from the parameters
   * entry "table", then by column, alias or joined table name, depending on the map.
   */
  public static final String FOREIGN_COLUMN_LIST = "entityForeignSearchColumnList";
  /**
   * Inner map goes from foreign column to the text of its join condition, which is used either
   * after ON in an outer join or as an extra AND term in the WHERE clause.
   */
  public static final String FOREIGN_COLUMN_MAP = "entityForeignSearchColumnJoinMap";
  /**
   * Inner map goes from joined table name to the alias written after it in the FROM clause.
   */
  public static final String FOREIGN_TABLE_MAP = "entityForeignSearchTableAliasMap";
  public static final String FOREIGN_LABEL_MAP = "entityForeignSearchColumnLabelMap";
  /**
   * Inner map goes from attribute name to the column expression that stands for it. It is used as
   * "expression as attribute" in the select list, in place of table.attribute in filters, as the
   * ORDER BY column, and it makes isCaseInsensitive answer true.
   */
  public static final String FOREIGN_ALIAS_MAP = "entityForeignSearchColumnAliasMap";
  /**
   * Inner map goes from foreign column to the alias text that search and count look for in the
   * criteria and select text to decide whether that table must be joined.
   */
  public static final String FOREIGN_ALIAS_COLUMN_MAP = "entityForeignSearchAliasColumnMap";
  /**
   * Inner map goes from foreign column to a flag string; "true" in any letter case joins the table
   * with LEFT OUTER JOIN, and any other value lists it in the FROM clause and adds its condition
   * to WHERE.
   */
  public static final String FOREIGN_OUTER_MAP = "entityForeignSearchColumnOuterMap";
  /**
   * Map from id column to the table that getInHierarchyCriteria walks; the foreign key mapping
   * gives the parent column used in its connect by clause.
   */
  public static final String TABLE_MAPPING = "keyTableNameMapping";
  public static final String FOREIGN_KEY_MAPPING = "keyForeignKeyMapping";
  public static final String AUTHZ_RESOURCE = "authzResource";

  /**
   * The value of <code>controls</code> is a <code>Map</code> and it must have following
   * entries
   *
   * 1. entityParams -> <Map>entityParams
   * 2. parameters -> <Map>parameters
   * 3. repository -> <Repository>repository
   * 4. provider -> <RDBMSDataProvider>provider/ <RDBMSRelationshipProvider>provider
   *
   * and may have
   *
   * 5. childProviders -> <Map<String, RDBMSChildDataProvider>>childProviders
   * 6. entityForeignSearchColumnList --> Map 
   * 
   * @param <code>criteria</code>
   * @param <code>attrs</code>
   * @param <code>start</code>
   * @param <code>end</code>
   * @param <code>sortAttrName</code>
   * @param <code>order</code>
   * @param <code>controls</code>
   */
  public static DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start,
      long end, String sortAttrName, Searchable.SortOrder order, Map<String, Object> controls){

  
    // The four required controls entries are checked in this order before any connection is
    // opened, and the first missing one raises a RuntimeException that names the missing key;
    // failures raised later, inside the try block, come back as FAILURE results instead.
    Map<String, Object> entityParams = (Map<String, Object>)controls.get(ENTITY_PARAMS);
    if(entityParams == null){
        throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044004", new Object[] { ENTITY_PARAMS }));     
    }
    Map<String, Object> params = (Map<String, Object>)controls.get(PARAMETERS);
    if(params == null){
        throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044004", new Object[] { PARAMETERS }));     
    }

    Repository repos = (Repository)controls.get(REPOSITORY);
    if(repos == null){
        throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044004", new Object[] { REPOSITORY }));     
    }

    Object provider = (Object)controls.get(PROVIDER);
    if(provider == null){
        throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044004", new Object[] { PROVIDER }));     
    }

    // Absent optional maps are replaced with empty ones so the lookups below return null rather
    // than failing on a null map.
    Map<String, Map<String, String>> entityForeignSearchColumnList = (Map<String, Map<String, String>>)controls.get(FOREIGN_COLUMN_LIST);
    if(entityForeignSearchColumnList == null )
    	entityForeignSearchColumnList = new HashMap<String, Map<String, String>>();

    Map<String, Map<String, String>> entityForeignSearchColumnJoinMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_COLUMN_MAP);
    if(entityForeignSearchColumnJoinMap == null )
    	entityForeignSearchColumnJoinMap = new HashMap<String, Map<String, String>>();

    Map<String, Map<String, String>> entityForeignSearchTableAliasMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_TABLE_MAP);
    if(entityForeignSearchTableAliasMap == null )
    	entityForeignSearchTableAliasMap = new HashMap<String, Map<String, String>>();

    Map<String, Map<String, String>> entityForeignSearchColumnLabelMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_LABEL_MAP);
    if(entityForeignSearchColumnLabelMap == null )
    	entityForeignSearchColumnLabelMap = new HashMap<String, Map<String, String>>();

    Map<String, Map<String, String>> entityForeignSearchColumnAliasMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_ALIAS_MAP);
    if(entityForeignSearchColumnAliasMap == null )
    	entityForeignSearchColumnAliasMap = new HashMap<String, Map<String, String>>();
    
    Map<String, Map<String, String>> entityForeignSearchAliasColumnMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_ALIAS_COLUMN_MAP);
    if(entityForeignSearchAliasColumnMap == null )
    	entityForeignSearchAliasColumnMap = new HashMap<String, Map<String, String>>();

    Map<String, Map<String, String>> entityForeignSearchColumnOuterMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_OUTER_MAP);
    if(entityForeignSearchColumnOuterMap == null )
    	entityForeignSearchColumnOuterMap = new HashMap<String, Map<String, String>>();

    // Paging is on for any end other than -1. For example start 11 and end 20 binds 20 as the
    // upper row bound and then 11 as the lower one.
    boolean hasPaging = (end != -1);
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    DataProviderSearchResult result = null;

    try {
    	conn = getConnection(repos);
      // The product name chooses the paging wrapper here and the date comparison SQL inside
      // getSearchFilter.
      DatabaseMetaData databaseMetaData = conn.getMetaData();
      String databaseProductName = databaseMetaData.getDatabaseProductName();    
	StringBuilder sqlStmt = new StringBuilder("Select ");
	
	// process select columns
	if (attrs == null)
	  attrs = new HashSet<String>();
    if(!attrs.contains((String)params.get("id_column")))
      attrs.add(((String)params.get("id_column")).toLowerCase());
    
      // Include the MODIFY_TIMESTAMP column, if necessary.
      // (if the caller has defined it)
      if((params.get("optimistic_locking") != null) && (Boolean)params.get("optimistic_locking")) {
        if (!(attrs.contains((String)params.get("modify_timestamp_column")))) {
            if(params.get("modify_timestamp_column") != null){
                attrs.add((String)params.get("modify_timestamp_column"));
            }
        }
      }

    // The select list must be written before the join loop below, because that loop searches the
    // statement text for column names and aliases to decide which foreign tables to join.
    processSearchSQLStatement(sqlStmt, attrs, sortAttrName, hasPaging, params,entityForeignSearchColumnAliasMap);
    sqlStmt.append(" from ");
    
    Map<String, String> foreignSearchColumnTableMapping = null;
    Map<String, String> foreignSearchAliasColumnMapping = null;
    Map<String, String> foreignSearchColumnTableAliasMapping = null;
    Map<String, String> foreignSearchJoinMapping = null;
    Map<String, String> foreignSearchColumnOuterMapping = null;
    Map foreignSearchColumnAliasMapping = null;
    Set<String> foreignColumns =  null;
    String foreignWhereJoins = "";
    String foreignOuterJoins = "";
    
    // The inner maps for this entity's table; all are null when the entity has no foreign search
    // settings, and then no join is added.
    foreignSearchColumnTableMapping = (Map<String, String>)entityForeignSearchColumnList.get(params.get("table"));
    foreignSearchAliasColumnMapping = (Map<String, String>)entityForeignSearchAliasColumnMap.get(params.get("table"));
    foreignSearchColumnOuterMapping = (Map<String, String>)entityForeignSearchColumnOuterMap.get(params.get("table"));
    foreignSearchColumnAliasMapping = (Map)entityForeignSearchColumnAliasMap.get(params.get("table"));
    
    // For each foreign column, a join is added only if its alias appears in the criteria text or
    // the select list, or its column name appears in the select list; the test is plain substring
    // matching on text.
    if (foreignSearchColumnTableMapping != null)
    {
    foreignColumns = foreignSearchColumnTableMapping.keySet();
    if (foreignColumns != null)
    {
      Iterator i = foreignColumns.iterator();
      while (i.hasNext())
      {
    	// Append next Joined table and join criteria if present in criteria or select string
    	String col_name = (String)i.next();
    	String col_alias = "";
    	if (foreignSearchAliasColumnMapping != null && foreignSearchAliasColumnMapping.containsKey(col_name))
    	  col_alias = (String)foreignSearchAliasColumnMapping.get(col_name);
   	if (!criteria.toString().contains(col_alias) && !sqlStmt.toString().contains(col_alias) && !sqlStmt.toString().contains(col_name))
    	  continue;
        String tableName = (String)foreignSearchColumnTableMapping.get(col_name);
        foreignSearchColumnTableAliasMapping = entityForeignSearchTableAliasMap.get(params.get("table"));
        String outerJoin = (String)foreignSearchColumnOuterMapping.get(col_name);
        foreignSearchJoinMapping = entityForeignSearchColumnJoinMap.get(params.get("table"));
        String tableNameAlias = foreignSearchColumnTableAliasMapping.get(tableName);
        // Outer-joined tables go into a separate string appended after the entity table. The alias
        // check keeps one table from being joined twice when several of its columns are searched.
        if (outerJoin.equalsIgnoreCase("true"))
        {
          if (!foreignOuterJoins.contains(tableNameAlias))
            foreignOuterJoins += " LEFT OUTER JOIN " + tableName + " " + tableNameAlias + " ON " 
	                      + foreignSearchJoinMapping.get(col_name) + " ";
	  continue;
        }
	
    	// Inner-joined tables are written before the entity table, each followed by " , ", so
    	// appendSearchTables closes the comma list. For example "from dept d , usr". The indexOf
    	// check lists each table once, but its join condition is added to the WHERE terms for
    	// every matching column.
    	if (sqlStmt.indexOf(tableName + " " + tableNameAlias + " , ") == -1)
          sqlStmt.append(tableName + " " + tableNameAlias + " , ");
        foreignSearchJoinMapping = entityForeignSearchColumnJoinMap.get(params.get("table"));
        foreignWhereJoins += " AND " + foreignSearchJoinMapping.get(col_name) + " ";
      }
    }
   }
	
    // The entity table comes after the foreign tables so that a LEFT OUTER JOIN appended next
    // attaches to it.
    appendSearchTables(sqlStmt, params);

    if (foreignOuterJoins != null && !foreignOuterJoins.equals(""))
    {
      sqlStmt.append(foreignOuterJoins);
      }
      
  // The WHERE keyword is always written; getSearchFilter fills args in the order its placeholders
  // appear in the text.
  sqlStmt.append(" where ");
    List<Object> args = new ArrayList<Object>();
	String where_condition = getSearchFilter(criteria, (String) params.get("table"), args, controls, databaseProductName);
	sqlStmt.append(where_condition);
	
	// The obligation filter starts with " AND (", so it narrows the main filter; its bind values
	// are added after the filter's ones, matching their order in the text.
	if(controls != null && controls.get(USR_SEARCH_OBLIGATIONS) != null){
	    String obligationFilter = getObligationFilter((SearchObligation)controls.get(USR_SEARCH_OBLIGATIONS),
	                           args, controls, databaseProductName);
	    sqlStmt.append(obligationFilter);
	}
	
	// Conditions for inner-joined tables come last as AND terms; they carry no placeholders, so
	// the args order is not affected.
	if (foreignWhereJoins != null && foreignWhereJoins != "")
	sqlStmt.append(foreignWhereJoins);
    if (hasPaging) {
	String sOrder="";
	// Any order other than ASCENDING, including a null order, sorts descending or ascending as
	// follows: null gives "asc" and any non-ascending value gives "desc".
	if (order != null && order != Searchable.SortOrder.ASCENDING ){
		sOrder="desc";
	}
	else
	{
		sOrder="asc";
	}
	if (sortAttrName == null){
		sortAttrName = (String)params.get("id_column");
	}

	String column = "";
	// An aliased sort attribute uses its mapped expression. Any other name is concatenated into
	// ORDER BY, because identifiers cannot be bound, so it must pass isColumnName first, or a
	// RuntimeException is raised and caught below as a FAILURE result.
	if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(sortAttrName))
	 column = (String)foreignSearchColumnAliasMapping.get(sortAttrName);
	else
	{
	if (!isColumnName(sortAttrName)) {
		throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044003"));
	}
	column += params.get("table") + "." + sortAttrName;
	}
	// The login column is sorted through UPPER so that paging order does not depend on letter
	// case.
	column = "usr.usr_login".equalsIgnoreCase(column) ? "UPPER(usr.usr_login)" : column;
	if(databaseProductName.contains("Oracle")){
    	  // On Oracle the ordered query is wrapped twice: the inner rownum placeholder caps rows
    	  // at end and the outer rn placeholder drops rows before start. For example end 20 and
    	  // start 11 return rows 11 through 20.
    	  sqlStmt.insert(0,"select * from ( SELECT  entity_list.*, rownum rn FROM (");
          sqlStmt.append(" ORDER BY " + column + " "+sOrder+" ) entity_list WHERE rownum <= ? ) WHERE   rn >= ?");
	}
	else if(databaseProductName.contains("Microsoft SQL Server")){
		// On SQL Server the query becomes a common table expression named with the current time in
		// milliseconds, then filtered on a rownumber column between two placeholders, which are
		// bound by the same end-then-start code below.
		String qName= "OIM_QUERY_" + System.currentTimeMillis();
	    sqlStmt.insert(0, "with " + qName + " as(");
	    sqlStmt.append(") ");
	    sqlStmt.append("select * from " + qName +" where rownumber between ? and ?"); 
	}
    }
        
    pstmt = prepareStatement(conn, sqlStmt.toString());
	// Bind variable substitution
	int count = 1;
	for ( Object arg : args){
		pstmt.setObject( count++, arg.toString());
	}
	if (hasPaging){
		pstmt.setLong(count++, end);
		pstmt.setLong(count++, start);
	}
	
	__.LOGGER.log(Level.FINE, "executing dml={0}", pstmt);
	try {
	  
	  rset = pstmt.executeQuery();
	  List<DataProviderResult> results = null;
	  
	  
	  // Only the requested attribute names are read from each row, so the attrs changed above must
	  // still match the select list built from them.
	  results = getResult(rset, attrs, params, entityParams); 
	  
	  result = new DataProviderSearchResult(DataProviderResult.Status.SUCCESS,
              results);
	 }
	 catch(SQLException sqle){
	   __.LOGGER.logp(Level.SEVERE, "RDBMSProviderUtils", "search", sqle.getMessage(), sqle);
       __.LOGGER.log(Level.SEVERE, "RDBMSProviderUtils", "search" + sqlStmt.toString());
	   DataProviderSearchResult result1 = new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
	   result1.setError(sqle.getMessage());
	   return result1;
	 }
	}
        catch(Exception e){
    e.printStackTrace();
    __.LOGGER.logp(Level.SEVERE, "RDBMSProviderUtils", "search", e.getMessage(), e);
    DataProviderSearchResult result1 = new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
    result1.setError(e.getMessage());
    return result1;
    }
    finally {
        // Each resource is closed in its own try so that one failing close cannot skip the others;
        // the connection goes back to the repository or is closed by returnConnection.
        try{ if(rset!=null) rset.close(); }catch(Exception e){}
        try{ if(pstmt!=null) pstmt.close(); }catch(Exception e){}
        try{ if(conn!=null) returnConnection(repos, conn, true); }catch(Exception e){}
    }
    // Reached only on success, with the result set inside the inner try.
    return result;
    }//end of method

  /**
   * The value of <code>controls</code> is a <code>Map</code> and it must have following
   * entries
   *
   * 1. entityParams -> <Map>entityParams
   * 2. parameters -> <Map>parameters
   * 3. repository -> <Repository>repository
   * 4. provider -> <RDBMSDataProvider>provider/ <RDBMSRelationshipProvider>provider
   *
   * and may have
   *
   * 5. childProviders -> <Map<String, RDBMSChildDataProvider>>childProviders
   *
   *
   * @param <code>criteria</code>
   * @param <code>controls</code>
   */
  public static DataProviderCountResult count(SearchCriteria criteria, Map<String, Object> controls){

    // Same required-entry checks as search, done before any connection is opened, so a missing
    // entry throws instead of producing a FAILURE result.
    Map<String, Object> entityParams = (Map<String, Object>)controls.get(ENTITY_PARAMS);
    if(entityParams == null){
        throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044004", new Object[] { ENTITY_PARAMS }));     
    }
    Map<String, Object> params = (Map<String, Object>)controls.get(PARAMETERS);
    if(params == null){
        throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044004", new Object[] { PARAMETERS }));     
    }

    Repository repos = (Repository)controls.get(REPOSITORY);
    if(repos == null){
        throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044004", new Object[] { REPOSITORY }));     
    }

    Object provider = (Object)controls.get(PROVIDER);
    if(provider == null){
        throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044004", new Object[] { PROVIDER }));     
    }

    Map<String, Map<String, String>> entityForeignSearchColumnList = (Map<String, Map<String, String>>)controls.get(FOREIGN_COLUMN_LIST);
    if(entityForeignSearchColumnList == null )
    	entityForeignSearchColumnList = new HashMap<String, Map<String, String>>();

    Map<String, Map<String, String>> entityForeignSearchColumnJoinMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_COLUMN_MAP);
    if(entityForeignSearchColumnJoinMap == null )
    	entityForeignSearchColumnJoinMap = new HashMap<String, Map<String, String>>();

    Map<String, Map<String, String>> entityForeignSearchTableAliasMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_TABLE_MAP);
    if(entityForeignSearchTableAliasMap == null )
    	entityForeignSearchTableAliasMap = new HashMap<String, Map<String, String>>();

    Map<String, Map<String, String>> entityForeignSearchColumnLabelMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_LABEL_MAP);
    if(entityForeignSearchColumnLabelMap == null )
    	entityForeignSearchColumnLabelMap = new HashMap<String, Map<String, String>>();

    Map<String, Map<String, String>> entityForeignSearchColumnAliasMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_ALIAS_MAP);
    if(entityForeignSearchColumnAliasMap == null )
    	entityForeignSearchColumnAliasMap = new HashMap<String, Map<String, String>>();

    Map<String, Map<String, String>> entityForeignSearchAliasColumnMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_ALIAS_COLUMN_MAP);
    if(entityForeignSearchAliasColumnMap == null )
    	entityForeignSearchAliasColumnMap = new HashMap<String, Map<String, String>>();

    Map<String, Map<String, String>> entityForeignSearchColumnOuterMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_OUTER_MAP);
    if(entityForeignSearchColumnOuterMap == null )
    	entityForeignSearchColumnOuterMap = new HashMap<String, Map<String, String>>();
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    DataProviderCountResult countResult = null;

    try {
      conn = getConnection(repos);
      DatabaseMetaData databaseMetaData = conn.getMetaData();
      String databaseProductName = databaseMetaData.getDatabaseProductName();
      StringBuilder sqlStmt = new StringBuilder("Select ");
      String idColumnName = (String)params.get("id_column");
      // Counts non-null values of the id column, without ORDER BY or paging, so the number matches
      // what an unpaged search would return.
      sqlStmt.append("count(").append(idColumnName).append(")");
      sqlStmt.append(" from ");
    

        // Same foreign-join selection as search, but the select text here holds only the count
        // expression, so in practice a join is added mostly when the criteria text names the
        // alias.
        Map<String, String> foreignSearchColumnTableMapping = null;
        Map<String, String> foreignSearchAliasColumnMapping = null;
        Map<String, String> foreignSearchColumnTableAliasMapping = null;
        Map<String, String> foreignSearchJoinMapping = null;
        Map<String, String> foreignSearchColumnOuterMapping = null;
        Map foreignSearchColumnAliasMapping = null;
        Set<String> foreignColumns =  null;
        String foreignWhereJoins = "";
	String foreignOuterJoins = "";
    
    
    
        foreignSearchColumnTableMapping = (Map<String, String>)entityForeignSearchColumnList.get(params.get("table"));
        foreignSearchAliasColumnMapping = (Map<String, String>)entityForeignSearchAliasColumnMap.get(params.get("table"));
        foreignSearchColumnOuterMapping = (Map<String, String>)entityForeignSearchColumnOuterMap.get(params.get("table"));
        foreignSearchColumnAliasMapping = (Map)entityForeignSearchColumnAliasMap.get(params.get("table"));
       
        if (foreignSearchColumnTableMapping != null)
        {
        foreignColumns = foreignSearchColumnTableMapping.keySet();
        if (foreignColumns != null)
        {
        Iterator i = foreignColumns.iterator();
        while (i.hasNext())
        {
        String col_name = (String)i.next();
        String col_alias = "";
    	if (foreignSearchAliasColumnMapping != null && foreignSearchAliasColumnMapping.containsKey(col_name))
    	  col_alias = (String)foreignSearchAliasColumnMapping.get(col_name);
    	if (!criteria.toString().contains(col_alias) && !sqlStmt.toString().contains(col_alias) && !sqlStmt.toString().contains(col_name))
    	  continue;
        String tableName = (String)foreignSearchColumnTableMapping.get(col_name);
        foreignSearchColumnTableAliasMapping = (Map<String, String>)entityForeignSearchTableAliasMap.get(params.get("table"));
        String outerJoin = (String)foreignSearchColumnOuterMapping.get(col_name);
        foreignSearchJoinMapping = (Map<String, String>)entityForeignSearchColumnJoinMap.get(params.get("table"));
        String tableNameAlias = foreignSearchColumnTableAliasMapping.get(tableName);
        if (outerJoin.equalsIgnoreCase("true"))
        {
          if (!foreignOuterJoins.contains(tableNameAlias))
            foreignOuterJoins += " LEFT OUTER JOIN " + tableName + " " + tableNameAlias + " ON "
                                 + foreignSearchJoinMapping.get(col_name) + " ";
	  continue;
        }


        if (sqlStmt.indexOf(tableName + " " + tableNameAlias + " , ") == -1)
        sqlStmt.append(tableName + " " + tableNameAlias + " , ");
        foreignSearchJoinMapping = (Map<String, String>)entityForeignSearchColumnJoinMap.get(params.get("table"));
        foreignWhereJoins += " AND " + foreignSearchJoinMapping.get(col_name) + " ";
        }
        }
        }

	// The entity table closes the comma list of inner-joined tables, and outer joins follow it, as
	// in search.
	appendSearchTables(sqlStmt, params);
	if (foreignOuterJoins != null && !foreignOuterJoins.equals(""))
	sqlStmt.append(foreignOuterJoins);
    
    sqlStmt.append(" where ");
      List<Object> args = new ArrayList<Object>();
	String where_condition = getSearchFilter(criteria, (String) params.get("table"), args, controls, databaseProductName);
	sqlStmt.append(where_condition);	
	
	// Obligation and join terms are appended in the same order as in search, so a count matches
	// the rows search would return for the same criteria.
	if(controls != null && controls.get(USR_SEARCH_OBLIGATIONS) != null){
	  String obligationFilter = getObligationFilter((SearchObligation)controls.get(USR_SEARCH_OBLIGATIONS),
            args, controls, databaseProductName);
	  sqlStmt.append(obligationFilter);
	}
	if (foreignWhereJoins != null && foreignWhereJoins != "")
	  sqlStmt.append(foreignWhereJoins);
	
	pstmt =  prepareStatement(conn, sqlStmt.toString());
	// Bind variable substitution
	int idx = 1;
	for ( Object arg : args){
		pstmt.setObject( idx++, arg.toString());
	}

	__.LOGGER.logp(Level.FINE, "RDBMSProviderUtils", "count", "executing dml={0}", pstmt);
	 try {
	  rset = pstmt.executeQuery();

	// The aggregate query yields one row whose first column holds the count.
	Long count = null;
	if (rset.next())
	    count = Long.valueOf(rset.getLong(1));
	countResult = new DataProviderCountResult(DataProviderResult.Status.SUCCESS,
	    count.longValue());
	 } 
	 catch(SQLException sqle){
	   __.LOGGER.logp(Level.SEVERE, "RDBMSProviderUtils", "count", sqle.getMessage(), sqle);
	   countResult = new DataProviderCountResult(DataProviderResult.Status.FAILURE, null);
	   countResult.setError(sqle.getMessage());
	   return countResult;
	 }
	}
    catch(Exception e){
	e.printStackTrace();
        __.LOGGER.logp(Level.SEVERE, "RDBMSProviderUtils", "count", e.getMessage(), e);
        countResult = new DataProviderCountResult(DataProviderResult.Status.FAILURE, null);
        countResult.setError(e.getMessage());
        return countResult;
    }
    finally{
            try{ if(rset!=null) rset.close(); }catch(Exception e){}
            try{ if(pstmt!=null) pstmt.close(); }catch(Exception e){}
            try{ if(conn!=null) returnConnection(repos, conn, true); }catch(Exception e){}
    }

    return countResult;
  }
  
  /**
   * Choose the appropriate connection based on whether the repository was provided
   *
   * @param repos        An existing repository to use for the connection
   *                     if this is null, will use the operational DS
   *
   * @return the connection
   * @throws Exception
   */
  public static Connection getConnection(Repository repos) throws Exception {
    Connection conn = null;
    
    // A given repository supplies the connection; without one it comes from the platform's
    // operational data source, and returnConnection handles the two cases to match.
    if(repos != null) {
      conn = (Connection)repos.getConnection();
    } else {
      conn = Platform.getOperationalDS().getConnection();
    }
    
    return conn;
  }

  /**
   * Return the connection to the repository if one was provided,
   * otherwise close it.
   *
   * @param repos        An existing repository the connection came from
   *                     if this is null, the connection is closed
   *
   * @param replaceOnTop Not used; the connection is always returned on top
   */
  public static void returnConnection(Repository repos,
                                       Connection conn,
                                       boolean replaceOnTop) {
    // Failures while returning or closing are swallowed, so calling this from a finally block
    // cannot replace the method's result with an exception.
    try {
      if(repos != null) {
        repos.returnConnection(conn, true);
      } else {
        
        conn.close();
      }
    }
    catch(Exception e ) {
      //Ignore.. do not want to do anything to the caught exception here
    }    
  }

    /**
     * Process the columns that are to be added to the SQL statement.
     */
	public static void processSearchSQLStatement(StringBuilder sqlStmt, Set<String> attrs, String sortAttrName, boolean isPaging, Map<String, Object> params, Map<String, Map<String, String>> entityForeignSearchColumnAliasMap)  {

	    // Append the table name in front of the column names
	    // to remove any ambiguity.
	    String entityTable = (String)params.get("table");
	    
	    // Attributes with an entry in the alias map are selected as "expression as name , ", and
	    // all others as "table.name, ", so each result column can be read back under the attribute
	    // name.
	    Map<String, String> foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap.get(entityTable);
	   
	    // The set is copied to an array before the loop, and null elements are skipped.
	    Object[] attr_list = attrs.toArray();
        for(Object str: attr_list) {
	        if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(str))
	        {
	          sqlStmt.append(foreignSearchColumnAliasMapping.get(str));
	          sqlStmt.append(" as ");
	          sqlStmt.append(str);
	          sqlStmt.append(" , ");
	        }

	        else if (str != null)
	          sqlStmt.append(entityTable).append(".").append((String) str + ", ");
	      }
	      // Removes the comma of the last separator whichever form it took, leaving a trailing
	      // space. For example "Select usr.a, usr.b, " becomes "Select usr.a, usr.b  ".
	      sqlStmt.deleteCharAt(sqlStmt.length() - 2);


	}

    public static void appendSearchTables(StringBuilder sqlStmt, Map<String, Object> params) {
        sqlStmt.append((String) params.get("table"));
    }
  
    /**
     * Recursively turns a SearchCriteria tree into SQL text with ? placeholders and appends the
     * matching values to pstmtArgs. Values from nested criteria are gathered in their own lists
     * and copied in after each call, so arg1's values always come before arg2's, matching the
     * text.
     */
    public static String getSearchFilter(SearchCriteria criteria, String table, List<Object> pstmtArgs, Map<String, Object>  controls, String databaseProductName) 
	throws SQLException, java.text.ParseException, ConnectivityException {

    	// Unlike search, a missing entity params entry is allowed here and treated as empty, so no
    	// attribute counts as a date or string type.
    	Map<String, Object> entityParams = (Map<String, Object>)controls.get(ENTITY_PARAMS);
    	if (entityParams == null)
    	{
    		entityParams = new HashMap<String,Object>();
    	}
        Map<String, Object> params = (Map<String, Object>)controls.get(PARAMETERS);
    	if(params == null){
    		throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044004", new Object[] { PARAMETERS }));     
    	}
    	
    	Object provider = (Object)controls.get(PROVIDER);
    	if(provider == null){
    		throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044004", new Object[] { PROVIDER }));     
    	}

    	Map<String, Map<String, String>> entityForeignSearchColumnAliasMap = (Map<String, Map<String, String>>)controls.get(FOREIGN_ALIAS_MAP);
    	if(entityForeignSearchColumnAliasMap == null )
    		entityForeignSearchColumnAliasMap = new HashMap<String, Map<String, String>>();
    	
    	// These two maps are only used for IN_HIERARCHY, to find the table to walk and its parent
    	// column.
    	Map<String, String> keyTableNameMapping = (Map<String, String>)controls.get(TABLE_MAPPING);
        if(keyTableNameMapping == null )
        	keyTableNameMapping = new HashMap<String, String>();
        
        Map<String, String> keyForeignKeyMapping = (Map<String, String>)controls.get(FOREIGN_KEY_MAPPING);
        if(keyForeignKeyMapping == null )
        	keyForeignKeyMapping = new HashMap<String, String>();
    	
    	// May be null; then no attribute is treated as a child-entity reference.
    	Map<String, DataProvider> childProviders = (Map<String, DataProvider>)controls.get(CHILD_PROVIDERS);

        Object arg1 = criteria.getFirstArgument();
	    Object arg2 = criteria.getSecondArgument();
	    SearchCriteria.Operator op = criteria.getOperator();

        StringBuilder sb = new StringBuilder();

        // The argument shapes are checked before any text is built, and each failure raises a
        // RuntimeException: AND and OR need two criteria, IN and IN_HIERARCHY need a String
        // attribute and a non-empty collection, comparisons need a String attribute, and the
        // pattern operators also need a String value.
        if(((op == SearchCriteria.Operator.AND) || (op == SearchCriteria.Operator.OR))
		&& !((arg1 instanceof SearchCriteria) && (arg2 instanceof SearchCriteria))) {
          throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044003"));
        }

        if(((op == SearchCriteria.Operator.IN) || (op == SearchCriteria.Operator.IN_HIERARCHY)) 
		&& !((arg1 instanceof String) && (arg2 instanceof Collection) && (((Collection) arg2).isEmpty() == false))) {
          throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044003"));
        }

        if(((op == SearchCriteria.Operator.GREATER_THAN) ||
            (op == SearchCriteria.Operator.GREATER_EQUAL) ||
            (op == SearchCriteria.Operator.LESS_EQUAL) ||
            (op == SearchCriteria.Operator.LESS_THAN) ||
            (op == SearchCriteria.Operator.EQUAL) ||
            (op == SearchCriteria.Operator.NOT_EQUAL) ||
            (op == SearchCriteria.Operator.CONTAINS) ||
            (op == SearchCriteria.Operator.DOES_NOT_CONTAIN) ||
            (op == SearchCriteria.Operator.BEGINS_WITH) ||
            (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH) ||
            (op == SearchCriteria.Operator.ENDS_WITH) ||
            (op == SearchCriteria.Operator.DOES_NOT_END_WITH))
          && !(arg1 instanceof String)) {
          throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044003"));
        }

        if(((op == SearchCriteria.Operator.CONTAINS) ||
            (op == SearchCriteria.Operator.DOES_NOT_CONTAIN) ||
            (op == SearchCriteria.Operator.BEGINS_WITH) ||
            (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH) ||
            (op == SearchCriteria.Operator.ENDS_WITH) ||
            (op == SearchCriteria.Operator.DOES_NOT_END_WITH)) && 
		(!(arg2 instanceof String))){

            throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044003"));
        }

	    String arg1Str = null;
	    String arg2Str = null;
	    boolean like = false;
	    boolean nullValue = false;
	    
        // A nested criteria is rendered against the same table, and its values are added at once
        // so they come before any values of arg2.
        if (arg1 instanceof SearchCriteria) {
		    List<Object> pstmtArgs1 = new ArrayList<Object>();
		    arg1Str = getSearchFilter((SearchCriteria) arg1, table, pstmtArgs1, controls, databaseProductName);
		    if (pstmtArgs1.size () > 0)
		    {
			Iterator itr = pstmtArgs1.iterator();
			while (itr.hasNext())
		    	{
				pstmtArgs.add(itr.next());
			}
		    }
        } else {
		    // When arg1 names a child provider, arg2 must be a criteria on the child's table. The
		    // result is an early-returned subquery such as "usr_key in ( Select parent_col from
		    // child_table where <child filter> ) ".
		    if (childProviders != null && childProviders.containsKey((String)arg1)){
		      String first = null;
			  if (!(arg2 instanceof SearchCriteria)){
		  	     throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044003"));
		      }
		      List<Object> pstmtArgs2 = new ArrayList<Object>();
		      String subsecond = getSearchFilter((SearchCriteria)arg2, (String)((RDBMSChildDataProvider)childProviders.get((String)arg1)).getInitParams().get("table"), pstmtArgs2, controls, databaseProductName);
		      if (pstmtArgs2.size () > 0)
		      {
			  Iterator itr = pstmtArgs2.iterator();
			  while (itr.hasNext())
			  {
			  	pstmtArgs.add(itr.next());
			  }
		      }
		      // Only EQUAL, which gives IN, and NOT, which gives NOT IN, are accepted here. The
		      // check runs after the child filter's values were copied, but the exception ends the
		      // whole build anyway.
		      if ((op != SearchCriteria.Operator.EQUAL) && (op != SearchCriteria.Operator.NOT)){
			     throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044003"));
		      }
              
              Map<String, Object> childinitparams = ((RDBMSChildDataProvider )childProviders.get((String)arg1)).getInitParams();
              String subquery;
              if (op == SearchCriteria.Operator.EQUAL)
                subquery = (String)params.get("id_column") + " in ( Select " + (String)((String)childinitparams.get("parent_id_column"))
                				 + " from " + (String)((String)childinitparams.get("table"))
                				 + " where ";
              else
             	subquery = (String)params.get("id_column") + " not in ( Select " + (String)((String)childinitparams.get("parent_id_column"))
								 + " from " + (String)((String)childinitparams.get("table"))
								 + " where ";
              first = subquery;
              return sb.append(first).append(subsecond).append(" ) ").toString();
          } else {
	    	    // Outside SCOPE the attribute is concatenated into SQL, so it must be a key of the
	    	    // alias map or pass isColumnName; otherwise a RuntimeException is raised.
	    	    arg1Str = arg1.toString();
	    	    if (op != SearchCriteria.Operator.SCOPE) {
	    	        Map<String, String> aliasMapping = entityForeignSearchColumnAliasMap.get(table);
	    	        boolean isAlias = aliasMapping != null && aliasMapping.containsKey(arg1Str);
	    	        if (!isAlias && !isColumnName(arg1Str)) {
	    	            throw new RuntimeException(LRB.DEFAULT.getString("IAM-0044003"));
	    	        }
	    	    }
		    }
        } 

        if (arg2 instanceof SearchCriteria) {
		    List<Object> pstmtArgs2 = new ArrayList<Object>();
		    arg2Str = getSearchFilter((SearchCriteria)arg2, table,pstmtArgs2, controls, databaseProductName);

        if (pstmtArgs2.size () > 0)
		    {
			Iterator itr = pstmtArgs2.iterator();
			while (itr.hasNext())
		    	{
				pstmtArgs.add(itr.next());
			}
        } 

        } else if (arg2 instanceof Date) {
	    Date date = (Date) arg2;
	    java.text.DateFormat format = new java.text.SimpleDateFormat(DATE_FORMAT);
	    arg2Str = format.format(date);
        } else if(arg2 == null) {
          nullValue = true;
	} else {
        // Any other value is escaped, and like is set only when escaping changed it, that is, when
        // it held a wildcard. For example "jo*n" becomes "jo%n" and turns EQUAL into LIKE.
        arg2Str = arg2.toString();
        String escStr = escapeFilterValue(arg2Str);
        if (! escStr.equals (arg2Str))
		    {
			like = true;
		}
		arg2Str = escStr;
	}

      boolean isCaseInsensitive = false;	

	if (op == SearchCriteria.Operator.AND) {
	    // No need to explicitly bind here for "and"
	    sb.append("( " + arg1Str + " AND " + arg2Str + " )");
        } 
        else if (op == SearchCriteria.Operator.OR ) {
            // No need to explicitly bind here for "or"
            sb.append("( " + arg1Str + " OR " + arg2Str + " )");
        } 
        else if (op == SearchCriteria.Operator.NOT) {
            // NOT negates only the first argument; the second argument's text is never used.
            sb.append("( NOT " + arg1Str + " )");
        } 
		else if ( op == SearchCriteria.Operator.EQUAL) {
            // A wildcard value compares with LIKE, using backslash as the escape character, so
            // underscores and backslashes escaped by escapeFilterValue match literally. For
            // case-insensitive attributes both sides are wrapped in UPPER.
            if (like == true  ){
		      isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams, params, entityForeignSearchColumnAliasMap);
                Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
                if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
                {
                  String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
                  arg1Str = column;
                }
                else
                {
		   arg1Str = table + "." + arg1Str;
                }
		      if (isCaseInsensitive ) {
			sb.append("UPPER(" + arg1Str + ") LIKE (UPPER(?))   ESCAPE '\\'");
		      } else {
            sb.append(arg1Str + " LIKE ?  ESCAPE '\\'");
            }
              pstmtArgs.add(arg2Str);
            } else if(nullValue){
              Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
              if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
              {
                String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
                arg1Str = column;
              }
              else
              {
                arg1Str = table + "." + arg1Str;
              }
              sb.append(arg1Str + " IS NULL");
            } else if (!isDate(arg1Str, entityParams)){
              // A plain equality; case-insensitive attributes compare UPPER of both sides, so
              // "smith" matches "SMITH".
              isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams, params, entityForeignSearchColumnAliasMap);
                Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
                if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
                {
                  String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
                  arg1Str = column;
                }
                else
                {
                arg1Str = table + "." + arg1Str;
                }
              if (isCaseInsensitive ) {
                sb.append("UPPER(" + arg1Str + ") = (UPPER(?))");
              } else {
                sb.append(arg1Str + " = ?");
              }
              pstmtArgs.add(arg2Str);
            } else {
              // formatDate throws ParseException unless the value round-trips as a real day.
              // Equality then becomes a whole-day range: a value D binds "D 00:00:00" and "D
              // 23:59:59". Oracle converts both through to_date and other products get the strings
              // directly; the column is always qualified with the entity table, even when an alias
              // exists.
              String baseDate = formatDate(arg2Str);
              if (databaseProductName.contains("Oracle"))
              {
                sb.append( "( " + table + "." +  arg1Str  + " >= "  + " to_date(" + "?," + "'yyyy-mm-dd hh24:mi:ss') and "+table + "." + arg1Str + " <= to_date(?,'yyyy-mm-dd hh24:mi:ss') )");
                pstmtArgs.add(baseDate + " 00:00:00");
                pstmtArgs.add(baseDate + " 23:59:59");
              }
              else
              {
                sb.append( "( " + table + "." + arg1Str  + " >= ? and " + table + "." + arg1Str + " <= ? )");
                pstmtArgs.add(baseDate + " 00:00:00");
                pstmtArgs.add(baseDate + " 23:59:59");
              }
            }
            like = false;
        } 
		else if ( op == SearchCriteria.Operator.GREATER_THAN) {
            // Non-date attributes compare the bound string directly, using the alias expression
            // when there is one.
            if (!isDate(arg1Str, entityParams))
            {
                Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
                if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
                {
                  String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
                  arg1Str = column;
                }
                else
                {
                  arg1Str = table + "." + arg1Str;
                }
		sb.append(arg1Str + " > ?");
                pstmtArgs.add(arg2Str);
            }
            else
            {
                // "Greater than day D" binds D at 23:59:59, so no part of day D itself matches.
                String baseDate = formatDate(arg2Str);
                if (databaseProductName.contains("Oracle"))
                {
                  sb.append( table + "." + arg1Str  + " > "  + " to_date(" + "?," + "'yyyy-mm-dd hh24:mi:ss')");
                  pstmtArgs.add(baseDate + " 23:59:59");
                }
                else
                {
                  sb.append(table + "." + arg1Str + " > ?");
                  pstmtArgs.add(baseDate + " 23:59:59");
                }
            }
        } 
		else if ( op == SearchCriteria.Operator.GREATER_EQUAL) {
			if (!isDate(arg1Str, entityParams))
            {
                Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
                if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
                {
                  String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
                  arg1Str = column;
                }
                else
                {
                  arg1Str = table + "." + arg1Str;
                }
		sb.append(arg1Str + " >= ?");
                pstmtArgs.add(arg2Str);
            }
            else
            {
                // "Greater or equal to day D" binds D at 00:00:00, so all of day D is included.
                String baseDate = formatDate(arg2Str);
				if (databaseProductName.contains("Oracle"))
				{
	                sb.append(  table + "." + arg1Str  + " >= "  + " to_date(" + "?," + "'yyyy-mm-dd hh24:mi:ss')");
	                pstmtArgs.add(baseDate + " 00:00:00");
				}
				else
				{
					sb.append(table + "." +arg1Str + " >= ?");
					pstmtArgs.add(baseDate + " 00:00:00");
				}
			}
        } 
		else if ( op == SearchCriteria.Operator.LESS_THAN) {
			if (!isDate(arg1Str, entityParams))
            {
                Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
                if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
                {
                  String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
                  arg1Str = column;
                }
                else
                {
                  arg1Str = table + "." + arg1Str;
                }
                sb.append(arg1Str + " < ?");
                pstmtArgs.add(arg2Str);
            }
            else
            {
                // "Less than day D" binds D at 00:00:00, so day D is excluded.
                String baseDate = formatDate(arg2Str);
				if (databaseProductName.contains("Oracle"))
				{
	                sb.append( table + "." +  arg1Str  + " < "  + " to_date("  + "?," + "'yyyy-mm-dd hh24:mi:ss')");
	                pstmtArgs.add(baseDate + " 00:00:00");
				}
                else
				{
					sb.append(table + "." +arg1Str + " < ?");
					pstmtArgs.add(baseDate + " 00:00:00");
				}
            }
        } 
		else if ( op == SearchCriteria.Operator.LESS_EQUAL) {
			if (!isDate(arg1Str, entityParams))
            {
                Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
                if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
                {
                  String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
                  arg1Str = column;
                }
                else
                {
                  arg1Str = table + "." + arg1Str;
                }
		sb.append(arg1Str + " <= ?");
                pstmtArgs.add(arg2Str);
            }
            else
            {
                // "Less or equal to day D" binds D at 23:59:59, so all of day D is included.
                String baseDate = formatDate(arg2Str);
				if (databaseProductName.contains("Oracle"))
				{
	                sb.append( table + "." +  arg1Str  + " <= "  + " to_date("  + "?," + "'yyyy-mm-dd hh24:mi:ss')");
	                pstmtArgs.add(baseDate + " 23:59:59");
				}
                else
				{
					sb.append(table + "." +arg1Str + " <= ?");
					pstmtArgs.add(baseDate + " 23:59:59");
				}
            }
        } 
		else if ( op == SearchCriteria.Operator.NOT_EQUAL) {
            // Each NOT_EQUAL form also accepts NULL explicitly, because a SQL comparison with NULL
            // is never true and such rows would otherwise drop out.
            if (like == true  ){
		  isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams, params, entityForeignSearchColumnAliasMap);
                Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
                if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
                {
                  String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
                  arg1Str = column;
                }
                else
                {
		  arg1Str = table + "." + arg1Str;
                }
		  if (isCaseInsensitive ) {
  		    sb.append("(" + arg1Str + " IS NULL OR UPPER(" + arg1Str + ") NOT LIKE (UPPER(?))  ESCAPE '\\')");
		  } else {
                    sb.append("(" + arg1Str + " IS NULL OR " + arg1Str + " NOT LIKE ? ESCAPE '\\')");
		  }
              pstmtArgs.add(arg2Str);
            } else if(nullValue) {
              Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
              if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
              {
                String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
                arg1Str = column;
              }
              else
              {
              arg1Str = table + "." + arg1Str;
              }
              sb.append(arg1Str + " IS NOT NULL");
            } else if (!isDate(arg1Str, entityParams)){
              isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams, params, entityForeignSearchColumnAliasMap);
                Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
                if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
                {
                  String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
                  arg1Str = column;
                }
              else
              {
              arg1Str = table + "." + arg1Str;
              }
              if (isCaseInsensitive ) {
    		    sb.append("(" + arg1Str + " IS NULL OR UPPER(" + arg1Str + ") != (UPPER(?)))");
              } else {
                  sb.append("(" + arg1Str + " IS NULL OR " + arg1Str + " != ?)");
              }
              pstmtArgs.add(arg2Str);
            } else {
              // A date is unequal when it falls before the start of day D, after its end, or is
              // NULL; two values are bound, start of day first.
              String baseDate = formatDate(arg2Str);
              if (databaseProductName.contains("Oracle"))
              {
                sb.append( "(" + table + "." +  arg1Str  + " < "  + " to_date(" + "?," + "'yyyy-mm-dd hh24:mi:ss') or "
                  + table + "." + arg1Str + " > to_date(" + "?," + "'yyyy-mm-dd hh24:mi:ss') or " + table + "." + arg1Str + " IS NULL )");
                pstmtArgs.add(baseDate + " 00:00:00");
                pstmtArgs.add(baseDate + " 23:59:59");
              }
              else
              {
                sb.append( "(" + table + "." + arg1Str  + " < " + "? or " + table + "." + arg1Str + " > ? or " + table + "." + arg1Str + " IS NULL)");
                pstmtArgs.add(baseDate + " 00:00:00");
                pstmtArgs.add(baseDate + " 23:59:59");
              }
            }
            like = false;
        } 
		else if ((op == SearchCriteria.Operator.CONTAINS) 
		       || (op == SearchCriteria.Operator.DOES_NOT_CONTAIN) 
		       || (op == SearchCriteria.Operator.BEGINS_WITH) 
		       || (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH) 
		       || (op == SearchCriteria.Operator.ENDS_WITH) 
		       || (op == SearchCriteria.Operator.DOES_NOT_END_WITH)) {
		  // Pattern operators share one clause builder; the DOES_NOT forms only change LIKE to NOT
		  // LIKE, and case-insensitive attributes compare in UPPER.
		  isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams, params, entityForeignSearchColumnAliasMap);
            	  Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
            	  if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
            	  {
              		String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
              		arg1Str = column;
            	  }
            	  else
            	  {
              		arg1Str = table + "." + arg1Str;
            	  }

		  String sqlOperator = " LIKE ";
		  if ((op == SearchCriteria.Operator.DOES_NOT_CONTAIN)
		         || (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH) 
			 || (op == SearchCriteria.Operator.DOES_NOT_END_WITH)) {
		     sqlOperator = " NOT LIKE "; 
		  }
				
        	  if (isCaseInsensitive ) {
    	    	    sb.append("UPPER(").append(arg1Str).append(")").append(sqlOperator).append("(UPPER(?))  ESCAPE '\\'");
            	  } else {
            	    sb.append(arg1Str).append(sqlOperator).append("?  ESCAPE '\\'");
            	  }
		  // Add the appropriate bind arguments for the LIKE clauses
		  StringBuffer attrValue = new StringBuffer(SQL_WILD_CARD).append(arg2Str).append(SQL_WILD_CARD);
		  if ((op == SearchCriteria.Operator.BEGINS_WITH) 
        	    || (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH)){
		     attrValue = new StringBuffer(arg2Str).append(SQL_WILD_CARD);
		  } else if ((op == SearchCriteria.Operator.ENDS_WITH) 
        	    || (op == SearchCriteria.Operator.DOES_NOT_END_WITH)){
		    attrValue = new StringBuffer(SQL_WILD_CARD).append(arg2Str);
 		  }
 		  pstmtArgs.add(attrValue.toString());
        } else if (op == SearchCriteria.Operator.IN) {
			// One placeholder per value, then the trailing comma is removed. For example two
			// values give "t.col in (?,?)" and add both values in iteration order;
			// case-insensitive attributes use UPPER(?) for each.
			Collection values = (Collection) arg2;
            if(!values.isEmpty()) {
	      isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams, params, entityForeignSearchColumnAliasMap);
            Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(table);
            if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(arg1Str))
            {
              String column = (String)foreignSearchColumnAliasMapping.get(arg1Str);
              arg1Str = column;
            }
            else
            {
            arg1Str = table + "." + arg1Str;
            }
            if (isCaseInsensitive) {
              sb.append("UPPER(").append(arg1Str).append(")").append(" in (");
            } else {
              sb.append( arg1Str + " in (");
            }
                for (Object value : values) {
		  if (isCaseInsensitive) {
		    sb.append("UPPER(?),");
		  } else {
		    sb.append("?,");
		  }
		  pstmtArgs.add(value.toString());
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(")");
            }
        } 
		else if (op == SearchCriteria.Operator.IN_HIERARCHY) {
			Collection values = (Collection) arg2;
			
			// Walks a parent-child tree from the given keys; the hierarchy helper adds its own
			// values to pstmtArgs.
			String inHierarchyQuery = getInHierarchyCriteria(table, arg1Str, values, pstmtArgs, keyTableNameMapping, keyForeignKeyMapping);
			sb.append(inHierarchyQuery);
		}
		else if (op == SearchCriteria.Operator.SCOPE) {
	            // The provider writes the scope clause and adds its own values; providers of any
	            // other type add nothing, and the attribute is not validated for this operator.
	            if (provider instanceof RDBMSRelationshipProvider)
	            {
	            	sb.append(((RDBMSRelationshipProvider)provider).processScope(pstmtArgs));
	            }
	            else if (provider instanceof RDBMSDataProvider)
	            {
	            	 sb.append(((RDBMSDataProvider)provider).processScope(pstmtArgs));
	            }
		}
        // An operator matching none of the branches yields an empty string.
        return sb.toString();
    }

    /*
     * Parse ResultSet into a <List> of DataProviderResult
     */
	public static List<DataProviderResult> getResult(ResultSet rset, 
	                                                 Set<String> attrs, 
	                                                 Map<String, Object> params, 
	                                                 Map<String, Object> entityParams)
	throws SQLException {
	
	    List<DataProviderResult> results = new ArrayList<DataProviderResult>();
	    // Optional map from attribute name to declared type name; it controls number and boolean
	    // conversion below.
	    Map<String, String> mAttrDataTypes = (Map<String, String>)entityParams.get("ATTR_DATA_TYPES");

	    while (rset.next()) {
	        HashMap<String, Object> row = new HashMap<String, Object>();
	    	String idColumnName = (String)params.get("id_column");
	        // The id is read by column name, so it relies on the id column having been added to
	        // the select list.
	        String id = rset.getString(idColumnName);
	        for(String attrName : attrs) {
                
	            if(attrName == null) {
	                continue;
	            }

	            String attrDataType = null;
                    if (mAttrDataTypes!=null)
		      attrDataType = (String)mAttrDataTypes.get(attrName);
                    // Each attribute is read by its name, which matches the select list's "as"
                    // names for aliased columns. Database timestamps become java.util.Date,
                    // numbers are converted by declared type, CLOBs become strings, and anything
                    // else is kept as returned.
                    Object content = rset.getObject(attrName);
                    if (content instanceof TIMESTAMP)
                      row.put(attrName, new Date((((TIMESTAMP)content).timestampValue().getTime())));
                    else if (content instanceof Timestamp)
                      row.put(attrName, new Date(((Timestamp) content).getTime()));
                    else if (content instanceof BigDecimal) {
                      BigDecimal bdValue = (BigDecimal) content;
                      // Declared number, string and boolean attributes become Long through
                      // longValue, which drops any fraction, so 3.7 becomes 3; any other declared
                      // type becomes Double.
                      if(mAttrDataTypes != null && mAttrDataTypes.size() != 0 && attrDataType != null) {
                
                        if("number".equalsIgnoreCase(attrDataType) || "string".equalsIgnoreCase(attrDataType)
                            || "boolean".equalsIgnoreCase(attrDataType)) {
                            row.put(attrName, new Long(bdValue.longValue()));
                        } else {
                            row.put(attrName, new Double(bdValue.doubleValue()));
                          }
                      } else {
                        // Without a declared type, a value becomes Long only if it has no fraction
                        // and fits in a long, so 42 becomes 42; longValueExact throws otherwise
                        // and the value is kept as Double, so 4.5 stays 4.5.
                        try {
                            row.put(attrName, new Long(bdValue.longValueExact()));
                        } catch (ArithmeticException e) {
                            row.put(attrName, new Double(bdValue.doubleValue()));
                        }
                    }
                } else if ( content instanceof Clob){
                    Clob value =  (Clob)content;
                    // The whole CLOB is read as one string; its length is cast to int.
                    String val = value.getSubString(1,(int) value.length());
                    row.put(attrName, val);
                } else
                    row.put(attrName, content);
                // A declared boolean becomes FALSE for null or zero and TRUE for any other number;
                // this runs after the number conversion, so the stored value is already a Long.
                if(mAttrDataTypes != null && attrDataType != null) {
                    if("boolean".equalsIgnoreCase(attrDataType)) {
                        Number value = (Number) row.get(attrName );
                        if( value ==null || value.intValue() == 0) {
                            row.put(attrName, Boolean.FALSE);
                        } else {
                            row.put(attrName, Boolean.TRUE);
                        }
                    }
                }
            }
	        // When the modify timestamp column was selected, it is removed from the attribute map
	        // and passed separately as the row's timestamp; the conversions above make it a Date.
	        Date timestamp = null;
	        Object tsAttrName = params.get("modify_timestamp_column");
	        if (attrs.contains(tsAttrName)) {
	            timestamp = (Date) row.remove(tsAttrName);
	        }
	        results.add(new DataProviderLookupResult(
		    DataProviderResult.Status.SUCCESS, id, row, timestamp));
	    }
	    return results;
	}

    public static String escapeFilterValue(String value) {
        
        // Only values containing the UI wildcard are changed. Wildcards become "%" first, then
        // backslashes are doubled, then underscores are escaped, so "a_b*" becomes "a\_b%". An
        // unchanged return value tells getSearchFilter the value is not a pattern.
        if (value.indexOf (UI_WILD_CARD) != -1) {
            String es = value.replace(UI_WILD_CARD, SQL_WILD_CARD);
            String es1 = es.replace("\\", "\\\\");
            String es2 = es1.replace("_", "\\_");
            return es2;
        }
        else
        {
            return value;
        }
    }

    public static boolean isCaseInsensitive (String fieldName, Map<String, Object> entityParams, Map<String, Object> params, Map<String, Map<String, String>> entityForeignSearchColumnAliasMap)
    {
        boolean isCaseInsensitive = false;
        // Attributes reached through a foreign alias always compare case-insensitively.
        Map foreignSearchColumnAliasMapping = (Map<String, String>)entityForeignSearchColumnAliasMap.get(params.get("table"));
        if (foreignSearchColumnAliasMapping != null && foreignSearchColumnAliasMapping.containsKey(fieldName))
            {
             return true;
            }
	Map<String, String> attrDataType = (Map<String, String>)entityParams.get("ATTR_DATA_TYPES");
	if (attrDataType != null)
	{
		String datatype = (String)attrDataType.get (fieldName);
		// Otherwise only a declared type of exactly "string" counts, and an undeclared attribute
		// compares with its case intact.
		isCaseInsensitive = datatype != null && datatype.equals ("string");
	}
	return isCaseInsensitive;
    }

    private static boolean isColumnName(String name)
    {
        // Names concatenated into SQL must be non-empty and contain only letters, digits, "_", "$"
        // and "#", so "usr_login" passes while "a.b" or "x y" fails.
        if (name == null || name.length() == 0)
            return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#')
                return false;
        }
        return true;
    }

    public static boolean isDate (String fieldName, Map<String, Object> entityParams)
    {
        boolean isDate = false;
      	Map<String, String> attrDataType = (Map<String, String>)entityParams.get("ATTR_DATA_TYPES");
    	if (attrDataType != null)
    	{
    	    String datatype = (String)attrDataType.get (fieldName);
    	    // Only a declared type of exactly "date" selects the whole-day date comparisons in
    	    // getSearchFilter.
    	    isDate = datatype != null && datatype.equals ("date");
    	}
    	return isDate;
    }

    public static String formatDate(String baseDate)
        throws java.text.ParseException {
        // Uses a fixed US English locale so the long date form that is written and read back is
        // the same on every host.
        Locale locale = new Locale("en", "US", "");
        return formatDate(baseDate, locale);
    }

    public static String formatDate(String baseDate, Locale locale)
        throws java.text.ParseException {
	if (locale == null)
        	locale = new Locale("en", "US", "");

        java.text.DateFormat df = java.text.DateFormat.getDateInstance(
            java.text.DateFormat.LONG, locale);
        Date dDate = null;
        String formatedDate="";

	if (baseDate != null && !baseDate.equals(""))
        {
           // The value is parsed with the lenient default setting, formatted in the long form, and
           // then parsed back strictly by getFormattedDate. A month field of 13 is rolled into the
           // next year by the lenient parse, so the round trip gives different text, and the
           // ParseException below rejects it.
           dDate =  new SimpleDateFormat(DATE_FORMAT, java.util.Locale.getDefault()).parse (baseDate);
           formatedDate = df.format(dDate);
        }
        if(getFormattedDate(formatedDate).indexOf (baseDate) == -1){
          throw new java.text.ParseException ("Unparseable date: " + baseDate + "",0); 
        }
        // On success the input is returned unchanged; the method only checks the value and never
        // rewrites it.
        return baseDate;
    }

    public static String getFormattedDate(String baseDate)
        throws java.text.ParseException {
        Locale locale = new Locale("en", "US", "");
        return getFormattedDate(baseDate, locale);
    }

    public static String getFormattedDate(String baseDate, Locale locale)
        throws java.text.ParseException {
	if (locale == null)
		locale = new Locale("en", "US", "");

        java.text.DateFormat df = java.text.DateFormat.getDateInstance(
            java.text.DateFormat.LONG, locale);
        String formatedDate="";
	SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
        // Strict parsing makes the long form fail on out-of-range fields instead of rolling them
        // over, which formatDate relies on to reject impossible dates.
        df.setLenient(false);
	if (baseDate != null && !baseDate.equals(""))
        {
           Date normaldate =  df.parse (baseDate);
           formatedDate = sdfOutput.format(normaldate);
        }
	return formatedDate;
    }
	
    public static String getInHierarchyCriteria(String table, String idColumn, Collection values, List<Object> pstmtArgs, Map<String, String> keyTableNameMapping, Map<String, String> keyForeignKeyMapping)
	{
        	StringBuffer sb = new StringBuffer();
        	if(!values.isEmpty())
        	{
            		// Produces "table.id in (select id from T start with id in (?,?) connect by
            		// nocycle prior id = P)", where T and P come from the two mappings. This
            		// covers the start keys plus every row reached by following the parent column
            		// downward; nocycle stops loops in the tree.
            		sb.append(table + "." + idColumn + " in (");
        		sb.append("select " + idColumn + " from " + keyTableNameMapping.get(idColumn));
        		sb.append(" start with " + idColumn + " in (");
                
        		for(Object value : values)
                	{
                    		sb.append("?,");
                    		pstmtArgs.add(value.toString());
                	}
                
                	// Removes the comma after the last placeholder; the empty check above ensures
                	// at least one placeholder exists.
                	sb.deleteCharAt(sb.length() -1);
                
        		sb.append(") connect by nocycle prior " + idColumn + " = " + keyForeignKeyMapping.get(idColumn));

        		sb.append(")");
        	}
		return sb.toString();
	}

	public static String getObligationFilter(SearchObligation searchObligation, List<Object> args, 
		Map<String, Object> controls, String databaseProductName) 
	    throws SQLException, java.text.ParseException, ConnectivityException {
	  
        	// Missing entity params are treated as empty here too, as in getSearchFilter.
        	Map<String, Object> entityParams = (Map<String, Object>)controls.get(ENTITY_PARAMS);
        	
        	if(entityParams == null ){
            		entityParams = new HashMap<String, Object>();
        	}
        	
        	Map<String, Object> params = (Map<String, Object>)controls.get(PARAMETERS);
        	if(params == null){
            		throw new RuntimeException("TODO");
        	}
    	    
    		Map<String, String> keyTableNameMapping = (Map<String, String>)controls.get(TABLE_MAPPING);
            	if(keyTableNameMapping == null )
            		keyTableNameMapping = new HashMap<String, String>();
    	    
            	Map<String, String> keyForeignKeyMapping = (Map<String, String>)controls.get(FOREIGN_KEY_MAPPING);
            	if(keyForeignKeyMapping == null )
            		keyForeignKeyMapping = new HashMap<String, String>();
	  
        	StringBuilder obligationFilter = new StringBuilder("");
	  
        	// The first obligation part writes " AND ( " and each later part " OR ", so the parts
        	// are alternatives to each other but together narrow the main filter; if no obligation
        	// is set, an empty string is returned.
        	boolean filterPartAppended = false;
        
        	// Check for organization obligation.
        	if(searchObligation.getOrganizationScopeObligation() != null){
	  
          		obligationFilter.append(" AND ( ");
          		filterPartAppended = true;
	  
	  		SearchCriteria orgOblWithoutHier = searchObligation.getOrgScopeWithoutHierarchy();
        	  
        	  	// SELECT 1 FROM org_user_memberships oum WHERE 
          		obligationFilter.append(" EXISTS (SELECT 1 FROM org_user_memberships oum WHERE ( ");
          
          		boolean withoutHierAppended = false;
          
          		if(orgOblWithoutHier != null){
              
              			Collection<String> orgList = (Collection<String>)orgOblWithoutHier.getSecondArgument();
              			// Direct organization keys are bound one placeholder each, joined by
              			// commas, for example "oum.act_key IN (?, ? ) ".
              			obligationFilter.append("oum.act_key IN (");
              
              			boolean orgKeyAdded = false;
              
              			for(String orgKey : orgList){
                  
                  			if(orgKeyAdded){
                      				obligationFilter.append(", ");
                  			}
                  			obligationFilter.append("?");
                  			args.add(orgKey);
                  			orgKeyAdded = true;
              			}
              			obligationFilter.append(" ) ");
              			withoutHierAppended = true;
          		}
	  	
	  		SearchCriteria orgOblWithHier = searchObligation.getOrgScopeWithHierarchy();
          
          		if(orgOblWithHier != null){
          		
             			Collection<String> orgList = (Collection<String>)orgOblWithHier.getSecondArgument();
              			if(withoutHierAppended){
                  			// The hierarchy part is added as an alternative when direct keys were
                  			// also written.
                  			obligationFilter.append(" OR ");
				}
	      
	        			obligationFilter.append(getInHierarchyCriteria("oum", "act_key", orgList, args, keyTableNameMapping, keyForeignKeyMapping));
          		}
          		// Closes the condition group and ties each membership row to the user row in the
          		// outer query.
          		obligationFilter.append(" ) AND oum.usr_key = usr.usr_key ) ");
		  
	  		// The organization scope criteria itself is a further alternative; its values are
	  		// added after the membership keys, matching the text.
	  		obligationFilter.append(" OR ");
        
          		obligationFilter.append(
            		getSearchFilter(searchObligation.getOrganizationScopeObligation(), (String) params.get("table"), args, controls, databaseProductName)
          	);
        	}
        
        
       		// Check for manager chain obligation
       		if(searchObligation.getManagerChainScopeObligation() != null){
          
          		if(!filterPartAppended) {
            			obligationFilter.append(" AND ( ");
          		} else {
            			// Manager chain and manager search obligations each add another
            			// alternative after any earlier ones.
            			obligationFilter.append(" OR ");
          		}
          		filterPartAppended = true;
          		SearchCriteria mgrObl = searchObligation.getManagerChainScopeObligation();
	  
          		String managerFilter = getSearchFilter(mgrObl, (String) params.get("table"), args, controls, databaseProductName);
          		obligationFilter.append(managerFilter);
        	}
        
        	// Check for manager search obligation
        	if(searchObligation.getManagerSearchObligation() != null){
          
          		if(!filterPartAppended) {
            			obligationFilter.append(" AND ( ");
          		} else {
            			obligationFilter.append(" OR ");
          		}
          		filterPartAppended = true;
          		SearchCriteria mgrsearchObl = searchObligation.getManagerSearchObligation();

          		String managersearchFilter = getSearchFilter(mgrsearchObl, (String) params.get("table"), args, controls, databaseProductName);
          		obligationFilter.append(managersearchFilter);
        	}
	  
        	// Close the obligation.
        	if(filterPartAppended){
          		// Closes the group opened by the first part written.
          		obligationFilter.append(" ) ");
        	}
	    
        	return obligationFilter.toString();
	}
	  
	public static PreparedStatement prepareStatement(Connection conn, String sql)
	throws SQLException {
	    return prepareStatement(conn, sql, null);
	}
	
	public static PreparedStatement prepareStatement(Connection conn, String sql,
                                                   int[] columnIndexes)
	throws SQLException {
	    PreparedStatement ps = null;
	    
	    if ( columnIndexes != null ) {
	        // Column indexes ask the driver to return generated values from those columns; without
	        // them a plain statement is prepared.
	        ps = conn.prepareStatement( sql, columnIndexes );
	    } else {
	        ps = conn.prepareStatement( sql );
	    }

	    // The real statement is wrapped in a dynamic proxy. Every call is passed through to it,
	    // setter calls are also recorded, and toString prints the SQL with the recorded values
	    // filled in; closing the proxy closes the wrapped statement.
	    PreparedStatement proxy = (PreparedStatement) Proxy.newProxyInstance(
	                PreparedStatement.class.getClassLoader(), 
					new Class[] { PreparedStatement.class }, 
					new PrintablePreparedStatementInvocationHandler(sql, ps));

	    return proxy;
	}
	
	public static String getClobString(Clob clob)
	throws SQLException{
	  // The whole CLOB is copied to a string before free releases it; the length is cast to int.
	  String val = clob.getSubString(1,(int) clob.length());
        clob.free();
      return val;
	}
	
	/**
	 * Keeps one printable text per placeholder and rebuilds the SQL around them for toString.
	 */
	private static class PrintablePreparedStatementInvocationHandler implements InvocationHandler {
        
		private PreparedStatement ps;
		private String sql;
		private String [] sqlTokens;
		private String [] printableParameterValues;
        
		private PrintablePreparedStatementInvocationHandler() {
            super();
        }
        
        public PrintablePreparedStatementInvocationHandler(String sql, PreparedStatement ps) { 
            super(); 
            this.ps = ps;
            this.sql = sql;
            // The SQL is split on "?", and String.split drops trailing empty strings, so "a=? and
            // b=?" gives two tokens. One printable slot is kept per token.
            this.sqlTokens = sql.split("\\?");
            this.printableParameterValues = new String[this.sqlTokens.length];
        }
        
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            
            Class clazz = method.getDeclaringClass();
            
            // Methods declared by Object are not passed to the real statement. equals and hashCode
            // use the proxy's identity, toString prints the filled-in SQL, and any other Object
            // method throws.
            if (Object.class == clazz) {
                
                String name = method.getName();
                
                if ("equals".equals(name)) {
                    return proxy == args[0];
                }
                
                if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                }
                
                if ("toString".equals(name)) {
                    return formatToString((PreparedStatement) proxy);
                }
                
                throw new IllegalStateException(String.valueOf(method));
            }
            
            // The value is recorded before the real call, so a setter that then fails still leaves
            // its value recorded.
            decorateSetters(proxy, method, args);
            
            Object retVal = null;
            
            try {
                
                retVal = method.invoke(this.ps, args);
                
            } catch (InvocationTargetException ite) {
                
                // The reflection wrapper is removed so callers see the statement's own exception,
                // such as SQLException.
                Throwable th = ite.getCause();
                
                if (null != th) {
                    
                    throw th;
                }
            }
            
            return retVal;
        }
        
        private void decorateSetters(Object proxy, Method method, Object[] args) {
            
            String name = method.getName();
            
            Class[] parameterTypes = null;
            
            // Only set methods whose first parameter is an int JDBC index, counting from 1, are
            // recorded, at slot index minus 1. Setters like a fetch size or timeout also start
            // with an int but match no name below, so nothing is stored for them.
            if (name.startsWith("set")) {
                
                parameterTypes = method.getParameterTypes();
                
                if (parameterTypes != null && parameterTypes.length > 0) {
                    
                    if (parameterTypes[0] == int.class) {
                        
                        int jdbcIndex = ((Integer) args[0]).intValue();
                        
                        int parameterIndex = jdbcIndex - 1;
                        
                        if ("setArray".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setAsciiStream".equals(name)) {
                            printableParameterValues[parameterIndex] = "<asciiStream>";
                        } else if ("setBigDecimal".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setBinaryStream".equals(name)) {
                            printableParameterValues[parameterIndex] = "<binaryStream>";
                        } else if ("setBlob".equals(name)) {
                            printableParameterValues[parameterIndex] = "<blob>";
                        } else if ("setBoolean".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setByte".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setBytes".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setCharacterStream".equals(name)) {
                            printableParameterValues[parameterIndex] = "<characterStream>";
                        } else if ("setClob".equals(name)) {
                            printableParameterValues[parameterIndex] = "<clob>";
                        } else if ("setDate".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setDouble".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setFloat".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setInt".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setLong".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setNCharacterStream".equals(name)) {
                            printableParameterValues[parameterIndex] = "<nCharacterStream>";
                        } else if ("setNClob".equals(name)) {
                            printableParameterValues[parameterIndex] = "<nClob>";
                        } else if ("setNString".equals(name)) {
                            // Streams and LOBs are shown as a fixed marker instead of their
                            // content, and text-like values are shown in single quotes.
                            printableParameterValues[parameterIndex] = (String) args[1];
                        } else if ("setNull".equals(name)) {
                            
                            printableParameterValues[parameterIndex] = "<null>";
                            
                        } else if ("setObject".equals(name)) {
                            
                            // search and count bind every filter value through setObject with a
                            // String, so those values print in quotes.
                            if (args[1] instanceof String) {
                                printableParameterValues[parameterIndex] = "'" + ((String) args[1]) + "'";
                            } else {
                                printableParameterValues[parameterIndex] = formatParam(args[1]);
                            }
                        } else if ("setRef".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setRowId".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setShort".equals(name)) {
                            printableParameterValues[parameterIndex] = formatParam(args[1]);
                        } else if ("setSQLXML".equals(name)) {
                            printableParameterValues[parameterIndex] = "<sqlXML>";
                        } else if ("setString".equals(name)) {
                            printableParameterValues[parameterIndex] = "'" + ((String) args[1]) + "'";
                        } else if ("setTime".equals(name)) {
                            printableParameterValues[parameterIndex] = "'" + formatParam(args[1]) + "'";
                        } else if ("setTimestamp".equals(name)) {
                            printableParameterValues[parameterIndex] = "'" + formatParam(args[1]) + "'";
                        } else if ("setUnicodeStream".equals(name)) {
                            printableParameterValues[parameterIndex] = "<unicodeStream>";
                        } else if ("setURL".equals(name)) {
                            printableParameterValues[parameterIndex] = "'" + formatParam(args[1]) + "'";
                        }
                    }
                }
            }
        }
        
        private String formatParam(Object object) {
            
            // A null argument leaves the slot null, which formatToString prints as "null".
            return object == null ? (String) null : object.toString();
        }
        
        private String formatToString(PreparedStatement proxy) {
            
            StringBuilder sb = new StringBuilder();
            
            sb.append("\"");
            if (sqlTokens != null && sqlTokens.length > 0) {
                
                int numTokens = sqlTokens.length;
                
                // Each token is followed by its slot's value. Every slot but the last is printed
                // even if unset, and the last only when set, so "a=? and b=?" bound to x and y
                // prints "a='x' and b='y'" in double quotes.
                for (int i = 0; i < numTokens; i++) {                    
                    sb.append(sqlTokens[i]);
                    
                    String pszParameterValue = printableParameterValues[i];
                    
                    if ((i < (numTokens - 1)) || (pszParameterValue != null)) {
                        sb.append(pszParameterValue);
                    }
                }
            } 
            sb.append("\"");
            return sb.toString();
        }        
    }	
}//end of class
