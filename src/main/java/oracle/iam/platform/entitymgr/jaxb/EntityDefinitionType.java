package oracle.iam.platform.entitymgr.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for entity-definition-type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="entity-definition-type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="entity-type">
 *           &lt;complexType>
 *             &lt;simpleContent>
 *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>token">
 *                 &lt;attribute name="child-entity" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *               &lt;/extension>
 *             &lt;/simpleContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="provider-instance" type="{http://xmlns.oracle.com/iam/entity/manager}provider-instance-type"/>
 *         &lt;element name="container-capability" type="{http://xmlns.oracle.com/iam/entity/manager}container-definition-type"/>
 *         &lt;element name="entity-attributes">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="attribute" type="{http://xmlns.oracle.com/iam/entity/manager}attribute-definition-type" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="target-fields">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="field" type="{http://xmlns.oracle.com/iam/entity/manager}field-definition-type" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="attribute-maps" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="attribute-map" type="{http://xmlns.oracle.com/iam/entity/manager}attribute-map-definition-type" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="child-entities" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="entity" type="{http://xmlns.oracle.com/iam/entity/manager}attribute-definition-type" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="metadata-attachment" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="metadata" type="{http://xmlns.oracle.com/iam/entity/manager}metadata-attachment-type" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="control-attributes" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="attribute" maxOccurs="unbounded">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *                             &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *                             &lt;element name="required" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *                           &lt;/sequence>
 *                           &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "entity-definition-type", 
         propOrder = {})
public class EntityDefinitionType
{
  @XmlElement(name = "entity-type", 
      required = true)
  protected EntityDefinitionType.EntityType entityType;
  protected String description;
  @XmlElement(name = "provider-instance", 
      required = true)
  protected ProviderInstanceType providerInstance;
  @XmlElement(name = "container-capability", 
      required = true)
  protected ContainerDefinitionType containerCapability;
  @XmlElement(name = "entity-attributes", 
      required = true)
  protected EntityDefinitionType.EntityAttributes entityAttributes;
  @XmlElement(name = "target-fields", 
      required = true)
  protected EntityDefinitionType.TargetFields targetFields;
  @XmlElement(name = "attribute-maps")
  protected EntityDefinitionType.AttributeMaps attributeMaps;
  @XmlElement(name = "child-entities")
  protected EntityDefinitionType.ChildEntities childEntities;
  @XmlElement(name = "metadata-attachment")
  protected EntityDefinitionType.MetadataAttachment metadataAttachment;
  @XmlElement(name = "control-attributes")
  protected EntityDefinitionType.ControlAttributes controlAttributes;

  /**
   * Gets the value of the entityType property.
   * 
   * @return possible object is {@link EntityType }
   * 
   */
  public EntityDefinitionType.EntityType getEntityType()
  {
    return this.entityType;
  }

  /**
   * Sets the value of the entityType property.
   * 
   * @param value
   *          allowed object is {@link EntityType }
   * 
   */
  public void setEntityType(final EntityDefinitionType.EntityType value)
  {
    this.entityType = value;
  }

  /**
   * Gets the value of the description property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getDescription()
  {
    return this.description;
  }

  /**
   * Sets the value of the description property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setDescription(final String value)
  {
    this.description = value;
  }

  /**
   * Gets the value of the providerInstance property.
   * 
   * @return possible object is {@link ProviderInstanceType }
   * 
   */
  public ProviderInstanceType getProviderInstance()
  {
    return this.providerInstance;
  }

  /**
   * Sets the value of the providerInstance property.
   * 
   * @param value
   *          allowed object is {@link ProviderInstanceType }
   * 
   */
  public void setProviderInstance(final ProviderInstanceType value)
  {
    this.providerInstance = value;
  }

  /**
   * Gets the value of the containerCapability property.
   * 
   * @return possible object is {@link ContainerDefinitionType }
   * 
   */
  public ContainerDefinitionType getContainerCapability()
  {
    return this.containerCapability;
  }

  /**
   * Sets the value of the containerCapability property.
   * 
   * @param value
   *          allowed object is {@link ContainerDefinitionType }
   * 
   */
  public void setContainerCapability(final ContainerDefinitionType value)
  {
    this.containerCapability = value;
  }

  /**
   * Gets the value of the entityAttributes property.
   * 
   * @return possible object is {@link EntityAttributes }
   * 
   */
  public EntityDefinitionType.EntityAttributes getEntityAttributes()
  {
    return this.entityAttributes;
  }

  /**
   * Sets the value of the entityAttributes property.
   * 
   * @param value
   *          allowed object is {@link EntityAttributes }
   * 
   */
  public void setEntityAttributes(final EntityDefinitionType.EntityAttributes value)
  {
    this.entityAttributes = value;
  }

  /**
   * Gets the value of the targetFields property.
   * 
   * @return possible object is {@link TargetFields }
   * 
   */
  public EntityDefinitionType.TargetFields getTargetFields()
  {
    return this.targetFields;
  }

  /**
   * Sets the value of the targetFields property.
   * 
   * @param value
   *          allowed object is {@link TargetFields }
   * 
   */
  public void setTargetFields(final EntityDefinitionType.TargetFields value)
  {
    this.targetFields = value;
  }

  /**
   * Gets the value of the attributeMaps property.
   * 
   * @return possible object is {@link AttributeMaps }
   * 
   */
  public EntityDefinitionType.AttributeMaps getAttributeMaps()
  {
    return this.attributeMaps;
  }

  /**
   * Sets the value of the attributeMaps property.
   * 
   * @param value
   *          allowed object is {@link AttributeMaps }
   * 
   */
  public void setAttributeMaps(final EntityDefinitionType.AttributeMaps value)
  {
    this.attributeMaps = value;
  }

  /**
   * Gets the value of the childEntities property.
   * 
   * @return possible object is {@link ChildEntities }
   * 
   */
  public EntityDefinitionType.ChildEntities getChildEntities()
  {
    return this.childEntities;
  }

  /**
   * Sets the value of the childEntities property.
   * 
   * @param value
   *          allowed object is {@link ChildEntities }
   * 
   */
  public void setChildEntities(final EntityDefinitionType.ChildEntities value)
  {
    this.childEntities = value;
  }

  /**
   * Gets the value of the metadataAttachment property.
   * 
   * @return possible object is {@link MetadataAttachment }
   * 
   */
  public EntityDefinitionType.MetadataAttachment getMetadataAttachment()
  {
    return this.metadataAttachment;
  }

  /**
   * Sets the value of the metadataAttachment property.
   * 
   * @param value
   *          allowed object is {@link MetadataAttachment }
   * 
   */
  public void setMetadataAttachment(final EntityDefinitionType.MetadataAttachment value)
  {
    this.metadataAttachment = value;
  }

  /**
   * Gets the value of the controlAttributes property.
   * 
   * @return possible object is {@link ControlAttributes }
   * 
   */
  public EntityDefinitionType.ControlAttributes getControlAttributes()
  {
    return this.controlAttributes;
  }

  /**
   * Sets the value of the controlAttributes property.
   * 
   * @param value
   *          allowed object is {@link ControlAttributes }
   * 
   */
  public void setControlAttributes(final EntityDefinitionType.ControlAttributes value)
  {
    this.controlAttributes = value;
  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="attribute-map" type="{http://xmlns.oracle.com/iam/entity/manager}attribute-map-definition-type" maxOccurs="unbounded"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", 
           propOrder = { "attributeMap" })
  public static class AttributeMaps
  {
    @XmlElement(name = "attribute-map", 
        required = true)
    protected List<AttributeMapDefinitionType> attributeMap;

    /**
     * Gets the value of the attributeMap property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
     * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the attributeMap property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAttributeMap().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link AttributeMapDefinitionType }
     */
    public List<AttributeMapDefinitionType> getAttributeMap()
    {
      if (this.attributeMap == null)
        this.attributeMap = new ArrayList<AttributeMapDefinitionType>();

      return this.attributeMap;
    }
  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="entity" type="{http://xmlns.oracle.com/iam/entity/manager}attribute-definition-type" maxOccurs="unbounded"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", 
           propOrder = { "entity" })
  public static class ChildEntities
  {
    @XmlElement(required = true)
    protected List<AttributeDefinitionType> entity;

    /**
     * Gets the value of the entity property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
     * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the entity property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getEntity().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link AttributeDefinitionType }
     */
    public List<AttributeDefinitionType> getEntity()
    {
      if (this.entity == null)
        this.entity = new ArrayList<AttributeDefinitionType>();

      return this.entity;
    }
  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="attribute" maxOccurs="unbounded">
   *           &lt;complexType>
   *             &lt;complexContent>
   *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *                 &lt;sequence>
   *                   &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}token"/>
   *                   &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
   *                   &lt;element name="required" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
   *                 &lt;/sequence>
   *                 &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
   *               &lt;/restriction>
   *             &lt;/complexContent>
   *           &lt;/complexType>
   *         &lt;/element>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", 
           propOrder = { "attribute" })
  public static class ControlAttributes
  {
    @XmlElement(required = true)
    protected List<EntityDefinitionType.ControlAttributes.Attribute> attribute;

    /**
     * Gets the value of the attribute property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
     * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the attribute property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAttribute().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link EntityDefinitionType.ControlAttributes.Attribute
     * }
     */
    public List<EntityDefinitionType.ControlAttributes.Attribute> getAttribute()
    {
      if (this.attribute == null)
        this.attribute = new ArrayList<EntityDefinitionType.ControlAttributes.Attribute>();

      return this.attribute;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}token"/>
     *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
     *         &lt;element name="required" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", 
             propOrder = { "type", "description", "required" })
    public static class Attribute
    {
      @XmlElement(required = true)
      protected String type;
      protected String description;
      protected boolean required;
      @XmlAttribute(required = true)
      protected String name;

      /**
       * Gets the value of the type property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getType()
      {
        return this.type;
      }

      /**
       * Sets the value of the type property.
       * 
       * @param value
       *          allowed object is {@link String }
       * 
       */
      public void setType(final String value)
      {
        this.type = value;
      }

      /**
       * Gets the value of the description property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getDescription()
      {
        return this.description;
      }

      /**
       * Sets the value of the description property.
       * 
       * @param value
       *          allowed object is {@link String }
       * 
       */
      public void setDescription(final String value)
      {
        this.description = value;
      }

      /**
       * Gets the value of the required property.
       * 
       */
      public boolean isRequired()
      {
        return this.required;
      }

      /**
       * Sets the value of the required property.
       * 
       */
      public void setRequired(final boolean value)
      {
        this.required = value;
      }

      /**
       * Gets the value of the name property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getName()
      {
        return this.name;
      }

      /**
       * Sets the value of the name property.
       * 
       * @param value
       *          allowed object is {@link String }
       * 
       */
      public void setName(final String value)
      {
        this.name = value;
      }
    }
  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="attribute" type="{http://xmlns.oracle.com/iam/entity/manager}attribute-definition-type" maxOccurs="unbounded"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", 
           propOrder = { "attribute" })
  public static class EntityAttributes
  {
    @XmlElement(required = true)
    protected List<AttributeDefinitionType> attribute;

    /**
     * Gets the value of the attribute property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
     * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the attribute property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAttribute().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link AttributeDefinitionType }
     */
    public List<AttributeDefinitionType> getAttribute()
    {
      if (this.attribute == null)
        this.attribute = new ArrayList<AttributeDefinitionType>();

      return this.attribute;
    }
  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;simpleContent>
   *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>token">
   *       &lt;attribute name="child-entity" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
   *     &lt;/extension>
   *   &lt;/simpleContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", 
           propOrder = { "value" })
  public static class EntityType
  {
    @XmlValue
    protected String value;
    @XmlAttribute(name = "child-entity", 
        required = true)
    protected boolean childEntity;

    /**
     * Gets the value of the value property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getValue()
    {
      return this.value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *          allowed object is {@link String }
     * 
     */
    public void setValue(final String value)
    {
      this.value = value;
    }

    /**
     * Gets the value of the childEntity property.
     * 
     */
    public boolean isChildEntity()
    {
      return this.childEntity;
    }

    /**
     * Sets the value of the childEntity property.
     * 
     */
    public void setChildEntity(final boolean value)
    {
      this.childEntity = value;
    }
  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="metadata" type="{http://xmlns.oracle.com/iam/entity/manager}metadata-attachment-type" maxOccurs="unbounded" minOccurs="0"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", 
           propOrder = { "metadata" })
  public static class MetadataAttachment
  {
    protected List<MetadataAttachmentType> metadata;

    /**
     * Gets the value of the metadata property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
     * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the metadata property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getMetadata().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link MetadataAttachmentType }
     */
    public List<MetadataAttachmentType> getMetadata()
    {
      if (this.metadata == null)
        this.metadata = new ArrayList<MetadataAttachmentType>();

      return this.metadata;
    }
  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="field" type="{http://xmlns.oracle.com/iam/entity/manager}field-definition-type" maxOccurs="unbounded"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", 
           propOrder = { "field" })
  public static class TargetFields
  {
    @XmlElement(required = true)
    protected List<FieldDefinitionType> field;

    /**
     * Gets the value of the field property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
     * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the field property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getField().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link FieldDefinitionType }
     */
    public List<FieldDefinitionType> getField()
    {
      if (this.field == null)
        this.field = new ArrayList<FieldDefinitionType>();

      return this.field;
    }
  }
}
