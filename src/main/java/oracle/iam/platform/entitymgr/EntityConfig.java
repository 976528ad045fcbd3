/*
 * Collects one entity's configuration: its definition, its data provider with the provider's type
 * and instance params, a repository instance name, a container attribute and type, relation types
 * keyed by attribute, field definitions, and two attribute-to-field name maps that mirror each
 * other. The constructor creates the two attribute maps, the relations map and the field map
 * empty. Every other field stays null until its setter runs. The getters hand back these live maps
 * rather than copies, so any change a caller makes to them changes this config.
 */
package oracle.iam.platform.entitymgr;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;

public class EntityConfig
{
	private EntityDefinition m_entityDef;
	private DataProvider m_provider;
	private HashMap<String, String> m_inAttrMap;
	private HashMap<String, String> m_outAttrMap;
	private String m_containerAttrName;
	private String m_containerType;
	private HashMap<String, String> m_relations;
	private String m_reposInstance;
	private String m_providerType;
	private HashMap<String, Object> m_providerInstanceParams;
	/**
	 * Keyed by each FieldDefinition's getName(); see addField.
	 */
	private Map<String, FieldDefinition> m_fieldDefs;
	
	public EntityConfig(EntityDefinition entityDef)
	{
      m_entityDef = entityDef;
      m_inAttrMap = new HashMap<String, String>();
      m_outAttrMap = new HashMap<String, String>();
	  m_relations = new HashMap<String, String>();
	  m_fieldDefs = new HashMap<String, FieldDefinition>();
	}

	public String getReposirotyInstanceName()
	{
      return m_reposInstance;
	}

	public void setReposirotyInstanceName(String name)
	{
      m_reposInstance = name;
	}

	public String getDataProviderType()
	{
      return m_providerType;
	}

	public void setDataProviderType(String type)
	{
      m_providerType = type;
	}

	public HashMap<String, Object> getProviderInstanceParams()
	{
      return m_providerInstanceParams;
	}
	
	public void setProviderInstanceParams(HashMap<String, Object> params)
	{
      m_providerInstanceParams = params;
	}

	public EntityDefinition getEntityDefinition()
	{
      return m_entityDef;
	}
	
	public DataProvider getDataProvider()
	{
      return m_provider;
	}
	
	public void setDataProvider(DataProvider provider)
	{
      m_provider = provider;
	}
	
	/**
	 * With outgoing true it returns attribute name to field name; with false it returns field name
	 * to attribute name. Both are the live internal maps.
	 */
	public HashMap<String, String> getAttributeMap(boolean outgoing)
	{
      if(outgoing)
        return m_outAttrMap;
      
      return m_inAttrMap;
	}
     
    /**
     * Writes both maps at once so they stay inverse: ("email","EMAIL_ADDR") stores
     * EMAIL_ADDR->email inbound and email->EMAIL_ADDR outbound. Calling ("a","F1") and then
     * ("a","F2") replaces a->F1 in the outgoing map, but F1->a stays in the incoming map next to
     * F2->a.
     */
    public void addAttributeMapping(String attrName, String fieldName)
    {
      m_inAttrMap.put(fieldName, attrName);
      m_outAttrMap.put(attrName, fieldName);
	}
	
	public String getContainerAttributeName()
	{
      return m_containerAttrName;
	}
	
	public void setContainerAttributeName(String name)
	{
      m_containerAttrName = name;
  	}

	public String getContainerType()
	{
      return m_containerType;
	}
	
	public void setContainerType(String type)
	{
      m_containerType = type;
	}
	
	public void addRelation(String attrName, String relationType)
	{
      // Each attribute holds one relation type, so a repeated attrName replaces the earlier type.
      m_relations.put(attrName, relationType);
	}

	public HashMap<String, String> getRelationTypes()
	{
      return m_relations;
	}
	
	public String getRelationType(String attrName)
	{
      return m_relations.get(attrName);
	}

	public void addField(FieldDefinition def)
	{
      // A second definition with the same name replaces the first.
      m_fieldDefs.put(def.getName(), def);	  
	}
	
	public Map<String, FieldDefinition> getFieldDefinitions()
	{
      return m_fieldDefs;	  
	}
}
