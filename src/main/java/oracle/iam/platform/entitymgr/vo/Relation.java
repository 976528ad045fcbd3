/*
 * Holds one relation of a given type: its participant entities by name and its attribute values.
 * Attribute values live in two maps, one for values given at construction or brought in by group
 * loads and one caching values fetched for single-attribute reads, each with a set of the
 * attribute groups it covers. Fetching needs an EntityManager and a resolvable RelationDefinition,
 * set through setEntityManager or the four-argument constructor; without them only values already
 * held are returned. A fetch queries relations from the first participant, keeps the returned
 * relation whose second participant has this relation's second participant's ID, and copies its
 * attribute values.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.entitymgr.EntityManager;

public class Relation {
	public static final String TIMESTAMP = "__TIMESTAMP__";
	private String m_type;
	private Map<String, Entity> m_participants;
	private Map<String, Object> m_loadedAttrs;
	private Set<String> m_loadedGroups;
	/**
	 * Transient fields are not serialized, which is why getAttribute tolerates a null
	 * m_localAttrs.
	 */
	private transient EntityManager m_entityMgr;
	private transient RelationDefinition m_rDef;
	private transient Map<String, Object> m_localAttrs;
	private transient Set<String> m_localGroups;

	public Relation(String type, Map<String, Entity> participants,
			Map<String, Object> attrs) {
		m_type = type;
		m_participants = participants;
		if (attrs != null)
			m_loadedAttrs = attrs;
		else
			m_loadedAttrs = new HashMap<String, Object>();
		m_loadedGroups = new HashSet();
		m_localAttrs = new HashMap<String, Object>();
		m_localGroups = new HashSet();
	}
	
	public Relation(String type, Map<String, Entity> participants,
			Map<String, Object> attrs, EntityManager mgr) {
		this(type, participants, attrs);
		setEntityManager(mgr);
	}
	
	public void setEntityManager(EntityManager mgr) {
		m_entityMgr = mgr;
		try {
			// Marks the group of every attribute passed in as loaded; any failure leaves m_rDef
			// null, which turns off all later fetching.
			m_rDef = m_entityMgr.getRelationDefinition(m_type);
			for (String attrName : m_loadedAttrs.keySet()) {
				String groupName = m_rDef.getAttributeGroupName(attrName);
				if (!m_loadedGroups.contains(groupName))
					m_loadedGroups.add(groupName);
			}
		} catch (Exception e) {
			m_rDef = null;
		}
	}

	public String getRelationType() {
		return m_type;
	}

	public Map<String, Entity> getParticipants() {
		return m_participants;
	}

	public Object getAttribute(String name) {
		if (m_loadedAttrs.containsKey(name))
			return m_loadedAttrs.get(name);
		else if (m_localAttrs != null && m_localAttrs.containsKey(name)) {
			return m_localAttrs.get(name);
		} else {
			Object value = null;
			// The TIMESTAMP attribute is never fetched.
			if ((m_entityMgr != null) && (m_rDef != null) && !name.equals(TIMESTAMP)) {
				// The whole group of the requested attribute is fetched, so later reads of its
				// siblings hit the cache.
				String groupName = m_rDef.getAttributeGroupName(name);
				Set<String> attrNames = m_rDef.getAttributeNames(groupName);
				try {
					// Queries from the participant stored under the definition's first attribute
					// name, restricted to the group's attribute names.
					List<Relation> relations = m_entityMgr.findRelation(m_participants
							.get(this.m_rDef.getAttributeName1()),
							this.m_rDef.getAttributeNameInEntity1(), attrNames,
							1L, Long.MAX_VALUE, null, null);
					// Several relations may come back; only the one pointing at the same second
					// participant is used.
					for (Relation r : relations) {
						if (r
								.getParticipants()
								.get(this.m_rDef.getAttributeName2())
								.getID()
								.equals(m_participants.get(
										this.m_rDef.getAttributeName2()).getID())) {
							m_localAttrs.putAll(r.m_loadedAttrs);
							m_localGroups.add(groupName);
							// Stays null when no relation matches; on an exception a warning is
							// logged and null is returned.
							value = m_localAttrs.get(name);
						}
					}
				} catch (Exception e) {
					__.LOGGER.log(Level.WARNING, "IAM-0040028",
							e.toString());
				}
			}
			return value;
		}
	}

	public void loadAllAttributes() {
		if ((m_entityMgr != null) && (m_rDef != null))
			loadAttributeGroups(m_rDef.getAttributeGroupNames());
	}

	public void loadAttributes(Set<String> names) {
		if ((m_entityMgr != null) && (m_rDef != null)) {
			Set<String> groupNames = new HashSet();
			for (String name : names) {
				String groupName = m_rDef.getAttributeGroupName(name);
				// Names unknown to the definition have a null group and are skipped.
				if ((groupName != null) && (!groupNames.contains(groupName))) {
					groupNames.add(groupName);
				}
			}
			loadAttributeGroups(groupNames);
		}
	}

	public void loadAttributeGroup(String group) {
		Set<String> names = new HashSet();
		names.add(group);
		loadAttributeGroups(names);
	}

	/**
	 * Groups already loaded or having no attribute names are ignored. A group cached by
	 * getAttribute is promoted from the local map to the loaded one without a query; the rest are
	 * gathered into one combined query.
	 */
	public void loadAttributeGroups(Set<String> groups) {
		if ((this.m_entityMgr != null) && (this.m_rDef != null)) {
			Set<String> loadGroupNames = new HashSet();
			Set<String> loadAttrNames = new HashSet();
			for (String groupName : groups) {
				if (!this.m_loadedGroups.contains(groupName)) {
					Set<String> attrNames = m_rDef.getAttributeNames(groupName);
					if (attrNames != null) {
						if (this.m_localGroups.contains(groupName)) {
							for (String attrName : attrNames) {
								Object value = m_localAttrs.remove(attrName);
								// Null values are not copied into the loaded map.
								if (value != null) {
									this.m_loadedAttrs.put(attrName, value);
								}
							}
							this.m_localGroups.remove(groupName);
							this.m_loadedGroups.add(groupName);
						} else {
							loadGroupNames.add(groupName);
							loadAttrNames.addAll(attrNames);
						}
					}
				}
			}
			if (loadAttrNames.size() > 0) {
				try {
					List<Relation> relations = this.m_entityMgr.findRelation(
							this.m_participants.get(this.m_rDef
									.getAttributeName1()),
							this.m_rDef.getAttributeNameInEntity1(),
							loadAttrNames, 1L, Long.MAX_VALUE, null, null);
					for (Relation r : relations) {
						if (r.getParticipants()
								.get(this.m_rDef.getAttributeName2()).getID()
								.equals(this.m_participants.get(
										this.m_rDef.getAttributeName2()).getID())) {
							this.m_loadedAttrs.putAll(r.m_loadedAttrs);
							// Groups count as loaded only when a matching relation is found, so an
							// unmatched or failed query is retried on a later call.
							this.m_loadedGroups.addAll(loadGroupNames);
						}
					}
				} catch (Exception e) {
					__.LOGGER.log(Level.WARNING, "IAM-0040028",
							e.toString());
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Type: " + this.m_type)
				.append("\n");
		sb.append("Participants: " + this.m_participants).append("\n");
		// Only loaded attributes are printed, not values cached by getAttribute.
		sb.append("Attributes: " + this.m_loadedAttrs);
		return sb.toString();
	}
}
