/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.jaxb.mapper.AttributeRuleInfo): an attribute rule, mapping a source attribute onto a destination attribute in one direction. */
package oracle.iam.management.ovd.config.jaxb.mapper;

public class AttributeRuleInfo {

    private AttributeDefn sourceAttribute;
    private AttributeDefn destinationAttribute;
    private String mappingExpression;
    private String direction;

    public AttributeDefn getSourceAttribute() {
        return sourceAttribute;
    }

    public void setSourceAttribute(AttributeDefn value) {
        sourceAttribute = value;
    }

    public AttributeDefn getDestinationAttribute() {
        return destinationAttribute;
    }

    public void setDestinationAttribute(AttributeDefn value) {
        destinationAttribute = value;
    }

    public String getMappingExpression() {
        return mappingExpression;
    }

    public void setMappingExpression(String value) {
        mappingExpression = value;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String value) {
        direction = value;
    }
}
