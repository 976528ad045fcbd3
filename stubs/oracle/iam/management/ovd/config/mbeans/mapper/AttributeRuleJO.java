/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.mbeans.mapper.AttributeRuleJO): an attribute rule as the mapping-context MXBean passes it (CompositeData). */
package oracle.iam.management.ovd.config.mbeans.mapper;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.OpenDataException;

public class AttributeRuleJO {

    private final String sourceAttrName;
    private final String sourceAttrObjectClass;
    private final String sourceAttrType;
    private final String destinationAttrName;
    private final String destinationAttrObjectClass;
    private final String destinationAttrType;
    private final String mappingExpression;
    private final String direction;

    /**
     * @param sourceAttrName the source attributes, joined by ','
     */
    public AttributeRuleJO(String sourceAttrName, String sourceAttrObjectClass, String sourceAttrType,
                           String destinationAttrName, String destinationAttrObjectClass,
                           String destinationAttrType, String mappingExpression, String direction) {
        this.sourceAttrName = sourceAttrName;
        this.sourceAttrObjectClass = sourceAttrObjectClass;
        this.sourceAttrType = sourceAttrType;
        this.destinationAttrName = destinationAttrName;
        this.destinationAttrObjectClass = destinationAttrObjectClass;
        this.destinationAttrType = destinationAttrType;
        this.mappingExpression = mappingExpression;
        this.direction = direction;
    }

    /** Rebuilds a rule from its CompositeData (the MXBean mapping of this class). */
    public static AttributeRuleJO from(CompositeData data) throws OpenDataException {
        return new AttributeRuleJO((String) data.get("sourceAttrName"), (String) data.get("sourceAttrObjectClass"),
                                   (String) data.get("sourceAttrType"), (String) data.get("destinationAttrName"),
                                   (String) data.get("destinationAttrObjectClass"),
                                   (String) data.get("destinationAttrType"), (String) data.get("mappingExpression"),
                                   (String) data.get("direction"));
    }

    public String getSourceAttrName() {
        return sourceAttrName;
    }

    public String getSourceAttrObjectClass() {
        return sourceAttrObjectClass;
    }

    public String getSourceAttrType() {
        return sourceAttrType;
    }

    public String getDestinationAttrName() {
        return destinationAttrName;
    }

    public String getDestinationAttrObjectClass() {
        return destinationAttrObjectClass;
    }

    public String getDestinationAttrType() {
        return destinationAttrType;
    }

    public String getMappingExpression() {
        return mappingExpression;
    }

    public String getDirection() {
        return direction;
    }
}
