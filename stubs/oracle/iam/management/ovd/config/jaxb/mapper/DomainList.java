/* Stand-in for OVD's management API (oracle.iam.management.ovd.config.jaxb.mapper.DomainList): domain names (the domain exclusion list of a mapping context). */
package oracle.iam.management.ovd.config.jaxb.mapper;

import java.util.ArrayList;
import java.util.List;

public class DomainList {

    private final List<String> domain = new ArrayList<String>();

    public List<String> getDomain() {
        return domain;
    }
}
