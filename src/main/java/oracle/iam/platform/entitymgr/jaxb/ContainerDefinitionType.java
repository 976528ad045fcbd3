package oracle.iam.platform.entitymgr.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for container-definition-type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="container-definition-type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="contained-entity" type="{http://www.w3.org/2001/XMLSchema}token" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "container-definition-type", 
         propOrder = { "enabled", "containedEntity" })
public class ContainerDefinitionType
{
  protected boolean enabled;
  @XmlElement(name = "contained-entity")
  protected List<String> containedEntity;

  /**
   * Gets the value of the enabled property.
   * 
   */
  public boolean isEnabled()
  {
    return this.enabled;
  }

  /**
   * Sets the value of the enabled property.
   * 
   */
  public void setEnabled(final boolean value)
  {
    this.enabled = value;
  }

  /**
   * Gets the value of the containedEntity property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
   * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
   * the containedEntity property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getContainedEntity().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link String }
   */
  public List<String> getContainedEntity()
  {
    if (this.containedEntity == null)
      this.containedEntity = new ArrayList<String>();

    return this.containedEntity;
  }
}
