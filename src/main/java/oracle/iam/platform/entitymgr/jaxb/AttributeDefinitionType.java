package oracle.iam.platform.entitymgr.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for attribute-definition-type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="attribute-definition-type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="required" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="searchable" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="multi-valued" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="MLS" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="multi-represented" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="default-value" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="attribute-group" type="{http://www.w3.org/2001/XMLSchema}token"/>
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
 *       &lt;/all>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}token" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attribute-definition-type", 
         propOrder = {})
public class AttributeDefinitionType
{
  @XmlElement(required = true)
  protected String type;
  protected String description;
  protected boolean required;
  protected Boolean searchable;
  @XmlElement(name = "multi-valued")
  protected Boolean multiValued;
  @XmlElement(name = "MLS")
  protected Boolean mls;
  @XmlElement(name = "multi-represented")
  protected Boolean multiRepresented;
  @XmlElement(name = "default-value")
  protected String defaultValue;
  @XmlElement(name = "attribute-group", 
      required = true)
  protected String attributeGroup;
  @XmlElement(name = "metadata-attachment")
  protected MetadataAttachment metadataAttachment;
  @XmlAttribute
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
   * Gets the value of the searchable property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isSearchable()
  {
    return this.searchable;
  }

  /**
   * Sets the value of the searchable property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setSearchable(final Boolean value)
  {
    this.searchable = value;
  }

  /**
   * Gets the value of the multiValued property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isMultiValued()
  {
    return this.multiValued;
  }

  /**
   * Sets the value of the multiValued property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setMultiValued(final Boolean value)
  {
    this.multiValued = value;
  }

  /**
   * Gets the value of the mls property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isMLS()
  {
    return this.mls;
  }

  /**
   * Sets the value of the mls property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setMLS(final Boolean value)
  {
    this.mls = value;
  }

  /**
   * Gets the value of the multiRepresented property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isMultiRepresented()
  {
    return this.multiRepresented;
  }

  /**
   * Sets the value of the multiRepresented property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setMultiRepresented(final Boolean value)
  {
    this.multiRepresented = value;
  }

  /**
   * Gets the value of the defaultValue property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getDefaultValue()
  {
    return this.defaultValue;
  }

  /**
   * Sets the value of the defaultValue property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setDefaultValue(final String value)
  {
    this.defaultValue = value;
  }

  /**
   * Gets the value of the attributeGroup property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getAttributeGroup()
  {
    return this.attributeGroup;
  }

  /**
   * Sets the value of the attributeGroup property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setAttributeGroup(final String value)
  {
    this.attributeGroup = value;
  }

  /**
   * Gets the value of the metadataAttachment property.
   * 
   * @return possible object is {@link MetadataAttachment }
   * 
   */
  public MetadataAttachment getMetadataAttachment()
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
  public void setMetadataAttachment(final MetadataAttachment value)
  {
    this.metadataAttachment = value;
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
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
     * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
     * the metadata property.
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
}
