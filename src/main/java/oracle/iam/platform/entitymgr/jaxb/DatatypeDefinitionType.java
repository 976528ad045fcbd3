package oracle.iam.platform.entitymgr.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for datatype-definition-type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="datatype-definition-type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="class" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="base-type" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "datatype-definition-type", 
         propOrder = {})
public class DatatypeDefinitionType
{
  @XmlElement(required = true)
  protected String name;
  @XmlElement(name = "class", 
      required = true)
  protected String clazz;
  @XmlElement(name = "base-type", 
      required = true)
  protected String baseType;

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
   * Gets the value of the clazz property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getClazz()
  {
    return this.clazz;
  }

  /**
   * Sets the value of the clazz property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setClazz(final String value)
  {
    this.clazz = value;
  }

  /**
   * Gets the value of the baseType property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getBaseType()
  {
    return this.baseType;
  }

  /**
   * Sets the value of the baseType property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setBaseType(final String value)
  {
    this.baseType = value;
  }
}
