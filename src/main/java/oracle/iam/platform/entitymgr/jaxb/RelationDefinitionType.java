package oracle.iam.platform.entitymgr.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for relation-definition-type complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "relation-definition-type", propOrder = { })
public class RelationDefinitionType {

    @XmlElement(name = "relation-type", required = true)
    protected String relationType;
    protected String description;
    @XmlElement(name = "provider-instance", required = true)
    protected ProviderInstanceType providerInstance;
    @XmlElement(required = true)
    protected RelationEntityType entity1;
    @XmlElement(required = true)
    protected RelationEntityType entity2;
    @XmlElement(name = "relation-attributes", required = true)
    protected RelationDefinitionType.RelationAttributes relationAttributes;
    @XmlElement(name = "target-fields", required = true)
    protected RelationDefinitionType.TargetFields targetFields;
    @XmlElement(name = "attribute-maps")
    protected RelationDefinitionType.AttributeMaps attributeMaps;

    /**
     * Gets the value of the relationType property.
     * @return possible object is {@link String }
     */
    public String getRelationType() {
        return relationType;
    }

    /**
     * Sets the value of the relationType property.
     * @param value allowed object is {@link String }
     */
    public void setRelationType(String value) {
        this.relationType = value;
    }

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
     * Gets the value of the providerInstance property.
     * @return possible object is {@link ProviderInstanceType }
     */
    public ProviderInstanceType getProviderInstance() {
        return providerInstance;
    }

    /**
     * Sets the value of the providerInstance property.
     * @param value allowed object is {@link ProviderInstanceType }
     */
    public void setProviderInstance(ProviderInstanceType value) {
        this.providerInstance = value;
    }

    /**
     * Gets the value of the entity1 property.
     * @return possible object is {@link RelationEntityType }
     */
    public RelationEntityType getEntity1() {
        return entity1;
    }

    /**
     * Sets the value of the entity1 property.
     * @param value allowed object is {@link RelationEntityType }
     */
    public void setEntity1(RelationEntityType value) {
        this.entity1 = value;
    }

    /**
     * Gets the value of the entity2 property.
     * @return possible object is {@link RelationEntityType }
     */
    public RelationEntityType getEntity2() {
        return entity2;
    }

    /**
     * Sets the value of the entity2 property.
     * @param value allowed object is {@link RelationEntityType}
     */
    public void setEntity2(RelationEntityType value) {
        this.entity2 = value;
    }

    /**
     * Gets the value of the relationAttributes property.
     * @return possible object is {@link RelationDefinitionType.RelationAttributes }
     */
    public RelationDefinitionType.RelationAttributes getRelationAttributes() {
        return relationAttributes;
    }

    /**
     * Sets the value of the relationAttributes property.
     * @param value allowed object is {@link RelationDefinitionType.RelationAttributes }
     */
    public void setRelationAttributes(RelationDefinitionType.RelationAttributes value) {
        this.relationAttributes = value;
    }

    /**
     * Gets the value of the targetFields property.
     * @return possible object is {@link RelationDefinitionType.TargetFields }
     */
    public RelationDefinitionType.TargetFields getTargetFields() {
        return targetFields;
    }

    /**
     * Sets the value of the targetFields property.
     * @param value allowed object is {@link RelationDefinitionType.TargetFields }
     */
    public void setTargetFields(RelationDefinitionType.TargetFields value) {
        this.targetFields = value;
    }

    /**
     * Gets the value of the attributeMaps property.
     * @return possible object is {@link RelationDefinitionType.AttributeMaps }
     */
    public RelationDefinitionType.AttributeMaps getAttributeMaps() {
        return attributeMaps;
    }

    /**
     * Sets the value of the attributeMaps property.
     * @param value allowed object is {@link RelationDefinitionType.AttributeMaps }
     */
    public void setAttributeMaps(RelationDefinitionType.AttributeMaps value) {
        this.attributeMaps = value;
    }


    /**
     * <p>Java class for anonymous complex type.</p>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "attributeMap" })
    public static class AttributeMaps {

        @XmlElement(name = "attribute-map", required = true)
        protected List<AttributeMapDefinitionType> attributeMap;

        /**
         * Gets the value of the attributeMap property
         * @return the list of {@link AttributeMapDefinitionType }
         */
        public List<AttributeMapDefinitionType> getAttributeMap() {
            if (attributeMap == null) {
                attributeMap = new ArrayList<AttributeMapDefinitionType>();
            }
            return this.attributeMap;
        }

    }


    /**
     * <p>Java class for anonymous complex type.</p>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "attribute" })
    public static class RelationAttributes {

        protected List<AttributeDefinitionType> attribute;

        /**
         * Gets the value of the attribute property.
         * @return the list of {@link AttributeDefinitionType }
         */
        public List<AttributeDefinitionType> getAttribute() {
            if (attribute == null) {
                attribute = new ArrayList<AttributeDefinitionType>();
            }
            return this.attribute;
        }

    }


    /**
     * <p>Java class for anonymous complex type.</p>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "field" })
    public static class TargetFields {

        protected List<FieldDefinitionType> field;

        /**
         * Gets the value of the field property.
         * @return the list of {@link FieldDefinitionType }
         */
        public List<FieldDefinitionType> getField() {
            if (field == null) {
                field = new ArrayList<FieldDefinitionType>();
            }
            return this.field;
        }

    }

}
