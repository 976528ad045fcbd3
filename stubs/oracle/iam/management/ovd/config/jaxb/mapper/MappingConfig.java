/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.jaxb.mapper.MappingConfig): a mapping context of an OVD application, its rules and exclusion lists. */
package oracle.iam.management.ovd.config.jaxb.mapper;

public class MappingConfig {

    private String id;
    private AttributeRuleList attributeRules;
    private DomainRuleList domainRules;
    private AttributeList attributeExclusionList;
    private DomainList domainExclusionList;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        id = value;
    }

    public AttributeRuleList getAttributeRules() {
        return attributeRules;
    }

    public void setAttributeRules(AttributeRuleList value) {
        attributeRules = value;
    }

    public DomainRuleList getDomainRules() {
        return domainRules;
    }

    public void setDomainRules(DomainRuleList value) {
        domainRules = value;
    }

    public AttributeList getAttributeExclusionList() {
        return attributeExclusionList;
    }

    public void setAttributeExclusionList(AttributeList value) {
        attributeExclusionList = value;
    }

    public DomainList getDomainExclusionList() {
        return domainExclusionList;
    }

    public void setDomainExclusionList(DomainList value) {
        domainExclusionList = value;
    }
}
