/*
 * Describes a relation type: for each of its two ends an entity type, an attribute name, an
 * attribute name inside the entity and a group name, plus the relation's own attribute
 * definitions. addAttribute keeps three indexes in step: definitions by name, attribute names by
 * group, and required names. The getters hand out the internal maps and key-set views themselves,
 * so changes through them alter this definition.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RelationDefinition {
	private String m_type;
	private String m_entityType1;
	private String m_attrName1;
	private String m_attrNameInEntity1;
	private String m_attrGroupName1;
	private String m_entityType2;
	private String m_attrName2;
	private String m_attrNameInEntity2;
	private String m_attrGroupName2;
	private HashMap<String, AttributeDefinition> m_attrDefs;
	private HashMap<String, Set<String>> m_attrGroups;
	private Set<String> m_requiredAttrNames;

	public RelationDefinition(String relationType, String entityType1,
			String attrName1, String attrNameInEntity1,
			String attrGroupName1, String entityType2, String attrName2,
			String attrNameInEntity2, String attrGroupName2) {
		m_type = relationType;
		m_entityType1 = entityType1;
		m_attrName1 = attrName1;
		m_attrNameInEntity1 = attrNameInEntity1;
		m_attrGroupName1 = attrGroupName1;
		m_entityType2 = entityType2;
		m_attrName2 = attrName2;
		m_attrNameInEntity2 = attrNameInEntity2;
		m_attrGroupName2 = attrGroupName2;
		m_attrDefs = new HashMap();
		m_attrGroups = new HashMap();
		m_requiredAttrNames = new HashSet();
	}

	public String getRelationType() {
		return this.m_type;
	}

	public String getEntityType1() {
		return this.m_entityType1;
	}

	public String getAttributeName1() {
		return this.m_attrName1;
	}

	public String getAttributeNameInEntity1() {
		return this.m_attrNameInEntity1;
	}

	public String getAttributeGroupName1() {
		return this.m_attrGroupName1;
	}

	public String getEntityType2() {
		return this.m_entityType2;
	}

	public String getAttributeName2() {
		return this.m_attrName2;
	}

	public String getAttributeNameInEntity2() {
		return this.m_attrNameInEntity2;
	}

	public String getAttributeGroupName2() {
		return this.m_attrGroupName2;
	}

	public String getAttributeGroupName(String attrName) {
		String groupName = null;
		try {
			// An unknown name makes get return null, and the resulting exception is swallowed, so
			// the method returns null.
			groupName = (this.m_attrDefs.get(attrName)).getAttributeGroupName();
		} catch (Exception localException) {
		}
		return groupName;
	}

	public Set<String> getAttributeGroupNames() {
		return this.m_attrGroups.keySet();
	}

	public Set<String> getAttributeNames(String attrGroupName) {
		// Returns null for an unknown group; Relation checks for this before using the set.
		return this.m_attrGroups.get(attrGroupName);
	}

	public Set<String> getAttributeNames() {
		return this.m_attrDefs.keySet();
	}

	public Set<String> getRequiredAttributeNames() {
		return this.m_requiredAttrNames;
	}

	public AttributeDefinition getAttributeDefinition(String attrName) {
		return this.m_attrDefs.get(attrName);
	}

	public HashMap<String, AttributeDefinition> getAttributeDefinitions() {
		return this.m_attrDefs;
	}

	public void addAttribute(AttributeDefinition def) {
		m_attrDefs.put(def.getName(), def);
		String groupName = def.getAttributeGroupName();
		if (!m_attrGroups.containsKey(groupName)) {
			// Creates the group's name set on first use: adding a and then b, both in group
			// "Basic", gives {"Basic": {a, b}}.
			HashSet names = new HashSet();
			m_attrGroups.put(groupName, names);
		}
		Set names = m_attrGroups.get(groupName);
		names.add(def.getName());
		if (def.isRequired()) {
			m_requiredAttrNames.add(def.getName());
		}
	}
}
