package oracle.iam.platform.entitymgr.vo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
 * The XmlObject hooks generateXml and generateObject are the way in and out of XML; the accessors
 * below work on the in-memory state that both of them share.
 */
public class RelationMetadata implements XmlObject
{
   /**
    * Set only by the one-argument constructor or by generateObject, since there is no setter;
    * after the no-argument constructor it stays null until a document is read.
    */
   private String m_relationType;
   private String m_reposInstance;
   private String m_providerType;
   /**
    * Fields ending in 1 describe the side written under the entity1 element, and fields ending in
    * 2 mirror them for entity2.
    */
   private String m_entityType1;
   private String m_attrName1;
   private String m_attrNameInEntity1;
   private String m_attrGroupName1;
   private String m_entityType2;
   private String m_attrName2;
   private String m_attrNameInEntity2;
   private String m_attrGroupName2;
   private Map<String, String> m_providerParams;
   /**
    * Keyed by AttributeDefinition.getName(), so adding a second definition with the same name
    * replaces the first.
    */
   private Map<String, AttributeDefinition> m_attributes;
   private Map<String, FieldDefinition> m_fields;
   /**
    * Maps attribute name to field name, so each attribute points to at most one field, while
    * several attributes may share one field.
    */
   private Map<String, String> m_attributeMap;

   private static final String MULTI_VALUED_XML_TAG = "multi-valued";

   /**
    * The three maps start empty and never null, so the get/add/remove methods can use them at
    * once; provider parameters are left null.
    */
   public RelationMetadata()
   {
      m_attributes = new HashMap<String, AttributeDefinition>();
      m_fields = new HashMap<String, FieldDefinition>();
      m_attributeMap = new HashMap<String, String>();
   }
   
   public RelationMetadata(String relationType)
   {
      m_relationType = relationType;

      m_attributes = new HashMap<String, AttributeDefinition>();
      m_fields = new HashMap<String, FieldDefinition>();
      m_attributeMap = new HashMap<String, String>();
   }

   public String getRelationType()
   {
      return this.m_relationType;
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
    * Returns the stored map itself, so changes made by the caller change this definition.
    */
   public Map<String, String> getProviderParameters(){
       return m_providerParams;
   }
   
   public void setProviderParameters(Map<String, String> providerParams){
       m_providerParams = providerParams;
   }
   
   public String getEntityType1(){
       return m_entityType1;
   }
   
   public void setEntityType1(String entityType){
       m_entityType1 = entityType;
   }
   
   public String getAttributeName1(){
       return m_attrName1;
   }
   
   public void setAttributeName1(String attrName){
       m_attrName1 = attrName;
   }
   
   public String getAttributeNameInEntity1(){
       return m_attrNameInEntity1;
   }
   
   public void setAttributeNameInEntity1(String attrName){
       m_attrNameInEntity1 = attrName;
   }
   
   public String getAttributeGroupName1(){
       return m_attrGroupName1;
   }
   
   public void setAttributeGroupName1(String attrGroupName){
       m_attrGroupName1 = attrGroupName;
   }

   public String getEntityType2(){
       return m_entityType2;
   }
   
   public void  setEntityType2(String entityType){
       m_entityType2 = entityType;
   }
   
   public String getAttributeName2(){
       return m_attrName2;
   }
   
   public void setAttributeName2(String attrName){
       m_attrName2 = attrName;
   }
   
   public String getAttributeNameInEntity2(){
       return m_attrNameInEntity2;
   }
   
   public void setAttributeNameInEntity2(String attrName){
       m_attrNameInEntity2 = attrName;
   }
   
   public String getAttributeGroupName2(){
       return m_attrGroupName2;
   }

   public void setAttributeGroupName2(String attrGroupName){
       m_attrGroupName2 = attrGroupName;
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
    * Replaces any existing definition of the same name and leaves its mapping in place.
    */
   public void addAttribute(AttributeDefinition attrDef)
   {
      this.m_attributes.put(attrDef.getName(), attrDef);
   }

   public void removeAttribute(String attrName)
   {
      this.m_attributes.remove(attrName);
      // Drops the attribute's mapping as well, so the attribute-maps output never names an
      // attribute that no longer exists.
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

   public void removeField(String fieldName)
   {
      this.m_fields.remove(fieldName);
      // remove any attribute mapping to this field name
      Map<String, String> attrMap = this.getAttributeMap();
      // An explicit iterator is used so entries can be removed while the map is walked; for
      // example, {a->f1, b->f1, c->f2} with removeField("f1") leaves {c->f2}.
      Iterator<String> it = attrMap.keySet().iterator();
      while(it.hasNext())
      {
         String attrName = it.next();
         String fName = attrMap.get(attrName);
         if(fName.equals(fieldName))
            it.remove();
      }
   }

   public Map<String, String> getAttributeMap()
   {
      return this.m_attributeMap;
   }

   /**
    * Replaces the map wholesale without the existence checks that addAttributeMapping applies.
    */
   public void setAttributeMap(Map<String, String> attrMap)
   {
      this.m_attributeMap = attrMap;
   }

   /**
    * Requires both the attribute and the field to be registered already, which is why callers must
    * add them first.
    */
   public void addAttributeMapping(String attrName, String fieldName)
      throws UnknownAttributeException
   {
      // both attribute an field should exist for the mapping to exist
      if(this.m_attributes.containsKey(attrName) &&
         this.m_fields.containsKey(fieldName))
      {
         // A repeated call for the same attribute overwrites its earlier field.
         this.m_attributeMap.put(attrName, fieldName);
      }
      else
      {
         // Collects every missing name, attribute or field, into one set; if neither attribute "x"
         // nor field "f" is known, the exception carries both.
         Set<String> unknownAttrs = new HashSet<String>();
         if(!this.m_attributes.containsKey(attrName))
            unknownAttrs.add(attrName);
         if(!this.m_fields.containsKey(fieldName))
            unknownAttrs.add(fieldName);
         throw new UnknownAttributeException(unknownAttrs);
      }
   }

   /**
    * Removing a name that has no mapping changes nothing.
    */
   public void removeAttributeMapping(String attrName)
   {
      this.m_attributeMap.remove(attrName);
   }

   public Document toDocument()
      throws ParserConfigurationException
   {
      // The factory comes from Platform rather than DocumentBuilderFactory.newInstance, and the
      // result is an empty document that is built up in place.
      DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.newDocument();

      //Root
      Element root = doc.createElementNS("http://www.oracle.com/schema/oim/entity", 
         "relation-definition");
      // Only the root element is created with a namespace; all child elements below are created
      // without one.
      doc.appendChild(root);
      
      //relation type
      Element eType = doc.createElement("relation-type");
      eType.setTextContent(this.getRelationType());
      root.appendChild(eType);
      
      //provider-instance
      Element provider = doc.createElement("provider-instance");
      Element repos = doc.createElement("repository-instance");
      repos.setTextContent(this.getRepositoryInstance());
      provider.appendChild(repos);
      Element providerType = doc.createElement("provider-type");
      providerType.setTextContent(this.getProviderType());
      provider.appendChild(providerType);
      Element providerParams = doc.createElement("parameters");
      Map<String, String> pParams = this.getProviderParameters();
      // When the parameters are null the loop is skipped, but an empty parameters element is still
      // appended.
      if(pParams != null)
      for(String name : pParams.keySet()){
         Element providerParam = doc.createElement("parameter");
         providerParam.setAttribute("name",  name);
         Element value = doc.createElement("value");
         value.setTextContent(pParams.get(name));
         providerParam.appendChild(value);
         providerParams.appendChild(providerParam);
      }
      provider.appendChild(providerParams);
      root.appendChild(provider);
      
      //entity1(Entity1)
      Element entity1 = doc.createElement("entity1");
      // The entity1 and entity2 blocks use the same child tag names, so XPath readers tell them
      // apart only by the parent element.
      Element entityType1 = doc.createElement("entity-type");
      entityType1.setTextContent(this.getEntityType1());
      entity1.appendChild(entityType1);
      Element attrName1 = doc.createElement("attribute");
      attrName1.setTextContent(this.getAttributeName1());
      entity1.appendChild(attrName1);
      Element attrNameInEntity1 = doc.createElement("attribute-in-entity");
      attrNameInEntity1.setTextContent(this.getAttributeNameInEntity1());
      entity1.appendChild(attrNameInEntity1);
      Element attrGroupName1 = doc.createElement("attribute-group");
      attrGroupName1.setTextContent(this.getAttributeGroupName1());
      entity1.appendChild(attrGroupName1);
      root.appendChild(entity1);
      
      //entity2
      Element entity2 = doc.createElement("entity2");
      Element entityType2 = doc.createElement("entity-type");
      entityType2.setTextContent(this.getEntityType2());
      entity2.appendChild(entityType2);
      Element attrName2 = doc.createElement("attribute");
      attrName2.setTextContent(this.getAttributeName2());
      entity2.appendChild(attrName2);
      Element attrNameInEntity2 = doc.createElement("attribute-in-entity");
      attrNameInEntity2.setTextContent(this.getAttributeNameInEntity2());
      entity2.appendChild(attrNameInEntity2);
      Element attrGroupName2 = doc.createElement("attribute-group");
      attrGroupName2.setTextContent(this.getAttributeGroupName2());
      entity2.appendChild(attrGroupName2);
      root.appendChild(entity2);

      // Relation-Attributes
      Element relationAttrs = doc.createElement("relation-attributes");
      Map<String, AttributeDefinition> attrDefs = this.getAttributes();
      // Attributes are written in HashMap iteration order, which need not match the order in which
      // they were added.
      for (String attrName : attrDefs.keySet())
      {
         //Attribute Definition
         AttributeDefinition attrDef = attrDefs.get(attrName);
         Element relationAttr = doc.createElement ("attribute");
         relationAttr.setAttribute("name", attrName);
         Element type = doc.createElement ("type");
         type.setTextContent(attrDef.getType());
         relationAttr.appendChild(type);
         Element required = doc.createElement ("required");
         // Flags are written as "true" or "false", which Boolean.valueOf in getAttributeDefinition
         // reads back.
         required.setTextContent(Boolean.toString(attrDef.isRequired()));
         relationAttr.appendChild(required);
         Element searchable = doc.createElement ("searchable");
         searchable.setTextContent(Boolean.toString(attrDef.isSearchable()));
         relationAttr.appendChild(searchable);
         Element multiValued = doc.createElement (MULTI_VALUED_XML_TAG);
         multiValued.setTextContent(Boolean.toString(attrDef.isMultiValued()));
         relationAttr.appendChild(multiValued);
         Element mls = doc.createElement ("MLS");
         mls.setTextContent(Boolean.toString(attrDef.isMLS()));
         relationAttr.appendChild(mls);
         Element multiRepresented = doc.createElement ("multi-represented");
         multiRepresented.setTextContent(Boolean.toString(attrDef.isMultiRepresented()));
         relationAttr.appendChild(multiRepresented);
         
         Element attrGroup = doc.createElement ("attribute-group");
         attrGroup.setTextContent(attrDef.getAttributeGroupName());
         relationAttr.appendChild(attrGroup);

         // description <description></description>
         if (attrDef.getDescription() != null)
         {
            // Written only when a description exists; on reading, a missing element leaves the
            // description null.
            Element description = doc.createElement("description");
            description.setTextContent(attrDef.getDescription());
            relationAttr.appendChild(description);
         }

         // The value is written as text with toString; for example, a Long 42 becomes "42", and
         // the reader turns it back into a Long because the type is "number".
         if (attrDef.getDefaultValue() != null)
         {
            Element defaultValue = doc.createElement("default-value");
            defaultValue.setTextContent(attrDef.getDefaultValue().toString());
            relationAttr.appendChild(defaultValue);
         }

         // Flattens the category-to-pairs map so each pair becomes its own metadata element that
         // carries its category; {"ui": {"label":"Name","order":"1"}} gives two metadata elements,
         // both with category "ui".
         Map<String, Map<String, String>> am = attrDef.getAttachedMetadata();
         Element metaAttach = doc.createElement("metadata-attachment");
         for (String catName : am.keySet())
         {
            Map<String, String> catMetadata = am.get(catName);
            for (String name : catMetadata.keySet())
            {
               Element meta = doc.createElement("metadata");
               Element metaName = doc.createElement("name");
               metaName.setTextContent(name);
               meta.appendChild(metaName);
               Element metaValue = doc.createElement("value");
               metaValue.setTextContent(catMetadata.get(name));
               meta.appendChild(metaValue);
               Element metaCategory = doc.createElement("category");
               metaCategory.setTextContent(catName);
               meta.appendChild(metaCategory);
               metaAttach.appendChild(meta);
            }
         }
         relationAttr.appendChild(metaAttach);
         
         relationAttrs.appendChild(relationAttr);
      }
      root.appendChild(relationAttrs);
      
      // target-fields
      Element targetFields = doc.createElement("target-fields");

      // Each field writes only its name, type and required flag.
      Map<String, FieldDefinition> fieldDefs = this.getFields();
      for (String fieldName : fieldDefs.keySet())
      {
         //Field Definition
         FieldDefinition fieldDef = fieldDefs.get(fieldName);
         Element targetField = doc.createElement ("field");
         targetField.setAttribute("name", fieldName);
         Element type = doc.createElement ("type");
         type.setTextContent(fieldDef.getType());
         targetField.appendChild(type);
         Element required = doc.createElement ("required");
         required.setTextContent(Boolean.toString(fieldDef.isRequired()));
         targetField.appendChild(required);
         
         targetFields.appendChild(targetField);
      }
      // attribute maps
      root.appendChild(targetFields);
      // Each mapping becomes an attribute-map element that pairs the attribute name with its
      // target field name.
      Element attrMaps = doc.createElement("attribute-maps");
      Map<String, String> map = this.getAttributeMap();
      for(String attrName : map.keySet())
      {
         Element attrMap = doc.createElement("attribute-map");
         Element attr = doc.createElement("entity-attribute");
         attr.setTextContent(attrName);
         attrMap.appendChild(attr);
         Element field = doc.createElement("target-field");
         field.setTextContent(map.get(attrName));
         attrMap.appendChild(field);
         attrMaps.appendChild(attrMap);
      }
      root.appendChild(attrMaps);

      return doc;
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
      // A new XPath object is created on each call and passed down to the helper parsers.
      XPath path = XPathFactory.newInstance().newXPath();
      try
      {
         // The maps are replaced first so that a reused object keeps no entries from an earlier
         // definition.
         this.m_attributes   = new HashMap<String, AttributeDefinition>();
           	this.m_fields       = new HashMap<String, FieldDefinition>();
           	this.m_attributeMap = new HashMap<String, String>();
         // relation type
         this.m_relationType = path.evaluate("//relation-type/text()", doc);
         
           	//provider-instance
         this.setRepositoryInstance(path.evaluate("//provider-instance/repository-instance/text()", doc));
         // Each //-rooted expression searches the whole document, and the string result is the
         // text of the first matching node in document order.
         this.setProviderType(path.evaluate("//provider-instance/provider-type/text()", doc));
         NodeList pParams = (NodeList)path.evaluate("//provider-instance/parameters/parameter", doc, XPathConstants.NODESET);
         HashMap<String, String> params = new HashMap<String, String>();
         for(int i=0; i<pParams.getLength(); i++)
         {
            // The name comes from the parameter's name attribute, and the value comes from a path
            // relative to that parameter node.
            String paramName = pParams.item(i).getAttributes().getNamedItem("name").getNodeValue();
            String paramValue = path.evaluate("value/text()", pParams.item(i));
            params.put(paramName, paramValue);
         }
         this.setProviderParameters(params);
         
           	//entity1
         this.setEntityType1(path.evaluate("//entity1/entity-type/text()", doc));
         this.setAttributeName1(path.evaluate("//entity1/attribute/text()", doc));
         this.setAttributeNameInEntity1(path.evaluate("//entity1/attribute-in-entity/text()", doc));
         this.setAttributeGroupName1(path.evaluate("//entity1/attribute-group/text()", doc));
         
           	//entity2
         this.setEntityType2(path.evaluate("//entity2/entity-type/text()", doc));
         this.setAttributeName2(path.evaluate("//entity2/attribute/text()", doc));
         this.setAttributeNameInEntity2(path.evaluate("//entity2/attribute-in-entity/text()", doc));
         this.setAttributeGroupName2(path.evaluate("//entity2/attribute-group/text()", doc));

         NodeList attrs = (NodeList)path.evaluate("//relation-attributes/attribute", doc,
            XPathConstants.NODESET);
         for(int i=0; i<attrs.getLength(); i++)
         {
            // Each attribute element is parsed by getAttributeDefinition below and keyed by its
            // name attribute.
            this.addAttribute(this.getAttributeDefinition(path, attrs.item(i)));
         }

         NodeList fields = (NodeList)path.evaluate("//target-fields/field", doc, XPathConstants.NODESET);
         for(int i=0; i<fields.getLength(); i++)
         {
            // Fields must be loaded before the mapping loop, because addAttributeMapping checks
            // that each field exists.
            this.addField(EntityManagerConfigImpl.getFieldDefinition(path, fields.item(i)));
         }

         NodeList attrMaps = (NodeList)path.evaluate("//attribute-maps/attribute-map", doc,
            XPathConstants.NODESET);
         for(int i=0; i<attrMaps.getLength(); i++)
         {
            String attrName = path.evaluate("entity-attribute/text()", attrMaps.item(i));
            String fieldName = path.evaluate("target-field/text()", attrMaps.item(i));
            // An unknown attribute or field name throws UnknownAttributeException, which ends the
            // loop and leaves any later mappings unread.
            this.addAttributeMapping(attrName, fieldName);
         }
      }
      catch(Exception e)
      {
         // Any failure is logged at SEVERE and not rethrown, so the object keeps whatever was read
         // before the failure.
         __.LOGGER.log(Level.SEVERE, "IAM-0040031", e);
      }
   }

   // Parse an XML doc to an attribute definition data structure
   static AttributeDefinition getAttributeDefinition(XPath path, Node attrNode)
      throws Exception
   {
      String name = attrNode.getAttributes().getNamedItem("name").getNodeValue();

      String type = path.evaluate("type/text()", attrNode);

      // Checking for the node first keeps an absent description null, so it can be told apart from
      // one that is present but empty.
      String desc = null;
      if(path.evaluate("description", attrNode, XPathConstants.NODE) != null)
         desc = path.evaluate("description/text()", attrNode);

      //fill in the boolean value
      boolean required = false;
      boolean searchable = false;
      boolean multiValued = false;
      boolean MLS = false;
      boolean multiRepresented = false;

      // Each flag stays false unless its element is present; Boolean.valueOf is true only for
      // "true" in any case, so a text such as "yes" gives false.
      if(path.evaluate("required", attrNode, XPathConstants.NODE) != null)
         required = Boolean.valueOf(path.evaluate("required/text()", attrNode));

      if(path.evaluate("searchable", attrNode, XPathConstants.NODE) != null)
         searchable = Boolean.valueOf(path.evaluate("searchable/text()", attrNode));

      if(path.evaluate(MULTI_VALUED_XML_TAG, attrNode, XPathConstants.NODE) != null)
         multiValued = Boolean.valueOf(path.evaluate(MULTI_VALUED_XML_TAG + "/text()", attrNode));

      if(path.evaluate("MLS", attrNode, XPathConstants.NODE) != null)
         MLS = Boolean.valueOf(path.evaluate("MLS/text()", attrNode));

      if(path.evaluate("multi-represented", attrNode, XPathConstants.NODE) != null)
      {
         multiRepresented = Boolean.valueOf(path.evaluate("multi-represented/text()", attrNode));
      }

      // The default value's Java type is chosen from the attribute type, and it stays null when
      // the element is absent.
      Object defaultValue = null;

      try {
         if(path.evaluate("default-value", attrNode, XPathConstants.NODE) != null)
         {
            String defaultValueStr = path.evaluate("default-value/text()", attrNode);
            // For example, type "number" with "42" gives Long 42, type "float" with "1.5" gives
            // Double 1.5, and any other type leaves the value null.
            if (type.equals("string"))
               defaultValue = (String)defaultValueStr;
            else if (type.equals("number"))
               defaultValue = new Long(defaultValueStr);
            else if (type.equals("float"))
               defaultValue = new Double(defaultValueStr);
            else if (type.equals("boolean"))
               defaultValue = new Boolean(defaultValueStr);
         }
      } catch(Exception e) {
         // A text that does not parse, such as "abc" for a number, is logged as a warning; the
         // default stays null and the definition is still built.
         __.LOGGER.log(Level.WARNING, "IAM-0040032", e);
      }

      // The group is read without a presence check, unlike the optional elements above.
      String group = path.evaluate("attribute-group/text()", attrNode);

      //Metadata-attachment
      NodeList meta = (NodeList) path.evaluate("metadata-attachment/metadata", attrNode,
         XPathConstants.NODESET);
      // The metadata elements are handed to EntityManagerConfigImpl.getMetadataAttachment, and its
      // result becomes the attached metadata of the definition.
      Map<String, Map<String, String>> ma =
         EntityManagerConfigImpl.getMetadataAttachment(path, meta);

      // The argument order puts multiRepresented last, after group and metadata, unlike its
      // position among the flags above.
      AttributeDefinition attrDef = new AttributeDefinition(name, type, desc, required,
         searchable, multiValued, MLS, defaultValue, group, ma, multiRepresented);
      return attrDef;
   }
}
