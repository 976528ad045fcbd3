/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.jaxb.mapper.DomainRuleInfo): a domain rule, mapping a source domain onto a destination domain. */
package oracle.iam.management.ovd.config.jaxb.mapper;

public class DomainRuleInfo {

    private String sourceDomain;
    private String destinationDomain;
    private String domainMappingRule;

    public String getSourceDomain() {
        return sourceDomain;
    }

    public void setSourceDomain(String value) {
        sourceDomain = value;
    }

    public String getDestinationDomain() {
        return destinationDomain;
    }

    public void setDestinationDomain(String value) {
        destinationDomain = value;
    }

    public String getDomainMappingRule() {
        return domainMappingRule;
    }

    public void setDomainMappingRule(String value) {
        domainMappingRule = value;
    }
}
