/*
 * Exposes relational tables as entity schemas and applies schema changes back to them as DDL.
 * Reads go through JDBC DatabaseMetaData: getEntityTypes lists tables, and getSchema turns each
 * column's JDBC type into one of the generic names string, date, number, float or binary. Writes
 * go through updateSchema. It runs a callback outside any current transaction and dispatches to
 * addSchema, modifySchema or removeSchema, which build CREATE, ALTER and DROP text, check each
 * identifier and run each statement through executeUpdate. initialize must run before any
 * connection is taken, because the dbname it stores picks the data source.
 */
package oracle.iam.platform.entitymgr.provider.rdbms;

import com.oracle.iam.platform.utils.dbschema.RecompilePackages;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.SchemaRetrieveException;
import oracle.iam.platform.entitymgr.SchemaUpdateException;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.Schema;
import oracle.iam.platform.entitymgr.vo.SchemaAttribute;
import oracle.iam.platform.entitymgr.vo.SchemaModification;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * An implementation of {@link Repository} for a relational database.
 * <p/>
 * The "dbname" attribute given to initialize() selects the data source, and
 * must be either "auditds" or "operationalds". getConnection() returns a
 * connection from that data source; returnConnection() just closes the
 * connection.
 * 
 */
public class RDBMSRepository implements Repository {

	public static String ID_TYPE = "id_type";

	/**
	 * A letter, then letters, digits, underscore, $ or #, with at most one dot before a second
	 * part of the same shape. "APP.USERS" and "T_1#" match, while "1T", "A.B.C", "T-1" and names
	 * with spaces or quotes do not.
	 */
	private static final Pattern IDENTIFIER = Pattern
			.compile("\\p{L}[\\p{L}\\p{N}_$#]*(\\.\\p{L}[\\p{L}\\p{N}_$#]*)?"); //$NON-NLS-1$

	/**
	 * A private copy of the map given to initialize, so later changes to the caller's map do not
	 * reach it.
	 */
	private HashMap<String, Object> extraAttributes;
	/**
	 * Stays null until initialize sees a non-null "dbname". A later initialize without that key
	 * keeps the earlier value.
	 */
	private String dbname;

	/**
	 * Matching is case-insensitive, so "AuditDS" works. A null or unknown dbname, or a failure
	 * from the data source, ends as ConnectivityException.
	 */
	@Override
	public Object getConnection() throws ConnectivityException {
		DataSource ds;
		if (dbname != null) {
			if (dbname.equalsIgnoreCase("auditds")) {
				ds = Platform.getAuditDS();
			} else if (dbname.equalsIgnoreCase("operationalds")) {
				ds = Platform.getOperationalDS();
			} else {
				throw new ConnectivityException(new SQLException("Invalid DB"));
			}

			try {
				return ds.getConnection();
			} catch (SQLException e) {
				throw new ConnectivityException(e);
			}
		} else {
			throw new ConnectivityException(new SQLException("Invalid DB"));
		}
	}

	@Override
	public void initialize(HashMap<String, Object> attributes) {
		// Each call starts a new map, so attributes from an earlier initialize are dropped rather
		// than merged.
		this.extraAttributes = new HashMap<>();
		this.extraAttributes.putAll(attributes);
		if (attributes.get("dbname") != null) {
			dbname = (String) attributes.get("dbname");
		}
	}

	/**
	 * returnFlag has no effect on the outcome. The object must be a java.sql.Connection, or the
	 * cast throws ClassCastException, which is not wrapped.
	 */
	@Override
	public void returnConnection(Object connection, boolean returnFlag)
			throws ConnectivityException {
		try {
			((Connection) connection).close();
		} catch (SQLException e) {
			__.LOGGER.log(Level.SEVERE, "IAM-0044001", e);
			throw new ConnectivityException(e);
		}
	}

	/**
	 * Passing null catalog, null schema and pattern "%" with type "TABLE" lists tables from every
	 * schema the connection can see. Views are not listed, and names come back in result-set
	 * order.
	 */
	@Override
	public List<String> getEntityTypes() throws SchemaRetrieveException,
			UnsupportedOperationException {
		List<String> types = new ArrayList<String>();
		Connection conn = null;
		try {
			conn = (Connection) getConnection();
			ResultSet rs = conn.getMetaData().getTables(null, null, "%", //$NON-NLS-1$
					new String[] { "TABLE" }); //$NON-NLS-1$
			while (rs.next()) {
				types.add(rs.getString("TABLE_NAME")); //$NON-NLS-1$
			}
			rs.close();
			returnConnection(conn, true);
		} catch (Exception e) {
			throw new SchemaRetrieveException(e);
		} finally {
			// Hands the connection back when an exception left the try block early. Errors while
			// doing so are ignored so the SchemaRetrieveException is the one the caller sees.
			if (conn != null) {
				try {
					returnConnection(conn, true);
				} catch (Exception e) {
				}
			}
		}
		return types;
	}

	/**
	 * JDBC treats entityType as a table-name pattern, so "%" or "_" in it act as wildcards and can
	 * match columns of more than one table.
	 */
	@Override
	public Schema getSchema(String entityType) throws NoSuchEntityException,
			SchemaRetrieveException, UnsupportedOperationException {
		Schema schema = null;
		Connection conn = null;
		try {
			conn = (Connection) getConnection();
			ResultSet rs = conn.getMetaData()
					.getColumns(null, null, entityType, "%"); //$NON-NLS-1$
			// No rows means the table is missing or shows no columns. The do-while below then
			// starts on the row this next() already moved to.
			if (!rs.next()) {
				throw new NoSuchEntityException(entityType);
			}

			schema = new Schema();
			do {
				String name = rs.getString("COLUMN_NAME"); //$NON-NLS-1$
				String type = null;
				int decimalDigits = rs.getInt("DECIMAL_DIGITS"); //$NON-NLS-1$
				int dataType = rs.getInt("DATA_TYPE"); //$NON-NLS-1$
				// JDBC types not listed here, such as BOOLEAN or ARRAY, leave type null, and the
				// attribute keeps a null generic type with no length.
				switch (dataType) {
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.CLOB:
					type = "string"; //$NON-NLS-1$
					break;
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					type = "date"; //$NON-NLS-1$
					break;
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
				case Types.BIGINT:
					type = "number"; //$NON-NLS-1$
					break;
				case Types.NUMERIC:
				case Types.DECIMAL:
					// A NUMERIC column reporting DECIMAL_DIGITS 2 becomes "float". One reporting 0
					// becomes "number".
					if (decimalDigits > 0) {
						type = "float"; //$NON-NLS-1$
					} else {
						type = "number"; // Treat a decimal with no fractional digits as an integer.
					}
					break;
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					type = "float"; //$NON-NLS-1$
					break;
				case Types.BIT:
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.BLOB:
				case Types.LONGVARBINARY:
					type = "binary"; //$NON-NLS-1$
					break;
				}
				String targetType = rs.getString("TYPE_NAME"); //$NON-NLS-1$
				int size = rs.getInt("COLUMN_SIZE"); //$NON-NLS-1$
				Integer len = null;
				Integer precision = null;
				// A float column of size 10 with 2 decimal digits gives len 10 and precision 2. A
				// string of size 50 gives len 50 and no precision. Dates, unmapped types and size
				// 0 get neither.
				if (size > 0 && type != null) {
					if (type.equals("float")) //$NON-NLS-1$
					{
						len = new Integer(size);
						precision = new Integer(decimalDigits);
					} else if (type.equals("string") //$NON-NLS-1$
							|| type.equals("binary") //$NON-NLS-1$
							|| type.equals("number")) //$NON-NLS-1$
					{
						len = new Integer(size);
					}
				}
				int nullable = rs.getInt("NULLABLE"); //$NON-NLS-1$
				boolean required = false;
				// Only columnNoNulls marks a column required, so columnNullableUnknown counts as
				// optional.
				if (nullable == DatabaseMetaData.columnNoNulls) {
					required = true;
				}

				SchemaAttribute attr = new SchemaAttribute(name, type,
						targetType, len, precision, required, null);
				schema.addAttribute(attr);
			} while (rs.next());
			rs.close();
			returnConnection(conn, true);
		} catch (NoSuchEntityException e) {
			throw e;
		} catch (Exception e) {
			throw new SchemaRetrieveException(entityType, e);
		} finally {
			if (conn != null) {
				try {
					returnConnection(conn, true);
				} catch (Exception e) {
				}
			}
		}
		return schema;
	}

	@Override
	public void updateSchema(final String entityType,
			final SchemaOperation op, final List<SchemaModification> changes)
			throws NoSuchEntityException, SchemaUpdateException,
			UnsupportedOperationException {
		// NOT_SUPPORTED makes the callback run with any current transaction suspended, so the DDL
		// is not part of the caller's transaction.
		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
		txManager.execute(new OIMTransactionCallbackWithoutResult() {
			public void processWithoutResult(TransactionStatus txStatus)
					throws Throwable {
				Connection conn = null;
				try {
					conn = (Connection) getConnection();
					// When the product name lacks the expected vendor string, the
					// UnsupportedOperationException is caught by the general handler below and
					// reaches the caller wrapped in SchemaUpdateException.
					if (!conn.getMetaData().getDatabaseProductName()
							.contains("Oracle")) { //$NON-NLS-1$
						throw new UnsupportedOperationException();
					} else {
						// A null op, or one that matches none of these, touches nothing, and only
						// the recompile step in finally runs.
						if (op == SchemaOperation.Add) {
							addSchema(entityType, changes, conn);
						} else if (op == SchemaOperation.Modify) {
							modifySchema(entityType, changes, conn);
							}
						else if (op == SchemaOperation.Remove) {
							removeSchema(entityType, conn);
						}
					}
				} catch (SchemaUpdateException e) {
					txStatus.setRollbackOnly();
					throw e;
				} catch (Exception e) {
					txStatus.setRollbackOnly();
					throw new SchemaUpdateException(entityType
							+ " operation : " + op, e); //$NON-NLS-1$
				} finally {
					// Runs on success and on failure, before the connection goes back. Its errors
					// are ignored so they cannot replace the exception already being thrown.
					try {
						RecompilePackages.recompilePackages("RDBMS"); //$NON-NLS-1$
					} catch (Exception e) {
					}
					if (conn != null) {
						try {
							returnConnection(conn, true);
						} catch (Exception e) {
						}
					}
				}
			}
		});
	}

	/**
	 * Drop the table, and related sequence. 
	 * @param entityType The entityType 
	 * @param conn
	 * @throws SchemaUpdateException 
	 */
	private void removeSchema(String entityType, Connection conn) throws SchemaUpdateException {

		// The table is dropped before the sequence "<entityType>_SEQ". If no such sequence exists,
		// the second DROP fails with SchemaUpdateException after the table drop has already run.
		checkIdentifier(entityType);
		String sqlStmt = "DROP TABLE " + entityType; //$NON-NLS-1$
		executeUpdate(conn, sqlStmt);

		sqlStmt = "DROP SEQUENCE " + entityType + "_SEQ"; //$NON-NLS-1$ //$NON-NLS-2$
		executeUpdate(conn, sqlStmt);
	}

	/**
	 * A modification results in an 'add', 'change', or 'delete' of each
	 * attribute.
	 * 
	 * @param entityType
	 * @param changes
	 * @param conn
	 * @throws SchemaUpdateException
	 */
	private void modifySchema(String entityType,
			List<SchemaModification> changes, Connection conn)
			throws SchemaUpdateException {

		// Each modification becomes its own ALTER TABLE, run at once. A failure part-way through
		// leaves the earlier statements already executed.
		checkIdentifier(entityType);
		for (SchemaModification mod : changes) {
			StringBuffer sqlStmt = new StringBuffer("ALTER TABLE " + entityType //$NON-NLS-1$
					+ " "); //$NON-NLS-1$
			String colName = checkIdentifier(mod.getAttributeName());

			// Add and Modify build a column definition. Every other operation drops the column.
			if (mod.getOperation() == SchemaModification.Operation.Add
					|| mod.getOperation() == SchemaModification.Operation.Modify) {
				if (mod.getOperation() == SchemaModification.Operation.Add)
					sqlStmt.append("ADD "); //$NON-NLS-1$
				else
					sqlStmt.append("MODIFY "); //$NON-NLS-1$

				sqlStmt.append(colName + " "); //$NON-NLS-1$

				SchemaAttribute attr = mod.getAttribute();
				// A null or unrecognised type appends no type, giving for example "ALTER TABLE T
				// MODIFY C", plus any default.
				if (attr.getType() != null && attr.getType().equals("string")) { //$NON-NLS-1$
					// A string attribute needs a non-null length. Otherwise toString throws, and
					// updateSchema reports it as SchemaUpdateException.
					sqlStmt.append("VARCHAR2(" //$NON-NLS-1$
							+ attr.getLength().toString() + ")"); //$NON-NLS-1$
				} else if (attr.getType() != null && attr.getType().equals("date")) { //$NON-NLS-1$
					sqlStmt.append("DATE"); //$NON-NLS-1$
				} else if (attr.getType() != null && attr.getType().equals("number")) { //$NON-NLS-1$
					sqlStmt.append("NUMBER"); //$NON-NLS-1$

					// Length 10 gives NUMBER(10,0), and no length gives plain NUMBER. A float with
					// length 10 and precision 2 gives NUMBER(10,2), and without both it gives
					// FLOAT.
					if (attr.getLength() != null) {
						sqlStmt.append("(" + attr.getLength().toString() + ",0)"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} else if (attr.getType() != null && attr.getType().equals("float")) { //$NON-NLS-1$
					if (attr.getLength() != null && attr.getPrecision() != null) {
						sqlStmt.append("NUMBER(" //$NON-NLS-1$
								+ attr.getLength().toString() + "," //$NON-NLS-1$
								+ attr.getPrecision().toString() + ")"); //$NON-NLS-1$
					} else {
						sqlStmt.append("FLOAT"); //$NON-NLS-1$
					}
				} else if (attr.getType() != null && attr.getType().equals("binary")) { //$NON-NLS-1$
					sqlStmt.append("BLOB"); //$NON-NLS-1$
				} else if (attr.getType() != null && attr.getType().equals("boolean")) { //$NON-NLS-1$
					sqlStmt.append("NUMBER(1,0)"); //$NON-NLS-1$
				}

				if ((mod.getOperation() == SchemaModification.Operation.Add ||
					 mod.getOperation() == SchemaModification.Operation.Modify) && 
					    mod.getDefaultValue() != null) {
					// The default is always written as a quoted literal, with quotes doubled:
					// O'Brien becomes DEFAULT 'O''Brien'.
					sqlStmt.append(" DEFAULT '" //$NON-NLS-1$
							+ mod.getDefaultValue().replaceAll("'", "''") //$NON-NLS-1$ //$NON-NLS-2$
							+ "'"); //$NON-NLS-1$
				}

				// NOT NULL is added only for Add, so a Modify never changes whether the column
				// allows nulls.
				if (mod.getOperation() == SchemaModification.Operation.Add && attr.isRequired()) {
					sqlStmt.append(" NOT NULL"); //$NON-NLS-1$
				}
			} else {
				// DELETE column using ANSI syntax ('alter table <tabname> drop
				// column <columnname>')
				sqlStmt.append("DROP COLUMN " + colName + " "); //$NON-NLS-1$ //$NON-NLS-2$
			}

			executeUpdate(conn, sqlStmt.toString());
		}
	}

	/**
	 * The attributes are added to a new table. If a primary key is present,
	 * a sequence is also created for the table.
	 * 
	 * @param entityType the table name.
	 * @param changes	the list of modifications.
	 * @param conn The connection to the database.
	 * @throws SchemaUpdateException
	 */
	private void addSchema(String entityType,
			List<SchemaModification> changes, Connection conn)
			throws SchemaUpdateException {
		// Only Add modifications become columns, and others are skipped. For example: CREATE TABLE
		// USERS (ID NUMBER(10,0) PRIMARY KEY NOT NULL,NAME VARCHAR2(50)).
		checkIdentifier(entityType);
		StringBuffer sqlStmt = new StringBuffer("CREATE TABLE " + entityType //$NON-NLS-1$
				+ " (");
		Set<String> indexAttrs = new HashSet<String>(); 
		// True if we have a primary key, false otherwise.
		boolean pKey = false;

		for (SchemaModification mod : changes) {
			if (mod.getOperation() == SchemaModification.Operation.Add) {
				String colName = checkIdentifier(mod.getAttributeName());
				sqlStmt.append(colName + " "); //$NON-NLS-1$

				if (mod.isIndexed()) {
					indexAttrs.add(colName);
				}
				SchemaAttribute attr = mod.getAttribute();
				// Unlike modifySchema, the type is not null-checked here, so a null type throws
				// and ends as SchemaUpdateException.
				if (attr.getType().equals("string")) { //$NON-NLS-1$
					sqlStmt.append("VARCHAR2(" //$NON-NLS-1$
							+ attr.getLength().toString() + ")"); //$NON-NLS-1$						
				} else if (attr.getType().equals("date")) { //$NON-NLS-1$
					sqlStmt.append("DATE"); //$NON-NLS-1$
				} else if (attr.getType().equals("number")) { //$NON-NLS-1$
					sqlStmt.append("NUMBER"); //$NON-NLS-1$

					if (attr.getLength() != null) {
						sqlStmt.append("(" + attr.getLength().toString() + ",0)"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} else if (attr.getType().equals("float")) { //$NON-NLS-1$
					if (attr.getLength() != null && attr.getPrecision() != null) {
						sqlStmt.append("NUMBER(" //$NON-NLS-1$
								+ attr.getLength().toString() + "," //$NON-NLS-1$
								+ attr.getPrecision().toString() + ")"); //$NON-NLS-1$
					} else {
						sqlStmt.append("FLOAT"); //$NON-NLS-1$
					}
				} else if (attr.getType().equals("binary")) { //$NON-NLS-1$
					sqlStmt.append("BLOB"); //$NON-NLS-1$
				} else if (attr.getType().equals("boolean")) { //$NON-NLS-1$
					sqlStmt.append("NUMBER(1,0)"); //$NON-NLS-1$
				}

				if (mod.getOperation() == SchemaModification.Operation.Add &&
						mod.getDefaultValue() != null) {
					sqlStmt.append(" DEFAULT '" //$NON-NLS-1$
							+ mod.getDefaultValue().replaceAll("'", "''") //$NON-NLS-1$ //$NON-NLS-2$
							+ "'"); //$NON-NLS-1$
				}

				// A primary key wins over a foreign key on the same column. The REFERENCES clause
				// is written only when both the referenced table and attribute are given.
				if (mod.isPrimaryKey()) {
					sqlStmt.append(" PRIMARY KEY"); //$NON-NLS-1$
					pKey = true;					
				} else if (mod.isForeignKey()) {
					String refTable = mod.getFKRefEntityType();
					String refAttr = mod.getFKRefAttribute();
					if (refTable != null && refAttr != null) {
						checkIdentifier(refTable);
						checkIdentifier(refAttr);
						sqlStmt.append(" REFERENCES " + refTable + "(" + refAttr + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}

				if (attr.isRequired()) {
					sqlStmt.append(" NOT NULL"); //$NON-NLS-1$
				}

				sqlStmt.append(","); //$NON-NLS-1$
			}
		}
		// Removes the comma after the last column. With no Add modifications, the text becomes
		// "CREATE TABLE X ()", which fails in executeUpdate.
		if (sqlStmt.charAt(sqlStmt.length() - 1) == ',') {
			sqlStmt.deleteCharAt(sqlStmt.length() - 1);
		}
		sqlStmt.append(")"); //$NON-NLS-1$
		executeUpdate(conn, sqlStmt.toString());

		// A sequence is created when any column is a primary key. Its name uses the same "_SEQ"
		// suffix that removeSchema drops, and it starts at 1, steps by 1 and caches 20 values.
		if (pKey) {
			sqlStmt = new StringBuffer(
					"CREATE SEQUENCE " + entityType + "_SEQ " //$NON-NLS-1$ //$NON-NLS-2$
							+
							" MINVALUE 1 MAXVALUE 999999999999999999999999999 INCREMENT BY 1 START WITH 1 CACHE 20 NOORDER "
							+ " NOCYCLE"); //$NON-NLS-1$ //$NON-NLS-2$
			executeUpdate(conn, sqlStmt.toString());
		}

		// Index the fields marked as indexed
		if (indexAttrs.size() > 0) {
			String idxTableName;
			// Table and column parts are each cut to 10 characters. "CUSTOMER_ACCOUNTS" with
			// "EMAIL_ADDRESS" gives "IDX_CUSTOMER_A_EMAIL_ADDR" before the suffix, and 4+10+1+10+5
			// caps names at 30 characters.
			if (entityType.length() > 10) {
				idxTableName = entityType.substring(0, 10);
			} else {
				idxTableName = entityType;
			}
			// Indexed columns sit in a HashSet, so duplicates collapse to one index and creation
			// order is unspecified.
			for (String colName : indexAttrs) {
				String idxName;
				if (colName.length() > 10) {
					idxName = "IDX_" + idxTableName + "_" + colName.substring(0, 10); //$NON-NLS-1$  //$NON-NLS-2$
				} else {
					idxName = "IDX_" + idxTableName + "_" + colName; //$NON-NLS-1$ //$NON-NLS-2$
				}
				// To ensure that this index will be unique create a
				// random ending.
				Random rnd = new Random();
				// The suffix is 0 to 99999, adding at most five digits. If the name already
				// exists, CREATE INDEX fails with SchemaUpdateException.
				int suffix = rnd.nextInt(100000);
				idxName = idxName + suffix;
				sqlStmt = new StringBuffer("CREATE INDEX " + idxName + " ON " //$NON-NLS-1$ //$NON-NLS-2$
						+ entityType + "(" + colName + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				executeUpdate(conn, sqlStmt.toString());
			}
		}
	}

	/**
	 * Execute the Schema update SQL statement { add, modify or delete tables }
	 * 
	 * @param conn
	 *            connection to DB
	 * @param sqlStmt
	 *            SQL statement
	 * @throws SchemaUpdateException
	 */
	private static String checkIdentifier(String name)
			throws SchemaUpdateException {
		// Table and column names are concatenated into DDL text, where statement parameters cannot
		// stand in for identifiers, so each name is matched against IDENTIFIER first. A null is
		// reported as "null". The name is returned unchanged so callers can check and use it in
		// one expression.
		if (name == null || !IDENTIFIER.matcher(name).matches()) {
			throw new SchemaUpdateException(String.valueOf(name),
					new SQLException("Invalid identifier")); //$NON-NLS-1$
		}
		return name;
	}

	/**
	 * The SQL is prepared with no parameters and run once. A failure is wrapped with the statement
	 * text as its message, so the failing DDL shows in the exception. A failure to close the
	 * statement is printed and not rethrown.
	 */
	private void executeUpdate(Connection conn, String sqlStmt)
			throws SchemaUpdateException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStmt);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			throw new SchemaUpdateException(sqlStmt, e);
		} finally {
			try {
				if (null != pstmt)
					pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}
}
