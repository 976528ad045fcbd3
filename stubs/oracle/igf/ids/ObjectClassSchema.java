/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.ObjectClassSchema): declarations only for now. */
package oracle.igf.ids;

import java.util.Set;

public class ObjectClassSchema {

    public String getName() {
        return null;
    }

    public Set<String> getRequiredAttributes() {
        return null;
    }
}
