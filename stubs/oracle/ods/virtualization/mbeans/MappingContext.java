/* Stand-in for the directory server's management side: the MBean of one mapping context of an OVD application (com.oracle:type=OVD.MappingContext,context=<app>,name=<id>); keeps the rules and exclusion lists it is given. */
package oracle.ods.virtualization.mbeans;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.management.ovd.config.mbeans.mapper.AttributeRuleJO;
import oracle.iam.management.ovd.config.mbeans.mapper.DomainRuleJO;
import oracle.iam.management.ovd.config.mbeans.mapper.MappingContextMXBean;

public class MappingContext implements MappingContextMXBean {

    private final ServerConfig serverConfig;
    private final List<AttributeRuleJO> attributeRules = new ArrayList<AttributeRuleJO>();
    private final List<DomainRuleJO> domainRules = new ArrayList<DomainRuleJO>();
    private final List<String> attributeExclusions = new ArrayList<String>();
    private final List<String> domainExclusions = new ArrayList<String>();

    MappingContext(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    public synchronized AttributeRuleJO[] getAttributeRules() {
        return attributeRules.toArray(new AttributeRuleJO[0]);
    }

    public synchronized DomainRuleJO[] getDomainRules() {
        return domainRules.toArray(new DomainRuleJO[0]);
    }

    public synchronized String[] getAttributeExclusionList() {
        return attributeExclusions.toArray(new String[0]);
    }

    public synchronized String[] getDomainExclusionList() {
        return domainExclusions.toArray(new String[0]);
    }

    public synchronized void addAttributeRule(String[] srcAttrs, String srcObjectClass, String srcType,
                                              String dstAttr, String dstObjectClass, String dstType,
                                              String mappingExpression, String direction) {
        attributeRules.add(new AttributeRuleJO(String.join(",", srcAttrs), srcObjectClass, srcType, dstAttr,
                                               dstObjectClass, dstType, mappingExpression, direction));
        serverConfig.changed();
    }

    public synchronized void addDomainRule(String srcDomain, String dstDomain, String domainMappingRule) {
        domainRules.add(new DomainRuleJO(srcDomain, dstDomain, domainMappingRule));
        serverConfig.changed();
    }

    public synchronized void addAttributeExclusionRule(String attribute) {
        attributeExclusions.add(attribute);
        serverConfig.changed();
    }

    public synchronized void addDomainExclusionRule(String domain) {
        domainExclusions.add(domain);
        serverConfig.changed();
    }

    public synchronized void removeAllAttributeRules() {
        attributeRules.clear();
        serverConfig.changed();
    }

    public synchronized void removeAllDomainRules() {
        domainRules.clear();
        serverConfig.changed();
    }

    public synchronized void removeAllAttributeExclusionRules() {
        attributeExclusions.clear();
        serverConfig.changed();
    }

    public synchronized void removeAllDomainExclusionRules() {
        domainExclusions.clear();
        serverConfig.changed();
    }
}
