/*
 * JAXB binding of the repository-instance root element: a required name and type plus optional
 * parameters. Unlike the provider instance binding, each parameter here holds a single value
 * string. With FIELD access, JAXB fills the fields directly.
 */
package oracle.iam.platform.entitymgr.jaxb;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the repository-instance element: a named, configured
 * instance of a repository type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { })
@XmlRootElement(name = "repository-instance")
public class RepositoryInstance {

    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String type;
    // No required flag, so an instance without a parameters element leaves this null.
    protected RepositoryInstance.Parameters parameters;

    /**
     * <p>Java class for anonymous complex type.</p>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "parameter" })
    public static class Parameters {

        protected List<RepositoryInstance.Parameters.Parameter> parameter;

        /**
         * <p>Java class for anonymous complex type.</p>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "value" })
        public static class Parameter {

            // One string per parameter, so a repeated value element cannot be kept here.
            @XmlElement(required = true)
            protected String value;
            @XmlAttribute(required = true)
            protected String name;
        }
    }
}
