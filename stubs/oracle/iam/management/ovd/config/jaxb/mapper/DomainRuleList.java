/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.jaxb.mapper.DomainRuleList): the domain rules of a mapping context. */
package oracle.iam.management.ovd.config.jaxb.mapper;

import java.util.ArrayList;
import java.util.List;

public class DomainRuleList {

    private final List<DomainRuleInfo> domainRule = new ArrayList<DomainRuleInfo>();

    public List<DomainRuleInfo> getDomainRule() {
        return domainRule;
    }
}
