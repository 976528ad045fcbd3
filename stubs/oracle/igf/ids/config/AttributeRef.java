/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.AttributeRef): an entity's reference to a logical attribute of the profile. */
package oracle.igf.ids.config;

public class AttributeRef {

    private final String name;

    public AttributeRef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
