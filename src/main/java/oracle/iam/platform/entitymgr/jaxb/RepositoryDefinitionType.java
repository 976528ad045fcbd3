package oracle.iam.platform.entitymgr.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for repository-definition-type complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "repository-definition-type", propOrder = { })
public class RepositoryDefinitionType {

    @XmlElement(required = true)
    protected String name;
    @XmlElement(name = "class", required = true)
    protected String clazz;
    protected RepositoryDefinitionType.Parameters parameters;
    protected String description;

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
     * Gets the value of the parameters property.
     * @return possible object is {@link RepositoryDefinitionType.Parameters }
     */
    public RepositoryDefinitionType.Parameters getParameters() {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     * @param value allowed object is {@link RepositoryDefinitionType.Parameters }
     */
    public void setParameters(RepositoryDefinitionType.Parameters value) {
        this.parameters = value;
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
     * <p>Java class for anonymous complex type.</p>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "parameterDef" })
    public static class Parameters {

        @XmlElement(name = "parameter-def", required = true)
        protected List<ParameterDefinitionType> parameterDef;

        /**
         * Gets the value of the parameterDef property.
         * @return the list of {@link ParameterDefinitionType }
         */
        public List<ParameterDefinitionType> getParameterDef() {
            if (parameterDef == null) {
                parameterDef = new ArrayList<ParameterDefinitionType>();
            }
            return this.parameterDef;
        }

    }

}
