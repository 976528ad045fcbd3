package oracle.iam.platform.entitymgr.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for relation-entity-type complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "relation-entity-type", propOrder = { })
public class RelationEntityType {

    @XmlElement(name = "entity-type", required = true)
    protected String entityType;
    @XmlElement(required = true)
    protected String attribute;
    @XmlElement(name = "attribute-in-entity", required = true)
    protected String attributeInEntity;
    @XmlElement(name = "attribute-group", required = true)
    protected String attributeGroup;

    /**
     * Gets the value of the entityType property.
     * @return possible object is {@link String }
     */
    public String getEntityType() {
        return entityType;
    }

    /**
     * Sets the value of the entityType property.
     * @param value allowed object is {@link String }
     */
    public void setEntityType(String value) {
        this.entityType = value;
    }

    /**
     * Gets the value of the attribute property.
     * @return possible object is {@link String }
     */
    public String getAttribute() {
        return attribute;
    }

    /**
     * Sets the value of the attribute property.
     * @param value allowed object is {@link String }
     */
    public void setAttribute(String value) {
        this.attribute = value;
    }

    /**
     * Gets the value of the attributeInEntity property.
     * @return possible object is {@link String }
     */
    public String getAttributeInEntity() {
        return attributeInEntity;
    }

    /**
     * Sets the value of the attributeInEntity property.
     * @param value allowed object is {@link String }
     */
    public void setAttributeInEntity(String value) {
        this.attributeInEntity = value;
    }

    /**
     * Gets the value of the attributeGroup property.
     * @return possible object is {@link String }
     */
    public String getAttributeGroup() {
        return attributeGroup;
    }

    /**
     * Sets the value of the attributeGroup property.
     * @param value allowed object is {@link String }
     */
    public void setAttributeGroup(String value) {
        this.attributeGroup = value;
    }
}
