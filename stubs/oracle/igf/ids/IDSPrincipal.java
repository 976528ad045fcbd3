/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.IDSPrincipal): declarations only for now. */
package oracle.igf.ids;

import java.security.Principal;

public class IDSPrincipal implements Principal {

    public IDSPrincipal(String name) {
    }

    @Override
    public String getName() {
        return null;
    }
}
