/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.jaxb.mapper.AttributeList): attribute names (the attribute exclusion list of a mapping context). */
package oracle.iam.management.ovd.config.jaxb.mapper;

import java.util.ArrayList;
import java.util.List;

public class AttributeList {

    private final List<String> attribute = new ArrayList<String>();

    public List<String> getAttribute() {
        return attribute;
    }
}
