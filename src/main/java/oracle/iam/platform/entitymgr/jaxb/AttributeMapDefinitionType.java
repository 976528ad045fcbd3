package oracle.iam.platform.entitymgr.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for attribute-map-definition-type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="attribute-map-definition-type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="entity-attribute" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="target-field" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attribute-map-definition-type", 
         propOrder = {})
public class AttributeMapDefinitionType
{
  @XmlElement(name = "entity-attribute", 
      required = true)
  protected String entityAttribute;
  @XmlElement(name = "target-field", 
      required = true)
  protected String targetField;

  /**
   * Gets the value of the entityAttribute property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getEntityAttribute()
  {
    return this.entityAttribute;
  }

  /**
   * Sets the value of the entityAttribute property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setEntityAttribute(final String value)
  {
    this.entityAttribute = value;
  }

  /**
   * Gets the value of the targetField property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getTargetField()
  {
    return this.targetField;
  }

  /**
   * Sets the value of the targetField property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setTargetField(final String value)
  {
    this.targetField = value;
  }
}
