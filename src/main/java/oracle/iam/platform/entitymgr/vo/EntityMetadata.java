package oracle.iam.platform.entitymgr.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.impl.EntityManagerConfigImpl;
import oracle.iam.platform.utils.XmlObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The editable metadata of an entity type: what its entity-definition document
 * holds. The entity twin of {@link RelationMetadata}.
 */
public class EntityMetadata implements XmlObject
{
   private String m_entityType;
   private boolean m_childEntity;
   private String m_reposInstance;
   private String m_providerType;
   private boolean m_container;
   /**
    * LinkedHashSet keeps contained entities in insertion order, and that order carries through to
    * the XML. Every other collection here is a HashMap with no fixed order.
    */
   private Set<String> m_containedEntities;
   /**
    * Each provider parameter name maps to its list of values, one value element per entry.
    */
   private Map<String, List<String>> m_providerParams;
   private Map<String, AttributeDefinition> m_attributes;
   private Map<String, FieldDefinition> m_fields;
   /**
    * Maps an attribute name to the name of the target field it is stored in.
    */
   private Map<String, String> m_attributeMap;
   private Map<String, AttributeDefinition> m_childEntityAttributes;
   /**
    * Keyed by category, then by attachment name, to the value.
    */
   private Map<String, Map<String, String>> m_metadataAttachments;
   private Map<String, ControlAttributeDefinition> m_controlAttributes;

   private static final String MULTI_VALUED_XML_TAG = "multi-valued";

   public EntityMetadata(String entityType, boolean childEntity)
   {
      init(entityType, childEntity);
   }

   /**
    * Resets every field to empty, so a reused object keeps nothing from before; the constructor
    * and generateObject both start from here.
    */
   private void init(String entityType, boolean childEntity)
   {
      m_entityType = entityType;
      m_childEntity = childEntity;
      m_reposInstance = null;
      m_providerType = null;
      m_container = false;
      m_containedEntities = new LinkedHashSet<String>();
      m_providerParams = new HashMap<String, List<String>>();
      m_attributes = new HashMap<String, AttributeDefinition>();
      m_fields = new HashMap<String, FieldDefinition>();
      m_attributeMap = new HashMap<String, String>();
      m_childEntityAttributes = new HashMap<String, AttributeDefinition>();
      m_metadataAttachments = new HashMap<String, Map<String, String>>();
      m_controlAttributes = new HashMap<String, ControlAttributeDefinition>();
   }

   public String getEntityType()
   {
      return this.m_entityType;
   }

   public boolean isChildEntity()
   {
      return this.m_childEntity;
   }

   public String getRepositoryInstance()
   {
      return this.m_reposInstance;
   }

   public void setRepositoryInstance(String reposInstance)
   {
      this.m_reposInstance = reposInstance;
   }

   public String getProviderType(){
       return m_providerType;
   }

   public void setProviderType(String providerType){
       m_providerType = providerType;
   }

   /**
    * Returns the live map; generateObject adds to it directly.
    */
   public Map<String, List<String>> getProviderParameters(){
       return m_providerParams;
   }

   /**
    * Replaces the map by reference, so later changes to the caller's map show up here.
    */
   public void setProviderParameters(Map<String, List<String>> providerParams){
       m_providerParams = providerParams;
   }

   public boolean isContainer()
   {
      return this.m_container;
   }

   public void setContainer(boolean container)
   {
      this.m_container = container;
   }

   public Set<String> getContainedEntities()
   {
      return this.m_containedEntities;
   }

   public void addContainedEntity(String entityType)
   {
      this.m_containedEntities.add(entityType);
   }

   public Map<String, AttributeDefinition> getAttributes()
   {
      return this.m_attributes;
   }

   public AttributeDefinition getAttribute(String attrName)
   {
      return this.m_attributes.get(attrName);
   }

   /**
    * Keyed by the definition's name, so adding a second definition with the same name replaces the
    * first.
    */
   public void addAttribute(AttributeDefinition attrDef)
   {
      this.m_attributes.put(attrDef.getName(), attrDef);
   }

   /**
    * Also drops the attribute's field mapping, so no mapping is left pointing from a removed
    * attribute.
    */
   public void removeAttribute(String attrName)
   {
      this.m_attributes.remove(attrName);
      this.removeAttributeMapping(attrName);
   }

   public Map<String, FieldDefinition> getFields()
   {
      return this.m_fields;
   }

   public FieldDefinition getField(String fieldName)
   {
      return this.m_fields.get(fieldName);
   }

   public void addField(FieldDefinition fieldDef)
   {
      this.m_fields.put(fieldDef.getName(), fieldDef);
   }

   public Map<String, String> getAttributeMap()
   {
      return this.m_attributeMap;
   }

   public void setAttributeMap(Map<String, String> attrMap)
   {
      this.m_attributeMap = attrMap;
   }

   /**
    * Adds the mapping only when both the attribute and the field are already defined. For example,
    * with attribute email defined and field EMAIL_COL not defined, it throws with the set
    * {EMAIL_COL}; if both are missing, the set holds both names.
    */
   public void addAttributeMapping(String attrName, String fieldName)
      throws UnknownAttributeException
   {
      // both attribute an field should exist for the mapping to exist
      if(this.m_attributes.containsKey(attrName) &&
         this.m_fields.containsKey(fieldName))
      {
         this.m_attributeMap.put(attrName, fieldName);
      }
      else
      {
         Set<String> unknownAttrs = new HashSet<String>();
         if(!this.m_attributes.containsKey(attrName))
            unknownAttrs.add(attrName);
         if(!this.m_fields.containsKey(fieldName))
            unknownAttrs.add(fieldName);
         throw new UnknownAttributeException(unknownAttrs);
      }
   }

   public void removeAttributeMapping(String attrName)
   {
      this.m_attributeMap.remove(attrName);
   }

   public Map<String, AttributeDefinition> getChildEntityAttributes()
   {
      return this.m_childEntityAttributes;
   }

   public AttributeDefinition getChildEntityAttribute(String attrName)
   {
      return this.m_childEntityAttributes.get(attrName);
   }

   public void addChildEntityAttribute(AttributeDefinition attrDef)
   {
      this.m_childEntityAttributes.put(attrDef.getName(), attrDef);
   }

   public void removeChildEntityAttribute(String attrName)
   {
      this.m_childEntityAttributes.remove(attrName);
   }

   public Map<String, Map<String, String>> getMetadataAttachments()
   {
      return this.m_metadataAttachments;
   }

   /**
    * Creates the category's map on first use; adding a name already in that category overwrites
    * its value.
    */
   public void addMetadataAttachment(String category, String name, String value)
   {
      Map<String, String> catMetadata = this.m_metadataAttachments.get(category);
      if(catMetadata == null)
      {
         catMetadata = new HashMap<String, String>();
         this.m_metadataAttachments.put(category, catMetadata);
      }
      catMetadata.put(name, value);
   }

   public Map<String, ControlAttributeDefinition> getControlAttributes()
   {
      return this.m_controlAttributes;
   }

   /**
    * Keyed by name, so a later definition with the same name replaces the earlier one.
    */
   public void addControlAttribute(ControlAttributeDefinition caDef)
   {
      this.m_controlAttributes.put(caDef.getName(), caDef);
   }

   public Document toDocument()
      throws ParserConfigurationException
   {
      // Gets a namespace-aware factory from the platform, which createElementNS needs to put the
      // root in the entity namespace.
      DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.newDocument();

      //Root
      Element root = doc.createElementNS("http://www.oracle.com/schema/oim/entity",
         "entity-definition");
      // The root has no prefix, so the entity namespace becomes the default namespace on this
      // element only; its children are created outside it.
      doc.appendChild(root);

      //entity type
      Element eType = appendElement(doc, root, "entity-type", this.getEntityType());
      // child-entity is written as the literal true or false from Boolean.toString.
      eType.setAttribute("child-entity", Boolean.toString(this.isChildEntity()));

      //provider-instance
      Element provider = appendElement(doc, root, "provider-instance", null);
      appendElement(doc, provider, "repository-instance", this.getRepositoryInstance());
      appendElement(doc, provider, "provider-type", this.getProviderType());
      Element providerParams = appendElement(doc, provider, "parameters", null);
      Map<String, List<String>> pParams = this.getProviderParameters();
      // One parameter element per name, with one value child per list entry, in the list's order.
      for(String name : pParams.keySet()){
         Element providerParam = appendElement(doc, providerParams, "parameter", null);
         providerParam.setAttribute("name",  name);
         for(String value : pParams.get(name)){
            appendElement(doc, providerParam, "value", value);
         }
      }

      //container-capability
      Element container = appendElement(doc, root, "container-capability", null);
      appendElement(doc, container, "enabled", Boolean.toString(this.isContainer()));
      for(String containedEntity : this.getContainedEntities()){
         appendElement(doc, container, "contained-entity", containedEntity);
      }

      // entity-attributes
      Element entityAttrs = appendElement(doc, root, "entity-attributes", null);
      for (AttributeDefinition attrDef : this.getAttributes().values())
      {
         appendAttribute(doc, entityAttrs, "attribute", attrDef);
      }

      // target-fields
      Element targetFields = appendElement(doc, root, "target-fields", null);
      for (FieldDefinition fieldDef : this.getFields().values())
      {
         Element targetField = appendElement(doc, targetFields, "field", null);
         targetField.setAttribute("name", fieldDef.getName());
         appendElement(doc, targetField, "type", fieldDef.getType());
         appendElement(doc, targetField, "required", Boolean.toString(fieldDef.isRequired()));
      }

      // attribute maps, child-entities and control-attributes: when there are some
      Map<String, String> map = this.getAttributeMap();
      // attrMaps is null only when the map is empty, and then the loop below never runs, so
      // appendElement never gets a null parent. The same holds for childEntities and controlAttrs.
      Element attrMaps = map.isEmpty() ? null : appendElement(doc, root, "attribute-maps", null);
      for(String attrName : map.keySet())
      {
         Element attrMap = appendElement(doc, attrMaps, "attribute-map", null);
         appendElement(doc, attrMap, "entity-attribute", attrName);
         appendElement(doc, attrMap, "target-field", map.get(attrName));
      }

      Element childEntities = this.getChildEntityAttributes().isEmpty() ? null
         : appendElement(doc, root, "child-entities", null);
      for (AttributeDefinition attrDef : this.getChildEntityAttributes().values())
      {
         // Child entity definitions use the same layout as entity attributes, only under an entity
         // tag.
         appendAttribute(doc, childEntities, "entity", attrDef);
      }

      // metadata-attachment
      appendMetadataAttachment(doc, root, this.getMetadataAttachments());

      Element controlAttrs = this.getControlAttributes().isEmpty() ? null
         : appendElement(doc, root, "control-attributes", null);
      for (ControlAttributeDefinition caDef : this.getControlAttributes().values())
      {
         Element controlAttr = appendElement(doc, controlAttrs, "attribute", null);
         controlAttr.setAttribute("name", caDef.getName());
         appendElement(doc, controlAttr, "type", caDef.getType());
         // The description is left out when null, so reading it back keeps null, not an empty
         // string.
         if (caDef.getDescription() != null)
            appendElement(doc, controlAttr, "description", caDef.getDescription());
         appendElement(doc, controlAttr, "required", Boolean.toString(caDef.isRequired()));
      }

      return doc;
   }

   // Children are created in no namespace: the only layout the loader reads
   private static Element appendElement(Document doc, Element parent, String name, String text)
   {
      Element element = doc.createElementNS(null, name);
      // A null text leaves the element empty instead of giving it a text node.
      if (text != null)
         element.setTextContent(text);
      parent.appendChild(element);
      return element;
   }

   private static void appendAttribute(Document doc, Element parent, String tag, AttributeDefinition attrDef)
   {
      Element attr = appendElement(doc, parent, tag, null);
      attr.setAttribute("name", attrDef.getName());
      appendElement(doc, attr, "type", attrDef.getType());
      if (attrDef.getDescription() != null)
         appendElement(doc, attr, "description", attrDef.getDescription());
      appendElement(doc, attr, "required", Boolean.toString(attrDef.isRequired()));
      appendElement(doc, attr, "searchable", Boolean.toString(attrDef.isSearchable()));
      appendElement(doc, attr, MULTI_VALUED_XML_TAG, Boolean.toString(attrDef.isMultiValued()));
      appendElement(doc, attr, "MLS", Boolean.toString(attrDef.isMLS()));
      appendElement(doc, attr, "multi-represented", Boolean.toString(attrDef.isMultiRepresented()));
      // A default value is written through its toString and left out when null.
      if (attrDef.getDefaultValue() != null)
         appendElement(doc, attr, "default-value", attrDef.getDefaultValue().toString());
      // Always appended; a null group name gives an empty element.
      appendElement(doc, attr, "attribute-group", attrDef.getAttributeGroupName());
      appendMetadataAttachment(doc, attr, attrDef.getAttachedMetadata());
   }

   /**
    * Flattens the category map into one metadata element per name, each repeating its category.
    * For example, category ui with names label and hint gives two metadata elements that both have
    * category ui.
    */
   private static void appendMetadataAttachment(Document doc, Element parent, Map<String, Map<String, String>> am)
   {
      Element metaAttach = appendElement(doc, parent, "metadata-attachment", null);
      for (String catName : am.keySet())
      {
         Map<String, String> catMetadata = am.get(catName);
         for (String name : catMetadata.keySet())
         {
            Element meta = appendElement(doc, metaAttach, "metadata", null);
            appendElement(doc, meta, "name", name);
            appendElement(doc, meta, "value", catMetadata.get(name));
            appendElement(doc, meta, "category", catName);
         }
      }
   }

   @Override
   public Document generateXml()
      throws Exception
   {
      return this.toDocument();
   }

   @Override
   public void generateObject(Document doc)
   {
      XPath path = XPathFactory.newInstance().newXPath();
      try
      {
         Element eType = (Element) path.evaluate("/*/entity-type", doc, XPathConstants.NODE);
         // init clears everything before reading. A missing child-entity attribute reads as an
         // empty string, and Boolean.valueOf turns that into false.
         init(eType.getTextContent().trim(), Boolean.valueOf(eType.getAttribute("child-entity")));

         //provider-instance
         setRepositoryInstance(path.evaluate("/*/provider-instance/repository-instance/text()", doc));
         setProviderType(path.evaluate("/*/provider-instance/provider-type/text()", doc));
         NodeList pParams = (NodeList)path.evaluate("/*/provider-instance/parameters/parameter", doc, XPathConstants.NODESET);
         for(int i=0; i<pParams.getLength(); i++)
         {
            // A parameter without a name attribute makes getNamedItem return null and the call
            // fail; the catch below then stops the read.
            String paramName = pParams.item(i).getAttributes().getNamedItem("name").getNodeValue();
            NodeList values = (NodeList)path.evaluate("value", pParams.item(i), XPathConstants.NODESET);
            List<String> paramValues = new ArrayList<String>();
            for(int j=0; j<values.getLength(); j++)
               paramValues.add(values.item(j).getTextContent());
            getProviderParameters().put(paramName, paramValues);
         }

         //container-capability
         setContainer(Boolean.valueOf(path.evaluate("/*/container-capability/enabled/text()", doc)));
         NodeList contained = (NodeList)path.evaluate("/*/container-capability/contained-entity", doc, XPathConstants.NODESET);
         for(int i=0; i<contained.getLength(); i++)
            addContainedEntity(contained.item(i).getTextContent());

         NodeList attrs = (NodeList)path.evaluate("/*/entity-attributes/attribute", doc, XPathConstants.NODESET);
         for(int i=0; i<attrs.getLength(); i++)
            addAttribute(RelationMetadata.getAttributeDefinition(path, attrs.item(i)));

         NodeList fields = (NodeList)path.evaluate("/*/target-fields/field", doc, XPathConstants.NODESET);
         for(int i=0; i<fields.getLength(); i++)
            addField(EntityManagerConfigImpl.getFieldDefinition(path, fields.item(i)));

         NodeList attrMaps = (NodeList)path.evaluate("/*/attribute-maps/attribute-map", doc, XPathConstants.NODESET);
         for(int i=0; i<attrMaps.getLength(); i++)
         {
            // Mappings go straight into the map, without the checks in addAttributeMapping, so a
            // mapping to an undefined attribute or field is accepted here.
            getAttributeMap().put(path.evaluate("entity-attribute/text()", attrMaps.item(i)),
               path.evaluate("target-field/text()", attrMaps.item(i)));
         }

         NodeList ces = (NodeList)path.evaluate("/*/child-entities/entity", doc, XPathConstants.NODESET);
         for(int i=0; i<ces.getLength(); i++)
            addChildEntityAttribute(RelationMetadata.getAttributeDefinition(path, ces.item(i)));

         NodeList meta = (NodeList)path.evaluate("/*/metadata-attachment/metadata", doc, XPathConstants.NODESET);
         // Replaces the map that init created with the one the helper builds from the metadata
         // elements under the root.
         m_metadataAttachments = EntityManagerConfigImpl.getMetadataAttachment(path, meta);

         NodeList cAttrs = (NodeList)path.evaluate("/*/control-attributes/attribute", doc, XPathConstants.NODESET);
         for(int i=0; i<cAttrs.getLength(); i++)
         {
            Node cAttr = cAttrs.item(i);
            String desc = null;
            // The description is read only when its element exists, so a definition without one
            // keeps a null description.
            if(path.evaluate("description", cAttr, XPathConstants.NODE) != null)
               desc = path.evaluate("description/text()", cAttr);
            addControlAttribute(new ControlAttributeDefinition(
               cAttr.getAttributes().getNamedItem("name").getNodeValue(),
               path.evaluate("type/text()", cAttr), desc,
               Boolean.valueOf(path.evaluate("required/text()", cAttr))));
         }
      }
      catch(Exception e)
      {
         // Any failure is logged at SEVERE and not rethrown. The object keeps what was read before
         // the failure, on top of the reset done by init.
         __.LOGGER.log(Level.SEVERE, "IAM-0040031", e);
      }
   }
}
