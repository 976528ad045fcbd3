/*
 * Holds the configuration for one relation: its definition, the provider that serves it, field
 * definitions keyed by name, and repository and provider-type settings. Attribute-to-field
 * mappings are stored in two maps that are inverses of each other, one per direction. Only the
 * definition and the three maps are set by the constructor; the provider, repository instance
 * name, provider type and provider parameters stay null until their setters are called.
 */
package oracle.iam.platform.entitymgr;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;

public class RelationConfig {
  private RelationDefinition m_relationDef;
  private RelationshipProvider m_provider;
  private HashMap<String, String> m_inAttrMap;
  private HashMap<String, String> m_outAttrMap;
  private Map<String, FieldDefinition> m_fieldDefs;
  private String m_reposInstance;
  private String m_providerType;
  private HashMap<String, Object> m_providerInstanceParams;


  /**
   * The three maps start empty, so getAttributeMap and getFieldDefinitions never return null even
   * before any mapping or field is added.
   */
  public RelationConfig(RelationDefinition relationDef) {
    m_relationDef = relationDef;
    m_inAttrMap = new HashMap<String, String>();
    m_outAttrMap = new HashMap<String, String>();
    m_fieldDefs = new HashMap<String, FieldDefinition>();

  }
  
  public String getReposirotyInstanceName() {
    return m_reposInstance;
  }

  public void setReposirotyInstanceName(String v) {
    m_reposInstance = v;
  }

  public String getDataProviderType() {
    return m_providerType;
  }

  public void setDataProviderType(String v) {
    m_providerType = v;
  }

  public HashMap<String, Object> getProviderInstanceParams() {
    return m_providerInstanceParams;
  }

  public void setProviderInstanceParams(HashMap<String, Object> v) {
    m_providerInstanceParams = v;
  }  

  public RelationDefinition getRelationDefinition() {
    return m_relationDef;
  }

  public RelationshipProvider getRelationProvider() {
    return m_provider;
  }
  
  public void setRelationProvider(RelationshipProvider provider) {
    m_provider = provider;
  }

  /**
   * Returns the internal map itself, so callers see later additions and any change they make
   * affects this config.
   */
  public HashMap<String, String> getAttributeMap(boolean outgoing) {
    if (outgoing) {
      return m_outAttrMap;
    }
    else {
      return m_inAttrMap;
    }
  }

  /**
   * Fills both directions in one call, so addAttributeMapping("email", "MAIL") puts email->MAIL in
   * the outgoing map and MAIL->email in the incoming map.
   */
  public void addAttributeMapping(String attrName, String fieldName) {
    m_inAttrMap.put(fieldName, attrName);
    m_outAttrMap.put(attrName, fieldName);
  }

  /**
   * Keyed by the definition's own name, so a second definition with the same name replaces the
   * first.
   */
  public void addField(FieldDefinition def) {
    m_fieldDefs.put(def.getName(), def);
  }

  public Map<String, FieldDefinition> getFieldDefinitions() {
    return m_fieldDefs;
  }
}
