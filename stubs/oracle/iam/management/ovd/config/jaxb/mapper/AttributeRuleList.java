/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.jaxb.mapper.AttributeRuleList): the attribute rules of a mapping context. */
package oracle.iam.management.ovd.config.jaxb.mapper;

import java.util.ArrayList;
import java.util.List;

public class AttributeRuleList {

    private final List<AttributeRuleInfo> attributeRule = new ArrayList<AttributeRuleInfo>();

    public List<AttributeRuleInfo> getAttributeRule() {
        return attributeRule;
    }
}
