package oracle.iam.platform.utils.schema;

import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

/**
 * Validates XML documents against an XML schema found on the class path.
 */
public class XMLSchemaValidator {

    private final Schema schema;

    public XMLSchemaValidator(String xsdResource) throws Exception {
        URL xsd = XMLSchemaValidator.class.getClassLoader().getResource(xsdResource);
        if (xsd == null) {
            throw new IllegalArgumentException(xsdResource);
        }
        schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
    }

    /**
     * @throws Exception when the document does not conform to the schema
     */
    public void validate(Source source) throws Exception {
        schema.newValidator().validate(source);
    }
}
