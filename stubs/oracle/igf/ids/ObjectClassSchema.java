/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.ObjectClassSchema): an object class and the attributes it requires. */
package oracle.igf.ids;

import java.util.Set;

public class ObjectClassSchema {

    private final String name;
    private final Set<String> requiredAttributes;

    ObjectClassSchema(String name, Set<String> requiredAttributes) {
        this.name = name;
        this.requiredAttributes = requiredAttributes;
    }

    public String getName() {
        return name;
    }

    public Set<String> getRequiredAttributes() {
        return requiredAttributes;
    }
}
