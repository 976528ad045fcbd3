package oracle.iam.platform.entitymgr.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Custom class to represent parameter data in an xml
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parameter-definition-type", propOrder = { })
public class ParameterDefinitionType {

    @XmlElement(required=true)
    protected String type;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }
    
    
    protected String description;
    protected boolean required;
    
    @XmlElement(name="multi-valued")
    protected Boolean multiValued;
    
    @XmlAttribute
    protected String name;

    /**
     * Gets the value of the description property.    
     * @return possible object is {@link String }
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * @param value allowed object is {@link String }
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the required property.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Sets the value of the required property.
     */
    public void setRequired(boolean value) {
        this.required = value;
    }
    
    /**
     * Gets the value of the multiValued property.
     * @return possible object is {@link Boolean }
     */
    public Boolean isMultiValued() {
        return multiValued;
    }

    /**
     * Sets the value of the multiValued property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setMultiValued(Boolean value) {
        this.multiValued = value;
    }

    /**
     * Gets the value of the name property.
     * @return possible object is {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

   
}
