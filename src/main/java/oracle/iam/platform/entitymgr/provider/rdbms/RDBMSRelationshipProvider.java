package oracle.iam.platform.entitymgr.provider.rdbms;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.UUID;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchRelationException;
import oracle.iam.platform.entitymgr.StaleDataException;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCountResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.BulkCreatable;
import oracle.iam.platform.entitymgr.spi.relation.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.relation.Creatable;
import oracle.iam.platform.entitymgr.spi.relation.Lookupable;
import oracle.iam.platform.entitymgr.spi.relation.Modifyable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationCountable;
import oracle.iam.platform.entitymgr.spi.relation.RelationSearchable;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipBulkResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipCreateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipLookupResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipModifyResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipRemoveResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipSearchResult;
import oracle.iam.platform.entitymgr.spi.relation.Removable;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * This class is the overall provider for relationships managed as records in
 * (relationship) database tables. It implements the APIs used to save, lookup,
 * search, navigate, modify, get count of, and delete relationship data. It also
 * supports bulk variants for the create and remove relationship APIs.
 */
public class RDBMSRelationshipProvider implements RelationshipProvider, Creatable, Modifyable,
        Lookupable, Navigatable, RelationSearchable, RelationCountable, Removable,
        BulkCreatable, BulkRemovable {

    /**
     * Key of the init parameter that selects how bulk create fills the row ID. The value "guid",
     * in any case, makes each inserted row get a fresh UUID bound as a parameter. Any other value,
     * or no value, makes the Oracle insert take the ID from a sequence.
     */
    private static String ID_TYPE = "id_type";

    /**
     * Filled in initialize and read by isCapable, getCapability and listAllCapabilities. Those
     * three methods therefore need initialize to have run, because a null set throws
     * NullPointerException when queried.
     */
    protected Set<Class> m_capabilities = null;

    /**
     * Source of JDBC connections. Each SQL-issuing method borrows one connection per call, and it
     * is also passed to the inner provider and to the search and count utilities.
     */
    private Repository m_repository = null;

    /**
     * Raw initialization parameters, kept by reference. The table name, modify_timestamp_column,
     * id settings and foreign-search settings are read from this map again on every call, so a
     * later change to it affects the SQL that is built afterwards.
     */
    private HashMap<String, Object> m_params = null;

    /**
     * Inner entity provider built over the relationship table itself. Single create, lookup and
     * navigate obtain its Creatable or Searchable capability instead of writing SQL here.
     */
    private DataProvider m_dp = null;
    /**
     * Data providers for entity 1 and entity 2, stored exactly as they were passed to initialize.
     */
    private DataProvider m_dp1 = null;
    private DataProvider m_dp2 = null;

    /**
     * Column names that hold the entity 1 and entity 2 IDs. Every WHERE clause in this class
     * filters on both of them together, so the pair acts as the key of one relationship row.
     */
    private String m_e1Column = null;
    private String m_e2Column = null;

    /**
     * Set in initialize to true only when optimistic_locking is Boolean true and
     * modify_timestamp_column is present. When true, modify and remove require a timestamp and add
     * a timestamp comparison to their SQL.
     */
    private boolean m_useOptLocking = false;
    /**
     * Database flavour, detected once in initialize and read only by bulk remove. Single remove
     * and modify read the product name from their own connection on each call instead.
     */
    private boolean m_oracle = false;
    private boolean m_sqlServer = false;

    protected static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final long ALL_ROWS = -1L;
    protected static final String UI_WILD_CARD = "*";
    protected static final String SQL_WILD_CARD = "%";
    protected static final String LIKE = " LIKE ";
    protected static final String NOT_LIKE = " NOT LIKE ";

    /**
     * Insert column order for bulk create: the extra attribute columns first, then the entity 1
     * and entity 2 ID columns last. The same array drives both the generated column list and the
     * order in which values are bound, so the two stay aligned.
     */
    private String[] m_columnnames = null;
    /**
     * The seven foreign-search maps below are each keyed by relationship table name.
     * initForeignSearchAttributes rebuilds them on every search, and search passes them to
     * RDBMSProviderUtils through the controls map.
     */
    protected Map<String, Map<String, String>> entityForeignSearchColumnList = new HashMap<String, Map<String, String>>();
    protected Map<String, Map<String, String>> entityForeignSearchColumnJoinMap = new HashMap<String, Map<String, String>>();
    protected Map<String, Map<String, String>> entityForeignSearchTableAliasMap = new HashMap<String, Map<String, String>>();
    protected Map<String, Map<String, String>> entityForeignSearchColumnLabelMap = new HashMap<String, Map<String, String>>();
    protected Map<String, Map<String, String>> entityForeignSearchColumnAliasMap = new HashMap<String, Map<String, String>>();
    protected Map<String, Map<String, String>> entityForeignSearchAliasColumnMap = new HashMap<String, Map<String, String>>();
    protected Map<String, Map<String, String>> entityForeignSearchColumnOuterMap = new HashMap<String, Map<String, String>>();

    /**
     * Initialize the relationship provider with the repository, data providers
     * associated with the two entities in the relationships, and with the
     * parameters
     *
     * @param repository The repository instance
     * @param dataProvider1 The data provider instance for entity 1 in the
     * relationships handled by this provider
     * @param dataProvider2 The data provider instance for entity 2 in the
     * relationships handled by this provider
     * @param params The initialization parameters of the provider
     */
    public void initialize(Repository repository,
            DataProvider dataProvider1, DataProvider dataProvider2,
            HashMap<String, Object> params) {

        m_repository = repository;
        m_dp1 = dataProvider1;
        m_dp2 = dataProvider2;
        m_params = params;

        // params must not be null, since it is read right away. The two column names read here are
        // put into SQL text as they are, and they also serve as keys in the row maps given to the
        // inner provider.
        m_e1Column = (String) m_params.get("entity1_id_column");
        m_e2Column = (String) m_params.get("entity2_id_column");

        // Lists the same spi relation interfaces that the class implements, so getCapability can
        // return this object for each of them.
        m_capabilities = new HashSet<Class>();
        m_capabilities.add(Creatable.class);
        m_capabilities.add(Modifyable.class);
        m_capabilities.add(Lookupable.class);
        m_capabilities.add(RelationSearchable.class);
        m_capabilities.add(RelationCountable.class);
        m_capabilities.add(Navigatable.class);
        m_capabilities.add(Removable.class);
        m_capabilities.add(BulkCreatable.class);
        m_capabilities.add(BulkRemovable.class);

        /**
         * Relationship table is of the format <entity1_id>, <entity2_id>,
         * <other_data>
         *
         * For relationship helper operations, use a RDBMS entity data provider
         * instance to interact with relationship table
         */
        HashMap<String, Object> dpParams = new HashMap<String, Object>();
        // Describes the relationship table to the inner provider as an ordinary entity table with
        // its own id column. The optional sequence and timestamp keys are copied only when
        // present, so the inner provider sees them as absent rather than mapped to null.
        dpParams.put("table", m_params.get("table"));
        dpParams.put("id_column", m_params.get("id_column"));
        dpParams.put("id_type", m_params.get("id_type"));
        dpParams.put("optimistic_locking", m_params.get("optimistic_locking"));
        if (m_params.containsKey("id_sequence")) {
            dpParams.put("id_sequence", m_params.get("id_sequence"));
        }
        if (m_params.containsKey("modify_timestamp_column")) {
            dpParams.put("modify_timestamp_column",
                    m_params.get("modify_timestamp_column"));
        }
        // The inner provider gets empty attribute and child-provider maps. It is only used for
        // row-level create and search on the relationship table.
        m_dp = new RDBMSDataProvider();
        m_dp.initialize(m_repository, dpParams,
                new HashMap<String, Object>(),
                new HashMap<String, DataProvider>());

        // Example: optimistic_locking TRUE without modify_timestamp_column leaves locking off,
        // because there would be no column to compare. A non-null optimistic_locking value must be
        // a Boolean, or the cast throws ClassCastException.
        if (m_params.get("optimistic_locking") != null
                && (Boolean) m_params.get("optimistic_locking") == true
                && m_params.get("modify_timestamp_column") != null) {
            m_useOptLocking = true;
        } else {
            m_useOptLocking = false;
        }
        /* For the relationship create, columnnames = other additional attributes;
         * m_e1Column and m_e2Column are the last 2 entries in the names list
         */
        if (m_params.containsKey("columns_list")
                && m_params.get("columns_list") != null) {
            // Worked example: with columns_list keys {a, b}, toArray gets an array of length 4.
            // Collection.toArray fills slots 0 and 1, sets slot 2 to null, and the next two
            // statements then fill slots 2 and 3, giving [a, b, e1, e2]. The order of a and b
            // follows HashMap iteration.
            HashMap<String, String> columnMap = (HashMap<String, String>) m_params.get("columns_list");
            m_columnnames = columnMap.keySet().toArray(
                    new String[columnMap.size() + 2]);
        } else {
            m_columnnames = new String[2];
        }
        // Overwrites the two spare trailing slots, so the ID columns are always the last two
        // insert columns whatever columns_list holds.
        m_columnnames[m_columnnames.length - 2] = m_e1Column;
        m_columnnames[m_columnnames.length - 1] = m_e2Column;
        Connection conn = null;
        try {
            // Borrows a connection only to read the product name. Connectivity or SQL errors are
            // swallowed, which leaves both m_oracle and m_sqlServer false, and the connection is
            // closed in finally either way.
            conn = (Connection) m_repository.getConnection();
            if (conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
                m_oracle = true;
            } else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
                m_sqlServer = true;
            }
        } catch (ConnectivityException e) {
        } catch (SQLException e) {
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Get an instance of one of the plugged in capability interface that the
     * relationship datasource is capable of
     *
     * @param cap The capability class name
     *
     * @return Object The capability interface
     */
    public Object getCapability(Class cap) {
        // Returns this provider itself as the capability object, because the class implements
        // every interface placed in m_capabilities. Any other class gives null.
        if (isCapable(cap)) {
            return this;
        }

        return null;
    }

    /**
     * Get the initializzation parameters used for the relationship provider
     * initialization
     *
     * @return m_params The initialization parameters
     */
    public Map<String, Object> getInitParams() {
        // Returns the live parameter map, not a copy, so changes made through it reach later SQL
        // building.
        return m_params;
    }

    /**
     * Check if the relationship provider is capable of a particular capability,
     * a capability defined by a specified by a capability interface name.
     *
     * @param cap The capability that needs to be verified
     *
     * @return boolean True(if capable) or False(if not)
     */
    public boolean isCapable(Class cap) {
        return m_capabilities.contains(cap);
    }

    /**
     * Get all the capabilities of the relationship provider
     *
     * @return List All relationship provider capabilities
     */
    public List<Class> listAllCapabilities() {
        // Returns a new list, so callers cannot change the capability set through it. The order
        // follows HashSet iteration.
        return new ArrayList<Class>(m_capabilities);
    }

    /**
     * Save a relationship between the two entities identified by entity1id and
     * entity2id
     *
     * @param entity1id The ID of entity1 in the relationship
     * @param entity2id The ID of entity2 in the relationship
     * @param attrs Relationship attributes data
     *
     * @return RelationshipCreateResult
     */
    public RelationshipCreateResult create(String entity1id, String entity2id,
            HashMap<String, Object> attrs) {
        // Builds one row map: the caller's attributes plus the two ID columns.
        HashMap<String, Object> params = populateParamsForRelationshipCreate(
                entity1id, entity2id, attrs);
        // Delegates the insert to the inner provider's entity-level Creatable. It runs
        // synchronously, with no extra controls.
        oracle.iam.platform.entitymgr.spi.entity.Creatable c = (oracle.iam.platform.entitymgr.spi.entity.Creatable) m_dp.getCapability(oracle.iam.platform.entitymgr.spi.entity.Creatable.class);
        DataProviderCreateResult cResult = c.create(params,
                DataProvider.OperationMode.SYNCHRONUS, null);
        RelationshipCreateResult result = null;
        // Maps the inner provider's status to a relationship result. Any status other than SUCCESS
        // or FAILURE leaves the result null.
        if (cResult.getStatus() == DataProviderResult.Status.SUCCESS) {
            result = new RelationshipCreateResult(ProviderResult.Status.SUCCESS);
        } else if (cResult.getStatus() == DataProviderResult.Status.FAILURE) {
            result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
            result.setError(cResult.getError());
        }

        return result;

    }

    private HashMap<String, Object> populateParamsForRelationshipCreate(
            String entity1id, String entity2id, HashMap<String, Object> attrs) {
        // Copies attrs into a new map so the caller's map is not changed. attrs must not be null.
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (String name : attrs.keySet()) {
            params.put(name, (Object) attrs.get(name));
        }
        // The ID values are put after the copy, so they replace any attribute of the same name
        // that the caller supplied.
        params.put(m_e1Column, (Object) entity1id);
        params.put(m_e2Column, (Object) entity2id);
        return params;
    }

    /**
     * Lookup the relationship identified by entity1id and entity2id with
     * relationship attribute IDs specified in attrNames
     *
     * @param entity1id The ID of entity1 in the relationship that needs to be
     * looked up
     * @param entity2id The ID of entity2 in the relationship that needs to be
     * looked up
     * @param attrNames Relationship attribute IDs whose data needs to be looked
     * up
     *
     * @return RelationshipLookupResult Relationship data looked up
     */
    public RelationshipLookupResult lookup(String entity1id, String entity2id,
            Set<String> attrNames) {

        // Matches exactly one relationship: entity 1 column equal to entity1id AND entity 2 column
        // equal to entity2id.
        SearchCriteria sc1 = new SearchCriteria(m_e1Column, entity1id,
                SearchCriteria.Operator.EQUAL);
        SearchCriteria sc2 = new SearchCriteria(m_e2Column, entity2id,
                SearchCriteria.Operator.EQUAL);
        SearchCriteria sc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
        Searchable s = (Searchable) m_dp.getCapability(Searchable.class);
        // Asks the inner provider for rows 1 through Long.MAX_VALUE with no sort or controls. Only
        // the first row returned is used below.
        DataProviderSearchResult sResult = s.search(sc, attrNames, 1L,
                Long.MAX_VALUE, null, null, null);
        RelationshipLookupResult result = null;
        if (sResult.getStatus() == DataProviderResult.Status.SUCCESS) {
            List<DataProviderResult> sResults = sResult.getResultSet();
            HashMap<String, Object> rData = null;
            Date timestamp = null;
            // When no row matches, the result is still SUCCESS but with null data and a null
            // timestamp. Callers tell "not found" from "found" by the null data.
            if (sResults != null && sResults.size() > 0) {
                DataProviderLookupResult lr = (DataProviderLookupResult) sResults.get(0);
                rData = lr.getResult();
                timestamp = lr.getTimestamp();
            }
            result = new RelationshipLookupResult(ProviderResult.Status.SUCCESS,
                    rData, timestamp);
        } else if (sResult.getStatus() == DataProviderResult.Status.FAILURE) {
            // A failed search yields a FAILURE result with no data, no timestamp and no error text
            // copied from the search.
            result = new RelationshipLookupResult(ProviderResult.Status.FAILURE,
                    null, null);
        }

        return result;
    }

    /**
     * Navigate all the entities in the relationships whose entity etype ID is
     * specified, typically all relationships of a particular relationship type
     * for a particular entity (type). The entities retrieved are returned in
     * batches specified by start and end index number of the entities set
     *
     * @param entityId The entity ID whose relationships need to be navigated
     * @param etype Indicates if the navigation direction order goes from entity
     * 1 to entity 2 in the relationship or vice versa
     * @param attrNames The relationship attribute IDs whose data needs to be
     * retrieved
     * @param start Start index number of the entity set range to be retrieved
     * @param end End index number of the entity set range to be retrieved
     * @param sortAttrName The relationship attribute ID that needs to be used
     * for sorting (if any)
     * @param sOrder The sorting order to be applied to the search results
     *
     * @return RelationshipNavigateResult
     */
    public RelationshipNavigateResult navigate(String entityId,
            Navigatable.EntityType etype, Set<String> attrNames, int depth, long start,
            long end, String sortAttrName, Navigatable.SortOrder sOrder) {
        SearchCriteria sc = null;
        String reName = null;
        // Picks the filter column and the opposite column. Example: etype Entity1 with entityId
        // "u1" searches on entity 1 column = "u1" and reads each related ID from the entity 2
        // column. Any other etype does the reverse.
        if (etype == Navigatable.EntityType.Entity1) {
            sc = new SearchCriteria(m_e1Column, entityId, SearchCriteria.Operator.EQUAL);
            reName = m_e2Column;
        } else {
            sc = new SearchCriteria(m_e2Column, entityId, SearchCriteria.Operator.EQUAL);
            reName = m_e1Column;
        }
        // Adds the opposite ID column to the caller's attribute set, so attrNames must be a
        // mutable set and is left changed after the call. Without this column the loop below could
        // not find each row's related ID.
        attrNames.add(reName);

        Searchable s = (Searchable) m_dp.getCapability(Searchable.class);
        Searchable.SortOrder sOrder1 = null;
        // Maps the sort order one to one. A null order stays null and is passed on as null.
        if (sOrder == Navigatable.SortOrder.ASCENDING) {
            sOrder1 = Searchable.SortOrder.ASCENDING;
        } else if (sOrder == Navigatable.SortOrder.DESCENDING) {
            sOrder1 = Searchable.SortOrder.DESCENDING;
        }
        // start and end are passed to the inner search unchanged, so their meaning as a range is
        // whatever the inner provider gives them.
        DataProviderSearchResult sResult = s.search(sc, attrNames, start, end,
                sortAttrName, sOrder1, null);
        RelationshipNavigateResult result = null;
        if (sResult.getStatus() == DataProviderResult.Status.SUCCESS) {
            List<String> rList = new ArrayList<String>();
            HashMap<String, HashMap<String, Object>> rData = new HashMap<String, HashMap<String, Object>>();
            HashMap<String, Date> timestamps = new HashMap<String, Date>();
            List<DataProviderResult> sResults = sResult.getResultSet();
            for (DataProviderResult r : sResults) {
                DataProviderLookupResult lr = (DataProviderLookupResult) r;
                HashMap<String, Object> attrs = (HashMap<String, Object>) lr.getResult();
                // Takes the related ID out of the row so rData holds only relationship attributes.
                // rList keeps search order. If two rows share a related ID, the list holds it
                // twice but the map and timestamps keep the last row.
                String reID = attrs.remove(reName).toString();
                rList.add(reID);
                rData.put(reID, attrs);
                Date ts = lr.getTimestamp();
                // Rows without a timestamp get no entry, so timestamps may hold fewer keys than
                // rList.
                if (ts != null) {
                    timestamps.put(reID, ts);
                }
            }
            result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS,
                    rList, rData, timestamps);
        } else if (sResult.getStatus() == DataProviderResult.Status.FAILURE) {
            result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
                    null, null, null);
            // Unlike lookup, a failed navigate copies the search error onto the result.
            result.setError(sResult.getError());
        }

        return result;
    }

    /**
     * Remove the relationship between entity1id and entity2id
     *
     * @param entity1id The ID of entity1 in the relationship
     * @param entity2id The ID of entity2 in the relationship
     * @param timestamp Optional; involved only if the optimistic locking is
     * enabled while setting up the provider.
     *
     * @return RelationshipRemoveResult
     */
    public RelationshipRemoveResult remove(String entity1id, String entity2id,
            Date timestamp) throws StaleDataException {
        RelationshipRemoveResult result = null;
        PreparedStatement pstmt = null;
        Connection conn = null;
        try {
            // Detects the database per call from this connection's product name rather than using
            // the flags set in initialize.
            conn = (Connection) m_repository.getConnection();
            boolean isOracle = false;
            boolean sqlserver = false;
            if (conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
                isOracle = true;
            } else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
                sqlserver = true;
            }
            // Table and column names come from the init parameters as text; the two IDs and the
            // optional timestamp are bound as parameters 1, 2 and 3.
            StringBuffer sqlStmt = new StringBuffer("delete from "
                    + (String) m_params.get("table") + " where " + m_e1Column
                    + " = ? and " + m_e2Column + " = ?");
            // Under optimistic locking, a missing timestamp is rejected before any SQL runs.
            // StaleDataException is rethrown by the first catch below, not turned into a FAILURE
            // result.
            if (m_useOptLocking) {
                if (timestamp == null) {
                    throw new StaleDataException();
                } else {
                    if (isOracle) {
                        // Oracle: the column is rendered to text with three fractional-second
                        // digits and parsed back, so the comparison happens at millisecond
                        // precision, which matches the Timestamp built from Date.getTime().
                        sqlStmt.append(" and  to_timestamp(to_char("
                                + (String) m_params.get("modify_timestamp_column")
                                + ", 'DD-MM-YY HH:MI:SS:FF3 AM'), 'DD-MM-YY HH:MI:SS:FF3 AM') = ?");
                    } else if (sqlserver) {
                        // SQL Server: the timestamp column is compared directly with the bound
                        // value.
                        sqlStmt.append(" and "
                                + (String) m_params.get("modify_timestamp_column")
                                + " = ?");
                    }
                }
            }
            pstmt = conn.prepareStatement(sqlStmt.toString());
            pstmt.setObject(1, entity1id);
            pstmt.setObject(2, entity2id);
            if (m_useOptLocking) {
                // Binds the third parameter only when locking is on, matching the extra clause
                // added above.
                pstmt.setTimestamp(3, new Timestamp(timestamp.getTime()));
            }
            int rows = pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;
            // Zero rows deleted is resolved as follows. Under locking, the rows for the pair are
            // counted: exactly 1 means the row exists but its timestamp differed, so
            // StaleDataException is thrown. Example: stored time 10:00:00.000 and caller time
            // 09:59:00.000 deletes 0 rows, counts 1, and is stale. Any other count, or no locking,
            // gives FAILURE.
            if (rows == 0) {
                if (m_useOptLocking) {
                    pstmt = conn.prepareStatement("select count(*) from "
                            + (String) m_params.get("table") + " where "
                            + m_e1Column + " = ? and " + m_e2Column + " = ?");
                    pstmt.setObject(1, entity1id);
                    pstmt.setObject(2, entity2id);
                    ResultSet rset = pstmt.executeQuery();
                    while (rset.next()) {
                        rows = rset.getInt(1);
                    }
                    if (rows == 1) {
                        throw new StaleDataException();
                    } else {
                        result = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
                    }
                } else {
                    result = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
                }
            } else {
                result = new RelationshipRemoveResult(ProviderResult.Status.SUCCESS);
            }
            m_repository.returnConnection(conn, true);
        } catch (StaleDataException sde) {
            throw sde;
        } catch (Exception e) {
            result = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
            result.setError(e.toString());
            result.setReason(e);
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Modify data of the relationship identified by entity1id and entity2id
     *
     * @param entity1id The ID of entity1 in the relationship
     * @param entity2id The ID of entity2 in the relationship
     * @param timestamp Optional; involved only if the optimistic locking is
     * enabled while setting up the provider.
     *
     * @return RelationshipModifyResult
     */
    public RelationshipModifyResult modify(String entity1id, String entity2id,
            HashMap<String, Object> attrs, Date timestamp)
            throws StaleDataException {
        // The same timestamp rules and stale-data check as single remove, applied to an UPDATE.
        RelationshipModifyResult result = null;
        PreparedStatement pstmt = null;
        Connection conn = null;

        try {
            conn = (Connection) m_repository.getConnection();
            boolean isOracle = false;
            boolean sqlserver = false;
            if (conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
                isOracle = true;
            } else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
                sqlserver = true;
            }
            // Builds the SET clause from attrs keys in HashMap iteration order. The binding loop
            // below walks the same unchanged map, so placeholders and values line up. Example:
            // {role, since} gives "update T set role = ?,since = ?" once the trailing comma is
            // dropped.
            StringBuffer sqlStmt = new StringBuffer("update "
                    + (String) m_params.get("table") + " set ");
            for (String name : attrs.keySet()) {
                sqlStmt.append(name + " = ?,");
            }
            // Drops the comma after the last assignment. attrs must have at least one entry for
            // the SET clause to be valid.
            sqlStmt.deleteCharAt(sqlStmt.length() - 1);
            if (m_useOptLocking) {
                // Under locking, the update also sets the timestamp column to the database's
                // current time: Systimestamp on Oracle, GetDate() on SQL Server. After a
                // successful modify, the old timestamp no longer matches the row.
                sqlStmt.append(", " + (String) m_params.get("modify_timestamp_column")
                        + " = ");
                if (isOracle) {
                    sqlStmt.append("Systimestamp");
                } else if (sqlserver) {
                    sqlStmt.append("GetDate()");
                }
            }
            // The WHERE clause is appended after SET, so the ID placeholders follow the attribute
            // placeholders. Under locking, the timestamp placeholder comes last.
            sqlStmt.append(" where " + m_e1Column + " = ? and " + m_e2Column
                    + " = ?");
            if (m_useOptLocking) {
                if (timestamp == null) {
                    throw new StaleDataException();
                } else {
                    if (isOracle) {
                        sqlStmt.append(" and  to_timestamp(to_char("
                                + (String) m_params.get("modify_timestamp_column")
                                + ", 'DD-MM-YY HH:MI:SS:FF3 AM'), 'DD-MM-YY HH:MI:SS:FF3 AM') = ?");
                    } else if (sqlserver) {
                        sqlStmt.append(" and "
                                + (String) m_params.get("modify_timestamp_column")
                                + " = ?");
                    }
                }
            }
            pstmt = conn.prepareStatement(sqlStmt.toString());
            // Running parameter index. Attribute values come first, then entity1id, then
            // entity2id, then the optional timestamp, matching the order in which the SQL text was
            // built.
            int count = 1;
            for (String name : attrs.keySet()) {
                Object value = attrs.get(name);
                // A java.util.Date value is converted to java.sql.Timestamp so that the time of
                // day is kept when it is bound.
                if (value instanceof Date) {
                    value = new Timestamp(((Date) value).getTime());
                }
                pstmt.setObject(count++, value);
            }
            pstmt.setObject(count++, entity1id);
            pstmt.setObject(count++, entity2id);
            if (m_useOptLocking) {
                pstmt.setTimestamp(count++, new Timestamp(timestamp.getTime()));
            }
            int rows = pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;
            // Zero rows updated is handled exactly as in single remove: exactly one existing row
            // under locking is stale, and otherwise the result is FAILURE.
            if (rows == 0) {
                if (m_useOptLocking) {
                    pstmt = conn.prepareStatement("select count(*) from "
                            + (String) m_params.get("table") + " where "
                            + m_e1Column + " = ? and " + m_e2Column + " = ?");
                    pstmt.setObject(1, entity1id);
                    pstmt.setObject(2, entity2id);
                    ResultSet rset = pstmt.executeQuery();
                    while (rset.next()) {
                        rows = rset.getInt(1);
                    }
                    if (rows == 1) {
                        throw new StaleDataException();
                    } else {
                        result = new RelationshipModifyResult(ProviderResult.Status.FAILURE);
                    }
                } else {
                    result = new RelationshipModifyResult(ProviderResult.Status.FAILURE);
                }
            } else {
                result = new RelationshipModifyResult(ProviderResult.Status.SUCCESS);
            }
            m_repository.returnConnection(conn, true);
        } catch (StaleDataException sde) {
            throw sde;
        } catch (Exception e) {
            result = new RelationshipModifyResult(ProviderResult.Status.FAILURE);
            result.setError(e.toString());
            result.setReason(e);
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Save the specified list of relationships
     *
     * @param entity1List The entity1 IDs of the relationships
     * @param entity2List The entity2 IDs of the relationships
     * @param attrsList List of the relationship datasets
     *
     * @return RelationshipBulkResult
     */
    public RelationshipBulkResult create(List<String> entity1List,
            List<String> entity2List, List<HashMap<String, Object>> attrsList) {
        RelationshipBulkResult rbResult = new RelationshipBulkResult(
                ProviderResult.Status.SUCCESS);
        int i = 0;
        // Pairs attrsList entries with entity1List and entity2List by index, so both ID lists must
        // be at least as long as attrsList. One row map is built per relationship.
        int recordCount = attrsList.size();
        HashMap<String, Object>[] bulkRecords = new HashMap[recordCount];
        for (HashMap<String, Object> attrs : attrsList) {
            HashMap<String, Object> params = populateParamsForRelationshipCreate(
                    entity1List.get(i), entity2List.get(i), attrs);
            bulkRecords[i] = params;
            i++;
        }
        oracle.iam.platform.entitymgr.spi.entity.BulkCreatable bc = (oracle.iam.platform.entitymgr.spi.entity.BulkCreatable) m_dp.getCapability(oracle.iam.platform.entitymgr.spi.entity.BulkCreatable.class);
        // Performs the insert with a JDBC batch directly, through the private overload below,
        // rather than through the inner provider.
        RelationshipBulkResult rbcResult = create(bulkRecords,
                DataProvider.OperationMode.SYNCHRONUS);
        return rbcResult;
    }

    private RelationshipBulkResult create(
            HashMap<String, Object>[] bulkRecords, DataProvider.OperationMode synchronus) {
        RelationshipBulkResult rbResult = new RelationshipBulkResult(
                ProviderResult.Status.SUCCESS);
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        String sqlStmt = null;
        try {
            conn = (Connection) m_repository.getConnection();

            // Picks the insert statement by product name. Any other database throws, and the outer
            // catch turns that into a whole-bulk FAILURE.
            if (conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
                sqlStmt = getCreateStatementForOracle(m_columnnames);
                pstmt = RDBMSProviderUtils.prepareStatement(conn, sqlStmt);
            } else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
                sqlStmt = getCreateStatementForSQLServer(m_columnnames);
                pstmt = RDBMSProviderUtils.prepareStatement(conn, sqlStmt);
            } else {
                throw new Exception("Unsupported Database");
            }

            // Per row, values are bound in this order: a new UUID, only for the guid id type; then
            // 0 for the data level column, only when data_level_column is set; then one value per
            // m_columnnames entry. This is the placeholder order that getCreateStatementForOracle
            // produces.
            String id_type = (String) m_params.get(ID_TYPE);
            Object dataLevel = m_params.get("data_level_column");
            for (HashMap<String, Object> attrs : bulkRecords) {
                String guid = null;

                if (id_type != null && id_type.equalsIgnoreCase("guid")) {
                    guid = (new UUID()).getString();
                }

                int counter = 1;
                if (guid != null) {
                    pstmt.setObject(counter++, guid);
                }

                if (dataLevel != null) {
                    pstmt.setObject(counter++, 0);
                }

                for (String str : m_columnnames) {

                    Object x = attrs.get(str);
                    // A column missing from the row map, or mapped to null, is bound as SQL NULL.
                    // A Date is bound as a Timestamp so its time part is kept.
                    if (null == x) {
                        pstmt.setNull(counter++, java.sql.Types.NULL);
                    } else if (x instanceof Date) {
                        pstmt.setTimestamp(counter++, new Timestamp(((Date) x).getTime()));
                    } else {
                        pstmt.setObject(counter++, attrs.get(str));
                    }
                }
                // All rows are queued and sent with a single executeBatch below.
                pstmt.addBatch();
            }
            int[] counts;
            try {
                // On success, populateBulkResult adds one entry per update count, in row order.
                counts = pstmt.executeBatch();
                populateBulkResult(rbResult, counts);
                pstmt.clearBatch();
            } catch (BatchUpdateException bue) {
                counts = bue.getUpdateCounts();
                populateBulkResult(rbResult, counts);
                ProviderResult providerResult = new RelationshipCreateResult(
                        ProviderResult.Status.FAILURE, bue);
                providerResult.setError(bue.toString());
                rbResult.addResult(providerResult);
                pstmt.clearBatch();
                for (int k = counts.length + 2; k <= bulkRecords.length; k++) {
                    rbResult.addResult(new RelationshipCreateResult(ProviderResult.Status.PENDING));
                }
            }
        } catch (Exception e) {
            rbResult = new RelationshipBulkResult(ProviderResult.Status.FAILURE, e);
            rbResult.setError(e.toString());
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (SQLException e) {
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                }
            }
            if (conn != null) {
                try {
                    // The connection goes back to the repository in finally, on success and
                    // failure alike.
                    m_repository.returnConnection(conn, true);
                } catch (ConnectivityException e) {
                }
            }
        }
        return rbResult;
    }

    private void populateBulkResult(RelationshipBulkResult rbResult, int[] counts) {
        // Adds exactly one SUCCESS or FAILURE entry per update count, in the same order as the
        // batch rows.
        for (int i = 0; i < counts.length; i++) {
            if (verifyBatchResult(counts[i])) {
                rbResult.addResult(new RelationshipCreateResult(
                        ProviderResult.Status.SUCCESS));
            } else {

                Exception exp = new Exception("Exception during relationship save.");
                ProviderResult providerResult = new RelationshipCreateResult(
                        ProviderResult.Status.FAILURE, exp);
                providerResult.setError(exp.toString());
                rbResult.addResult(providerResult);

            }
        }

    }

    /**
     * Worked values: 1 gives true, 0 gives true, Statement.SUCCESS_NO_INFO (-2) gives true, and
     * Statement.EXECUTE_FAILED (-3) gives false. Because 0 counts as success, a statement that
     * matched no row still passes here, which is why bulk remove checks afterwards whether the row
     * is gone.
     */
    private boolean verifyBatchResult(int x) {
        if (x >= 0) {
            return true;
        }
        if (x == java.sql.Statement.SUCCESS_NO_INFO) {
            return true;
        }

        if (x == java.sql.Statement.EXECUTE_FAILED) {
            return false;
        }
        /* Any other unrecognised batch result is treated as successful */
        return true;
    }

    /**
     * Generate the SQL statement for bulk save of relationships
     *
     * @param column_names Other additional attributes names of the relationship
     *
     * @return String The generated SQL statement as a String
     */
    private String getCreateStatementForOracle(String[] column_names) {
        // Example with table T, guid ids in column ID, modify column UPD, no data level and
        // columns [a, E1, E2]: "insert into T( ID, UPD, a, E1, E2) values( ? ,Systimestamp ,? ,?
        // ,?)". That leaves four placeholders: the UUID, a, E1 and E2.
        StringBuilder sqlStmtst = new StringBuilder("insert into ").append((String) m_params.get("table")).append("( ");
        StringBuilder sqlStmtmed = new StringBuilder(") values( ");

        String id_column = (String) m_params.get("id_column");
        String id_type = (String) m_params.get(ID_TYPE);
        // For guid ids the ID gets a placeholder that create fills with a new UUID. Otherwise the
        // value comes from the sequence named by id_sequence, or from table + "_SEQ" when that
        // parameter is absent, and no value is bound.
        if (id_type != null && id_type.equalsIgnoreCase("guid")) {
            sqlStmtst.append(id_column).append(", ");
            sqlStmtmed = sqlStmtmed.append("? ,");
        } else {
            String sequence_name = (String) m_params.get("id_sequence");
            if (sequence_name == null) {
                sequence_name = (String) m_params.get("table") + "_SEQ";
            }
            sqlStmtst.append(id_column).append(", ");
            sqlStmtmed = sqlStmtmed.append(sequence_name).append(".nextval,");
        }

        // The timestamp column is filled by the database with Systimestamp, so it takes no
        // parameter.
        if (m_params.get("modify_timestamp_column") != null) {
            sqlStmtst = sqlStmtst.append((String) m_params.get("modify_timestamp_column")).append(", ");
            sqlStmtmed = sqlStmtmed.append("Systimestamp ,");
        }

        int count = 1;
        // The data level column gets a placeholder, which create binds to 0.
        if (m_params.get("data_level_column") != null) {
            sqlStmtst = sqlStmtst.append((String) m_params.get("data_level_column")).append(", ");
            sqlStmtmed = sqlStmtmed.append("? ,");
        }
        String sqlStmtend = ")";
        int size = column_names.length;
        // Every column but the last is followed by a comma in both lists. m_columnnames always
        // holds at least the two ID columns, so the last-column branch is always reached.
        for (String str : column_names) {
            sqlStmtst.append(str);
            if (count != size) {
                sqlStmtst.append(", ");
                sqlStmtmed = sqlStmtmed.append("? ,");
            } else {
                sqlStmtmed = sqlStmtmed.append("?");
            }
            count++;
        }
        String sqlStmt = sqlStmtst.append(sqlStmtmed).append(sqlStmtend).toString();
        return sqlStmt;
    }

    /**
     * Generate the SQL statement for bulk save of relationships
     *
     * @param column_names Other additional attributes names of the relationship
     *
     * @return String The generated SQL statement as a String
     */
    private String getCreateStatementForSQLServer(String[] column_names) {
        // Same layout as the Oracle statement, except that no id column appears in the insert and
        // the timestamp column uses GetDate().
        StringBuilder sqlStmtst = new StringBuilder("insert into ").append((String) m_params.get("table")).append("( ");
        StringBuilder sqlStmtmed = new StringBuilder(") values( ");

        if (m_params.get("modify_timestamp_column") != null) {
            sqlStmtst = sqlStmtst.append((String) m_params.get("modify_timestamp_column")).append(", ");
            sqlStmtmed = sqlStmtmed.append("GetDate(),");
        }

        int count = 1;
        if (m_params.get("data_level_column") != null) {
            sqlStmtst = sqlStmtst.append((String) m_params.get("data_level_column")).append(", ");
            sqlStmtmed = sqlStmtmed.append("? ,");
        }
        String sqlStmtend = ")";
        int size = column_names.length;
        for (String str : column_names) {
            sqlStmtst.append(str);
            if (count != size) {
                sqlStmtst.append(", ");
                sqlStmtmed = sqlStmtmed.append("? ,");
            } else {
                sqlStmtmed = sqlStmtmed.append("?");
            }
            count++;
        }
        String sqlStmt = sqlStmtst.append(sqlStmtmed).append(sqlStmtend).toString();
        return sqlStmt;
    }

    /**
     * Remove a list of relationships
     *
     * @param entity1List The entity1 IDs of the relationships
     * @param entity2List The entity2 IDs of the relationships
     * @param timestamps Optional; involved only if the optimistic locking is
     * enabled while setting up the provider. Only applicable for a relationship
     * at the same index location in the list
     *
     * @return RelationshipBulkResult
     */
    public RelationshipBulkResult remove(List<String> entity1List,
            List<String> entity2List, List<Date> timestamps) {
        // A single results object is created here and filled in place by the private overload,
        // which may call itself again with the same object.
        RelationshipBulkResult results = new RelationshipBulkResult(
                ProviderResult.Status.SUCCESS);
        remove(entity1List, entity2List, timestamps, results);
        return results;
    }

    private void remove(List<String> entity1List, List<String> entity2List,
            List<Date> timestamps, RelationshipBulkResult results) {
        PreparedStatement pstmt = null;
        Connection conn = null;
        try {
            conn = (Connection) m_repository.getConnection();
            // One DELETE statement is prepared and reused for every pair through JDBC batching.
            StringBuffer sqlStmt = new StringBuffer("delete from "
                    + (String) m_params.get("table") + " where " + m_e1Column
                    + " = ? and " + m_e2Column + " = ?");
            if (m_useOptLocking) {
                // Uses the database flags set in initialize rather than checking this connection.
                // If neither flag is set, no timestamp clause is added.
                if (m_oracle) {
                    sqlStmt.append(" and  to_timestamp(to_char("
                            + (String) m_params.get("modify_timestamp_column")
                            + ", 'DD-MM-YY HH:MI:SS:FF3 AM'), 'DD-MM-YY HH:MI:SS:FF3 AM') = ?");
                } else if (m_sqlServer) {
                    sqlStmt.append(" and "
                            + (String) m_params.get("modify_timestamp_column")
                            + " = ?");
                }
            }
            pstmt = conn.prepareStatement(sqlStmt.toString());
            // entity2List, and timestamps when locking is on, must be at least as long as
            // entity1List, because all three are read at the same index.
            for (int i = 0; i < entity1List.size(); i++) {
                pstmt.setObject(1, entity1List.get(i));
                pstmt.setObject(2, entity2List.get(i));
                if (m_useOptLocking) {
                    Date timestamp = timestamps.get(i);
                    // A null timestamp is bound as SQL NULL. An equality test against NULL is
                    // never true, so that row's delete matches nothing, and the follow-up check
                    // reports it as stale if the row still exists.
                    if (timestamp != null) {
                        pstmt.setTimestamp(3, new Timestamp(timestamp.getTime()));
                    } else {
                        pstmt.setNull(3, java.sql.Types.NULL);
                    }
                }
                pstmt.addBatch();
            }
            int[] batchResults;
            try {
                batchResults = pstmt.executeBatch();
                // Checks every batched pair with a follow-up SELECT on the same connection before
                // the batch is cleared.
                populateBulkResultForRemove(results, batchResults, entity1List,
                        entity2List, conn);
                pstmt.clearBatch();
            } catch (BatchUpdateException bue) {
                int[] counts = bue.getUpdateCounts();
                populateBulkResultForRemove(results, counts, entity1List,
                        entity2List, conn);
                // After the per-row entries for the processed part of the batch, one batch-level
                // FAILURE entry carrying the BatchUpdateException is added.
                ProviderResult providerResult = new RelationshipBulkResult(
                        ProviderResult.Status.FAILURE, bue);
                providerResult.setError(bue.toString());
                results.addResult(providerResult);
                pstmt.clearBatch();
                if (counts.length + 2 <= entity1List.size()) {
                    List<String> pendingEntity1List = entity1List.subList(
                            counts.length + 1, entity1List.size());
                    List<String> pendingEntity2List = entity2List.subList(
                            counts.length + 1, entity1List.size());
                    List<Date> pendingTimestamps = timestamps.subList(
                            counts.length + 1, entity1List.size());
                    remove(pendingEntity1List, pendingEntity2List,
                            pendingTimestamps, results);
                }
            }
        } catch (Exception e) {
            // Other exceptions mark the whole result FAILURE but keep any per-row entries already
            // added.
            results.setStatus(ProviderResult.Status.FAILURE);
            results.setError(e.toString());
            results.setReason(e);
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /*
    * Verify the status of each remove operation done in batch and also check
    * for the optimistic locking failure (if it is set)
     */
    private void populateBulkResultForRemove(RelationshipBulkResult rbResult,
            int[] batchResults, List<String> entity1List,
            List<String> entity2List, Connection conn) throws SQLException {
        PreparedStatement pstmt = null;
        // One SELECT is prepared per call and reused for every pair. Preparing it is the only step
        // here that can throw, and that exception reaches the caller's catch.
        StringBuilder sb = generateRelationShipSelectQuery();
        try {
            pstmt = RDBMSProviderUtils.prepareStatement(conn, sb.toString());
        } catch (SQLException e) {
            __.LOGGER.log(Level.WARNING, "populateBulkResultForRemove", e);
            throw e;
        }
        try {
            for (int i = 0; i < batchResults.length; i++) {
                // A count that passes is still checked against the table, since a delete that
                // matched zero rows reports 0, which verifyBatchResult accepts.
                if (verifyBatchResult(batchResults[i])) {
                    ckAndSetRelationshipRemoveStatus(pstmt, rbResult,
                            entity1List.get(i), entity2List.get(i));
                } else {
                    // A count of Statement.EXECUTE_FAILED records a failure for that pair without
                    // querying the table.
                    Exception exp = new Exception(
                            "Exception during relationship remove.");
                    ProviderResult providerResult = new RelationshipRemoveResult(
                            ProviderResult.Status.FAILURE, exp);
                    providerResult.setError(exp.toString());
                    rbResult.addResult(providerResult);
                }
            }
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void ckAndSetRelationshipRemoveStatus(
            PreparedStatement pstmt,
            RelationshipBulkResult rbResult,
            String entity1Id,
            String entity2Id) {
        ResultSet rset = null;
        try {
            int rows = 0;
            // Rebinds both parameters on the shared statement, so earlier pairs leave nothing
            // behind.
            pstmt.setObject(1, entity1Id);
            pstmt.setObject(2, entity2Id);
            __.LOGGER.logp(Level.FINE,
                    "RDBMSRelationshipDataProvider",
                    "ckAndSetRelationshipRemoveStatus",
                    "executing dml=" + pstmt);
            rset = pstmt.executeQuery();
            // Any returned row sets rows to 1. Duplicate rows for the same pair do not raise it
            // further.
            while (rset.next()) {
                rows = 1;
            }

            // The row still exists: under locking this means the timestamp did not match, recorded
            // as StaleDataException, and otherwise a plain failure. No row means SUCCESS, which
            // also covers a pair that never existed.
            if (rows == 1) {
                if (m_useOptLocking) {
                    Exception exp = new StaleDataException();
                    ProviderResult providerResult = new RelationshipRemoveResult(
                            ProviderResult.Status.FAILURE, exp);
                    providerResult.setError(exp.toString());
                    rbResult.addResult(providerResult);
                } else {
                    Exception exp = new Exception(
                            "Exception during relationship remove.");

                    ProviderResult providerResult = new RelationshipRemoveResult(
                            ProviderResult.Status.FAILURE, exp);
                    providerResult.setError(exp.toString());
                    rbResult.addResult(providerResult);
                }
            } else {
                rbResult.addResult(new RelationshipRemoveResult(ProviderResult.Status.SUCCESS));
            }
        } catch (SQLException e) {
            // A SQL error for one pair becomes a FAILURE entry for that pair only, and the
            // caller's loop goes on with the next pair.
            __.LOGGER.log(Level.WARNING, "ckAndSetRelationshipRemoveStatus", e);
            Exception exp = new Exception("Exception during relationship remove.");
            ProviderResult providerResult = new RelationshipRemoveResult(
                    ProviderResult.Status.FAILURE, exp);
            providerResult.setError(exp.toString());
            rbResult.addResult(providerResult);
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /*
    * create SQL for querying relationship based on the specified entity1id
    * and entity2id
     */
    private StringBuilder generateRelationShipSelectQuery() {
        // Example with table T and ID columns E1 and E2: "select E1 from T where E1 = ? and E2 =
        // ?".
        StringBuilder sb = new StringBuilder("select ").append(m_e1Column);
        sb.append(" from ");
        sb.append((String) m_params.get("table")).append(
                " where " + m_e1Column + " = ? and " + m_e2Column + " = ?");
        return sb;
    }

    protected Map<String, String> getRelationDataTypes(String relationType)
            throws NoSuchRelationException {
        // Gets the EntityManager service from Platform and asks it for the relation's metadata. An
        // unknown relation type surfaces as NoSuchRelationException.
        EntityManager em = (EntityManager) Platform.
                getService(EntityManager.class);
        RelationMetadata metadata = em.getRelationMetadata(relationType);
        Map<String, FieldDefinition> fields = metadata.getFields();
        // Maps each field name of the relation to its type name, in the form RDBMSProviderUtils
        // expects under ATTR_DATA_TYPES.
        Map<String, String> attrs = new HashMap<String, String>();
        for (String attr : fields.keySet()) {
            attrs.put(attr, ((FieldDefinition) fields.get(attr)).getType());
        }
        return attrs;
    }

    /**
     * This method does the following: 1. To search relationships associated
     * with a particular entity 2. To search relationships of a particular type
     * 3. To search entity1 / entity2 for the relationships
     */
    public RelationshipSearchResult search(SearchCriteria criteria,
            String relationType, Set<String> attrs, long start, long end,
            String sortAttrName, RelationSearchable.SortOrder order,
            Map<String, Object> controls) {
        /* Add relationship attributes by default to the incoming attributes */
        attrs.add(m_e1Column.toLowerCase());
        // Both ID columns are added to the caller's attribute set in lower case, so attrs must be
        // mutable and is left changed. The lower case matches the keys removed from each row
        // further down.
        attrs.add(m_e2Column.toLowerCase());
        // A null controls map is replaced by a new one. A map supplied by the caller is filled in
        // place, so the caller sees the added entries afterwards.
        if (controls == null) {
            controls = new HashMap<String, Object>();
        }
        Map<String, Object> entityParams = new HashMap<String, Object>();
        try {
            // An unknown relation type is wrapped in a RuntimeException, since this method
            // declares no checked exception.
            entityParams.put("ATTR_DATA_TYPES", getRelationDataTypes(relationType));
        } catch (NoSuchRelationException e) {
            throw new RuntimeException(e);
        }
        /* Populate control params to provide relationship params
         * which are all the attributes of relationship type and specific to its table
         * Other custom attributes for searching will be found in the criteria details
         */
        controls.put("parameters", m_params);
        // Besides the parameters, controls carry the field types, the repository and this provider
        // for RDBMSProviderUtils to use.
        controls.put("entityParams", entityParams);
        controls.put("repository", m_repository);
        controls.put("provider", this);
        if (m_params != null) {
            // Rebuilds the foreign-search maps from the parameters on every search. Entries are
            // keyed by table, so an existing entry for this table is replaced only when the new
            // settings are complete.
            initForeignSearchAttributes(m_params);
            controls.put("entityForeignSearchColumnList",
                    entityForeignSearchColumnList);
            controls.put("entityForeignSearchColumnJoinMap",
                    entityForeignSearchColumnJoinMap);
            controls.put("entityForeignSearchTableAliasMap",
                    entityForeignSearchTableAliasMap);
            controls.put("entityForeignSearchColumnLabelMap",
                    entityForeignSearchColumnLabelMap);
            controls.put("entityForeignSearchColumnAliasMap",
                    entityForeignSearchColumnAliasMap);
            controls.put("entityForeignSearchAliasColumnMap",
                    entityForeignSearchAliasColumnMap);
            controls.put("entityForeignSearchColumnOuterMap",
                    entityForeignSearchColumnOuterMap);
        }
        // Any order other than DESCENDING, null included, sorts ascending. navigate differs here:
        // it passes a null order on as null.
        Searchable.SortOrder sOrder = Searchable.SortOrder.ASCENDING;
        if (RelationSearchable.SortOrder.DESCENDING == order) {
            sOrder = Searchable.SortOrder.DESCENDING;
        }
        /* Use the already available entity search utility */
        DataProviderSearchResult dpsResult = RDBMSProviderUtils.search(criteria,
                attrs, start, end, sortAttrName, sOrder, controls);
        RelationshipSearchResult rsResult = new RelationshipSearchResult(
                dpsResult.getStatus());
        List<DataProviderResult> dpsResultSet = dpsResult.getResultSet();
        for (DataProviderResult dpr : dpsResultSet) {
            DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
            DataProviderResult.Status dplrStatus = dplr.getStatus();
            // Maps each row's status one to one: FAILURE stays FAILURE, PENDING stays PENDING, and
            // everything else becomes SUCCESS.
            ProviderResult.Status rlrStatus = ProviderResult.Status.SUCCESS;
            if (DataProviderResult.Status.FAILURE == dplrStatus) {
                rlrStatus = ProviderResult.Status.FAILURE;
            } else if (DataProviderResult.Status.PENDING == dplrStatus) {
                rlrStatus = ProviderResult.Status.PENDING;
            }
            Map<String, Object> relData = dplr.getResult();
            Date timestamp = (Date) dplr.getTimestamp();
            /* Typically data will not be null, but performing the null/size checks to be on the safer side */
            String entity1ID = null;
            String entity2ID = null;
            // The two IDs are taken out of relData so it carries only relationship attributes. A
            // null or empty row leaves both IDs null.
            if (relData != null && relData.size() > 0) {
                /* Remove relationship attributes and send them in the
             * method signature and rest of them as the "relData"
                 */
                entity1ID = relData.remove(m_e1Column.toLowerCase()).toString();
                entity2ID = relData.remove(m_e2Column.toLowerCase()).toString();
            }
            // The lookup result carries the two IDs separately, the remaining attributes and the
            // row timestamp.
            RelationshipLookupResult rlr = new RelationshipLookupResult(
                    rlrStatus, entity1ID, entity2ID, relData, timestamp);

            rsResult.addResult(rlr);
        }

        return rsResult;
    }

    /**
     * Reads eight colon-separated parameters. Example: foreign_search_table "U:O",
     * foreign_search_column "UN:ON", from keys "R.A:R.B" and to keys "U.ID:O.ID" make column UN
     * map to table U and join "R.A = U.ID", and column ON map to table O and join "R.B = O.ID".
     */
    private void initForeignSearchAttributes(HashMap<String, Object> parameters) {
        Map<String, String> entityForeignSearchColumnTableMapping = null;
        Map<String, String> entityForeignSearchColumnLabelMapping = null;
        Map<String, String> entityForeignSearchJoinMapping = null;
        Map<String, String> entityForeignSearchTableAliasMapping = null;
        Map<String, String> entityForeignSearchColumnAliasMapping = null;
        Map<String, String> entityForeignSearchAliasColumnMapping = null;
        Map<String, String> entityForeignSearchColumnOuterMapping = null;

        String table = (String) parameters.get("table");
        String[] foreign_search_table = null;
        String foreign_search_table_array = (String) parameters.get("foreign_search_table");
        if (foreign_search_table_array != null) {
            foreign_search_table = foreign_search_table_array.split(":");
        }
        String[] foreign_search_table_alias = null;
        String foreign_search_table_alias_array = (String) parameters.get("foreign_search_table_alias");
        if (foreign_search_table_alias_array != null) {
            foreign_search_table_alias = foreign_search_table_alias_array.split(":");
        }
        String[] foreign_search_table_to_join_key = null;
        String foreign_search_table_to_join_key_array = (String) parameters.get("foreign_search_table_to_join_key");
        if (foreign_search_table_to_join_key_array != null) {
            foreign_search_table_to_join_key = foreign_search_table_to_join_key_array.split(":");
        }
        String[] foreign_search_table_from_join_key = null;
        String foreign_search_table_from_join_key_array = (String) parameters.get("foreign_search_table_from_join_key");
        if (foreign_search_table_from_join_key_array != null) {
            foreign_search_table_from_join_key = foreign_search_table_from_join_key_array.split(":");
        }
        String[] foreign_search_column = null;
        String foreign_search_column_array = (String) parameters.get("foreign_search_column");
        if (foreign_search_column_array != null) {
            foreign_search_column = foreign_search_column_array.split(":");
        }
        String[] foreign_search_column_alias = null;
        String foreign_search_column_alias_array = (String) parameters.get("foreign_search_column_alias");
        if (foreign_search_column_alias_array != null) {
            foreign_search_column_alias = foreign_search_column_alias_array.split(":");
        }
        String[] foreign_search_column_label = null;
        String foreign_search_column_label_array = (String) parameters.get("foreign_search_column_label");
        if (foreign_search_column_label_array != null) {
            foreign_search_column_label = foreign_search_column_label_array.split(":");
        }
        String[] foreign_search_column_outer_join = null;
        String foreign_search_column_outer_join_array = (String) parameters.get("foreign_search_column_outer_join");
        if (foreign_search_column_outer_join_array != null) {
            foreign_search_column_outer_join = foreign_search_column_outer_join_array.split(":");
        }
        // Maps are built only when all eight parameters are present; if any is missing, nothing is
        // built for this table.
        if (foreign_search_table != null && foreign_search_column != null
                && foreign_search_column_alias != null
                && foreign_search_column_label != null
                && foreign_search_table_alias != null
                && foreign_search_column_outer_join != null
                && foreign_search_table_from_join_key != null
                && foreign_search_table_to_join_key != null) {
            entityForeignSearchColumnTableMapping = new HashMap<String, String>();
            entityForeignSearchColumnLabelMapping = new HashMap<String, String>();
            entityForeignSearchTableAliasMapping = new HashMap<String, String>();
            entityForeignSearchColumnAliasMapping = new HashMap<String, String>();
            entityForeignSearchAliasColumnMapping = new HashMap<String, String>();
            entityForeignSearchColumnOuterMapping = new HashMap<String, String>();
            entityForeignSearchJoinMapping = new HashMap<String, String>();
            // The number of entries comes from foreign_search_table. Every other split array must
            // have at least that many entries, or indexing throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < foreign_search_table.length; i++) {
                entityForeignSearchColumnTableMapping.put(foreign_search_column[i],
                        foreign_search_table[i]);
                entityForeignSearchColumnLabelMapping.put(foreign_search_column[i],
                        foreign_search_column_label[i]);
                entityForeignSearchTableAliasMapping.put(foreign_search_table[i],
                        foreign_search_table_alias[i]);
                // The alias maps go both ways: alias to column here, and column to alias just
                // below.
                entityForeignSearchColumnAliasMapping.put(foreign_search_column_alias[i],
                        foreign_search_column[i]);
                entityForeignSearchAliasColumnMapping.put(foreign_search_column[i],
                        foreign_search_column_alias[i]);
                entityForeignSearchColumnOuterMapping.put(foreign_search_column[i],
                        foreign_search_column_outer_join[i]);
                // Each join value is "<from key> = <to key>" taken from the same position in the
                // two key lists.
                entityForeignSearchJoinMapping.put(
                        foreign_search_column[i],
                        foreign_search_table_from_join_key[i] + " = "
                        + foreign_search_table_to_join_key[i]);
            }
        }
        // Each built map is stored under the relationship table name. When nothing was built, any
        // earlier entry for that table is left as it was.
        if (entityForeignSearchColumnTableMapping != null) {
            entityForeignSearchColumnList.put(table,
                    entityForeignSearchColumnTableMapping);
        }
        if (entityForeignSearchJoinMapping != null) {
            entityForeignSearchColumnJoinMap.put(table,
                    entityForeignSearchJoinMapping);
        }
        if (entityForeignSearchTableAliasMapping != null) {
            entityForeignSearchTableAliasMap.put(table,
                    entityForeignSearchTableAliasMapping);
        }
        if (entityForeignSearchColumnLabelMapping != null) {
            entityForeignSearchColumnLabelMap.put(table,
                    entityForeignSearchColumnLabelMapping);
        }
        if (entityForeignSearchColumnAliasMapping != null) {
            entityForeignSearchColumnAliasMap.put(table,
                    entityForeignSearchColumnAliasMapping);
        }
        if (entityForeignSearchAliasColumnMapping != null) {
            entityForeignSearchAliasColumnMap.put(table,
                    entityForeignSearchAliasColumnMapping);
        }
        if (entityForeignSearchColumnOuterMapping != null) {
            entityForeignSearchColumnOuterMap.put(table,
                    entityForeignSearchColumnOuterMapping);
        }
    }

    /**
     * Adds no scope restriction and binds no extra arguments; pstmtArgs is left unchanged.
     */
    public String processScope(List<Object> pstmtArgs) {
        return "";
    }

    /**
     * This is used to count number of relationships of the specified type
     *
     * @param criteria
     * @param relation
     * @param controls
     *
     * @return - Number of relationships
     */
    public DataProviderCountResult count(SearchCriteria criteria,
            String relation, Map<String, Object> controls) {
        // Resolves field types first, so an unknown relation type throws a RuntimeException before
        // controls are touched.
        Map<String, Object> entityParams = new HashMap<String, Object>();
        try {
            entityParams.put("ATTR_DATA_TYPES", getRelationDataTypes(relation));
        } catch (NoSuchRelationException e) {
            throw new RuntimeException(e);
        }
        // A null controls map is replaced by a new one; a supplied map is filled in place.
        if (controls == null) {
            controls = new HashMap<String, Object>();
        }
        /* Populate control params to provide relationship params
         * which are all the attributes of relationship type and specific to its table
         * Other custom attributes for searching will be found in the criteria details
         */
        controls.put("parameters", m_params);
        controls.put("entityParams", entityParams);
        controls.put("repository", m_repository);
        controls.put("provider", this);
        // Uses the same controls as search but without the foreign-search maps, and leaves the
        // counting to RDBMSProviderUtils.
        return RDBMSProviderUtils.count(criteria, controls);
    }

}
