/* Stand-in for Oracle Identity Governance Framework IDS API (oracle.igf.ids.config.AttributeRef): declarations only for now. */
package oracle.igf.ids.config;

public class AttributeRef {

    public String getName() {
        return null;
    }
}
