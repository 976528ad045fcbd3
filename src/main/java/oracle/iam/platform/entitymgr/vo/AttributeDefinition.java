package oracle.iam.platform.entitymgr.vo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents attribute metadata about a data attribute.
 */
public class AttributeDefinition {
  /**
   * Defines the name of the data attribute.
   */
  private String m_name;

  /**
   * Defines the type of the data attribute.
   */
  private String m_type;

  /**
   * Defines the description of the data attribute.
   */
  private String m_desc;

  /**
   * Defines the attribute group name for the data attribute.
   */
  private String m_attrGroupName;

  /**
   * Defines if the data attribute is required.
   */
  private boolean m_required;

  /**
   * Defines if the data attribute is indexial.
   */
  private boolean m_searchable;

  /**
   * Defines if the data attribute is a multi-valued attribute. A multi-valued
   * attribute is one which can hold multiple values.
   */
  private boolean m_multiValued;

  /**
   * Specifies if the attribute value will be multi-lingual.
   */
  private boolean m_MLS;

  /**
   * Specifies if the attribute value is multi represented.
   */
  private boolean m_multiRepresented;

  /**
   * Defines the default value for the data attribute.
   */
  private Object m_defaultValue;

  /**
   * Defines the metadata attachments for the data attribute.
   */
  private Map<String, Map<String, String>> m_metaAttachments;

  /**
   * Create an instance of attribute definition.
   */
  public AttributeDefinition(String name, String type, String desc,
      boolean required, boolean searchable, boolean multiValued, boolean MLS,
      Object defaultValue, String attrGroupName,
      Map<String, Map<String, String>> metaAttachments, boolean multiRepresented) {
    m_name = name;
    m_type = type;
    m_desc = desc;
    m_required = required;
    m_searchable = searchable;
    m_multiValued = multiValued;
    m_MLS = MLS;
    m_multiRepresented = multiRepresented;
    m_defaultValue = defaultValue;
    m_attrGroupName = attrGroupName;
    if (metaAttachments != null) {
      m_metaAttachments = metaAttachments;
    } else {
      m_metaAttachments = new HashMap<String, Map<String, String>>();
    }
  }

  /**
   * Used for debuggin.. Prints out all the fields of this class into a
   * readable format..
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(" m_name: " + m_name + "\n");
    buf.append(" m_type: " + m_type + "\n");
    buf.append(" m_desc: " + m_desc + "\n");
    buf.append(" m_required: " + m_required + "\n");
    buf.append(" m_multiValued: " + m_multiValued + "\n");
    buf.append(" m_MLS: " + m_MLS + "\n");
    buf.append(" m_multiRepresented: " + m_multiRepresented + "\n");
    buf.append(" m_defaultValue: " + m_defaultValue + "\n");
    buf.append(" m_attrGroupName: " + m_attrGroupName + "\n");
    buf.append(" m_type: " + m_type + "\n");
    buf.append(" m_type: " + m_type + "\n");
    buf.append(" m_metaAttachments: \n" + mapToString(m_metaAttachments));

    System.out.println("AttributeDefinition: " + buf.toString());
    return buf.toString();
  }

  // ****************************************************************************************
  // Simple Utility method.. which should not appear here.. but this is just
  // for debugging
  // purposes... Prints out the map in a nice format..
  public String mapToString(Map map) {
    StringBuffer buf = new StringBuffer();
    if (map == null) return "** null**";

    Set keys = map.keySet();
    for (Iterator keyIter = keys.iterator(); keyIter.hasNext();) {
      Object key = keyIter.next();
      Object value = map.get(key);
      buf.append(key + "\t\t:" + value + "\n");
    }
    return buf.toString();
  }

  /**
   * Creates a new attribute definition.
   * 
   * @param name Defines the name of the data attribute.
   * @param type Defines the type of the data attribute.
   * @param desc Defines the description of the data attribute.
   * @param required Defines if the data attribute is required.
   * @param searchable Defines if the data attribute is indexial.
   * @param MLS Specifies if the attribute value will be multi-lingual.
   * @param defaultValue Defines the default value for the data attribute.
   * @param attrGroupName Defines the attribute group name for the data
   *          attribute.
   * @param metaAttachments Defines the metadata attachments for the data
   *          attribute.
   * @param multiRepresented Defines if the attribute will allow multiple
   *          representations.
   */
  public AttributeDefinition(String name, String type, String desc,
      boolean required, boolean searchable, boolean MLS, Object defaultValue,
      String attrGroupName, Map<String, Map<String, String>> metaAttachments,
      boolean multiRepresented) {
    this(name, type, desc, required, searchable, false, MLS, defaultValue,
        attrGroupName, metaAttachments, multiRepresented);
  }

  /**
   * Creates a new attribute definition.
   * 
   * @param name Defines the name of the data attribute.
   * @param type Defines the type of the data attribute.
   * @param desc Defines the description of the data attribute.
   * @param required Defines if the data attribute is required.
   * @param searchable Defines if the data attribute is indexial.
   * @param MLS Specifies if the attribute value will be multi-lingual.
   * @param defaultValue Defines the default value for the data attribute.
   * @param attrGroupName Defines the attribute group name for the data
   *          attribute.
   * @param metaAttachments Defines the metadata attachments for the data
   *          attribute.
   */
  public AttributeDefinition(String name, String type, String desc,
      boolean required, boolean searchable, boolean MLS, Object defaultValue,
      String attrGroupName, Map<String, Map<String, String>> metaAttachments) {
    this(name, type, desc, required, searchable, false, MLS, defaultValue,
        attrGroupName, metaAttachments, false);
  }

  /**
   * Gets the name of the attribute.
   * 
   * @return Returns the name of the attribute.
   */
  public String getName() {
    return m_name;
  }

  /**
   * Gets the type of the attribute.
   * 
   * @return Returns the attribute type..
   */
  public String getType() {
    return m_type;
  }

  /**
   * Gets the description of the attribute.
   * 
   * @return Returns the attribute description..
   */
  public String getDescription() {
    return m_desc;
  }

  /**
   * Gets boolean indicating whether attribute is required.
   * 
   * @return Returns boolean indicating whether attribute is required..
   */
  public boolean isRequired() {
    return m_required;
  }

  /**
   * Gets boolean indicating whether attribute is searchable.
   * 
   * @return Returns boolean indicating whether attribute is searchable.
   */
  public boolean isSearchable() {
    return m_searchable;
  }

  /**
   * Gets boolean indicating whether attribute is multi-valued.
   * 
   * @return Returns boolean indicating whether attribute is multi-valued.
   */
  public boolean isMultiValued() {
    return m_multiValued;
  }

  /**
   * Gets boolean indicating whether attribute is multi-lingual.
   * 
   * @return Returns boolean indicating whether attribute is multi-lingual.
   */
  public boolean isMLS() {
    return m_MLS;
  }

  /**
   * Gets boolean indicating whether attribute can be represented with multiple
   * locales.
   * 
   * @return Returns boolean indicating whether attribute can be represented
   *         with multiple locales.
   */
  public boolean isMultiRepresented() {
    return m_multiRepresented;
  }

  /**
   * Gets the default value for the attribute.
   * 
   * @return Returns the default value for the attribute.
   */
  public Object getDefaultValue() {
    return m_defaultValue;
  }

  /**
   * Gets the attribute group name for the attribute.
   * 
   * @return Returns the attribute group name for the attribute.
   */
  public String getAttributeGroupName() {
    return m_attrGroupName;
  }

  /**
   * Gets the attached metadata for the attribute.
   * 
   * @return Returns the attched metadata for the attribute.
   */
  public Map<String, Map<String, String>> getAttachedMetadata() {
    return m_metaAttachments;
  }

  /**
   * Gets the attached metadata for the attribute.
   * 
   * @param category The category of the metadata.
   * 
   * @return Returns the map of metadata values for the given category for the
   *         attribute..
   */
  public Map<String, String> getAttachedMetadata(String category) {
  	Map<String,String> metadata = m_metaAttachments.get(category);
    return metadata;
  }

  /**
   * Override the default implementation of clone so that it creates a deep copy
   * instead of just a reference to the struct.
   */
  public AttributeDefinition clone() {

    Map<String, Map<String, String>> ma = getAttachedMetadata();

    Map<String, Map<String, String>> maCopy = new HashMap<String, Map<String, String>>();

    Iterator i = ma.keySet().iterator();

    while (i.hasNext()) {
      String catName = (String)i.next();
      Map<String, String> maCat = ma.get(catName);
      Map<String, String> maCatCopy = new HashMap<String, String>();

      for (Iterator iter = maCat.keySet().iterator(); iter.hasNext();) {
        String name = (String)iter.next();
        maCatCopy.put(name, maCat.get(name));
      }

      maCopy.put(catName, maCatCopy);
    }

    AttributeDefinition copy = new AttributeDefinition(getName(), getType(),
        getDescription(), isRequired(), isSearchable(), isMultiValued(),
        isMLS(), getDefaultValue(), getAttributeGroupName(), maCopy,
        isMultiRepresented());

    return copy;
  }

}
