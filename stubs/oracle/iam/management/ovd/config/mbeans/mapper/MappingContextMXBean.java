/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.mbeans.mapper.MappingContextMXBean): one mapping context of an OVD application, its rules and exclusion lists. */
package oracle.iam.management.ovd.config.mbeans.mapper;

public interface MappingContextMXBean {

    /** Read as attribute "AttributeRules": CompositeData[], one AttributeRuleJO each. */
    AttributeRuleJO[] getAttributeRules();

    /** Read as attribute "DomainRules": CompositeData[], one DomainRuleJO each. */
    DomainRuleJO[] getDomainRules();

    String[] getAttributeExclusionList();

    String[] getDomainExclusionList();

    /**
     * @param srcAttrs the source attributes (a rule on several source attributes keeps them joined by ',')
     */
    void addAttributeRule(String[] srcAttrs, String srcObjectClass, String srcType, String dstAttr,
                          String dstObjectClass, String dstType, String mappingExpression, String direction);

    void addDomainRule(String srcDomain, String dstDomain, String domainMappingRule);

    void addAttributeExclusionRule(String attribute);

    void addDomainExclusionRule(String domain);

    void removeAllAttributeRules();

    void removeAllDomainRules();

    void removeAllAttributeExclusionRules();

    void removeAllDomainExclusionRules();
}
