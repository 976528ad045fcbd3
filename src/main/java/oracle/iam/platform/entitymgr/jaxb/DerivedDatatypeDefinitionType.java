/*
 * JAXB binding of a derived datatype definition: a name, an implementing class and optional named
 * parameters. With FIELD access, JAXB reads and writes the fields directly, and the empty
 * propOrder puts no order on the child elements.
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
 * <p>Java class for derived-datatype-definition-type complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "derived-datatype-definition-type", propOrder = { })
public class DerivedDatatypeDefinitionType {

    @XmlElement(required = true)
    protected String name;
    // The element is named class, which cannot be a Java field name, so it binds to clazz.
    @XmlElement(name = "class", required = true)
    protected String clazz;
    // No required flag, so a definition without a parameters element leaves this null.
    protected DerivedDatatypeDefinitionType.Parameters parameters;

    /**
     * <p>Java class for anonymous complex type.</p>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "parameter" })
    public static class Parameters {

        // Each parameter element in the wrapper becomes one entry, kept in document order.
        protected List<DerivedDatatypeDefinitionType.Parameters.Parameter> parameter;

        /**
         * <p>Java class for anonymous complex type.</p>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "value" })
        public static class Parameter {

            // Each parameter holds exactly one value, read from a value child element, while its
            // name comes from an XML attribute.
            @XmlElement(required = true)
            protected String value;
            @XmlAttribute(required = true)
            protected String name;
        }
    }
}
