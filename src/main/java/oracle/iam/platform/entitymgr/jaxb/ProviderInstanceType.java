/*
 * JAXB binding of an entity's provider instance: an optional repository instance name, a required
 * provider type and an optional list of parameters, where each parameter is a name attribute with
 * one or more value elements. With FIELD access, JAXB fills the fields directly. The list getters
 * create their lists on first use, so callers never see null and can add to them in place.
 */
package oracle.iam.platform.entitymgr.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for provider-instance-type complex type: the repository instance
 * and the provider type an entity is kept with, and the provider's parameters.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "provider-instance-type", propOrder = { })
public class ProviderInstanceType {

    // Not marked required, so a document without this element leaves it null.
    @XmlElement(name = "repository-instance")
    protected String repositoryInstance;
    @XmlElement(name = "provider-type", required = true)
    protected String providerType;
    protected ProviderInstanceType.Parameters parameters;

    public String getRepositoryInstance() {
        return repositoryInstance;
    }

    public String getProviderType() {
        return providerType;
    }

    // Stays null when the document has no parameters element; only the inner lists are created
    // lazily.
    public ProviderInstanceType.Parameters getParameters() {
        return parameters;
    }

    /**
     * <p>Java class for anonymous complex type.</p>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "parameter" })
    public static class Parameters {

        protected List<ProviderInstanceType.Parameters.Parameter> parameter;

        // Returns the live list, creating an empty one on first call, so an absent element reads
        // as an empty list and additions made by the caller stay in this object.
        public List<ProviderInstanceType.Parameters.Parameter> getParameter() {
            if (parameter == null) {
                parameter = new ArrayList<ProviderInstanceType.Parameters.Parameter>();
            }
            return this.parameter;
        }

        /**
         * <p>Java class for anonymous complex type: a named parameter with its values.</p>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "value" })
        public static class Parameter {

            // A list, so one parameter can carry several value elements, kept in document order.
            @XmlElement(required = true)
            protected List<String> value;
            @XmlAttribute(required = true)
            protected String name;

            // Returns the live list, creating it on first call; a parameter with no values reads
            // as an empty list.
            public List<String> getValue() {
                if (value == null) {
                    value = new ArrayList<String>();
                }
                return this.value;
            }

            public String getName() {
                return name;
            }
        }
    }
}
