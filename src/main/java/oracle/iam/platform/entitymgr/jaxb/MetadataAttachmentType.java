/*
 * JAXB binding of one metadata attachment: a name, a value and a category, all required child
 * elements, read back through plain getters. With FIELD access, JAXB fills the fields directly,
 * and the empty propOrder lets the three elements appear in any order.
 */
package oracle.iam.platform.entitymgr.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for metadata-attachment-type complex type: a named value in a category.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "metadata-attachment-type", propOrder = { })
public class MetadataAttachmentType {

    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String value;
    @XmlElement(required = true)
    protected String category;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getCategory() {
        return category;
    }
}
