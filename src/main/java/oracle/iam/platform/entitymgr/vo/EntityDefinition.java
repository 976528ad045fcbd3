/*
 * Holds the schema of one entity type: attribute definitions indexed by name and by group, control
 * attributes, child entity definitions, optional contained entity types and per-category metadata.
 * Adding an attribute also files its name into the required, multi-valued, MLS and
 * multi-represented name sets. The getters hand back these internal maps and sets themselves.
 * Contained entities work only after setContainer(true).
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class EntityDefinition
{
  private final String m_type;
  /**
   * Starts false, so a new definition is not a container and m_containedEntities stays null until
   * setContainer(true).
   */
  private boolean m_container;
  private Set<String> m_containedEntities;
  private final HashMap<String, AttributeDefinition> m_attrDefs = new HashMap();

  /**
   * Child entity definitions are kept apart from m_attrDefs, so addChildEntity adds no group or
   * flag-set entries.
   */
  private final HashMap<String, AttributeDefinition> m_ceDefs = new HashMap();
  private final HashMap<String, ControlAttributeDefinition> m_cAttrDefs = new HashMap();
  /**
   * Maps a group name to the names of its attributes; only addAttribute fills it.
   */
  private final HashMap<String, Set<String>> m_attrGroups = new HashMap();
  /**
   * Stays null until AttachMetadata is called, so getAttachedMetadata(category) depends on that
   * call having run first.
   */
  private Map<String, Map<String, String>> m_metaAttachments;
  private final Set<String> m_requiredAttrNames = new HashSet();
  private final Set<String> m_multiValuedAttrNames = new HashSet();
  private final Set<String> m_MLSAttrNames = new HashSet();

  private final Set<String> m_multiRepresentedAttrNames = new HashSet();

  public EntityDefinition(String entityType)
  {
    this.m_type = entityType;
  }
  public String getEntityType() {
    return this.m_type;
  }
  public boolean isContainer() {
    return this.m_container;
  }
  public void setContainer(boolean isContainer) {
    // A new empty set is made only when the flag changes. Switching off and back on therefore
    // drops earlier contained types, while setting the same value again keeps them.
    if (isContainer() != isContainer)
    {
      this.m_containedEntities = new HashSet();
    }
    this.m_container = isContainer;
  }
  public void addControlAttribute(ControlAttributeDefinition def) {
    // Required control attributes share m_requiredAttrNames with regular attributes, so
    // getRequiredAttributeNames reports both kinds.
    this.m_cAttrDefs.put(def.getName(), def);
    if (def.isRequired())
      this.m_requiredAttrNames.add(def.getName());
  }

  public void addAttribute(AttributeDefinition def)
  {
    this.m_attrDefs.put(def.getName(), def);
    String groupName = def.getAttributeGroupName();
    // The first attribute of a group creates the group's name set; for example, adding a and then
    // b in group G gives G -> {a, b}.
    if (!(this.m_attrGroups.containsKey(groupName)))
    {
      HashSet names = new HashSet();
      this.m_attrGroups.put(groupName, names);
    }
    Set names = (Set)this.m_attrGroups.get(groupName);
    names.add(def.getName());
    // Re-adding a name replaces its definition in m_attrDefs, but these name sets only grow, so
    // flags from the earlier definition stay recorded.
    if (def.isRequired())
      this.m_requiredAttrNames.add(def.getName());
    if (def.isMultiValued())
      this.m_multiValuedAttrNames.add(def.getName());
    if (def.isMLS())
      this.m_MLSAttrNames.add(def.getName());
    if (def.isMultiRepresented())
    {
      this.m_multiRepresentedAttrNames.add(def.getName());
    }
  }

  public Set<String> getAttributeNames()
  {
    // The key set is a live view of m_attrDefs, so it changes as attributes are added.
    return this.m_attrDefs.keySet();
  }
  public Set<String> getRequiredAttributeNames() {
    return this.m_requiredAttrNames;
  }
  public Set<String> getChildEntityNames() {
    return this.m_ceDefs.keySet();
  }
  public AttributeDefinition getChildEntityAttributeDefinition(String ceName) {
    return ((AttributeDefinition)this.m_ceDefs.get(ceName));
  }
  public Set<String> getMLSAttributeNames() {
    return this.m_MLSAttrNames;
  }

  public Set<String> getMultiValuedAttributeNames()
  {
    return this.m_multiValuedAttrNames;
  }
  public AttributeDefinition getAttributeDefinition(String attrName) {
    return ((AttributeDefinition)this.m_attrDefs.get(attrName));
  }
  public HashMap<String, AttributeDefinition> getAttributeDefinitions() {
    return this.m_attrDefs; }
  public Map<String, String> getAttachedMetadata(String category) {
    return ((Map)this.m_metaAttachments.get(category));
  }
  public ControlAttributeDefinition getControlAttributeDefinition(String attrName) {
    return ((ControlAttributeDefinition)this.m_cAttrDefs.get(attrName));
  }
  public HashMap<String, ControlAttributeDefinition> getControlAttributeDefinitions() {
    return this.m_cAttrDefs; }
  public Set<String> getAttributeNames(String attrGroupName) {
    return ((Set)this.m_attrGroups.get(attrGroupName));
  }
  public String getAttributeGroupName(String attrName) {
    String groupName = null;
    // Returns null both for an unknown attrName, whose null lookup makes this call throw, and when
    // reading the group name fails.
    try {
      groupName = ((AttributeDefinition)this.m_attrDefs.get(attrName)).getAttributeGroupName();
    } catch (Exception localException) {
    }
    return groupName;
  }

  public HashMap<String, AttributeDefinition> getChildEntityAttributeDefinitions() {
    return this.m_ceDefs; }
  public Set<String> getAttributeGroupNames() {
    return this.m_attrGroups.keySet(); } 
  public Set<String> getMultiRepresentedAttributeNames() { return this.m_multiRepresentedAttrNames; }

  /**
   * Throws UnsupportedOperationException unless setContainer(true) has run; addContainedEntity
   * follows the same rule.
   */
  public Set<String> getContainedEntities() throws UnsupportedOperationException
  {
    if (isContainer()) {
      return this.m_containedEntities;
    }
    throw new UnsupportedOperationException();
  }

  public void addContainedEntity(String entityType)
    throws UnsupportedOperationException
  {
    if (isContainer())
      this.m_containedEntities.add(entityType);
    else
      throw new UnsupportedOperationException();
  }

  public void addChildEntity(AttributeDefinition def) {
    this.m_ceDefs.put(def.getName(), def);
  }

  public Map<String, Map<String, String>> getAttachedMetadata() {
    return this.m_metaAttachments; }
  public void AttachMetadata(Map<String, Map<String, String>> metaAttachment) {
    this.m_metaAttachments = metaAttachment;
  }
}
