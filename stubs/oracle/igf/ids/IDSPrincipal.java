/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.IDSPrincipal): an entity's DN. */
package oracle.igf.ids;

import java.security.Principal;

public class IDSPrincipal implements Principal {

    private final String name;

    public IDSPrincipal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
