package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Gets the Relationship between the two objects represented 
 * by EntityType1 and EntityType2.
 * @see RelationshipProvider
 */
public class RelationshipLookupResult extends ProviderResult {
	private Map<String /* attrName */, Object /* attrVal */> m_data;
	private Date m_timestamp;
	private String m_entity1ID;
	private String m_entity2ID;

	public RelationshipLookupResult(Status status, String entity1ID, String entity2ID, Map<String, Object> data, Date timestamp) {
		super(status);
		m_entity1ID = entity1ID;
		m_entity2ID = entity2ID;
		this.m_data = data;
		this.m_timestamp = timestamp;
	}

	public RelationshipLookupResult(Status status, String entity1ID, String entity2ID, Map<String, Object> data, Date timestamp, Throwable reason) {
		super(status, reason);
		m_entity1ID = entity1ID;
		m_entity2ID = entity2ID;
		this.m_data = data;
		this.m_timestamp = timestamp;
	}

	public RelationshipLookupResult(Status status, HashMap<String, Object> data, Date timestamp) {
		super(status);
		this.m_data = data;
		this.m_timestamp = timestamp;
	}

	public RelationshipLookupResult(Status status, HashMap<String, Object> data, Date timestamp, Throwable reason) {
		super(status, reason);
		this.m_data = data;
		this.m_timestamp = timestamp;
	}

	/**
	 * Fetches the data of the relationship record as a HashMap
	 * @return the relationship data, copied into a HashMap if needed
	 */
	public HashMap<String /* attrName */, Object /* attrVal */> getRelationData() {
		HashMap<String, Object> relData = null;

		if ((m_data != null) && (!(m_data instanceof HashMap))) {
			relData = new HashMap<String, Object>(m_data);
		} else {
			relData = (HashMap<String, Object>) m_data;
		}

		return relData;
	}

	/**
	 * The timestamp for this relationship record.
	 * @return a Date
	 */
	public Date getTimestamp() {
		return m_timestamp;
	}

	public String getEntity1ID() {
		return m_entity1ID;
	}

	public String getEntity2ID() {
		return m_entity2ID;
	}
}
