package oracle.iam.platform.entitymgr.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for provider-definition-type complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "provider-definition-type", propOrder = { })
public class ProviderDefinitionType {

    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected Type type;
    @XmlElement(name = "class", required = true)
    protected String clazz;
    protected String description;
    protected Parameters parameters;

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

    /**
     * Gets the value of the type property.
     * @return possible object is {@link Type }
     */
    public Type getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * @param value allowed object is {@link Type }
     */
    public void setType(Type value) {
        this.type = value;
    }

    /**
     * Gets the value of the clazz property.
     * @return possible object is {@link String }
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * Sets the value of the clazz property.
     * @param value allowed object is {@link String }
     */
    public void setClazz(String value) {
        this.clazz = value;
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
     * Gets the value of the parameters property.
     * @return possible object is {@link Parameters }
     */
    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     * @param value allowed object is {@link Parameters }
     */
    public void setParameters(Parameters value) {
        this.parameters = value;
    }


    /**
     * <p>Java class for anonymous complex type.</p>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {  "parameterDef" })
    public static class Parameters {

        @XmlElement(name = "parameter-def", required = true)
        protected List<ParameterDefinitionType> parameterDef;

        /**
         * Gets the value of the parameterDef property.
         * @return list of {@link ParameterDefinitionType } 
         */
        public List<ParameterDefinitionType> getParameterDef() {
            if (parameterDef == null) {
                parameterDef = new ArrayList<ParameterDefinitionType>();
            }
            return this.parameterDef;
        }

    }


    /**
     * <p>Java class for anonymous complex type.</p>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "dataProvider","relationProvider" })
    public static class Type {

        @XmlElement(name = "DataProvider")
        protected String dataProvider;
        
        @XmlElement(name = "RelationProvider")
        protected String relationProvider;

        /**
         * Gets the value of the dataProvider property.
         * @return possible object is {@link String }
         */
        public String getDataProvider() {
            return dataProvider;
        }

        /**
         * Sets the value of the dataProvider property.
         * @param value allowed object is {@link String }
         */
        public void setDataProvider(String value) {
            this.dataProvider = value;
        }

        /**
         * Gets the value of the relationProvider property.
         * @return possible object is {@link String }
         */
        public String getRelationProvider() {
            return relationProvider;
        }

        /**
         * Sets the value of the relationProvider property.
         * @param value allowed object is {@link String }
         */
        public void setRelationProvider(String value) {
            this.relationProvider = value;
        }

        
    }

}
