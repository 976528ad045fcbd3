/*
 * Gathers shared string keys and fixed values: entity type names, policy relation names, attribute
 * property keys, data-type labels, standard attribute names, and boolean and status values. It
 * also holds paging and sort parameter names and labels for the audit-event removal job. Two enums
 * list audit event actions and abstract data types. Since each value is compared as text wherever
 * it is read, changing a string changes the key itself, not only its label.
 */
package oracle.iam.platform.entitymgr.vo;

public class EntityConstants {
	// OOTB EntityTypes
	public static final String USER_TYPE = "User";
	public static final String ROLE_TYPE = "Role";
	public static final String ORGANIZATION_TYPE = "Organization";
	/**
	 * POLICY_TYPE's value differs from its field name, while POLICY's value is "Policy".
	 */
	public static final String POLICY_TYPE = "PolicyType";
	public static final String POLICY = "Policy";
	public static final String RULE = "Rule";
	public static final String AUDIT_EVENT = "AuditEvent";
	public static final String AUDIT_CONFIG = "AuditConfig";

	// OOTB Policy entity-relations
	public static final String RETURN_VALUE = "ReturnValues";
	public static final String POLICY_RULES = "rules";
	public static final String RULE_POLICIES = "policies";
	public static final String POLICY_RULE_RELATION = "PolicyRule";
	public static final String POLICY_RELATION = "policy";
	public static final String RULE_RELATION = "rule";

	// Entity Attributes related constants
	public static final String ENTITY_ATTRIBUTE_PROPERTIES = "properties";
	public static final String ENTITY_TYPE_ATTRIBUTE_PROPERTY = "entity-type";
	/**
	 * Singular and plural property keys differ only by the trailing "s".
	 */
	public static final String ENTITY_TYPE_ATTRIBUTES_PROPERTY = "entity-type-attributes";
	public static final String ENTITY_TYPE_FOREIGN_SEARCH_COLUMN_LABEL = "foreign_search_column_label";

	// EntityIdProvider params
	public static final String ENTITY_ID_TYPE_PROVIDER_PARAM = "id_type";

	// EntityIdType
	public static final String ENTITY_GUID_ID_TYPE = "GUID";

	// Data Types
	public static final String STRING_DATA_TYPE = "string";
	public static final String NUMBER_DATA_TYPE = "number";
	public static final String BOOLEAN_DATA_TYPE = "boolean";
	public static final String DATE_DATA_TYPE = "date";
	
	// Resource Bundle key for OOTB Entities
	public static final String ENTITY_TYPE_INFO = "Entity.Type.Info";
	// Attribute name for Entity Class Path
	public static final String ENTITY_CLASS_PATH = "Entity Class Path";

	// OOTB Attributes
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String DISPLAY_NAME = "displayName";
	public static final String IS_CHILD = "isChildEntity";
	public static final String DESCRIPTION = "description";
	public static final String OWNER_ID = "ownerId";
	public static final String OWNER_FIRST_NAME = "ownerFirstName";
	public static final String OWNER_LAST_NAME = "ownerLastName";
	public static final String OWNER_DISPLAY_NAME = "ownerDisplayName";
	public static final String OWNER_EMAIL = "ownerEmail";
	public static final String OWNER_LOGIN = "ownerLogin";
	public static final String CREATE = "create";
	public static final String CREATE_BY_ID = "createById";
	public static final String CREATE_BY_FIRST_NAME = "createByFirstName";
	public static final String CREATE_BY_LAST_NAME = "createByLastName";
	public static final String CREATE_BY_DISPLAY_NAME = "createByDisplayName";
	public static final String CREATE_BY_EMAIL = "createByEmail";
	public static final String CREATE_BY_LOGIN = "createByLogin";
	public static final String UPDATE = "update";
	public static final String UPDATE_BY_ID = "updateById";
	public static final String UPDATE_BY_FIRST_NAME = "updateByFirstName";
	public static final String UPDATE_BY_LAST_NAME = "updateByLastName";
	public static final String UPDATE_BY_DISPLAY_NAME = "updateByDisplayName";
	public static final String UPDATE_BY_EMAIL = "updateByEmail";
	public static final String UPDATE_BY_LOGIN = "updateByLogin";
	public static final String STATUS = "status";
	public static final String LOCKED = "locked";
	public static final String DATA_LEVEL = "dataLevel";
	public static final String OLD_ATTRS = "oldAttrs";

	/**
	 * Kept as a literal token in the $(...) form; nothing in this class expands it.
	 */
	public static final String LOGGED_IN_USER_ID_DEFAULT_VALUE = "$(loggedInUserKey)";

	public static final String ENABLED = "enabled";
	public static final String DISABLED = "disabled";
	/**
	 * Strings, booleans and ints are given for each truth value so that a caller can match
	 * whichever form its storage uses.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final boolean TRUE_VAL = true;
	public static final boolean FALSE_VAL = false;
	public static final int TRUE_INT = 1;
	public static final int FALSE_INT = 0;

	public static final String UDF_BUNDLE_KEY_PREFIX = "global.udf.";

	public static final String COMPLETED = "COMPLETED";
	public static final String FAILED = "FAILED";
	public static final String ENTITY_NOT_FOUND = "ENTITY_NOT_FOUND";

	public static final String START = "start";
	public static final String END = "end";
	public static final String SORT_ATTR_NAME = "sortAttrName";
	public static final String SORT_ORDER = "order";

	/**
	 * Row numbers start at 1, the same 1-based counting that Entity.loadChildEntity uses for its
	 * positions.
	 */
	public static final long FIRST_ROW = 1;
	/**
	 * A negative value cannot be a real row count, so it cannot be mistaken for one.
	 */
	public static final long ALL_ROWS = -1;

	/**
	 * A single asterisk, distinct from any attribute name listed here.
	 */
	public static final String ALL = "*";
	public static final String INCLUDE_FOREIGN_ATTRIBUTES = "includeForeignAttributes";

	public static final String AUDIT_EACH_ENTITY = "auditEachEntity";

	// attributes for delete audit events scheduler task Params
	public static final String AUDIT_EVENT_REMOVE_FILTER = "Audit Event Remove Filter";
	/**
	 * These values are full labels with spaces and parentheses, not identifiers, so they must be
	 * matched character for character.
	 */
	public static final String MAXIMUM_JOB_DURATION_IN_MINUTES = "Maximum Job Duration (in Mins)";
	public static final String BATCH_SIZE = "Batch Size";
	public static final String REMOVE_AUDIT_LOG_EVENTS_OLDER_THAN = "Remove Audit Log Events Older Than (in days)";

	public static final String AUDIT_EVENT_REMOVE_ERROR = "Audit Event Remove Error";
	public static final String AUDIT_EVENTS_REMOVED = "Audit Events Removed";
	public static final String REMOVE_AUDIT_EVENTS_SP_RETURN_CODE = "Remove Audit Events SP Return Code";
	
	public static final String BULK_DELETE_TIMEOUT = "timeout";

	/**
	 * Declaration order fixes ordinal(), so inserting a constant in the middle renumbers every
	 * constant after it.
	 */
	public enum AuditEventActions {
		// CRUD actions
		CREATE, MODIFY, DELETE, 
		
		// Multivalue actions
		ADD, REMOVE, UPDATE, 
		
		// Enable Disable actions
		ENABLE, DISABLE, 
		
		// Lock Unlock actions
		LOCK, UNLOCK,
		
		// Password related actions
		CHANGE_PASSWORD, RESET_PASSWORD,
		
		// Bulk Actions
		BULK_CREATE, BULK_MODIFY, BULK_DELETE, BULK_ADD, BULK_REMOVE,
		
		// Sign-in related actions
		LOGIN, LOGOFF,
		
		// workflow related actions
		APPROVE, REJECT,
		
		// Provisioning related actions
		PROVISION, REPROVISION, DEPROVISION;
	}

	/**
	 * Upper-case names that overlap the lower-case data-type strings above but are a separate set,
	 * including BINARY, FLOAT, CONTAINER and ENCRYPT.
	 */
	public enum AbstractEntityDataTypes {
		BINARY, STRING, BOOLEAN, DATE, NUMBER, FLOAT, CONTAINER, ENCRYPT;
	}
}
