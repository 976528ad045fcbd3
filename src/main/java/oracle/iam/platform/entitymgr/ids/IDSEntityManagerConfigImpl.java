/*
 * Reads entity and relationship definitions from the IDS "OIMProfile" repository into the
 * inherited m_entities and m_relations maps, then lets the superclass load its regular metadata.
 * For each IDS entity, loadFromIDS builds an EntityDefinition from IDS attribute definitions,
 * merges operational and entity properties into provider params, maps logical attribute names to
 * backend names and adds control attributes. Only RoleRole and RoleUser relationships become
 * RelationDefinitions, and each is linked on both endpoint entity configs. The private
 * IDSEntityConfig and IDSRelationConfig classes tag configs as IDS-backed. The provider factory
 * overrides branch on that tag to build IDS providers from the shared repository field, and defer
 * to the superclass for every other config.
 */
package oracle.iam.platform.entitymgr.ids;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.exception.OIMServiceException;
import oracle.iam.platform.entitymgr.EntityConfig;
import oracle.iam.platform.entitymgr.EntityManagerConfig;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.RelationConfig;
import oracle.iam.platform.entitymgr.impl.EntityManagerConfigImpl;
import oracle.iam.platform.entitymgr.provider.ids.EntityManagementSvc;
import oracle.iam.platform.entitymgr.provider.ids.IDSDataProvider;
import oracle.iam.platform.entitymgr.provider.ids.IDSRelationshipProvider;
import oracle.iam.platform.entitymgr.provider.ids.IDSUtils;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.ControlAttributeDefinition;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.igf.ids.IdentityDirectory;
import oracle.igf.ids.config.AttributeDef;
import oracle.igf.ids.config.AttributeRef;
import oracle.igf.ids.config.EntityDef;
import oracle.igf.ids.config.EntityRelationship;
import oracle.igf.ids.config.OperationalConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;

/* This class initializes the Entity Manager Config with the IDS based
 * data-provider. The entity and relation definitions are loaded from IDS
 * when the metadata is loaded, before the regular metadata loading. */
public final class IDSEntityManagerConfigImpl extends EntityManagerConfigImpl implements
    EntityManagerConfig {

    /**
     * Set by loadFromIDS from IDSRepository.getInstance and read by the provider factory methods;
     * if the lookup fails it keeps its previous value, which is null before the first successful
     * load.
     */
    private IDSRepository repository;

    public IDSEntityManagerConfigImpl() {
    }

    /**
     * Sets the inherited m_reloadConfig flag and drops the cached OIMProfile data together under
     * this object's monitor, so code synchronizing on this instance sees both changes at once.
     */
    public void reloadConfig() {
  synchronized (this) {
      m_reloadConfig = true;
      IDSRepository.removeProfileData("OIMProfile");
  }
    }

    /**
     * IDS entities are registered before super.loadMetadata runs. A ProviderException from
     * loadFromIDS is logged and swallowed, so a bad IDS profile leaves only the regular metadata.
     */
    @Override
    protected void loadMetadata(MDSInstance mdsInstance, MDSSession sess) {
  // try loading the config from ids; the regular metadata is loaded either way
  try {
      loadFromIDS();
  } catch (ProviderException idex) {
      __.LOGGER.log(Level.ALL, "Could not load the IDS profile",idex);
  }
  super.loadMetadata(mdsInstance, sess);
    }

    /**
     * Returns quietly without touching m_entities if the repository cannot be obtained. A bad
     * attribute data type aborts with ProviderException, and entities registered earlier in the
     * loop stay in place.
     */
    private void loadFromIDS() throws ProviderException {

  try {
      repository = IDSRepository.getInstance("OIMProfile");
  } catch (OIMServiceException ex) {
      __.LOGGER.log(Level.ALL, "IDS Failed to initialize", ex);
      return;
  }
  OperationalConfig opConfig = repository.getIDS().getOperationalConfig();

  Set<EntityDef> definitions = repository.getEntityDefinitions();

  for (EntityDef def : definitions) {
      // The internal name is used both as the entity type and as the m_entities key at the end of
      // the loop, and the relationship loop looks entities up by the same internal names.
      String entityType = IDSUtils.getInternalEntityName(def.getName());
      EntityDefinition entityDef = new EntityDefinition(entityType);
      // attach metadata object
      entityDef.AttachMetadata(new HashMap<String, Map<String, String>>());

      IDSEntityConfig entityConfig = new IDSEntityConfig(entityDef);
      List<AttributeRef> attributes = def.getAttributes();
      // set Entity config object    	    	 
     
      HashMap<String, Object> params = new HashMap(opConfig.getEntityProperties(def.getName()));
      IdentityDirectory ids = repository.getIDS();
	  Map<String, String> entityProps =ids.getEntitiesConfig().getEntity(def.getName()).getProperties();
	  
	  // Entity config properties overlay the operational properties copied above, so a key present
	  // in both keeps the entity's value.
	  params.putAll(entityProps);
    
    	// fix object classes: split multi-valued ones into lists
    	  for (java.util.Map.Entry<String, Object> prop: params.entrySet()) {
    		  	String key = prop.getKey();
    		  	// Keys containing objclasses or Objectclass are split on ':' and ','. For example,
    		  	// "top:person,inetOrgPerson" becomes the list [top, person, inetOrgPerson], while
    		  	// a value with one token is kept as the original String. The cast requires these
    		  	// keys to hold strings.
    		  	if(key.contains("objclasses") || key.contains("Objectclass") )  {
    		  		if(prop.getValue() != null) {
    		  			String value = (String)prop.getValue();
    		  			StringTokenizer token = new StringTokenizer(value, ":,");
    		  		
    		  				if(token.countTokens() > 1) {
    		  							List<String> values = new ArrayList<String>();
    		  						
    		  							while(token.hasMoreTokens()) {
    		  								values.add(token.nextToken());
    		  							}
    		  						// Replacing the value of a key that already exists is not a
    		  						// structural change to the HashMap, so the entry-set iteration
    		  						// can continue.
    		  						params.put(key, values);
    		  				}
    		  				else {
    		  					params.put(key,value);
    		  				}
    		  		}	
    		  	}
    	  }
    	  
      // Copies the search base and naming attribute under the keys base and rdnattribute; a
      // missing source key makes the new key map to null.
      params.put("base", params.get("entity.searchbase"));
      params.put("rdnattribute", params.get("entity.name.attr"));
      entityConfig.setProviderInstanceParams(params);
       

      // Each attribute is added to the definition, and its logical name is mapped to the physical
      // name IDS reports. A field is then registered under that backend name with the attribute's
      // type and required flag.
      for (AttributeRef aref : attributes) {
    // get the attribute info from IDS
    AttributeDefinition attrDef = null;
    try {
        attrDef = getAttributeDefinition(aref);
    } catch (InvalidDataTypeException ide) {
        __.LOGGER.log(Level.WARNING, "Failed to parse the attribute definition for " + def.getName(), ide);
        // Wrapping in ProviderException ends the whole IDS load; loadMetadata catches it and logs
        // it.
        throw new ProviderException(ide);
    }

    entityDef.addAttribute(attrDef);

    String backendName = ids.getLogicalToPhysicalAttr(aref.getName());
    entityConfig.addAttributeMapping(aref.getName(), backendName);
    String type = attrDef.getType();
    boolean required = attrDef.isRequired();

    FieldDefinition fieldDef =
        new FieldDefinition(backendName,
      type,
      required);
    entityConfig.addField(fieldDef);
      }
      // Expected as comma-separated name:type pairs, which getControlAttributeDefinitions parses;
      // when the key is absent no control attributes are added.
      String controlattrs =
    (String)params.get("entity.control.attrs");

      if (controlattrs != null) {
    List<ControlAttributeDefinition> clist =
        getControlAttributeDefinitions(controlattrs);
    for (ControlAttributeDefinition cadef : clist) {
        entityDef.addControlAttribute(cadef);
    }
      }
      

      // Only the entity named exactly "User" gets the well-known schema attribute names and the
      // user state mode, stored in its provider params under wellKnownUserAttributeDefn.
      if(def.getName().equals("User"))
      {
    	  WellKnownSchemaAttributesDefn wellKnownUserAttributes=new  WellKnownSchemaAttributesDefn();
    	  
    	  wellKnownUserAttributes.setChallengeQuestionsAttr(def.getChallengeQnAttribute());
    	  wellKnownUserAttributes.setChallengeResponsesAttr(def.getChallengeAnsAttribute());
    	  wellKnownUserAttributes.setCommonIdAttr(def.getCommonIdAttribute());
    	  wellKnownUserAttributes.setEmailAttr(def.getMailAttribute());
    	  wellKnownUserAttributes.setFirstNameAttr(def.getFirstnameAttribute());
    	  wellKnownUserAttributes.setLastNameAttr(def.getLastnameAttribute());
    	  wellKnownUserAttributes.setLoginIdAttr(def.getIdAttribute());
    	  wellKnownUserAttributes.setMode(ids.getIdentityStoreConfig().getUserStateMode());
    	  
    	  
    	  entityConfig.getProviderInstanceParams().put("wellKnownUserAttributeDefn", wellKnownUserAttributes);
      }
      
      m_entities.put(IDSUtils.getInternalEntityName(def.getName()), entityConfig);
  }

  Set<EntityRelationship> relations = repository.getEntityRelationships();
  // The loop assumes both endpoint entities were registered by the entity loop above, because it
  // calls addRelation on m_entities.get results.
  for (EntityRelationship relation : relations) {
      String type = relation.getName();
      String entityType1 =
    IDSUtils.getInternalEntityName(relation.getFromEntity());
      String attrName1 = "dummy", attrNameInEntity1 = "dummy", attrGroupName1 =
    "dummy";
      String entityType2 =
    IDSUtils.getInternalEntityName(relation.getToEntity());
      String attrName2 = "dummy", attrNameInEntity2 = "dummy", attrGroupName2 =
    "dummy";


      // Types are matched ignoring case. Only RoleRole and RoleUser produce a relation;
      // Memberof_RoleRole, Memberof_RoleUser and every other type are skipped. For RoleRole, the
      // from-entity exposes the relation as children and the to-entity as parent; for RoleUser
      // they are members and grants.
      if (type.equalsIgnoreCase("RoleRole")) {
    attrName1 = "parent";
    attrNameInEntity1 = "children";
    attrGroupName1 = "Proxy";

    attrName2 = "child";
    attrNameInEntity2 = "parent";
    attrGroupName2 = "Proxy";
      } else if (type.equalsIgnoreCase("Memberof_RoleRole")) {
    continue;
      } else if (type.equalsIgnoreCase("Memberof_RoleUser")) {
    continue;
      } else if (type.equalsIgnoreCase("RoleUser")) {
    attrName1 = "role";
    attrNameInEntity1 = "members";
    attrGroupName1 = "Proxy";

    attrName2 = "user";
    attrNameInEntity2 = "grants";
    attrGroupName2 = "Proxy";

      } else {
    continue;
      }

      RelationDefinition def =
    new RelationDefinition(type, entityType1, attrName1, attrNameInEntity1,
         attrGroupName1, entityType2,
         attrName2, attrNameInEntity2, attrGroupName2);
      // Registers the relation type under each endpoint's attribute name, so each entity config
      // knows which relation backs that attribute.
      m_entities.get(entityType1).addRelation(attrNameInEntity1, type);
      m_entities.get(entityType2).addRelation(attrNameInEntity2, type);
      IDSRelationConfig config = new IDSRelationConfig(def);
      HashMap<String, Object> params = new HashMap<String, Object>();
      // Static relations store the from-side attribute as relationAttribute and the to-side
      // attribute as idattribute for the relationship provider.
      params.put("relationType", "Static");
      params.put("relationAttribute", relation.getFromAttr());
      params.put("idattribute", relation.getToAttr());
      config.setProviderInstanceParams(params);      		
      // Keyed by relation type, so a later relationship with the same type replaces an earlier
      // one.
      m_relations.put(config.getRelationDefinition().getRelationType(), config);

  }
    }

    // this method takes a properties object , tries to retrieve the value
    // pointed to by 'key' and attempt to parse it as a boolean
    private boolean getAttributePropertyAsBool(Map<String, String> attrProps,
             String key) {
  // Returns false when the key is absent. Boolean.valueOf is true only for "true" in any case, so
  // "yes" or "1" also give false.
  boolean boolValue = false;
  String value = attrProps.get(key);
  if (value != null) {
      try {
    boolValue = Boolean.valueOf(value);
      } catch (Exception e) {
    __.LOGGER.log(Level.INFO,
            "Unable to parse " + value, e);
      }
  }
  return boolValue;
    }

    /**
     * Looks up the IDS AttributeDef by name through the repository's user manager, whichever
     * entity the reference belongs to. It then turns the AttributeDef's properties into flags, a
     * default value, a group and metadata.
     */
    private AttributeDefinition getAttributeDefinition(AttributeRef aRef) throws InvalidDataTypeException {
  String name = aRef.getName();
  AttributeDef adef = repository.getUserManager().getAttributeDef(name);
  Map<String, String> attrProps = adef.getProperties();
  String desc = adef.getDescription();
  // A description property, when present, overrides the AttributeDef's own description.
  if (attrProps.containsKey("description"))
      desc = attrProps.get("description");
  boolean required =
      getAttributePropertyAsBool(attrProps, "required");
  boolean searchable =
      getAttributePropertyAsBool(attrProps, "searchable");
  boolean multiValued =
      getAttributePropertyAsBool(attrProps, "multi-valued");
  boolean isMLS =
      getAttributePropertyAsBool(attrProps, "MLS");
  boolean multiRepresented =
      getAttributePropertyAsBool(attrProps, "multi-represented");
  AttributeDef.DataType dataType = adef.getDataType();
  // Throws InvalidDataTypeException for data types getDataType does not map, and that exception
  // propagates to loadFromIDS.
  String type=getDataType(dataType);
  Object defaultValue = null;
  // Default values are parsed only for attributes that are neither MLS nor multi-represented.
  // String values are kept as is, number becomes Long, float becomes Double and boolean becomes
  // Boolean; date and binary stay null. For example, "42" on a number attribute gives 42L, while
  // "abc" logs a warning and leaves null.
  if (!isMLS && !multiRepresented) {
      try {
    String defaultValueStr = attrProps.get("default-value");
    if (defaultValueStr != null)
        if (type.equals("string")) {
      defaultValue = defaultValueStr;
        } else if (type.equals("number")) {
      defaultValue = new Long(defaultValueStr);
        } else {
      if (type.equals("float")) {
          defaultValue = new Double(defaultValueStr);
      } else {
          if (type.equals("boolean")) {
        defaultValue = new Boolean(defaultValueStr);
          }
      }
        }
      } catch (Exception e) {
    __.LOGGER.log(Level.WARNING,
            "Failing while building attribute definition", e);
      }
  }

  // Attributes without an attribute-group property fall into the Basic group.
  String group = attrProps.get("attribute-group");
  if (group == null)
      group = "Basic";
  //read metadata if any
  Map<String, Map<String, String>> metadata =
      getMetadataAttachment("properties", attrProps);

  AttributeDefinition attrDef =
      new AttributeDefinition(name, type, desc, required, searchable,
            multiValued, isMLS, defaultValue, group,
            metadata, multiRepresented);
  return attrDef;
    }
    
    
    /**
     * Copies every property into a new map nested under the group key. For example, group
     * "properties" with {required=true} gives {properties={required=true}}. Each value is cast to
     * String.
     */
    private static Map<String, Map<String, String>> getMetadataAttachment(String group,
    Map<String, String> attrProps) {
Map<String, Map<String, String>> ma =
  new HashMap<String, Map<String, String>>();
Map<String, String> metaValueMap = new HashMap<String, String>();
final Iterator it = (attrProps.entrySet()).iterator();
// Get values by key
while (it.hasNext()) {
Map.Entry entry = (Map.Entry)it.next();
String key = (String)entry.getKey();
Object value = entry.getValue();
metaValueMap.put(key, (String)value);
}
ma.put(group, metaValueMap);
return ma;
}


    /**
     * Splits on ',' and then at the first ':' of each token. Tokens with no colon, or with a colon
     * in first position, are dropped. For example, "status:string,flag" yields one definition,
     * named status with type string. The type keeps everything after the first colon.
     */
    private List<ControlAttributeDefinition> getControlAttributeDefinitions(String controlAttrs) {
  StringTokenizer tk = new StringTokenizer(controlAttrs, ",");
  List<ControlAttributeDefinition> defs =
      new LinkedList<ControlAttributeDefinition>();

  while (tk.hasMoreElements()) {
      String controlAttr = tk.nextToken();
      int index = controlAttr.indexOf(":");

      if (index > 0) {
    String name = controlAttr.substring(0, index);
    String type = controlAttr.substring(index + 1, controlAttr.length());
    defs.add(new ControlAttributeDefinition(name, type, null, false));
      }
  }
  return defs;
    }


    /**
     * The empty body replaces the inherited check, so this method never throws
     * NoSuchEntityException.
     */
    protected void exists(String entityType) throws NoSuchEntityException {
    }

    @Override
    public EntityMetadata getEntityMetadata(String entityType) throws NoSuchEntityException {
  // Treats the entity as top-level by passing isChildEntity as false.
  return getEntityMetadata(entityType,false);    	
    }

    @Override
    public EntityMetadata getEntityMetadata(String entityType, boolean isChildEntity) throws NoSuchEntityException {
  EntityMetadata em = super.getEntityMetadata(entityType,isChildEntity);
  return em;
    }
    
    @Override
    protected void getDataProviderParams(EntityConfig config, 
  HashMap<String, Object> entityParams) {
  // IDS configs receive the MLS attribute names, the multi-represented attribute names and a map
  // from attribute name to type string, such as "number" or "date" from getDataType. Other configs
  // get the superclass parameters.
  if (config instanceof IDSEntityConfig) {
      EntityDefinition eDef = config.getEntityDefinition();
      Set<String> MLSAttrNames = eDef.getMLSAttributeNames();
      entityParams.put("MLS_ATTR_NAMES", MLSAttrNames);
      Set<String> mrAttrNames = eDef.getMultiRepresentedAttributeNames();
      entityParams.put("MR_ATTR_NAMES", mrAttrNames);
      //Add Data Type for each attribute in the provider params so that the data provider can make an informed decision about the data-type
      final Map<String, String> attrDataType = new HashMap<String, String>();
      for (String attrName : eDef.getAttributeNames()) {
    AttributeDefinition attrDef = eDef.getAttributeDefinition(attrName);
    if (attrDef != null) {
        attrDataType.put(attrDef.getName(), attrDef.getType());
    }
      }
      entityParams.put("ATTR_DATA_TYPES", attrDataType);
      
  } else {
      super.getDataProviderParams(config, entityParams);
  }
    }

    @Override
    protected DataProvider getDataProvider(EntityConfig config) throws Exception {
  if (config instanceof IDSEntityConfig) {
      // The provider is created reflectively and initialized with the entity service for this
      // entity type, the relation manager and the repository. It therefore depends on loadFromIDS
      // having set repository.
      Class providerClass = Class.forName("oracle.iam.platform.entitymgr.provider.ids.IDSDataProvider");
      IDSDataProvider dp = (IDSDataProvider) providerClass.newInstance();
      dp.idsInit(EntityManagementSvc.getEntitySvc(config.getEntityDefinition().getEntityType(),this.repository),
     repository.getRelationManager(), this.repository);
      return dp;
  } else {
      return super.getDataProvider(config);
  }
    }

    @Override
    protected RelationshipProvider getRelationDataProvider(RelationConfig config) throws Exception {
  if (config instanceof IDSRelationConfig) {
      // One provider is created per call, bound to the shared repository and to this config's
      // relation type.
      return new IDSRelationshipProvider(repository,config.getRelationDefinition().getRelationType());
  } else {
      return super.getRelationDataProvider(config);
  }
    }

    /**
     * Tags entity configs built from IDS so the instanceof checks in the provider methods route
     * them to IDS providers. Its provider type constant is reused by IDSRelationConfig.
     */
    private static class IDSEntityConfig extends EntityConfig {

  private static final String PROVIDER_TYPE = "IDS";


  IDSEntityConfig(EntityDefinition entityDef) {
      super(entityDef);
  }

  HashMap<String, String> getAttributeMap() {
      return getAttributeMap(false);
  }

  @Override
  public String getDataProviderType() {
      return PROVIDER_TYPE;
  }

  @Override
  public String getReposirotyInstanceName() {
      return "IDS";
  }

    }


    /**
     * Counterpart of IDSEntityConfig for relations, checked in getRelationDataProvider.
     */
    private static class IDSRelationConfig extends RelationConfig {

  IDSRelationConfig(RelationDefinition relationDef) {
      super(relationDef);
  }

  HashMap<String, String> getAttributeMap() {
      return getAttributeMap(false);
  }

  @Override
  public String getDataProviderType() {
      return IDSEntityConfig.PROVIDER_TYPE;
  }

  @Override
  public String getReposirotyInstanceName() {
      return "IDS";
  }

    }

    /**
     * Maps IDS data types to the type strings that getAttributeDefinition uses to parse default
     * values and that getDataProviderParams passes on. Any constant not listed raises
     * InvalidDataTypeException.
     */
    private String getDataType(AttributeDef.DataType type) throws InvalidDataTypeException {
    	String dtype = null;
    	switch (type) {
    	case INTEGER:
    		dtype = "number";
    		break;
    	case BOOLEAN:
    		dtype = "boolean";
    		break;
    	case DATETIME:
    		dtype = "date";
    		break;
    	case DOUBLE:
    		dtype = "float";
    		break;
    	case BINARY:
    		dtype = "binary";
    		break;
    	case STRING:
    		dtype ="string" ;
    		break;
    	default:
    		throw new InvalidDataTypeException("Invalid data type "+type);
    	}
    	return dtype;
    }
    

}
