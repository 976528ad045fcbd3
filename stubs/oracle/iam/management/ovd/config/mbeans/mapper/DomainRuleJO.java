/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.mbeans.mapper.DomainRuleJO): a domain rule as the mapping-context MXBean passes it (CompositeData). */
package oracle.iam.management.ovd.config.mbeans.mapper;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.OpenDataException;

public class DomainRuleJO {

    private final String sourceDomain;
    private final String destinationDomain;
    private final String domainMappingRule;

    public DomainRuleJO(String sourceDomain, String destinationDomain, String domainMappingRule) {
        this.sourceDomain = sourceDomain;
        this.destinationDomain = destinationDomain;
        this.domainMappingRule = domainMappingRule;
    }

    /** Rebuilds a rule from its CompositeData (the MXBean mapping of this class). */
    public static DomainRuleJO from(CompositeData data) throws OpenDataException {
        return new DomainRuleJO((String) data.get("sourceDomain"), (String) data.get("destinationDomain"),
                                (String) data.get("domainMappingRule"));
    }

    public String getSourceDomain() {
        return sourceDomain;
    }

    public String getDestinationDomain() {
        return destinationDomain;
    }

    public String getDomainMappingRule() {
        return domainMappingRule;
    }
}
